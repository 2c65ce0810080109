/*
 * Home screen with four tabs, each built by its own controller. onCreate records the launch
 * preferences, creates the controllers, binds the tab controller to the tab fragment and registers
 * one receiver for the ACTIONS list. refreshBadges recomputes the tab badges from shared
 * preferences and the friend cache. It runs after every broadcast, every chat notification, every
 * controller callback and every resume. The receiver lives from onCreate to onDestroy, and the
 * ChatHelper notify listener is set again on each onResume.
 */
package com.obrenia.taoquanzi.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.util.DeviceUtils;
import com.android.util.SystemUtils;
import com.easemob.chat.EMMessage;
import com.obrenia.common.ui.activity.BaseFragmentActivity;
import com.obrenia.common.ui.fragment.FragmentViewPagerTabFragment;
import com.obrenia.common.ui.fragment.TabFragmentAdapter;
import com.obrenia.common.ui.fragment.controller.FragmentViewPagerTabController;
import com.obrenia.db.data.DbFriend;
import com.obrenia.taoquanzi.ChatHelper;
import com.obrenia.taoquanzi.Constant;
import com.obrenia.taoquanzi.MyApplication;
import com.obrenia.taoquanzi.R;
import com.obrenia.taoquanzi.controller.AddressBookController;
import com.obrenia.taoquanzi.controller.DisscoverManager;
import com.obrenia.taoquanzi.controller.FriendsManager;
import com.obrenia.taoquanzi.controller.MeController;
import com.obrenia.taoquanzi.controller.MessageController;
import com.obrenia.taoquanzi.fragment.HomeFragmentViewPageTab;
import com.obrenia.taoquanzi.http.TaoPengYouHttpHelper;
import com.obrenia.taoquanzi.http.TaoPengYouListener;
import com.obrenia.taoquanzi.utils.CharacterParser;
import com.obrenia.taoquanzi.utils.SharePreferenceUtils;

import java.util.HashMap;
import java.util.Locale;

/**
 * 主页：消息、通讯录、发现、我 四个标签页，由各自的控制器建立；标签上显示未读数，
 * 并接收各处发来的刷新广播。
 */
