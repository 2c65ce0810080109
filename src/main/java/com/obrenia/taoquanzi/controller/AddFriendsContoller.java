/*
 * Runs the add-friend flow. It opens the new-friends, add-friends and search dialogs, and a
 * phone-contacts activity, and all three dialogs report back to the one shared listener. A search
 * runs on the thread pool as two server posts in sequence: the first resolves the typed username
 * to an hxid, and the second fetches that person as a DbFriend. Each callback is handed to the
 * search dialog's post, which then shows a toast or refreshes that dialog. So
 * showSearchFriendFragment must have run before searchFriends, because searchfragment is assigned
 * only there. Request and notice handling is passed back to the address book through the listener
 * given to the constructor.
 */
package com.obrenia.taoquanzi.controller;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.FragmentManager;

import com.android.util.DeviceUtils;
import com.android.util.thread.EasyRunnable;
import com.obrenia.db.data.DbFriend;
import com.obrenia.taoquanzi.MyApplication;
import com.obrenia.taoquanzi.R;
import com.obrenia.taoquanzi.ThreadPoolManager;
import com.obrenia.taoquanzi.activity.ConstatsPhoneActivity;
import com.obrenia.taoquanzi.data.UsernameStatus;
import com.obrenia.taoquanzi.fragment.dialog.AddFriendsDialogFragment;
import com.obrenia.taoquanzi.fragment.dialog.NewFriendsDiaglogFragment;
import com.obrenia.taoquanzi.fragment.dialog.PeopleApplyDialogFragment;
import com.obrenia.taoquanzi.fragment.dialog.SearchFriendsDialogFragment;
import com.obrenia.taoquanzi.http.TaoPengYouHttpHelper;
import com.obrenia.taoquanzi.http.TaoPengYouListener;
import com.obrenia.taoquanzi.widget.MyToast;

import java.util.HashMap;

/**
 * Holds the dialogs it last opened. Each show method builds a new dialog and overwrites the
 * matching field, so a field always points at the most recently shown instance.
 */
public class AddFriendsContoller {
	private Context mContext;
	private MyApplication application;
	private FragmentManager fm;
	private TaoPengYouHttpHelper httpHelper;
	private NewFriendsDiaglogFragment newFragment;
    private SearchFriendsDialogFragment searchfragment;
    private ShowInfoController showInfoController;
    private  AddFriendsDialogFragment addFriendsFragment;
    private PeopleApplyDialogFragment peopleApplyFragment;
    private AddressBookController.onClickAddressListener addressListener;
	/**
	 * addressListener comes from the address book, and onClickFriendsApply forwards to it. The
	 * HTTP helper and ShowInfoController are created here and bound to the same context and
	 * FragmentManager.
	 */
	public AddFriendsContoller(Context mContext, FragmentManager fm, AddressBookController.onClickAddressListener addressListener) {
		this.mContext=mContext;
		this.addressListener=addressListener;
		application=MyApplication.getInstance();
		this.fm=fm;
		httpHelper=new TaoPengYouHttpHelper(mContext);
		showInfoController=new ShowInfoController(mContext,fm);
		
	}

