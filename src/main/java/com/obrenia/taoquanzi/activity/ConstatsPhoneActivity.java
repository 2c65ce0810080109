/*
 * Lists the phone's contacts that the server knows about, so the user can invite a non-member or
 * send a friend request to a member. On create, getFriends reads the phone list on a pool thread
 * and posts it as JSON. Each returned entry becomes a DbFriend with an A–Z or "#" header, and the
 * list is sorted by pinyin and handed to the adapter on the UI thread. The search box filters that
 * same SourceDateList, and the side bar jumps to a header's first row. The listener field takes
 * invite and add taps from the adapter, records a successful result in the local phone database
 * and refreshes the tapped row.
 */
package com.obrenia.taoquanzi.activity;

import android.app.Dialog;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.util.DeviceUtils;
import com.android.util.SystemUtils;
import com.android.util.provider.data.Status;
import com.android.util.thread.EasyRunnable;
import com.easemob.EMCallBack;
import com.google.gson.Gson;
import com.obrenia.common.ui.activity.BaseFragmentActivity;
import com.obrenia.db.data.DbConstant;
import com.obrenia.db.data.DbFriend;
import com.obrenia.db.helper.LocationDBManager;
import com.obrenia.taoquanzi.ChatHelper;
import com.obrenia.taoquanzi.JpushHelper;
import com.obrenia.taoquanzi.MyApplication;
import com.obrenia.taoquanzi.R;
import com.obrenia.taoquanzi.ThreadPoolManager;
import com.obrenia.taoquanzi.adapter.ContastBookAdapter;
import com.obrenia.taoquanzi.data.ConstantList;
import com.obrenia.taoquanzi.data.PhoneList;
import com.obrenia.taoquanzi.http.TaoPengYouHttpHelper;
import com.obrenia.taoquanzi.http.TaoPengYouListener;
import com.obrenia.taoquanzi.utils.CharacterParser;
import com.obrenia.taoquanzi.utils.PinyinComparator;
import com.obrenia.taoquanzi.widget.MyProgressBuilder;
import com.obrenia.taoquanzi.widget.MyToast;
import com.obrenia.taoquanzi.widget.SideBar;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class ConstatsPhoneActivity extends BaseFragmentActivity implements
		View.OnTouchListener, TextWatcher, View.OnClickListener,
		SideBar.OnTouchingLetterChangedListener {
	private ContastBookAdapter adapter;
	private SideBar sideBar;
	private TextView dialog;
	/**
	 * Filled by SystemUtils.getPhoneList on the pool thread; read by the returned username of
	 * non-member entries to give them a display name, and later handed to the adapter.
	 */
	private HashMap<String, String> people;
	private EditText search;
	private ListView sortListView;
	MyApplication application;
	private ImageView clear;
	/**
	 * 带分头的数据源
	 */
	private List<DbFriend> SourceDateList;
	/**
	 * 中文转英文分头的类
	 */
	private CharacterParser characterParser;
	/**
	 * 联系人按英文分头排序的比较器
	 */
	private PinyinComparator pinyinComparator;
	/**
	 * 网络请求
	 */
	private TaoPengYouHttpHelper httpHelper;
	/**
	 * 联系人电话
	 */
	private List<String> phones;

	@Override
	protected void onResume() {

		super.onResume();
		// Paired with the call in onPause so the push helper sees each resume and pause of this
		// screen.
		JpushHelper.getInstance().onResume(this);
	}

	@Override
	protected void onPause() {

		super.onPause();
		JpushHelper.getInstance().onPause(this);
	}

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		application = MyApplication.getInstance();
		setContentView(R.layout.fragment_address_book);

		((ImageView) findViewById(R.id.addfriends))
				.setVisibility(View.INVISIBLE);

		httpHelper = new TaoPengYouHttpHelper(this);

		pinyinComparator = new PinyinComparator();
		characterParser = CharacterParser.getInstance();
		SourceDateList = new ArrayList<DbFriend>();
		RelativeLayout back = (RelativeLayout) findViewById(R.id.back);
		back.setOnClickListener(this);
		back.setVisibility(View.VISIBLE);

		TextView title = (TextView) findViewById(R.id.title);
		title.setText(getString(R.string.address_book_friends));
		clear = (ImageView) findViewById(R.id.clear);
		clear.setOnClickListener(this);

		search = (EditText) findViewById(R.id.keyword);
		sortListView = (ListView) findViewById(R.id.listview);
		sideBar = (SideBar) findViewById(R.id.sidrbar);
		dialog = (TextView) findViewById(R.id.dialog);
		sideBar.setTextView(dialog);

		sideBar.setOnTouchingLetterChangedListener(this);

		// listener is a field initialiser, so it is already set when onCreate passes it to the
		// adapter.
		adapter = new ContastBookAdapter(this, SourceDateList, listener);
		View view = findViewById(R.id.tips);
		// The tips view is shown whenever the list has no rows, for example until the first
		// request returns.
		sortListView.setEmptyView(view);
		sortListView.setAdapter(adapter);
		sortListView.setOnTouchListener(this);
		search.addTextChangedListener(this);
		// Must exist before getFriends runs, because the background task fills it and its callback
		// reads it.
		people = new HashMap<String, String>();

		getFriends();
	}

	@Override
	public void onTouchingLetterChanged(String s) {

		// The section is the touched letter's first character; -1 means no row has that header, so
		// the list is left where it is.
		int position = adapter.getPositionForSection(s.charAt(0));
		if (position != -1) {
			sortListView.setSelection(position);
		}
	}

	public void getFriends() {
		// The dialog stays up until one of the request callbacks dismisses it.
		final Dialog myPd = MyProgressBuilder.createLoadingDialog(this, "正在搜索");
		myPd.show();
		// Cleared before the background task starts, so a repeat call does not append duplicate
		// entries.
		SourceDateList.clear();

		ThreadPoolManager.getInstance().execute(new EasyRunnable() {
			@Override
			protected void runBody(Object... params) {
				phones = SystemUtils.getPhoneList(ConstatsPhoneActivity.this,
						people);
				// List.remove(Object) drops only the first match of the user's own number, so the
				// user is not offered to themselves.
				phones.remove(application.getUser_2().getUserName());
				ConstantList list = new ConstantList();
				list.setUsername(phones);
				Gson gson = new Gson();
				HashMap<String, Object> param = new HashMap<String, Object>();
				// The whole number list is wrapped in ConstantList and serialised with Gson into
				// one "friends" parameter.
				param.put("friends", gson.toJson(list));
				param.put("op",
						getString(R.string.inf_find_friends));
				httpHelper.post(param, PhoneList.class,
						new TaoPengYouListener<PhoneList>() {
							@Override
							public void onError(int requestId, int ajaxStatusCode,
									String error) {
								// The dialog and toast touch views, so they are posted to the UI
								// thread.
								runOnUiThread(new Runnable() {

									@Override
									public void run() {
										myPd.dismiss();
										MyToast.makeText(ConstatsPhoneActivity.this, 1, null, getString(R.string.bad_network), 0);
										MyToast.show();
									}
								});

							}

							@Override
							public void onGetData(int requestId,final PhoneList datas) {

								// Only status 1 with a non-null list counts as success; anything
								// else, including a null response, shows the failure toast.
								if (datas != null && datas.getStatus() == 1
										&& datas.getList() != null) {
									for (DbConstant item : datas.getList()) {
										DbFriend d = new DbFriend();
										d.setIs_user(item.getIs_user());
										// is_user 0 is a non-member: its name comes from the phone
										// contacts keyed by the returned username, which is also
										// stored as the mobile. Members take all fields from the
										// server.
										if (item.getIs_user() == 0) {
											d.setNick(people.get(item
													.getUsername()));
											d.setUserName(item.getUsername());
											d.setMobile(item.getUsername());
										} else {
											d.setNick(item.getNickname());
											d.setCompany(item.getCompany());
											d.setMobile(item.getMphone());
											d.setVtruename(item.getVtruename());
											d.setAddress(item.getAddress());
											d.setUserName(item.getUsername());
											d.setHxid(item.getHxid());
											d.setAvatarpic(item.getAvatarpic());
											// A member whose number still has an INVITING record
											// has that record deleted, since the number now
											// belongs to a registered user.
											if (LocationDBManager
													.getInstance()
													.getPhoneDbHelper()
													.isExist(
															item.getMphone(),
															DbConstant.ConstantStatus.INVITING)) {

												LocationDBManager
														.getInstance()
														.getPhoneDbHelper()
														.deletePeopleFromPhone(
																null,
																item.getMphone());
											}
										}

										// Header rule: an empty nick gets "#"; otherwise the first
										// pinyin letter is upper-cased, so a nick spelled "zhang"
										// gets "Z", and one starting with a digit such as "8" gets
										// "#".
										if (TextUtils.isEmpty(d.getNick())) {
											d.setHeader("#");
										} else {
											String sortString = characterParser
													.getSelling(d.getNick())
													.substring(0, 1)
													.toUpperCase(Locale.getDefault());

											if (sortString.matches("[A-Z]")) {
												d.setHeader(sortString
														.toUpperCase(Locale.getDefault()));
											} else {
												d.setHeader("#");
											}
										}
										SourceDateList.add(d);
									}
									// Sorted on the pool thread, before the list is handed to the
									// adapter.
									Collections.sort(SourceDateList,
											pinyinComparator);
									 runOnUiThread(new Runnable() {
							             @Override
										public void run() {
							            	 myPd.dismiss();
								    			// people is set before the list update, so rows can
								    			// be drawn with the contact names.
								    			adapter.setPeople(people);
								    			adapter.updateListView(SourceDateList);
							            }
							        });
								}else{
									runOnUiThread(new Runnable() {
							             @Override
										public void run() {
							          	   myPd.dismiss();
							          	MyToast.makeText(ConstatsPhoneActivity.this, 1, null, "获取数据失败", 0);
							          	MyToast.show();
							            }
							        });
								}
							}
						});
			}
		});

	}

	/**
	 * 需要刷新界面调用
	 */
	public void reflesh() {
		// getFriends only starts its pool task, so the updateListView that follows shows the
		// just-cleared list until the task's callback fills and pushes it again.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				getFriends();
				if (adapter != null)
					adapter.updateListView(SourceDateList);
			}
		});

	}

	/**
	 * Receives the adapter's invite and add taps; position is the tapped row, refreshed through
	 * adapter.updata on success.
	 */
	onClickInviteConstats listener = new onClickInviteConstats() {
		@Override
		public void inviteConstats(final DbFriend itDbFriend, final int position) {
			// Checked before any dialog is shown, so an offline tap only shows a toast.
			if (!DeviceUtils.isNetworkAvailable(ConstatsPhoneActivity.this)) {

				MyToast.makeText(ConstatsPhoneActivity.this, 1, null, getString(R.string.bad_network), 0);
				MyToast.show();
				return;
			}
			final Dialog dp = MyProgressBuilder.createLoadingDialog(ConstatsPhoneActivity.this,
					"正在邀请");
			dp.show();
			ThreadPoolManager.getInstance().execute(new EasyRunnable() {
				@Override
				protected void runBody(Object... params) {
					HashMap<String, Object> param = new HashMap<String, Object>();
					// mobile is the user's own username and imobile is the contact's number.
					param.put("mobile", application.getUser_2().getUserName());
					param.put("imobile", itDbFriend.getMobile());
					param.put("op",
							getString(R.string.inf_mobile_invite));
					httpHelper.post(param, Status.class,
							new TaoPengYouListener<Status>() {

								@Override
								public void onError(int requestId, int ajaxStatusCode,
										String error) {
									runOnUiThread(new Runnable() {
										
										@Override
										public void run() {
											dp.dismiss();
											MyToast.makeText(ConstatsPhoneActivity.this,
													1, null, "邀请失败，请重试", 0);
											MyToast.show();
										}

									});
								}

								@Override
								public void onGetData(int requestId,final Status data) {
									// On status 1 an INVITING record with the current time is
									// saved from the callback thread, before the UI update.
									if (data != null && data.getStatus() == 1) {
										DbConstant item = new DbConstant();
										item.setMstats(DbConstant.ConstantStatus.INVITING);
										item.setMphone(itDbFriend.getMobile());
										item.setMtime(System.currentTimeMillis());
										LocationDBManager
												.getInstance()
												.getPhoneDbHelper()
												.savePeople(item);
									}
									runOnUiThread(new Runnable() {
										
										@Override
										public void run() {
											dp.dismiss();
											// The row is refreshed only on success; any other
											// status keeps it and shows the retry toast.
											if (data.getStatus() == 1) {
												MyToast.makeText(
														ConstatsPhoneActivity.this,
														1, null, "邀请成功", 0);
												MyToast.show();
												adapter.updata(position);
												
											} else {
												MyToast.makeText(
														ConstatsPhoneActivity.this,
														1, null, "邀请失败，请重试", 0);
												MyToast.show();
											}
										}
									});
									
								}

							});
				}
			});
		}

		@Override
		public void addFriend(final DbFriend mContent, final int position) {
			if (!DeviceUtils.isNetworkAvailable(ConstatsPhoneActivity.this)) {

				MyToast.makeText(ConstatsPhoneActivity.this, 1, null, getString(R.string.bad_network), 0);
				MyToast.show();
				return;
			}

			final Dialog dp = MyProgressBuilder.createLoadingDialog(ConstatsPhoneActivity.this,"正在添加");
			dp.show();
			
			ThreadPoolManager.getInstance().execute(new EasyRunnable() {
				@Override
				protected void runBody(Object... params) {
					// A result of 0 means the chat-side request was accepted; only then is a
					// "cmd_applyfriend" command with the same reason sent, and that command's
					// outcome is ignored.
					final int error = ChatHelper.getInstance().addFriend(
							mContent.getHxid(), "加一个好友吧");
					if (error == 0) {
						HashMap<String, String> map = new HashMap<String, String>();
						map.put("reason", "加一个好友吧");
						ChatHelper.getInstance().sendCMD(mContent.getHxid(),
								map, "cmd_applyfriend", new EMCallBack() {

									@Override
									public void onSuccess() {
									}

									@Override
									public void onProgress(int arg0, String arg1) {
									}

									@Override
									public void onError(int arg0, String arg1) {
									}
								});

					}
					runOnUiThread(new Runnable() {
			             @Override
						public void run() {
			            	 dp.dismiss();
			            	 if (error == 0) {
								// Unlike the invite flow, the ADDING record, which also keeps the
								// chat id, is saved inside the UI-thread runnable.
								DbConstant item = new DbConstant();
								item.setMstats(DbConstant.ConstantStatus.ADDING);
								item.setMphone(mContent.getMobile());
								item.setHxid(mContent.getHxid());
								item.setMtime(System.currentTimeMillis());
								LocationDBManager
										.getInstance()
										.getPhoneDbHelper()
										.savePeople(item);
								MyToast.makeText(ConstatsPhoneActivity.this, 1,
										null, "发送请求成功，等待对方验证", 0);
								MyToast.show();
								
								adapter.updata(position);
							} else {
								MyToast.makeText(ConstatsPhoneActivity.this, 1,
										null, "请求添加好友失败", 0);
								MyToast.show();
							}
			            }
			        });
				}
			});
		
		}

	};

	@Override
	public void onClick(View v) {
		// Emptying the search box triggers onTextChanged, which restores the full list and hides
		// the clear icon.
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.clear:
			search.setText("");
			break;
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
		// The clear icon is shown only while there is text to clear.
		if (TextUtils.isEmpty(s)) {
			clear.setVisibility(View.INVISIBLE);
		} else {
			clear.setVisibility(View.VISIBLE);
		}
		List<DbFriend> filterDateList = new ArrayList<DbFriend>();
		// An empty query shows SourceDateList itself. Otherwise a contact is kept when its nick
		// contains the text or its pinyin starts with it, so "zh" keeps a nick whose pinyin begins
		// with "zh". Entries with a null nick are skipped, and the match is case-sensitive.
		if (TextUtils.isEmpty(s)) {
			filterDateList = SourceDateList;
		} else {
			filterDateList.clear();
			for (int i = 0; i < SourceDateList.size(); i++) {
				String name = SourceDateList.get(i).getNick();
				if (name != null && (name.indexOf(s.toString()) != -1
						|| characterParser.getSelling(name).startsWith(
								s.toString()))) {
					filterDateList.add(SourceDateList.get(i));
				}
			}
			// 根据a-z进行排序
			Collections.sort(filterDateList, pinyinComparator);
		}
		adapter.updateListView(filterDateList);
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Returning false lets the list still handle the touch for scrolling and taps.
		SystemUtils.hideKeybord(this, search);
		return false;
	}

	@Override
	public void onBackPressed() {
		// The first back press clears and unfocuses the search box; only when it is already empty
		// and unfocused does back leave the screen.
		if (search.isFocused()
				|| !TextUtils.isEmpty(search.getText().toString())) {
			search.setText("");
			search.clearFocus();
		} else {
			super.onBackPressed();
		}
	}

	/**
	 * Implemented by the listener field; the int argument is the tapped row position.
	 */
	public interface onClickInviteConstats {
		void inviteConstats(DbFriend item, int f);

		void addFriend(DbFriend mContent, int f);
	}

}
