/*
 * Collects profile details for a newly registered account: avatar, nickname, real name, company,
 * identity, area and password. Identity and area are picked from list dialogs rather than typed;
 * the area is chosen in two levels from AreaUtils, and its id is kept in cityid. The next button
 * validates the fields in a fixed order, shows the first failure as a toast, and on success hands
 * everything to the registration listener, along with the userid and username set by the caller.
 * Avatar picking is delegated to the listener, which reports back through refleshAvatar.
 */
package com.obrenia.taoquanzi.fragment.dialog;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.util.DeviceUtils;
import com.androidquery.AQuery;
import com.obrenia.common.ui.fragment.dialog.BaseDialogFragment;
import com.obrenia.taoquanzi.ContextUtils;
import com.obrenia.taoquanzi.R;
import com.obrenia.taoquanzi.adapter.CityAdapter;
import com.obrenia.taoquanzi.adapter.IdentifyAdapter;
import com.obrenia.taoquanzi.controller.RegisterController;
import com.obrenia.taoquanzi.data.AreaData;
import com.obrenia.taoquanzi.utils.AreaUtils;
import com.obrenia.taoquanzi.utils.DataVerifyUtils;
import com.obrenia.taoquanzi.utils.SystemPhotoTools;
import com.obrenia.taoquanzi.widget.MyDialogBuilder;
import com.obrenia.taoquanzi.widget.MyToast;

import java.io.File;
import java.util.List;

public class CompleteUserInfoDialogFragment extends BaseDialogFragment implements View.OnClickListener {
	
	private ImageView userAvatar;
	private EditText  nick;
	private EditText  truename;
	private EditText  company;
	private EditText  passwd;
	private EditText  identify;
	private EditText  areaEt;
	/**
	 * Identity labels loaded from R.array.identify in onCreateView and fed to IdentifyAdapter.
	 */
	private String[]  identydatas;
	/**
	 * Area id of the chosen region; -1 means nothing has been chosen yet and blocks the next step.
	 * It is reset to -1 whenever a parent area is tapped.
	 */
	private int       cityid = -1;
	private RegisterController.onClickRegisterNextListener listener;
	private AQuery    aq;
	/**
	 * Cropped avatar decoded by refleshAvatar, kept so that onDestroy can recycle it.
	 */
	private Bitmap bitmap;
	private String userid;
	private String username;
	public void setListener(RegisterController.onClickRegisterNextListener listener) {
		this.listener = listener;
	}

	public void setUserid(String userid) {
		this.userid = userid;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setStyle(0, android.R.style.Theme_Light_NoTitleBar);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.dialog_fragment_complete_userinfo, container, false);
		// AQuery bound to the application context; it is used only by refleshAvatar to load the
		// remote avatar.
		aq = new AQuery(ContextUtils.getInstance().getContext());
		TextView editerAvatar = (TextView) view.findViewById(R.id.editor_avatar);
		editerAvatar.setOnClickListener(this);
		userAvatar = (ImageView) view.findViewById(R.id.user_avatar);
		userAvatar.setOnClickListener(this);
		nick = (EditText) view.findViewById(R.id.nick_name_value);
		truename = (EditText) view.findViewById(R.id.name_value);
		company = (EditText) view.findViewById(R.id.unit_value);
		passwd = (EditText) view.findViewById(R.id.passed_value);
		Button login = (Button) view.findViewById(R.id.next);
		login.setOnClickListener(this);
		
		RelativeLayout  identifylayout = (RelativeLayout) view.findViewById(R.id.identify_layout);
		identifylayout.setOnClickListener(this);
		
		RelativeLayout  areaLayout = (RelativeLayout) view.findViewById(R.id.area_layout);
		areaLayout.setOnClickListener(this);
		
		areaEt = (EditText) view.findViewById(R.id.area_value);
		
		identify = (EditText) view.findViewById(R.id.identity_value);
		identydatas = getResources().getStringArray(R.array.identify);
		
