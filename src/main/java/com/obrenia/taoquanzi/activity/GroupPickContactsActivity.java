/*
 * Lets the user tick friends for a new or existing group and returns their ids to the caller.
 * onCreate reads an optional groupId extra: with one it takes that group's member list from the
 * group manager, and without one it marks a new group. The member list goes to the adapter either
 * way. getFriends copies the cached friends map, minus special entries, into SourceDateList sorted
 * by pinyin, and the search box and side bar work on that list. Save returns the adapter's picked
 * ids as the "newmembers" string array.
 */
package com.obrenia.taoquanzi.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.util.DeviceUtils;
import com.android.util.SystemUtils;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMGroup;
import com.easemob.chat.EMGroupManager;
import com.obrenia.common.ui.activity.BaseFragmentActivity;
import com.obrenia.db.data.DbFriend;
import com.obrenia.taoquanzi.R;
import com.obrenia.taoquanzi.adapter.PickAddressBookAdapter;
import com.obrenia.taoquanzi.controller.FriendsManager;
import com.obrenia.taoquanzi.utils.CharacterParser;
import com.obrenia.taoquanzi.utils.PinyinComparator;
import com.obrenia.taoquanzi.widget.MyToast;
import com.obrenia.taoquanzi.widget.SideBar;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class GroupPickContactsActivity extends BaseFragmentActivity implements
		View.OnClickListener, TextWatcher, SideBar.OnTouchingLetterChangedListener,
		AdapterView.OnItemClickListener {
	private PickAddressBookAdapter pickAdapter;
	private SideBar sideBar;
	private TextView dialog;
	private EditText search;
	private ListView sortListView;
	/**
	 * Ids already in the group; never null after onCreate, and empty when a new group is being
	 * created.
	 */
	private List<String> exitingMembers;
	/** 好友列表 */
	private List<DbFriend> SourceDateList;
	/**
	 * 汉字转成ASCII
	 */
	private CharacterParser characterParser;
	/**
	 * 根据a-z进行排序源数据
	 */
	private PinyinComparator pinyinComparator;
	/**
	 * Set only when the intent carries no groupId.
	 */
	protected boolean isCreatingNewGroup;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_group_pick_addressbook);
		RelativeLayout back = (RelativeLayout) findViewById(R.id.back);
		back.setOnClickListener(this);
		LinearLayout save = (LinearLayout) findViewById(R.id.save);
		save.setOnClickListener(this);
		search = (EditText) findViewById(R.id.keyword);
		sortListView = (ListView) findViewById(R.id.listview);
		sideBar = (SideBar) findViewById(R.id.sidrbar);
		dialog = (TextView) findViewById(R.id.dialog);
		sideBar.setTextView(dialog);

		sideBar.setOnTouchingLetterChangedListener(this);

		sortListView.setOnItemClickListener(this);
		search.addTextChangedListener(this);
		
		String groupId = getIntent().getStringExtra("groupId");
		if (groupId == null) { // create a new group
			isCreatingNewGroup = true;
		} else { // existing group: fetch its members
			EMGroup group = EMGroupManager.getInstance().getGroup(groupId);
			// Members come from the group cached by the group manager for this id.
			exitingMembers = group.getMembers();
		}

		// Covers both the new-group case and a group whose member list came back null.
		if (exitingMembers == null)
			exitingMembers = new ArrayList<String>();

		SourceDateList = new ArrayList<DbFriend>();
		// 实例化汉字转拼音类
		pinyinComparator = new PinyinComparator();
		characterParser = CharacterParser.getInstance();
		SourceDateList = new ArrayList<DbFriend>();
		
		// Runs after SourceDateList is assigned and before the adapter is built, so the adapter
		// starts with the sorted friends.
		getFriends();

		pickAdapter = new PickAddressBookAdapter(this, SourceDateList, exitingMembers);
		sortListView.setAdapter(pickAdapter);
		
		// Any touch on the list hides the keyboard; returning false leaves scrolling and item
		// clicks working.
		sortListView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				SystemUtils
						.hideKeybord(GroupPickContactsActivity.this, search);
				return false;
			}
		});
	}

	public void getFriends() {
		// Cleared first, so calling this again rebuilds the list instead of appending.
		SourceDateList.clear();

		Map<String, DbFriend> users = FriendsManager.getInstance()
				.getFriendsAuto();
		Iterator<Map.Entry<String, DbFriend>> iterator = users.entrySet().iterator();
		while (iterator.hasNext()) {
			// Besides the two fixed keys, the entry whose key equals the tcq_hxid string resource
			// is also left out.
			Map.Entry<String, DbFriend> entry = iterator.next();
			// 跳过申请与通知、群聊等特殊条目
			if (!entry.getKey().equals("new_notification")
					&& !entry.getKey().equals("item_groups")&&!entry.getKey().equals(getString(R.string.tcq_hxid))) {
				SourceDateList.add(entry.getValue());
			}
		}
		Collections.sort(SourceDateList, pinyinComparator);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Tapping anywhere on a row toggles that row's checkbox.
		CheckBox checkBox = (CheckBox)view.findViewById(R.id.checkbox);
		checkBox.toggle();
	
	}

	@Override
	public void onTouchingLetterChanged(String s) {

		// -1 means no row has that header, so the list does not move.
		int position = pickAdapter.getPositionForSection(s.charAt(0));
		if (position != -1) {
			sortListView.setSelection(position);
		}
	}

	@Override
	public void afterTextChanged(Editable s) {

	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {

	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {

		List<DbFriend> filterDateList = new ArrayList<DbFriend>();
		// An empty query shows SourceDateList itself; otherwise a friend is kept when its nick
		// contains the text or its pinyin starts with it, case-sensitive.
		if (TextUtils.isEmpty(s)) {
			filterDateList = SourceDateList;
		} else {
			filterDateList.clear();
			for (int i = 0; i < SourceDateList.size(); i++) {
				String name = SourceDateList.get(i).getNick();
				if (name.indexOf(s.toString()) != -1
						|| characterParser.getSelling(name).startsWith(
								s.toString())) {
					filterDateList.add(SourceDateList.get(i));
				}
			}
			// 根据a-z进行排序
			Collections.sort(filterDateList, pinyinComparator);
		}
		pickAdapter.updateListView(filterDateList);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.save:
			// Save needs both a network and a live chat connection; if either is missing, a toast
			// is shown and the screen stays open.
			if (!DeviceUtils.isNetworkAvailable(this)) {

				MyToast.makeText(this, 1, null, getString(R.string.bad_network), 0);
				MyToast.show();
				return;
			}
			// 必须已经连接上服务器
			if (!EMChatManager.getInstance().isConnected()) {
				MyToast.makeText(this, 1, null, getString(R.string.bad_server), 0);
				MyToast.show();
				return ;
			}
			// adding the users
			String[] newmembers = pickAdapter.getAddNumlist().toArray(
					new String[0]);

			// The caller receives the picked ids as a String array, which is empty when nothing
			// was picked.
			setResult(RESULT_OK, new Intent().putExtra("newmembers", newmembers));
			finish();
			break;
		}
	}

}