public class ActivityHome extends BaseFragmentActivity implements MessageController.MessageRead,
		AddressBookController.onRefleshHomebookTab {

	/** 上次取回自己资料的时间，10 分钟内不再重取（ActivityUserInfo 同用） */
	public static long lasttime = 0;

	/**
	 * Tab titles. Their order must match the TAB_ constants and the switch in getFragmentPage. The
	 * array length sets the tab count, the badge array size and the pager cache size.
	 */
	private static final String[] TABS = { "消息", "通讯录", "发现", "我" };
	private static final int TAB_MESSAGE = 0;
	private static final int TAB_BOOK = 1;
	private static final int TAB_FIND = 2;
	private static final int TAB_ME = 3;

	/**
	 * An action must be listed here to ever reach onReceive. CONNECTIVITY_ACTION is a system
	 * broadcast; the rest come from the app's own screens.
	 */
	private static final String[] ACTIONS = { Constant.Broad_LanMu, Constant.Broad_UnRead_Comment,
			"com.taoquanzi.BOOK_REFLESH_ACTION", "com.taoquanzi.HISTOTY_REFLESH_ACTION",
			"com.taoquanzi.HISTOTY_DATA_REFLESH_ACTION", "com.taoquanzi.ME_REFLESH_ACTION",
			"com.taoquanzi.MY_AVATAR_REFLESH_ACTION", Constant.Broad_Reflash_Disscover, Constant.Broad_CMD_ADD_FRIEND,
			Constant.Broad_CMD_DEC_FRIEND, ConnectivityManager.CONNECTIVITY_ACTION };

	private HomeFragmentViewPageTab tabFragment;
	private HomeTabAdapter tabAdapter;
	private MessageController messageController;
	private AddressBookController addressBookController;
	private DisscoverManager disscoverManager;
	private MeController meController;
	private SharePreferenceUtils shUtils;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tab_page);
		shUtils = SharePreferenceUtils.getInstance();
		// 已进入主页：此版本下次启动不再显示引导页，直接自动登录（登录、注册时偏好被清空，故在此记下）
		shUtils.SaveFirstTime(false);
		shUtils.SaveVersion(SystemUtils.getVersionCode(this));
		FragmentManager fm = getSupportFragmentManager();
		// The controllers must exist before the tabs are drawn, because getFragmentPage asks each
		// of them for its fragment.
		messageController = new MessageController(this, fm, this);
		addressBookController = new AddressBookController(this, fm, this);
		disscoverManager = new DisscoverManager(this);
		meController = new MeController(this, MyApplication.getInstance().getUser_2(), fm);

		tabAdapter = new HomeTabAdapter();
		tabFragment = new HomeFragmentViewPageTab();
		// tabController is a field initializer, so it already exists here, and it returns
		// tabAdapter, which was assigned just above.
		tabController.bindFragment(tabFragment);
		fm.beginTransaction().replace(R.id.container_fragment, tabFragment).commit();

		IntentFilter filter = new IntentFilter();
		for (String action : ACTIONS) {
			filter.addAction(action);
		}
		// Paired with unregisterReceiver in onDestroy; any extra registration would need its own
		// unregister.
		registerReceiver(receiver, filter);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Set on every resume, so this screen takes over ChatHelper's new-message notifications
		// whenever it comes back to the front.
		ChatHelper.getInstance().setNewNotifyListener(notifyListener);
		// 从聊天页回来时重排会话；首次显示时消息页尚未建立
		if (messageController.getFragment().isAdded()) {
			messageController.reloadConverson();
		}
		refreshBadges();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(receiver);
	}

	@Override
	protected String getTrackPageTag() {
		return Constant.ymhome;
	}

	@Override
	public void isRead(boolean a, int count) {
		// The flag and count are saved first, because refreshBadges reads the message badge back
		// through getMessageState rather than from these arguments.
		shUtils.saveMessageUnreadCount(a, count);
		refreshBadges();
	}

	@Override
	public void onRefleshBookTab() {
		refreshBadges();
	}

	/**
	 * 消息：未读聊天数；通讯录：未读的申请与通知；我：我的发布的新评论
	 */
	private void refreshBadges() {
		// friendsCache may still be null before friends are loaded. The NEW_NOTIFICATION entry
		// carries the contacts badge count, and the badge is 0 when the entry is missing.
		DbFriend notification = FriendsManager.friendsCache == null ? null
				: FriendsManager.friendsCache.get(Constant.NEW_NOTIFICATION);
		tabAdapter.unread[TAB_MESSAGE] = shUtils.getMessageState();
		tabAdapter.unread[TAB_BOOK] = notification == null ? 0 : notification.getUnreadMsgCount();
		tabAdapter.unread[TAB_ME] = shUtils.getUnReadComment();
		// The tabs are redrawn from the unread array. TAB_FIND is never assigned, so its badge
		// stays 0.
		tabAdapter.notifyDataSetChanged();
	}

	/**
	 * 聊天消息到达时刷新会话列表；CMD（好友申请等）刷新通讯录的申请与通知
	 */
	private ChatHelper.NotificationListener notifyListener = new ChatHelper.NotificationListener() {
		@Override
		public void notification(final EMMessage msg) {
			// Controllers and badges touch views, so the work is posted to the UI thread whatever
			// thread ChatHelper calls from.
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (msg.getType() == EMMessage.Type.CMD) {
						addressBookController.refleshNewFriends();
					} else {
						messageController.reloadConverson();
					}
					refreshBadges();
				}
			});
		}
	};

	private BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// The branches are exclusive: each action triggers one refresh, except friend removal,
			// which triggers two. refreshBadges always runs afterwards, even for actions that
			// change no count.
			if (Constant.Broad_LanMu.equals(action) || "com.taoquanzi.HISTOTY_REFLESH_ACTION".equals(action)) {
				messageController.refresh();
			} else if (Constant.Broad_UnRead_Comment.equals(action)) {
				meController.updateMyRelease(shUtils.getUnReadComment());
			} else if ("com.taoquanzi.BOOK_REFLESH_ACTION".equals(action)) {
				addressBookController.reflesh();
			} else if ("com.taoquanzi.HISTOTY_DATA_REFLESH_ACTION".equals(action)) {
				messageController.reloadConverson();
			} else if ("com.taoquanzi.ME_REFLESH_ACTION".equals(action)) {
				meController.refleshController();
			} else if ("com.taoquanzi.MY_AVATAR_REFLESH_ACTION".equals(action)) {
				disscoverManager.onMyAvatarAndNickReflesh();
			} else if (Constant.Broad_Reflash_Disscover.equals(action)) {
				// If the sender omits them, itemid defaults to 0 and cateid to null.
				disscoverManager.onRefleshFromMyRelease(intent.getIntExtra("itemid", 0), intent.getStringExtra("cateid"));
			} else if (Constant.Broad_CMD_ADD_FRIEND.equals(action)) {
				addFriend(intent.getStringExtra("hxid"));
			} else if (Constant.Broad_CMD_DEC_FRIEND.equals(action)) {
				addressBookController.reflesh();
				// Removing a friend changes both the contact list and the conversation list.
				messageController.reloadConverson();
			} else if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {
				// The tip shows exactly when no network is available, and it is rechecked on every
				// connectivity change.
				tabFragment.showNetworkTips(!DeviceUtils.isNetworkAvailable(context));
			}
			refreshBadges();
		}
	};

	/**
	 * 新好友：从服务器取其资料，按昵称首字母归类后存入好友缓存
	 */
	private void addFriend(String hxid) {
		HashMap<String, Object> map = new HashMap<String, Object>();
		// The request sends your own user name, the new friend's id and the operation string from
		// resources, and the response is parsed into a DbFriend.
		map.put("username", MyApplication.getInstance().getUser_2().getUserName());
		map.put("peoplename", hxid);
		map.put("op", getString(R.string.inf_get_people_infohxid));
		new TaoPengYouHttpHelper(this).post(map, DbFriend.class, new TaoPengYouListener<DbFriend>() {

			@Override
			public void onGetData(int requestId, DbFriend data) {
				// Any status other than 1 drops the response silently, just as onError does.
				if (data.getStatus() != 1) {
					return;
				}
				// The header is the first character of getSelling's result for the nick,
				// upper-cased. A null or empty nick gives "#". A result starting with "z" gives
				// "Z", while one starting with "7" gives "7", which fails the [A-Z] test below and
				// becomes "#".
				String letter = data.getNick() == null || data.getNick().length() == 0 ? "#"
						: CharacterParser.getInstance().getSelling(data.getNick()).substring(0, 1).toUpperCase(Locale.getDefault());
				data.setHeader(letter.matches("[A-Z]") ? letter : "#");
				data.setType(0);
				// The friend is saved and the cache reloaded before the address book refresh, so
				// the new friend appears in the list.
				FriendsManager.getInstance().saveDatasReloadCache(data);
				addressBookController.reflesh();
			}

			@Override
			public void onError(int requestId, int ajaxStatusCode, String error) {
			}
		});
	}

	private FragmentViewPagerTabController tabController = new FragmentViewPagerTabController() {

		@Override
		public TabFragmentAdapter getTabFragmentAdapter() {
			return tabAdapter;
		}

		@Override
		protected void initFragmentViewPagerTab(FragmentViewPagerTabFragment f) {
			// 四页都留在内存里，控制器随时可刷新它们
			f.setViewPagerCachePage(TABS.length - 1);
		}

		@Override
		public boolean canScrollable() {
			// Swiping between pages is off, so tabs change only through the tab bar.
			return false;
		}

		@Override
		public void onSelectedTabChanged(int index) {
			if (index == TAB_BOOK) {
				addressBookController.initSidebar();
			} else if (index == TAB_FIND) {
				disscoverManager.reflesh();
			} else if (index == TAB_ME && System.currentTimeMillis() - lasttime > 600000) {
				lasttime = System.currentTimeMillis();
				meController.getSelfInfo();
			}
		}

		@Override
		public void onTabClick(View v, int index) {
		}
	};

	private class HomeTabAdapter extends TabFragmentAdapter {
		/**
		 * One count per tab, indexed by the TAB_ constants and written only by refreshBadges.
		 */
		int[] unread = new int[TABS.length];

		@Override
		public Fragment getFragmentPage(int position) {
			// The default branch serves TAB_ME, the only index left.
			switch (position) {
			case TAB_MESSAGE:
				return messageController.getFragment();
			case TAB_BOOK:
				return addressBookController.showAddressBookFragment();
			case TAB_FIND:
				return disscoverManager.showFindsFragment();
			default:
				return meController.showMeFragment();
			}
		}

		@Override
		public int getCount() {
			return TABS.length;
		}

		@Override
		public Object getItem(int position) {
			return TABS[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View instantiateView(int position, View convertView, ViewGroup parent) {
			// A new view is inflated on every call, so each redraw rebuilds the title and badge
			// from the current counts.
			View view = View.inflate(ActivityHome.this, R.layout.item_home_tab, null);
			((TextView) view.findViewById(R.id.tab_name)).setText(TABS[position]);
			TextView tvUnread = (TextView) view.findViewById(R.id.tab_unread);
			// Counts above 99 are capped in the text: 120 shows "99+", 7 shows "7", and 0 hides
			// the badge.
			tvUnread.setText(unread[position] > 99 ? "99+" : String.valueOf(unread[position]));
			tvUnread.setVisibility(unread[position] > 0 ? View.VISIBLE : View.GONE);
			return view;
		}

		@Override
		protected View getSelector(int position, View item) {
			return null;
		}

		/**
		 * The selected tab's title is coloured title_bar and the others txt_gray; no selector view
		 * is used (getSelector returns null).
		 */
		@Override
		protected void check(View view, boolean toSelected) {
			((TextView) view.findViewById(R.id.tab_name)).setTextColor(getResources().getColor(
					toSelected ? R.color.title_bar : R.color.txt_gray));
		}
	}
}