		return view;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.user_avatar:
		case R.id.editor_avatar:
			// The avatar image and its edit label share one handler; username is whatever
			// setUsername stored, or null if it was never called.
			if(listener != null){
				listener.setUserAvatar(username);
			}
			break;
		case R.id.next:
			// Checks run in a fixed order, and only the first failing one shows a toast; the exact
			// rules for name, nickname and company live in DataVerifyUtils.
			if(!DataVerifyUtils.isTruename(truename.getText().toString())){
				MyToast.makeText(getActivity(), 1, null, "姓名长度为2-6个中文字符", Toast.LENGTH_SHORT);
				MyToast.show();
			}else if(!DataVerifyUtils.isNickname(nick.getText().toString())){
				MyToast.makeText(getActivity(), 1, null,"昵称长度为1-15个字符，可使用汉字、字母、数字，不得含空格", Toast.LENGTH_SHORT);
				MyToast.show();
			}else if(!DataVerifyUtils.isCompany(company.getText().toString())){
				MyToast.makeText(getActivity(), 1,null, "公司长度为4-15个字符，可使用汉字、字母", Toast.LENGTH_SHORT);
				MyToast.show();
			}else if(TextUtils.isEmpty(identify.getText().toString())){
				MyToast.makeText(getActivity(), 1, null, ContextUtils.getInstance().getContext().getString(R.string.identity_tips), Toast.LENGTH_SHORT);
				MyToast.show();
			} else if(cityid == -1){
				MyToast.makeText(getActivity(), 1, null,
						ContextUtils.getInstance().getContext().getString(R.string.area_tips), Toast.LENGTH_SHORT);
				MyToast.show();
			}else if(TextUtils.isEmpty(passwd.getText().toString())) {
				MyToast.makeText(getActivity(), 1, null, "请输入6-20位密码", Toast.LENGTH_SHORT);
				MyToast.show();
			}else if (passwd.getText().toString().length() > 5) {
				if (!DeviceUtils.isNetworkAvailable(
						ContextUtils.getInstance().getContext())) {
					MyToast.makeText(getActivity(), 1,null, ContextUtils.getInstance().getContext()
							.getString(R.string.bad_network),Toast.LENGTH_SHORT);
					MyToast.show();
				} else {
					if(listener != null){
						// cityid is sent as text, for example area id 110 becomes "110".
						listener.onClickInfoNext(userid,nick.getText().toString(), 
						truename.getText().toString(),company.getText().toString(),
						String.valueOf(cityid),passwd.getText().toString(),
						identify.getText().toString(),username);
					}
				}
			} else {
				MyToast.makeText(getActivity(), 1, null, "请输入至少6位密码", Toast.LENGTH_SHORT);
				MyToast.show();
			}
			break;
		case R.id.identify_layout:
			final MyDialogBuilder dialogBuilder = MyDialogBuilder.getInstance(getActivity());
			dialogBuilder
			.isCancelableOnTouchOutside(true)
			.setMyDialogTitle("身份选择")
			.setMyDialogListAdapter(new IdentifyAdapter(getActivity(), identydatas))
			.setMyDialogListViewListener(new AdapterView.OnItemClickListener() {
				
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					dialogBuilder.dismiss();
					String text = (String)parent.getItemAtPosition(position);
					// The chosen label is stored only in the identify field, which is what the
					// empty check and onClickInfoNext read.
					identify.setText(text);
				}
			})
			.show();
			break;
		case R.id.area_layout:
			final MyDialogBuilder areaDialog = MyDialogBuilder.getInstance(getActivity());
			areaDialog
			.isCancelableOnTouchOutside(true)
			.setMyDialogTitle("地区选择")
			.setMyDialogListAdapter(new CityAdapter(getActivity(), AreaUtils.getInstance().getParentCity()))
			.setMyDialogListViewListener(new AdapterView.OnItemClickListener() {
				
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// Each parent tap starts over by clearing the text and resetting cityid, so a
					// child chosen earlier under another parent cannot carry over.
					areaEt.setText("");
					cityid = -1;
					final AreaData item = (AreaData)parent.getItemAtPosition(position);
					final List<AreaData> childen = AreaUtils.getInstance().getChildCity(item);
					// For a parent with children, the same dialog is reused for a second list
					// titled with the parent's name, and a touch outside no longer dismisses it.
					if(childen != null && childen.size() > 0){
						areaDialog
								.setMyDialogTitle(item.getAreaname())
								.setMyDialogListAdapter(new CityAdapter(getActivity(), childen))
								.setMyDialogListViewListener(new AdapterView.OnItemClickListener() {
									@Override
									public void onItemClick(AdapterView<?> parent,
											View view, int position, long id) {
										areaDialog.dismiss();
										AreaData item = (AreaData) parent.getItemAtPosition(position);
										// The child's id replaces -1, so when children exist, only
										// a child pick completes the area.
										cityid = item.getAreaid();
										// Appends to the text set just below: tapping parent "A"
										// and then child "B" yields "A B".
										areaEt.setText(areaEt.getText().toString() + item.getAreaname());		
									}
								})
								.isCancelableOnTouchOutside(false).show();
					}else{
						areaDialog.dismiss();
						// A parent with no children is itself the final choice.
						cityid = item.getAreaid();
					}
					// Runs after the child list is shown but before any child is tapped, so the
					// field holds "Parent " until the child handler appends to it; for a leaf
					// parent this is the final text.
					areaEt.setText(item.getAreaname() + " ");
					
				}
			}).show();
			break;
		}
	}
	
	/**
	 * Prefers the locally cropped image if the crop file exists and decodes; otherwise it loads
	 * url, so a fresh crop is shown without waiting for the server.
	 */
	public void refleshAvatar(String url, File file){
		bitmap = SystemPhotoTools.getCropImageBitmap(getActivity(), 0);
		if (SystemPhotoTools.isExistCopeAvatarFile() && (bitmap != null)) {
			userAvatar.setImageBitmap(bitmap);
		} else {
			// Loads url into the view with memory and file caching off and a target width of 200,
			// falling back to the default avatar drawable.
			aq.id(userAvatar).image(url,false,false,200,R.drawable.default_avator);
		}
	}
	
	public void setUsername(String username){
		this.username = username;
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Frees the pixel memory of the cropped bitmap if refleshAvatar loaded one that is still
		// live.
		if((bitmap!=null) && !bitmap.isRecycled()){
			bitmap.recycle();
		}
	}
	
}
