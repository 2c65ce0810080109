/*
 * Shows a full-screen list of friend application and invitation notifications. The host must set
 * the adapter before the view is built, since onCreateView binds it to the ListView, and sets the
 * listener with setListener. Tapping an item while online forwards it to the listener, but only
 * for the two pending statuses. onReflesh reloads the whole list from the local database into the
 * adapter. The delete icon asks for confirmation and then wipes every notification from the store
 * and from the adapter.
 */
package com.obrenia.taoquanzi.fragment.dialog;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.android.util.DeviceUtils;
import com.obrenia.common.ui.fragment.dialog.BaseDialogFragment;
import com.obrenia.db.data.DbNotification;
import com.obrenia.db.helper.LocationDBManager;
import com.obrenia.taoquanzi.ContextUtils;
import com.obrenia.taoquanzi.R;
import com.obrenia.taoquanzi.adapter.NotificationListAdapter;
import com.obrenia.taoquanzi.controller.AddressBookController;
import com.obrenia.taoquanzi.controller.MyNotificationManager;
import com.obrenia.taoquanzi.widget.MyToast;

import java.util.ArrayList;

public class PeopleApplyDialogFragment extends BaseDialogFragment implements AdapterView.OnItemClickListener,View.OnClickListener{

	/**
	 * Used by onCreateView, onReflesh and the delete confirmation, so every path expects it to be
	 * non-null.
	 */
	private NotificationListAdapter adapter;
	private AddressBookController.onClickPeopleApplyListener listener;
	
	public void setAdapter(NotificationListAdapter adapter) {
		this.adapter = adapter;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setStyle(0,
				android.R.style.Theme_Light_NoTitleBar);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		View view = inflater.inflate(R.layout.dialog_fragment_people_apply, container,
				false);
		
		RelativeLayout back = (RelativeLayout) view.findViewById(R.id.back);
		back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				PeopleApplyDialogFragment.this.dismiss();
			}
		});
		
		ImageView delete = (ImageView) view.findViewById(R.id.delete);
		delete.setOnClickListener(this);
		
		ListView listView = (ListView) view.findViewById(R.id.listview);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
		
		return view;
	}
	/**
	 * Rather than changing single rows, this queries the full notification list from the database
	 * helper and replaces the adapter's data; the work is wrapped in a Runnable passed to post.
	 */
	public void onReflesh(){
		
		post(new Runnable() {
			@Override
			public void run() {
				ArrayList<DbNotification> datas = LocationDBManager.getInstance().getNotificationHelper().getNotificationsList();
				adapter.updateListView(datas);
			}
		});
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		
		// Connectivity is checked first: when offline, the tap only shows the bad_network toast
		// and the item is ignored.
		if(DeviceUtils.isNetworkAvailable(ContextUtils.getInstance().getContext())){	
			DbNotification message = (DbNotification) parent.getItemAtPosition(position);
			if(listener!=null){
				// Items with any other status are ignored, as are all taps when no listener is
				// set.
				if (message.getStatus() == DbNotification.NotificationStatus.BEAPPLYED || message.getStatus() == DbNotification.NotificationStatus.BEINVITEED) {
					listener.onClickApply(message);						
				} 
			}
		}else{
			MyToast.makeText(getActivity(), 1, null, ContextUtils.getInstance().getContext().getString(R.string.bad_network), 0);
			MyToast.show();
		}
	}
	public void setListener(AddressBookController.onClickPeopleApplyListener applistener) {
		this.listener = applistener;
	}
	@SuppressLint({ "NewApi", "InlinedApi" })
	@Override
	public void onClick(View v) {
		// The delete icon is the only view that uses this click handler, so the view id is not
		// checked.
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(),3);
		builder.setMessage(R.string.are_you_sure_clear_apply);
		builder.setPositiveButton(R.string.yes,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The stored notifications are deleted first. The adapter is then emptied
						// and notified so the list redraws empty without a reload.
						MyNotificationManager.getInstance().deleteAllNotification();
						adapter.clearDatas();
						adapter.notifyDataSetChanged();
					}
				});
		builder.setNegativeButton(R.string.no, null);
		AlertDialog adialog = builder.create();
		Window window = adialog.getWindow();
		adialog.setCanceledOnTouchOutside(true);
		// A fresh default LayoutParams replaces the window attributes before showing.
		WindowManager.LayoutParams params = new WindowManager.LayoutParams();
		window.setAttributes(params);
		adialog.show();
		
	}
}
