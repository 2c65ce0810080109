/*
 * Presents a full-screen add-friends list. Rows 0 and 1 go to the listener's search and
 * phone-contacts callbacks. Recommended users are fetched on the thread pool and posted back into
 * the users list that the adapter shares. Tapping add on a user opens that user's info dialog
 * through ShowInfoController. The controller's verification callback then adds the user to, or
 * removes them from, addedUsersList before the adapter refreshes.
 */
package com.obrenia.taoquanzi.fragment.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.android.util.thread.EasyRunnable;
import com.obrenia.common.ui.fragment.dialog.BaseDialogFragment;
import com.obrenia.db.data.DbFriend;
import com.obrenia.taoquanzi.ContextUtils;
import com.obrenia.taoquanzi.MyApplication;
import com.obrenia.taoquanzi.R;
import com.obrenia.taoquanzi.ThreadPoolManager;
import com.obrenia.taoquanzi.adapter.NewFriendsListViewAdapter;
import com.obrenia.taoquanzi.adapter.RecommendAdapter;
import com.obrenia.taoquanzi.controller.AddFriendsContoller;
import com.obrenia.taoquanzi.controller.ShowInfoController;
import com.obrenia.taoquanzi.data.RecommendGroups;
import com.obrenia.taoquanzi.data.RecommendList;
import com.obrenia.taoquanzi.data.RecommendUsers;
import com.obrenia.taoquanzi.http.TaoPengYouHttpHelper;
import com.obrenia.taoquanzi.http.TaoPengYouListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class AddFriendsDialogFragment extends BaseDialogFragment  implements AdapterView.OnItemClickListener, RecommendAdapter.onClickRecommendListener{
	private ListView listview;
	private NewFriendsListViewAdapter adapter;
	private MyApplication app;
	private TaoPengYouHttpHelper httpHelper;
	private ShowInfoController infoController;
	/**
	 * The same list instance is handed to the adapter and refilled in place, so the adapter never
	 * holds a stale list.
	 */
	private List<RecommendUsers> users=new ArrayList<RecommendUsers>();
	/**
	 * Holds users whose verification passed, and the adapter reads it to mark them.
	 */
	private List<RecommendUsers> addedUsersList=new ArrayList<RecommendUsers>();
	/**
	 * 加好友验证
	 *
	 */
	public interface onClickSendVerity {
		void sendVerity(DbFriend db, String s);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setStyle(0, android.R.style.Theme_Light_NoTitleBar);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.dialog_fragment_add_friends, container, false);
		RelativeLayout back = (RelativeLayout) view.findViewById(R.id.back);
		back.setOnClickListener(new  View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		infoController=new ShowInfoController(getActivity(), getFragmentManager());
		infoController.setOnSendVerityListener(new ShowInfoController.OnSendVerityListener() {
			@Override
			public void sendVerity(DbFriend db, int status) {
				int frindid=db.getUserid();
				
				// 0: 验证被拒绝, 1: 验证通过
				if (0==status) {
					// Removes through the iterator so that deleting while looping does not throw
					// ConcurrentModificationException. Every entry with that userid is dropped.
					for (Iterator<RecommendUsers> i=addedUsersList.iterator();i.hasNext();) {
						RecommendUsers u=i.next();
						if (u.getUserid()== frindid) {
							i.remove();
						}
					}
					
				} else if(1==status){
					// Only users in the current recommendation list can be added, and the contains
					// check keeps duplicates out.
					for (RecommendUsers r : users) {
						if (r.getUserid()==frindid) {
							if (!addedUsersList.contains(r)) {
								addedUsersList.add(r);
							}
						}
					}
				} 
				// The list refreshes for any status, including values other than 0 and 1.
				adapter.notifyDataSetChanged();
			}
		});

		listview = (ListView) view.findViewById(R.id.listview);
		listview.setOnItemClickListener(this);
		adapter = new NewFriendsListViewAdapter(ContextUtils.getInstance().getContext(), users, addedUsersList, this);
		listview.setAdapter(adapter);

		app = MyApplication.getInstance();
		httpHelper = new TaoPengYouHttpHelper(ContextUtils.getInstance().getContext());
		getRecommendData();
		return view;
	}
	
	/**
	 * Posts the current user's name with the recommend-friends op. Errors are ignored, so a failed
	 * request leaves the list as it was.
	 */
	private void getRecommendData(){
		ThreadPoolManager.getInstance().execute(new EasyRunnable() {
			@Override
			protected void runBody(Object... params) {
				HashMap<String, Object> param = new HashMap<String, Object>();
				param.put("username", app.getUser_2().getUserName());
				param.put("op", getString(R.string.inf_recommend_friends));
				httpHelper.post(param, RecommendList.class, new TaoPengYouListener<RecommendList>() {

					@Override
					public void onError(int requestId, int ajaxStatusCode, String error) {

					}

					@Override
					public void onGetData(int requestId, final RecommendList object) {
						// The result is applied inside post, and only a status of 1 replaces the
						// list.
						post(new Runnable() {
							@Override
							public void run() {
								if(object.getStatus()==1){ //1:请求成功
									users.clear();
									users.addAll(object.getRecommendList());
									adapter.setDatas(users);
									adapter.notifyDataSetChanged();
								}
							}
						});

					}
				});
			}
		});
	}
	
	private AddFriendsContoller.onClickAddFriendViewListener listener;
	public void setListener(AddFriendsContoller.onClickAddFriendViewListener listener) {
		this.listener = listener;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
		// Other positions do nothing here.
		if (position==0) {
			if (listener!=null) {
				listener.onClickSearchFriends();
			}
		} else if(position==1){
			if (listener!=null) {
				listener.onClickPhoneConstats();
			}
		}
		
	}

	@Override
	public void addGroup(RecommendGroups item) {
	}

	/**
	 * Opens the info dialog by username only. The verification result later comes back through the
	 * listener set in onCreateView.
	 */
	@Override
	public void addUser(RecommendUsers item) {
				infoController.showInfoDialogFragment(null, item.getUsername(), null);
	}
}
