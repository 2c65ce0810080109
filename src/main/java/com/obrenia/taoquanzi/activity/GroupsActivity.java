/*
 * Lists the chat groups the user has joined and, when there are fewer than four, also shows groups
 * recommended by the app server. onCreate builds the adapter from the chat SDK's joined groups and
 * starts getRecommendData, which drops recommendations the user already belongs to before handing
 * them to the adapter. Tapping a recommendation goes through addGroup to the detail screen for a
 * result. onActivityResult then adds the matching item to addedGroups, which the adapter holds by
 * reference. onResume reloads the joined groups and clears recommendations once four or more are
 * joined.
 */
package com.obrenia.taoquanzi.activity;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.android.util.SystemUtils;
import com.android.util.thread.EasyRunnable;
import com.easemob.chat.EMGroup;
import com.easemob.chat.EMGroupInfo;
import com.easemob.chat.EMGroupManager;
import com.obrenia.common.ui.activity.BaseFragmentActivity;
import com.obrenia.taoquanzi.MyApplication;
import com.obrenia.taoquanzi.R;
import com.obrenia.taoquanzi.ThreadPoolManager;
import com.obrenia.taoquanzi.adapter.GroupAdapter;
import com.obrenia.taoquanzi.adapter.RecommendAdapter;
import com.obrenia.taoquanzi.data.RecommendGroups;
import com.obrenia.taoquanzi.data.RecommendList;
import com.obrenia.taoquanzi.data.RecommendUsers;
import com.obrenia.taoquanzi.http.TaoPengYouHttpHelper;
import com.obrenia.taoquanzi.http.TaoPengYouListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * 群聊列表
 * 
 */
