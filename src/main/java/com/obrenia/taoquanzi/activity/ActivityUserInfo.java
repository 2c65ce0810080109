/*
 * Shows and edits the signed-in user's profile. onCreate binds the rows and fills them from the
 * cached User held by MyApplication. When the network is up and the shared ActivityHome.lasttime
 * stamp is more than ten minutes old, it also refreshes that User from the server. Each row tap
 * opens a dialog or another activity. Edits are posted on ThreadPoolManager's pool, and the HTTP
 * callbacks move to the UI thread before touching views. On success the code sets the label,
 * writes the change into the application's User and, for avatar and nickname, broadcasts refresh
 * actions so other screens reload.
 */
package com.obrenia.taoquanzi.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.util.DeviceUtils;
import com.android.util.EncryptUtils;
import com.android.util.provider.data.Status;
import com.android.util.thread.EasyRunnable;
import com.androidquery.AQuery;
import com.androidquery.util.AQUtility;
import com.obrenia.common.ui.activity.BaseFragmentActivity;
import com.obrenia.taoquanzi.JpushHelper;
import com.obrenia.taoquanzi.MyApplication;
import com.obrenia.taoquanzi.R;
import com.obrenia.taoquanzi.ThreadPoolManager;
import com.obrenia.taoquanzi.adapter.CityAdapter;
import com.obrenia.taoquanzi.adapter.IdentifyAdapter;
import com.obrenia.taoquanzi.data.AreaData;
import com.obrenia.taoquanzi.data.AvatarStatus;
import com.obrenia.taoquanzi.data.CardStatus;
import com.obrenia.taoquanzi.data.User;
import com.obrenia.taoquanzi.data.UserStatus;
import com.obrenia.taoquanzi.fragment.dialog.AddCardDialogFragment;
import com.obrenia.taoquanzi.fragment.dialog.SimpleDialogFragment;
import com.obrenia.taoquanzi.http.TaoPengYouHttpHelper;
import com.obrenia.taoquanzi.http.TaoPengYouListener;
import com.obrenia.taoquanzi.http.TaoPengYouPictureHttpHelper;
import com.obrenia.taoquanzi.utils.AreaUtils;
import com.obrenia.taoquanzi.utils.SystemPhotoTools;
import com.obrenia.taoquanzi.widget.MyDialogBuilder;
import com.obrenia.taoquanzi.widget.MyProgressBuilder;
import com.obrenia.taoquanzi.widget.MyToast;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class ActivityUserInfo extends BaseFragmentActivity implements
		View.OnClickListener {

	/**
	 * Tappable rows; onClick compares their ids to route each tap. authenty is made unclickable by
	 * initView once the user is authenticated.
	 */
	private LinearLayout avatar, nickname,authenty, company, identify, truename, area;
	private ImageView useravatar;
	/**
	 * Value labels, filled by initView and overwritten individually after each successful edit.
	 */
	private TextView accoumt, truenametv, nicknametv, companytv, identifytv, areatv, vip;

	private RelativeLayout back;
	
	/**
	 * Card dialog, created only when handleCard receives status 1; cardListener's callbacks
	 * dereference it, so they rely on that fetch having happened first.
	 */
	private AddCardDialogFragment cardFragment;

	private MyApplication application;
	private TaoPengYouHttpHelper httpHelper;
	private TaoPengYouPictureHttpHelper pictureHttpHelper;
	private AQuery aq;
	/**
	 * Created during construction on the UI thread, so tasks posted through it, such as
	 * networkTimeoutTask, run on the main looper.
	 */
	private Handler handler = new Handler();
	/**
	 * Identity choices, loaded after initView (which does not read them) and used as the list in
	 * handleIdentify.
	 */
	private String[] identydatas;

	/**
	 * Upload progress dialog, shown by cardListener.next and hidden by the upload callbacks or by
	 * networkTimeoutTask, whichever runs first.
	 */
	private Dialog myPd;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		aq = new AQuery(this);
		httpHelper = new TaoPengYouHttpHelper(this);
		pictureHttpHelper = new TaoPengYouPictureHttpHelper(this);
		application = MyApplication.getInstance();
		setContentView(R.layout.activity_chang_userinfo);
		back = (RelativeLayout) findViewById(R.id.back);
		back.setOnClickListener(this);

		avatar = (LinearLayout) findViewById(R.id.layout);
		
		truename = (LinearLayout) findViewById(R.id.layout1);
		nickname = (LinearLayout) findViewById(R.id.layout2);
		company = (LinearLayout) findViewById(R.id.layout4);
		identify = (LinearLayout) findViewById(R.id.layout5);
		area = (LinearLayout) findViewById(R.id.layout6);
		
		authenty = (LinearLayout) findViewById(R.id.layout7);
		
		truename.setOnClickListener(this);
		authenty.setOnClickListener(this);
		avatar.setOnClickListener(this);
		nickname.setOnClickListener(this);
		company.setOnClickListener(this);
		identify.setOnClickListener(this);
		area.setOnClickListener(this);
		useravatar = (ImageView) findViewById(R.id.user_avatar);

		accoumt = (TextView) findViewById(R.id.account_value);
		
		truenametv = (TextView) findViewById(R.id.truename_value);

		nicknametv = (TextView) findViewById(R.id.nick_value);
		companytv = (TextView) findViewById(R.id.company_value);

		identifytv = (TextView) findViewById(R.id.identity_value);
		areatv = (TextView) findViewById(R.id.area_value);
		vip = (TextView) findViewById(R.id.vip_value);
		// Shows the cached profile at once, before any server refresh, so the screen is never
		// blank while a request is pending.
		initView(application.getUser_2());
		identydatas = getResources().getStringArray(R.array.identify);
		
		// refresh the profile from the server at most once every 10 minutes
		if (DeviceUtils.isNetworkAvailable(this)) {
			// 600000 ms is ten minutes. If the last refresh was at time t, a visit at t + 599999
			// skips it and one at t + 600001 triggers it. getSelfInfo stamps lasttime before
			// sending, so a failed refresh also waits out the interval.
			if (System.currentTimeMillis() - ActivityHome.lasttime > 600000) {
				getSelfInfo(application.getUser_2().getUserName());
			}	
		}
		
		
	}// end on create

	/**
	 * Copies the User into the labels. The avatar is chosen in this order: the locally cropped
	 * file at index 0 if it exists and decodes, otherwise the server URL loaded by AQuery (no
	 * memory or file cache, 200-pixel target width, default_avator as fallback), otherwise
	 * default_avator when the URL is empty.
	 */
	private void initView(User user) {
		vip.setText(user.getAuthenticated()?"已认证":"未认证");
		// Once authenticated, the card row stops reacting; onClick checks the same flag again
		// before calling handleCard.
		if (user.getAuthenticated()) {
			authenty.setClickable(false);
		}else {
			authenty.setClickable(true);
		}
		accoumt.setText(user.getUserName());
		truenametv.setText(user.getTurename());
		nicknametv.setText(user.getNick());
		companytv.setText(user.getCompany());
		identifytv.setText(user.getIdentity());
		areatv.setText(user.getArea());
		// The local crop wins over the server URL, so a photo just picked on this device shows
		// even before the server copy is loaded.
		if (SystemPhotoTools.isExistCopeAvatarFile()&&SystemPhotoTools.getCropImageBitmap(this,0)!=null) {
			useravatar.setImageBitmap(SystemPhotoTools.getCropImageBitmap(this,0));
		} else {
			if (TextUtils.isEmpty(user.getAvatar())) {
				useravatar.setImageResource(R.drawable.default_avator);
			}else {
				aq.id(useravatar).image(user.getAvatar(), false, false, 200, R.drawable.default_avator);
			}
			
		}	
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// JpushHelper is told about each resume and its matching pause, keeping its lifecycle
		// calls paired with this activity's.
		JpushHelper.getInstance().onResume(this);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		JpushHelper.getInstance().onPause(this);
	}
	
	
	/**
	 * Posted 15 seconds after a card upload starts. If neither upload callback has removed it by
	 * then, it hides the progress dialog and shows a timeout toast on the UI thread.
	 */
	Runnable networkTimeoutTask = new Runnable() {

		@Override
		public void run() {
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					// myPd is null until the first upload and may already have been dismissed by a
					// callback, so both are checked.
					if (myPd != null && myPd.isShowing()) {
						myPd.dismiss();
					}

					MyToast.makeText(ActivityUserInfo.this,
							1, null, "网络超时", 0);
					MyToast.show();

				}
			});
		}
	};

	/**
	 * Routes a tap by comparing the view's id with each row's id. Ids that match no row fall
	 * through and do nothing.
	 */
	@Override
	public void onClick(View v) {
		if (v.getId() == avatar.getId()) {
			// The result handler is placed in the static ActivitySetAvatar.l before that activity
			// starts, so a photo delivered through it is routed to handleAratar here.
			ActivitySetAvatar.l = new ActivitySetAvatar.OnGetPhotoFinishListener() {
				
				@Override
				public void OnGetPhotoFinish(File photo) {
					handleAratar(photo);
				}
			};
			Intent intent = new Intent();
			intent.setClass(this, ActivitySetAvatar.class);
			// The avatar flow passes size 0 and the card flow in addCard passes 1; the same photo
			// activity serves both.
			intent.putExtra("size", 0);
			startActivity(intent);
			
		} else if (v.getId() == nickname.getId()) {
			handleNick();
		} else if (v.getId() == company.getId()) {
			handleCompany();
		} else if (v.getId() == identify.getId()) {
			handleIdentify();
		} else if (v.getId() == area.getId()) {
			handleArea();
		} else if (v.getId() == back.getId()) {
			finish();
		}else if (v.getId()==authenty.getId() && !application.getUser_2().getAuthenticated()) {
			handleCard();
		}else if (v.getId()==truename.getId()) {
			handleTruename();
		}

	}

	/**
	 * Fetches the user's existing card on the pool. Status 1 opens AddCardDialogFragment with the
	 * returned card URL, wired to cardListener. Any other status shows a retry toast, and a
	 * request error shows bad_network.
	 */
	private void handleCard() {
		if (!DeviceUtils.isNetworkAvailable(this)) {
			
			MyToast.makeText(this,
					1, null, getString(R.string.bad_network), 0);
			MyToast.show();

		}else {
			ThreadPoolManager.getInstance().execute(new EasyRunnable() {
				
				@Override
				protected void runBody(Object... params) {
					HashMap<String, Object> param = new HashMap<String, Object>();
					param.put("username", application.getUser_2().getUserName());
					param.put("op", getString(R.string.inf_get_user_bcard));
					httpHelper.post(param, CardStatus.class, new TaoPengYouListener<CardStatus>() {

						@Override
						public void onError(int requestId, int ajaxStatusCode,
								String error) {
							runOnUiThread(new Runnable() {
								
								@Override
								public void run() {
									MyToast.makeText(ActivityUserInfo.this,
											1, null, getString(R.string.bad_network), 0);
									MyToast.show();
								}
							});
							
						}

						@Override
						public void onGetData(int requestId,
								final CardStatus data) {
							runOnUiThread(new Runnable() {
								
								@Override
								public void run() {
									if (data.getStatus()==1) {
										cardFragment = new AddCardDialogFragment();
										cardFragment.setListener(cardListener);
										cardFragment.setUrl(data.getCard());
										// cardFragment is replaced on each successful fetch; the
										// upload callbacks use whichever instance is current when
										// they run.
										cardFragment.show(getSupportFragmentManager(), "loadcard");
									}else {
										MyToast.makeText(ActivityUserInfo.this,
												1, null, "获取数据失败，请重试", 0);
										MyToast.show();
									}
								}
							});
						}
					});
				}
			});
		}
		
	}
	
	/**
	 * Sends the chosen photo under the avatar key through pictureHttpHelper. Status 1 updates the
	 * cache, the image and other screens. -7 shows a too-small message. Any other status shows
	 * change_fail with the code appended, e.g. status -3 gives change_fail followed by "-3".
	 */
	private void handleAratar(final File photo) {
		if (!DeviceUtils.isNetworkAvailable(this)) {
			// Wrapped in runOnUiThread so the toast is shown on the UI thread whichever thread
			// invoked this method through the photo listener.
			runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					MyToast.makeText(ActivityUserInfo.this, 1,
							null, getString(R.string.change_fail), 0);
					MyToast.show();
				}
			});

		}else {
			ThreadPoolManager.getInstance().execute(new EasyRunnable() {
				
				@Override
				protected void runBody(Object... params) {
					HashMap<String, Object> param = new HashMap<String, Object>();
					param.put("username", application.getUser_2()
							.getUserName());
					param.put("op", getString(R.string.inf_set_avatar));
					HashMap<String, Object> picParam = new HashMap<String, Object>();
					picParam.put("avatar", photo);
					
					pictureHttpHelper.post(param, picParam, AvatarStatus.class, new TaoPengYouListener<AvatarStatus>() {

						@Override
						public void onError(int requestId, int ajaxStatusCode,
								String error) {
							runOnUiThread(new Runnable() {
								
								@Override
								public void run() {
									MyToast.makeText(ActivityUserInfo.this, 1,
											null, getString(R.string.change_fail), 0);
									MyToast.show();
								}
							});
						}

						@Override
						public void onGetData(int requestId, final AvatarStatus status) {
							runOnUiThread(new Runnable() {
								
								@Override
								public void run() {
									if (status.getStatus() == 1) {
										// With both size limits at zero, AQuery's cache cleanup
										// clears its file cache, so an old image cached for the
										// same URL is not shown again.
										AQUtility.cleanCacheAsync(ActivityUserInfo.this, 0L, 0L);
										MyToast.makeText(ActivityUserInfo.this, 1,
												null,  "编辑头像成功", 0);
										MyToast.show();
										
										User u = application.getUser_2();
										// The new URL is stored in the application's User before
										// the redraw, so other screens that read the cache get it
										// too.
										u.setAvatar(status.getAvatarpic());
										application.setUser(u);
										if (SystemPhotoTools.isExistCopeAvatarFile()&&SystemPhotoTools.getCropImageBitmap(ActivityUserInfo.this,0)!=null) {
											useravatar.setImageBitmap(SystemPhotoTools.getCropImageBitmap(ActivityUserInfo.this,0));
										} else {
											if (TextUtils.isEmpty(status.getAvatarpic())) {
												useravatar.setImageResource(R.drawable.default_avator);
											}else {
												aq.id(useravatar).image(status.getAvatarpic(), false, false, 200, R.drawable.default_avator);
											}
										}
										
										// Two broadcasts: one for avatar displays and one for the
										// "me" screen. Both carry only an action string, no
										// extras.
										Intent reflesh = new Intent("com.taoquanzi.MY_AVATAR_REFLESH_ACTION");
										sendBroadcast(reflesh);
										
										Intent reflesh1 = new Intent("com.taoquanzi.ME_REFLESH_ACTION");
										sendBroadcast(reflesh1);
									} else if (status.getStatus()==-7) {
										MyToast.makeText(ActivityUserInfo.this, 1,
												null,  "图片太小，请重新上传", 0);
										MyToast.show();
									} else {
										MyToast.makeText(ActivityUserInfo.this, 1,
												null,  getString(R.string.change_fail)+status.getStatus(), 0);
										MyToast.show();
									}
								}
							});
						}
					});
				}
			});
		}
	}

	/**
	 * Opens the shared edit dialog with type 3, a title, the current company and the username. The
	 * result returns through listener, whose case 3 updates the label and the cache.
	 */
	private void handleCompany() {
		SimpleDialogFragment fragment = new SimpleDialogFragment();
		fragment.setListener(listener);
		fragment.setParams(3, "修改公司名", application.getUser_2().getCompany(), application.getUser_2().getUserName());
		fragment.show(getSupportFragmentManager(), "simplec");

	}

	/**
	 * Same dialog with type 1 and the current nickname; case 1 of listener also broadcasts the
	 * refresh actions.
	 */
	private void handleNick() {
		SimpleDialogFragment fragment = new SimpleDialogFragment();
		fragment.setListener(listener);
		fragment.setParams(1, "修改昵称", application.getUser_2().getNick(), application.getUser_2().getUserName());
		fragment.show(getSupportFragmentManager(), "simplen");

	}
	
	/**
	 * Same dialog with type 2 and the current true name.
	 */
	private void handleTruename() {
		SimpleDialogFragment fragment = new SimpleDialogFragment();
		fragment.setListener(listener);
		fragment.setParams(2, "修改名字", application.getUser_2().getTurename(), application.getUser_2().getUserName());
		fragment.show(getSupportFragmentManager(), "simplet");

	}

	/**
	 * Two-level area picker built on one dialog instance. The first list shows top-level areas.
	 * Picking one with children replaces the title, adapter and listener in place and disables
	 * outside-touch cancel. Picking a child, or a top area with no children, posts that area's id.
	 * On success the stored area is the concatenated names, e.g. parent "X" and child "Y" become
	 * "XY" with no separator.
	 */
	private void handleArea() {
		final MyDialogBuilder areaDialog = MyDialogBuilder.getInstance(this);
		areaDialog.isCancelableOnTouchOutside(true)
				.setMyDialogTitle("地区选择")
				.setMyDialogListAdapter(
						new CityAdapter(ActivityUserInfo.this, AreaUtils
								.getInstance().getParentCity()))
				.setMyDialogListViewListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						final AreaData item = (AreaData) parent
								.getItemAtPosition(position);
						List<AreaData> childen = AreaUtils.getInstance()
								.getChildCity(item);
						// A null or empty child list means the top-level area itself is the final
						// choice and goes to the else branch.
						if (childen != null && childen.size() > 0) {
							areaDialog
							.setMyDialogTitle(item.getAreaname())
							.setMyDialogListAdapter(
									new CityAdapter(ActivityUserInfo.this, childen))
							.setMyDialogListViewListener(new AdapterView.OnItemClickListener() {

								@Override
								public void onItemClick(AdapterView<?> parent,
										View view, int position, long id) {
									// Dismissed before the network check, so the dialog closes
									// whether or not the request is sent.
									areaDialog.dismiss();
									final AreaData chitem = (AreaData) parent.getItemAtPosition(position);
									if (!DeviceUtils.isNetworkAvailable(ActivityUserInfo.this)) {

										MyToast.makeText(
												ActivityUserInfo.this,
												1, null,
												getString(R.string.change_fail),
												0);
										MyToast.show();

									} else {
										ThreadPoolManager.getInstance()
										.execute(new EasyRunnable() {

											@Override
											protected void runBody(
													Object... params) {
												HashMap<String, Object> param = new HashMap<String, Object>();
												param.put(
														"username",
														application
														.getUser_2()
														.getUserName());
												// Only the child's id is sent; the parent's name is
												// used only to build the label and the cached area
												// text.
												param.put("aid",
														chitem.getAreaid());
												param.put("op", getString(R.string.inf_change_info));
												httpHelper
												.post(param,
														Status.class,
														new TaoPengYouListener<Status>() {

															@Override
															public void onError(
																	int requestId,
																	int ajaxStatusCode,
																	String error) {
																runOnUiThread(new Runnable() {

																	@Override
																	public void run() {
																		MyToast.makeText(
																				ActivityUserInfo.this,
																				1,
																				null,
																				getString(R.string.change_fail),
																				0);
																		MyToast.show();
																	}
																});
															}

															@Override
															public void onGetData(
																	int requestId,
																	final Status data) {
																runOnUiThread(new Runnable() {

																	@Override
																	public void run() {
																		if (data.getStatus() == 1) {
																			// item is the parent captured from the outer click,
																			// so label and cache get parent name followed by
																			// child name.
																			areatv.setText(item.getAreaname()+chitem.getAreaname());
																			User u = application.getUser_2();
																			u.setArea(item.getAreaname()+chitem.getAreaname());
																			application.setUser(u);
																		} else {
																			MyToast.makeText(
																					ActivityUserInfo.this,
																					1,
																					null,
																					getString(R.string.change_fail),
																					0);
																			MyToast.show();
																		}
																	}
																});
															}
														});
											}
										});
									}

								}
							})
							 .isCancelableOnTouchOutside(false)
							 .show();
						}else {
							// Area without children: its own id is sent and only its own name is
							// stored.
							areaDialog.dismiss();
							if (!DeviceUtils.isNetworkAvailable(ActivityUserInfo.this)) {

								MyToast.makeText(
										ActivityUserInfo.this,
										1, null,
										getString(R.string.change_fail),
										0);
								MyToast.show();

							} else {
								ThreadPoolManager.getInstance()
								.execute(new EasyRunnable() {

									@Override
									protected void runBody(
											Object... params) {
										HashMap<String, Object> param = new HashMap<String, Object>();
										param.put(
												"username",
												application
												.getUser_2()
												.getUserName());
										param.put("aid",
												item.getAreaid());
										param.put("op", getString(R.string.inf_change_info));
										httpHelper
										.post(param,
												Status.class,
												new TaoPengYouListener<Status>() {

													@Override
													public void onError(
															int requestId,
															int ajaxStatusCode,
															String error) {
														runOnUiThread(new Runnable() {

															@Override
															public void run() {
																MyToast.makeText(
																		ActivityUserInfo.this,
																		1,
																		null,
																		getString(R.string.change_fail),
																		0);
																MyToast.show();
															}
														});
													}

													@Override
													public void onGetData(
															int requestId,
															final Status data) {
														runOnUiThread(new Runnable() {

															@Override
															public void run() {
																if (data.getStatus() == 1) {
																	areatv.setText(item.getAreaname());
																	User u = application.getUser_2();
																	u.setArea(item.getAreaname());
																	application.setUser(u);
																} else {
																	MyToast.makeText(
																			ActivityUserInfo.this,
																			1,
																			null,
																			getString(R.string.change_fail),
																			0);
																	MyToast.show();
																}
															}
														});
													}
												});
									}
								});
							}
						}
						
					}
				}).show();
	}

	/**
	 * Lists identydatas and posts the chosen string as identity. Status 1 updates the label and
	 * the cached User. -4 shows its own message. Any other status shows change_fail.
	 */
	private void handleIdentify() {
		final MyDialogBuilder dialogBuilder = MyDialogBuilder.getInstance(this);
		dialogBuilder
				.isCancelableOnTouchOutside(true)
				.setMyDialogTitle("身份选择")
				.setMyDialogListAdapter(
						new IdentifyAdapter(ActivityUserInfo.this, identydatas))
				.setMyDialogListViewListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {

						if (!DeviceUtils
								.isNetworkAvailable(ActivityUserInfo.this)) {

							MyToast.makeText(ActivityUserInfo.this,
									1, null,
									getString(R.string.change_fail), 0);
							MyToast.show();

						} else {
							// Captured as final so the pool task and the UI-thread callback use
							// the exact string that was tapped.
							final String text = (String) parent.getItemAtPosition(position);
							ThreadPoolManager.getInstance().execute(
									new EasyRunnable() {

										@Override
										protected void runBody(Object... params) {
											HashMap<String, Object> param = new HashMap<String, Object>();
											param.put(
													"username",
													application.getUser_2()
															.getUserName());
											param.put("identity",
													text);
											param.put("op", getString(R.string.inf_change_info));
											httpHelper.post(param,
													Status.class,
													new TaoPengYouListener<Status>() {

														@Override
														public void onError(
																int requestId,
																int ajaxStatusCode,
																String error) {
															runOnUiThread(new Runnable() {

																@Override
																public void run() {
																	MyToast.makeText(
																			ActivityUserInfo.this,
																			1,
																			null,
																			getString(R.string.change_fail),
																			0);
																	MyToast.show();
																}
															});
														}

														@Override
														public void onGetData(
																int requestId,
																final Status data) {
															runOnUiThread(new Runnable() {

																@Override
																public void run() {
																	if (data.getStatus() == 1) {
																		identifytv.setText(text);
																		User u = application.getUser_2();
																		u.setIdentity(text);
																		application.setUser(u);
																	} else if (data.getStatus()==-4) {
																		MyToast.makeText(
																				ActivityUserInfo.this,
																				1,
																				null,
																				"昵称重复",
																				0);
																		MyToast.show();
																	} else {
																		MyToast.makeText(
																				ActivityUserInfo.this,
																				1,
																				null,
																				getString(R.string.change_fail),
																				0);
																		MyToast.show();
																	}
																}
															});
														}
													});
										}
									});
						}
						// Runs after either branch, so the dialog closes both when the request was
						// queued and when the offline toast was shown.
						dialogBuilder.dismiss();
					}
				}).show();
	}
	
	/**
	 * Callback from SimpleDialogFragment. type matches the code passed to setParams (1 nickname, 2
	 * true name, 3 company), and content is the new value.
	 */
	public interface changeInfoListener {
		void onChangeListener(int type, String content);
	}

	/**
	 * Only mirrors an accepted edit into the label and the application's User; no request is sent
	 * here. Unknown types are ignored by the default case.
	 */
	changeInfoListener listener = new changeInfoListener() {

		@Override
		public void onChangeListener(int type, String content) {
			switch (type) {
			case 1:
				nicknametv.setText(content);
				User u = application.getUser_2();
				u.setNick(content);
				application.setUser(u);
				
				Intent reflesh = new Intent("com.taoquanzi.MY_AVATAR_REFLESH_ACTION");
				sendBroadcast(reflesh);
				
				Intent reflesh1 = new Intent("com.taoquanzi.ME_REFLESH_ACTION");
				sendBroadcast(reflesh1);
				break;

			case 2:
				truenametv.setText(content);
				User u2 = application.getUser_2();
				u2.setTurename(content);
				application.setUser(u2);
				break;
			case 3:
				companytv.setText(content);
				User u3 = application.getUser_2();
				u3.setCompany(content);
				application.setUser(u3);
				break;

			default:
				break;
			}
		}
	};
	
	
	/**
	 * Link between AddCardDialogFragment and this activity: addCard asks for a card photo, and
	 * next uploads the chosen file.
	 */
	public interface onAddCardListener {
		void next(File card);
		
		void addCard();
	}
	
	onAddCardListener cardListener = new onAddCardListener() {

		@Override
		public void next(final File card) {
			// The progress dialog is shown before the timeout is scheduled, so networkTimeoutTask
			// always finds myPd set.
			myPd = MyProgressBuilder.createLoadingDialog(ActivityUserInfo.this, "正在上传");
			myPd.show();
			// 15 * 1000 = 15000 ms. The callbacks below cancel it; it fires only if no response
			// arrives in that time.
			handler.postDelayed(networkTimeoutTask, 15 * 1000);

			ThreadPoolManager.getInstance().execute(new EasyRunnable() {

				@Override
				protected void runBody(Object... params) {
					HashMap<String, Object> param = new HashMap<String, Object>();
					param.put("username", application.getUser_2()
							.getUserName());
					param.put("op", getString(R.string.inf_upload_info));
					
					HashMap<String, Object> imagParam = new HashMap<String, Object>();
					// The card image is sent under the thumb key, with the user and the upload op
					// as plain fields.
					imagParam.put("thumb", card);
					pictureHttpHelper.post(param, imagParam, Status.class, new TaoPengYouListener<Status>() {

						@Override
						public void onError(int requestId, int ajaxStatusCode, String error) {
							// Both callbacks hide the progress dialog and remove the pending
							// timeout, so the timeout toast does not also appear after a reply.
							cardFragment.post(new Runnable() {
								
								@Override
								public void run() {
									myPd.dismiss();
									handler.removeCallbacks(networkTimeoutTask);
									MyToast.makeText(ActivityUserInfo.this,
											1, null, getString(R.string.bad_network), 0);
									MyToast.show();
								}
							});
						}

						@Override
						public void onGetData(int requestId, final Status status) {
							cardFragment.post(new Runnable() {
								
								@Override
								public void run() {
									myPd.dismiss();
									handler.removeCallbacks(networkTimeoutTask);
									// Status 1 closes the card dialog. -1, -2 and -3 show their
									// own messages and leave it open for a retry. Any other status
									// only hides the progress dialog, with no message.
									if (status.getStatus()==1) {
										MyToast.makeText(ActivityUserInfo.this,
												1, null, "上传名片成功,等待审核", 0);
										MyToast.show();
										cardFragment.dismiss();
									}else if (status.getStatus()==-1) {
										MyToast.makeText(ActivityUserInfo.this,
												1, null, "上传失败，请重试", 0);
										MyToast.show();
									}else if (status.getStatus()==-2) {
										MyToast.makeText(ActivityUserInfo.this,
												1, null, "用户不存在", 0);
										MyToast.show();
									}else if (status.getStatus()==-3) {
										MyToast.makeText(ActivityUserInfo.this,
												1, null, "未上传图片，请重试", 0);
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
		public void addCard() {
			// Replaces the static photo listener so the next picked photo goes to the card
			// dialog's reflesh instead of the avatar upload.
			ActivitySetAvatar.l = new ActivitySetAvatar.OnGetPhotoFinishListener() {

				@Override
				public void OnGetPhotoFinish(final File photo) {
					cardFragment.post(new Runnable() {
						
						@Override
						public void run() {
							cardFragment.reflesh(photo);
						}
					});
				}};
				Intent intent = new Intent();
				intent.setClass(ActivityUserInfo.this, ActivitySetAvatar.class);
				intent.putExtra("size", 1);
				startActivity(intent);
		}
	};
	
	/**
	 * Stamps ActivityHome.lasttime before sending, so any visit within ten minutes skips the
	 * refresh even while this request is in flight. Errors are ignored. On status 1 it overwrites
	 * the cached User from the response, broadcasts the "me" refresh and re-runs initView on the
	 * UI thread.
	 */
	private void getSelfInfo(final String username) {
		ActivityHome.lasttime = System.currentTimeMillis();
		ThreadPoolManager.getInstance().execute(new EasyRunnable() {

			@Override
			protected void runBody(Object... params) {
				HashMap<String, Object> param = new HashMap<String, Object>();
				param.put("op", getString(R.string.inf_get_user_info));
				// The digest is the MD5 of a fixed prefix followed by the username. It is
				// lowercased with Locale.CHINA, so the case conversion does not depend on the
				// device's locale.
				param.put("ticket",
						EncryptUtils.toMD5("tqz" + username).toLowerCase(
								Locale.CHINA));
				param.put("username", username);
				httpHelper.post(param, UserStatus.class,
						new TaoPengYouListener<UserStatus>() {

							@Override
							public void onError(int requestId,
									int ajaxStatusCode, String error) {

							}

							@Override
							public void onGetData(int requestId,
									final UserStatus data) {
								// Any status other than 1 leaves the cached User unchanged and
								// triggers no redraw.
								if (data.getStatus() == 1) {
									User user = application.getUser_2();
									user.setUserName(data.getUsername());
									user.setNick(data.getNickname());
									user.setCompany(data.getCompany());
									user.setMobile(data.getMobile());
									// vtruename 0 maps to not authenticated and any other value to
									// authenticated; initView then sets the label and whether the
									// card row can be tapped.
									user.setAuthenticated(data.getVtruename()==0?false:true);
									user.setArea(data.getAddress());
									// The numeric user id from the response is stored as a String
									// in the User.
									user.setUserId(String.valueOf(data.getUserid()));
									user.setTurename(data.getTruename());
									user.setIdentity(data.getIdentity());
									user.setHxid(data.getHxid());
									user.setAvatar(data.getAvatarpic());
									application.setUser(user);
									runOnUiThread(new Runnable() {
										
										@Override
										public void run() {
											Intent reflesh = new Intent("com.taoquanzi.ME_REFLESH_ACTION");
											sendBroadcast(reflesh);
											initView(application.getUser_2());
										}
									});
								}
							}
						});
			}
		});
	}

}// end class
