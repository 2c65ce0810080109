/*
 * Shows a dialog for the given User and passes the dialog's "my release" click on to the callback
 * supplied at construction.
 */
package com.obrenia.taoquanzi.controller;

import android.support.v4.app.FragmentManager;

import com.obrenia.taoquanzi.data.User;
import com.obrenia.taoquanzi.fragment.dialog.UserInfoDialogFragment;

public class UserInfoController {

	private User user;
	private callBackMyRelease callBack;
	
	public UserInfoController(User user,callBackMyRelease callBack) {
		this.user=user;
		this.callBack=callBack;
	}
	
	public void showUserInfo(FragmentManager fm) {
		UserInfoDialogFragment fragment=new UserInfoDialogFragment();
		fragment.setUser(user);
		fragment.setListener(listener);
		fragment.show(fm, "userinfo");
	}
	
	public interface onClickUserInfoListener{
		void onClickMyRelease(FragmentManager fm);
	}
	
	public interface callBackMyRelease{
		void onClickMyRelease(FragmentManager fm);
	}
	
	/**
	 * Bridges the dialog's listener to callBack, so a null callback turns the click into a no-op.
	 */
	private onClickUserInfoListener listener=new onClickUserInfoListener() {
		
		@Override
		public void onClickMyRelease(FragmentManager fm) {
			if (callBack != null) {
				callBack.onClickMyRelease(fm);
			}
		}
	};
	
}