public class GroupsActivity extends BaseFragmentActivity implements View.OnClickListener, RecommendAdapter.onClickRecommendListener,
		View.OnTouchListener, AdapterView.OnItemClickListener {
	/**
	 * Points at the live activity from onCreate until onDestroy, and is null otherwise.
	 */
	public static GroupsActivity instance;
	private GroupAdapter groupAdapter;
	private ListView groupListView;
	protected List<EMGroup> grouplist;
	private RelativeLayout guide_bar;
	private ImageView addgroup;
	private PopupWindow popupWindow;
	private TaoPengYouHttpHelper httpHelper;
	private MyApplication app;
	/**
	 * Null until getRecommendData returns, and reset to null in onResume once four or more groups
	 * are joined.
	 */
	private List<RecommendGroups> recommendGroups;

	/**
	 * Passed to the adapter by reference, so items added in onActivityResult show up after
	 * notifyDataSetChanged without another setter call.
	 */
	private List<RecommendGroups> addedGroups = new ArrayList<RecommendGroups>();
	public static final String REQUEST_FIELD="recommendGroups";
	/**
	 * Request code for the detail screen; the two result codes below are the values that screen
	 * sets.
	 */
	public static final int REQUEST_CODE_ADDGROUP = 12;
	public static final int RESULT_CODE_ADDGROUP_FAULE = 10;
	public static final int RESULT_CODE_ADDGROUP_SUCCESS = 11;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_group);
		app = MyApplication.getInstance();
		guide_bar = (RelativeLayout) findViewById(R.id.guide_bar);

		addgroup = (ImageView) findViewById(R.id.more);
		addgroup.setOnClickListener(this);
		RelativeLayout back = (RelativeLayout) findViewById(R.id.back);
		back.setOnClickListener(this);

		instance = this;
		grouplist = EMGroupManager.getInstance().getAllGroups();
		groupListView = (ListView) findViewById(R.id.listview);
		// recommendGroups is still null at this point; the adapter receives the list later through
		// setRecommendGroup.
		groupAdapter = new GroupAdapter(this, grouplist, recommendGroups, addedGroups, this);
		groupListView.setAdapter(groupAdapter);
		groupListView.setOnItemClickListener(this);
		groupListView.setOnTouchListener(this);
		httpHelper = new TaoPengYouHttpHelper(this);
		
		// Four joined groups is the cutoff: with 0 to 3 joined, recommendations are requested.
		if(grouplist == null || grouplist.size() < 4) {
			getRecommendData();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (REQUEST_CODE_ADDGROUP==requestCode&&RESULT_CODE_ADDGROUP_SUCCESS==resultCode) {
			// The item comes back through parceling as a separate object, so it is matched by
			// group id and the list's own element is stored.
			RecommendGroups mGroup=(RecommendGroups) data.getParcelableExtra(REQUEST_FIELD);
			for (RecommendGroups group : recommendGroups) {
				if (group.getGroup_id().equals(mGroup.getGroup_id())) {
					addedGroups.add(group);
					break;
				}
			}
		}
		// Runs for every result, including the one from the create-group screen, so the list
		// redraws.
		groupAdapter.notifyDataSetChanged();
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onResume() {
		super.onResume();
		grouplist = EMGroupManager.getInstance().getAllGroups();
		if(grouplist != null && grouplist.size() >= 4) {
			recommendGroups = null;
		}
		groupAdapter.setRecommendGroup(recommendGroups);
		groupAdapter.setDatas(grouplist);
		// The adapter is set again so the ListView rebinds to the refreshed data.
		groupListView.setAdapter(groupAdapter);
		groupAdapter.notifyDataSetChanged();
		
	}
	
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		instance = null;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;

		case R.id.more:
			showMyMenu();
			break;

		case R.id.creat_group_layout:
			popupWindow.dismiss();
			startActivityForResult(new Intent(this, NewGroupActivity.class), 0);
			break;

		case R.id.find_group_layout:
			popupWindow.dismiss();
			startActivity(new Intent(this, PublicGroupsActivity.class));
			break;
		}
	}

	private void showMyMenu() {
		View popup = LayoutInflater.from(this).inflate(R.layout.layout_popup_iconadd, null);
		popupWindow = new PopupWindow(popup, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		popupWindow.setFocusable(true);

		popupWindow.setTouchInterceptor(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
					popupWindow.dismiss();
					return true;
				}
				return false;
			}
		});
		popupWindow.setOutsideTouchable(true);
		// A background drawable is set so touches outside the popup reach the interceptor and
		// dismiss it. Click listeners are attached after showing, since the inflated views already
		// exist.
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		popupWindow.showAsDropDown(addgroup);
		popupWindow.update();
		RelativeLayout creat_group = (RelativeLayout) popup.findViewById(R.id.creat_group_layout);
		RelativeLayout find_group = (RelativeLayout) popup.findViewById(R.id.find_group_layout);
		find_group.setOnClickListener(this);
		creat_group.setOnClickListener(this);
	
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Returns false so the list still scrolls and handles taps after the keyboard is hidden.
		SystemUtils.hideKeybord(this);
		return false;
	}

	/**
	 * 群聊列表点击监听
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		groupAdapter.getItem(position);
		// Only joined-group rows open a chat; recommendation rows are handled through addGroup
		// instead.
		if (groupAdapter.getItem(position) instanceof EMGroup) {
			EMGroup item = (EMGroup) groupAdapter.getItem(position);
			// 进入群聊
			Intent intent = new Intent(this, ActivityGroupChat.class);
			String groupid = item.getGroupId();
			intent.putExtra("groupId", groupid);
			startActivityForResult(intent, 0);
			// The list closes after launching the chat screen.
			finish();
		} 
	}

	private void getRecommendData() {
		ThreadPoolManager.getInstance().execute(new EasyRunnable() {

			@Override
			protected void runBody(Object... params) {
				HashMap<String, Object> param = new HashMap<String, Object>();

				param.put("username", app.getUser_2().getUserName());

				param.put("op", getString(R.string.inf_recommend_friends));

				httpHelper.post(param, RecommendList.class, new TaoPengYouListener<RecommendList>() {

					// Errors are ignored, which leaves the list without recommendations.
					@Override
					public void onError(int requestId, int ajaxStatusCode, String error) {
					}

					@Override
					public void onGetData(int requestId, final RecommendList object) {
						runOnUiThread(new Runnable() {

							@Override
							public void run() {
								if (object != null && object.getRecommend_group() != null) {
									recommendGroups = object.getRecommend_group();
									// An empty list returns early without updating the adapter.
									if(recommendGroups.size() == 0)return;
									List<EMGroup> emGroups = new ArrayList<EMGroup>();

									if (grouplist != null) {
										emGroups.addAll(grouplist);
									}
									// 去掉已加入的推荐群组
									Iterator<RecommendGroups> iterator = recommendGroups.iterator();
									while (iterator.hasNext()) {
										RecommendGroups next = iterator.next();
										String group_id = next.getGroup_id();
										// With no joined groups nothing can match, so filtering
										// stops.
										if (emGroups.size() == 0) {
											break;
										}
										// Removes each recommendation whose id equals a joined
										// group's; for example, recommended [A, B, C] with B
										// joined leaves [A, C].
										for (EMGroup emGroup : emGroups) {
											if (emGroup.getGroupId().equals(group_id)) {
												iterator.remove();
											}
										}
									}
									groupAdapter.setRecommendGroup(recommendGroups);
								}
							}
						});
					}
				});
			}
		});
	}

	@Override
	public void addUser(RecommendUsers item) {
	}

	@Override
	public void addGroup(RecommendGroups item) {
		// Builds an EMGroupInfo from the recommendation's id and name, because the detail screen
		// reads it as its groupinfo extra.
		EMGroupInfo emGroupInfo = new EMGroupInfo(item.getGroup_id(), item.getGroup_name());
		Intent i = new Intent();
		i.setClass(this, GroupSimpleDetailActivity.class);
		i.putExtra("groupinfo", emGroupInfo);
		i.putExtra(REQUEST_FIELD, item);
		startActivityForResult(i, REQUEST_CODE_ADDGROUP);
	}
}