	/**
	 * unread is passed straight to the dialog. The address book supplies it from the unread count
	 * of the new_notification entry.
	 */
	public void showNewFriendFragment(int unread){
		newFragment = new NewFriendsDiaglogFragment();
        newFragment.setListener(listener);
        newFragment.setUnreadcount(unread);
        newFragment.show(fm, "newfriends");
	}
	public void showAddFriends(){
		 addFriendsFragment = new AddFriendsDialogFragment();
        addFriendsFragment.setListener(listener);
        addFriendsFragment.show(fm, "addfriends");
	}
	/**
	 * This one listener is shared by the new-friends, add-friends and search dialogs.
	 * onClickFriendsApply opens the contact list's requests and notices.
	 */
	onClickAddFriendViewListener listener = new onClickAddFriendViewListener() {

		@Override
		public void onClickFriendsApply() {
			addressListener.onClickNewNotification();
		}

		@Override
		public void onClickSearchFriends() {
			showSearchFriendFragment();
		}

		@Override
		public void searchFriends(final String username) {
			// The request is sent from a pool thread. Both outcomes are handed to
			// searchfragment.post rather than touching the toast or dialog directly.
			ThreadPoolManager.getInstance().execute(new EasyRunnable() {
				
				@Override
				protected void runBody(Object... params) {
					HashMap<String, Object> param = new HashMap<>();
					// The raw username goes in "str". The "op" string resource selects the server
					// operation for looking up a username.
					param.put("str", username);
					param.put("op", mContext.getString(R.string.inf_get_username));
					httpHelper.post(param,UsernameStatus.class, new TaoPengYouListener<UsernameStatus>() {
						@Override
						public void onError(int requestId, int ajaxStatusCode, String error) {
							searchfragment.post(new Runnable() {
								
								@Override
								public void run() {
										MyToast.makeText(mContext,1, null,
												mContext.getString(R.string.bad_server), 0);
										MyToast.show();
								}
							});
						}
						@Override
						public void onGetData(int requestId, final UsernameStatus data) {
							searchfragment.post(new Runnable() {
								
								@Override
								public void run() {
									// Status 1 means the name was found, and its hxid moves on to
									// the detail lookup. Status -1 shows a toast that contains the
									// typed username. Any other status is ignored with no
									// feedback.
									switch (data.getStatus()) {
									case 1:
										getStrongerInfo(username,data.getHxid());
										break;
									case -1:
										MyToast.makeText(mContext,1, null,
												"用户"+username+"不存在", 0);
										MyToast.show();
										break;
									default:
										break;
									}
								}
							});
						}
					});
				}
			});

		}

		@Override
		public void showStronger(DbFriend item) {
			showInfoController.showInfoDialogFragment(item, null, null);
		}

		@Override
		public void onAddFriends() {
			showAddFriends();
		}

		@Override
		public void onClickPhoneConstats() {
			showConstatsFragment();
		}
		};
	
		
		private void showConstatsFragment() {
			// Without a network connection the activity is not started. A bad_network toast is
			// shown and the method returns early.
			if(!DeviceUtils.isNetworkAvailable(mContext)){
				MyToast.makeText(mContext,1, null,
						mContext.getString(R.string.bad_network), 0);
				MyToast.show();
				return;
			}
			Intent intent=new Intent();
			intent.setClass(mContext, ConstatsPhoneActivity.class);
			mContext.startActivity(intent);
		}
		/**
		 * Every search request's callbacks post through this field. The dialog gets the shared
		 * listener so that its search action comes back into searchFriends.
		 */
		private void showSearchFriendFragment() {
			searchfragment = new SearchFriendsDialogFragment();
			searchfragment.setListener(listener);
			searchfragment.show(fm, "searchfriends");
		}
		private void getStrongerInfo(final String username,final String hxid) {
			ThreadPoolManager.getInstance().execute(new EasyRunnable() {
				
				@Override
				protected void runBody(Object... params) {
					HashMap<String, Object> param = new HashMap<>();
					// The current user is sent as "username" and the target as "peoplename". The
					// target is the hxid returned by the first lookup, not the typed name.
					param.put("username", application.getUser_2().getUserName());
					param.put("peoplename",hxid);
					param.put("op", mContext.getString(R.string.inf_get_people_infohxid));
					httpHelper.post(param,DbFriend.class, new TaoPengYouListener<DbFriend>() {
						@Override
						public void onError(int requestId, int ajaxStatusCode, String error) {
							searchfragment.post(new Runnable() {
								
								@Override
								public void run() {
										MyToast.makeText(mContext,1, null,
												mContext.getString(R.string.bad_server), 0);
										MyToast.show();
								}
							});
						}
						@Override
						public void onGetData(int requestId, final DbFriend data) {
							searchfragment.post(new Runnable() {
								
								@Override
								public void run() {
									// Status 1 hands the fetched DbFriend to the search dialog's
									// reflesh. Status -1 shows a fixed message. Status -2 shows a
									// message that contains the typed username. Other values are
									// dropped.
									switch (data.getStatus()) {
									case 1:
							    		searchfragment.reflesh(data);
										break;
									case -1:
										MyToast.makeText(mContext,1, null,
												 "用户不存在", 0);
										MyToast.show();
										break;
									case -2:
										MyToast.makeText(mContext,1, null,
												"用户"+username+"不存在", 0);
										MyToast.show();
										break;
									default:
										break;
									}
								
								}
							});
						}
					});
				}
			});
		}
/**
 * The callback set used by the add, new-friends and search dialogs. The listener field implements
 * it.
 */
public interface onClickAddFriendViewListener{
	public void onClickFriendsApply();
	public void onClickSearchFriends();
	public void onClickPhoneConstats();
	public void searchFriends(String username);
	public void showStronger(DbFriend i);
	public void onAddFriends();
}
}
