/*
 * Shows one job posting in a full-screen dialog. A caller first supplies the item id, user name
 * and fragment manager through setParams, and optionally the error and finish listeners. When the
 * view is created, getData posts a background request and hands the resulting item to init, which
 * stores it along with share, collect and avatar click handlers. initData then fills the hidden
 * scroll view and reveals it. Resume sending runs as a second request chain: getResumeData may
 * come back asking the user to pick a resume, which leads through showSelect and showDialog back
 * into getResumeData with the chosen id.
 */
package com.obrenia.taoquanzi.fragment.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.android.util.provider.data.Status;
import com.android.util.thread.EasyRunnable;
import com.androidquery.AQuery;
import com.obrenia.common.ui.fragment.dialog.BaseDialogFragment;
import com.obrenia.common.ui.xlistview.TimeInterval;
import com.obrenia.taoquanzi.ContextUtils;
import com.obrenia.taoquanzi.MyApplication;
import com.obrenia.taoquanzi.R;
import com.obrenia.taoquanzi.ThreadPoolManager;
import com.obrenia.taoquanzi.activity.MyResumeListActivity;
import com.obrenia.taoquanzi.adapter.ResumeSelectAdapter;
import com.obrenia.taoquanzi.controller.DetailRecruitController;
import com.obrenia.taoquanzi.controller.DisscoverController;
import com.obrenia.taoquanzi.controller.ShowInfoController;
import com.obrenia.taoquanzi.data.DetailRecruitItem;
import com.obrenia.taoquanzi.data.MyResumeForJob;
import com.obrenia.taoquanzi.data.MyResumeItem;
import com.obrenia.taoquanzi.data.User;
import com.obrenia.taoquanzi.http.TaoPengYouHttpHelper;
import com.obrenia.taoquanzi.http.TaoPengYouListener;
import com.obrenia.taoquanzi.utils.AddShareAndCollect;
import com.obrenia.taoquanzi.widget.MyProgressBuilder;
import com.obrenia.taoquanzi.widget.MyToast;
import com.obrenia.taoquanzi.widget.ProgressGuideBar;
import com.obrenia.taoquanzi.widget.ResumeSelectPopWindow;

import java.util.HashMap;
import java.util.Map;

/**
 * 招聘详情页
 * 
 */
public class DetailRecruitaDialogFragment extends BaseDialogFragment {
	private ProgressGuideBar bar;
	private TextView txt_title;
	private TextView txt_company;
	private TextView txt_count;
	private TextView txt_address;
	private TextView txt_linkman;
	private TextView txt_email;
	private TextView txt_linkphone;
	private Button btn_phone_call;
	private TextView txt_job_recruit;
	private TextView txt_read_count;
	private Button btn_for_resume;
	private LinearLayout ll_company;
	private LinearLayout ll_count;
	private LinearLayout ll_address;
	private LinearLayout ll_linkman;
	private RelativeLayout ll_linkphone;
	private LinearLayout ll_email;
	private LinearLayout ll_job_recruit;
	private LinearLayout ll_read_count;
	private TextView txt_collect;

	private ImageView img_collect;
	/**
	 * Mirrors the collected state of the current item; init sets it from the server and
	 * isCollectListener updates it, and initData uses it to pick the icon.
	 */
	private boolean isCollect = false;
	private View.OnClickListener btnCollect;

	private TaoPengYouHttpHelper httpHelper;

	private User user;

	private Dialog mypd;
	private ScrollView scrollview;

	/**
	 * The loaded posting; it stays null until init runs, and the click handlers set up in initData
	 * and init read it when clicked.
	 */
	private DetailRecruitItem info;
	private View.OnClickListener barRightListen;
	private View.OnClickListener headListener;
	private ImageView img_head;
	private TextView txt_truename;
	private TextView txt_addtime;

	/**
	 * Created on the fragment's construction thread and passed to every detail request together
	 * with runOutTime.
	 */
	private Handler handler = new Handler();
	/**
	 * itemid and username are only set by setParams, which must run before onCreateView, because
	 * onCreateView fires the request with whatever they hold.
	 */
	private int itemid;
	private String username;

	private ResumeSelectPopWindow resumeSelect;
	private ResumeSelectAdapter adapter;

	private AddShareAndCollect shareAndCollect;
	private DetailRecruitController.onRecruitFinish finishlistener;
	/**
	 * Handed to ShowInfoController when the avatar is tapped.
	 */
	FragmentManager fm;
	private DisscoverController.onErrorInfoListener errorListener;

	/**
	 * The index reported back through errorListener when the server marks the item with status -1.
	 */
	private int position;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Uses a light theme without a title bar in normal style, so the dialog fills the screen
		// like a page.
		setStyle(STYLE_NORMAL, android.R.style.Theme_Light_NoTitleBar);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View convertView = inflater
				.inflate(R.layout.item_detail_recruit, null);
		MyApplication ap = MyApplication.getInstance();
		user = ap.getUser_2();
		httpHelper = new TaoPengYouHttpHelper(ContextUtils.getInstance()
				.getContext());
		initView(convertView);
		// The spinner stays visible until the detail request ends, either in a callback or in
		// runOutTime.
		bar.setProgressBarVisible(true);
		// The back button is wired here so it works while the request is still running; initData
		// installs the same handler again once data arrives.
		bar.setOnLeftViewClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
				if (finishlistener != null) {
					finishlistener.onfinish();
				}
			}
		});
		getData(itemid, username);
		return convertView;
	}

	/**
	 * Binds the loaded item to the views. Each optional field either shows its value or hides its
	 * row or label, so empty server fields leave no blank lines. It runs only from init, after
	 * info and the listener fields have been stored.
	 */
	private void initData() {
		scrollview.setVisibility(View.VISIBLE);
		bar.setOnLeftViewClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
				if (finishlistener != null) {
					finishlistener.onfinish();
				}
			}
		});
		if (barRightListen != null) {
			bar.setOnRightViewClickListener(barRightListen);
		}
		if (headListener != null) {
			img_head.setOnClickListener(headListener);
		}
		// Sets the icon from isCollect again, even though init has just set it through
		// changeCollectView.
		if (isCollect) {
			img_collect.setImageDrawable(getResources().getDrawable(
					R.drawable.shouc_p));
		} else {
			img_collect.setImageDrawable(getResources().getDrawable(
					R.drawable.shouc_n));
		}
		if (btnCollect != null) {
			img_collect.setOnClickListener(btnCollect);
			txt_collect.setOnClickListener(btnCollect);
		}
		AQuery aq = new AQuery(ContextUtils.getInstance().getContext());
		if (info != null) {
			if (!android.text.TextUtils.isEmpty(info.getAvatarpic())) {
				aq.id(img_head).image(info.getAvatarpic(), false, false, 200,
						R.drawable.default_avator);
			} else {
				img_head.setImageResource(R.drawable.default_avator);
			}
			if (!android.text.TextUtils.isEmpty(info.getTruename())) {
				txt_truename.setText(info.getTruename());
			} else {
				txt_truename.setVisibility(View.INVISIBLE);
			}
			if (!android.text.TextUtils.isEmpty(info.getAddtime())) {
				txt_addtime.setText(TimeInterval.getInterval(info.getAddtime()));
			} else {
				txt_addtime.setVisibility(View.INVISIBLE);
			}
			if (!android.text.TextUtils.isEmpty(info.getTitle())) {
				txt_title.setText("招聘：" + info.getTitle());
			} else {
				txt_title.setVisibility(View.GONE);
			}
			if (!android.text.TextUtils.isEmpty(info.getCompany())) {
				txt_company.setText(info.getCompany());
			} else {
				ll_company.setVisibility(View.GONE);
			}
			if (!android.text.TextUtils.isEmpty(info.getTotal())) {
				// A total of "0" and a missing total both show the same fixed wording. Any other
				// value gets a suffix, so "5" becomes "5名".
				if (info.getTotal().equals("0")) {
					txt_count.setText("若干");
				} else {
					txt_count.setText(info.getTotal() + "名");
				}
			} else {
				txt_count.setText("若干");
			}
			if (!android.text.TextUtils.isEmpty(info.getAddress())) {
				txt_address.setText(info.getAddress());
			} else {
				ll_address.setVisibility(View.GONE);
			}
			// The contact name reuses the poster's truename, the same value shown beside the
			// avatar.
			if (!android.text.TextUtils.isEmpty(info.getTruename())) {
				txt_linkman.setText(info.getTruename());
			} else {
				ll_linkman.setVisibility(View.GONE);
			}
			if (!android.text.TextUtils.isEmpty(info.getEmail())) {
				txt_email.setText(info.getEmail());
			} else {
				ll_email.setVisibility(View.GONE);
			}
			if (!android.text.TextUtils.isEmpty(info.getTelephone())) {
				txt_linkphone.setText(info.getTelephone());
				btn_phone_call.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Besides dialing, each tap logs the call through logPhoneCall with the
						// item id and the viewer's user name.
						if (info.getTelephone() != null) {
							Intent intent = new Intent(Intent.ACTION_CALL, Uri
									.parse("tel:" + info.getTelephone()));
							getActivity().startActivity(intent);
							logPhoneCall(info.getItemid(), user.getUserName());
						}
					}
				});
			} else {
				ll_linkphone.setVisibility(View.GONE);
			}
			if (!android.text.TextUtils.isEmpty(info.getIntroduce())) {
				txt_job_recruit.setText(info.getIntroduce());
			} else {
				ll_job_recruit.setVisibility(View.GONE);
			}
			if (!android.text.TextUtils.isEmpty(info.getHits())) {
				txt_read_count.setText(info.getHits());
			} else {
				txt_read_count.setText("0");
			}
			// Hides the call button when the viewer is the poster, comparing the logged-in user
			// name with the item's owner.
			if (user.getUserName().equals(info.getUsername())) {
				btn_phone_call.setVisibility(View.INVISIBLE);
			}
			btn_for_resume.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Passing -1 sends no resume_id, so the server either sends a default resume
					// or replies with a list to choose from.
					getResumeData(-1);
				}
			});
			// This check runs after the telephone check and decides the phone row's final
			// visibility. With is_open_phone equal to 1 the row is shown even when the number was
			// empty; with any other value it is hidden.
			if (1 == info.getIs_open_phone()) {
				ll_linkphone.setVisibility(View.VISIBLE);
			} else {
				ll_linkphone.setVisibility(View.GONE);
			}
		}
	}

	private void initView(View convertView) {
		bar = (ProgressGuideBar) convertView
				.findViewById(R.id.guide_bar_recruit_detail);
		scrollview = (ScrollView) convertView.findViewById(R.id.scrollview);
		btn_for_resume = (Button) convertView.findViewById(R.id.btn_forresume);
		txt_title = (TextView) convertView.findViewById(R.id.detail_item_title);
		txt_company = (TextView) convertView.findViewById(R.id.detail_company);
		txt_count = (TextView) convertView
				.findViewById(R.id.detail_people_count);
		txt_address = (TextView) convertView.findViewById(R.id.detail_address);
		txt_linkman = (TextView) convertView.findViewById(R.id.detail_linkman);
		txt_email = (TextView) convertView.findViewById(R.id.detail_email);
		txt_linkphone = (TextView) convertView
				.findViewById(R.id.detail_linkphone);
		btn_phone_call = (Button) convertView
				.findViewById(R.id.detail_phonecall);
		txt_job_recruit = (TextView) convertView
				.findViewById(R.id.detail_job_recruit);
		txt_read_count = (TextView) convertView
				.findViewById(R.id.detail_read_count);

		ll_company = (LinearLayout) convertView.findViewById(R.id.ll_company);
		ll_count = (LinearLayout) convertView
				.findViewById(R.id.ll_people_count);
		ll_address = (LinearLayout) convertView.findViewById(R.id.ll_address);
		ll_linkman = (LinearLayout) convertView.findViewById(R.id.ll_linkman);
		ll_linkphone = (RelativeLayout) convertView
				.findViewById(R.id.ll_linkphone);
		ll_email = (LinearLayout) convertView.findViewById(R.id.ll_email);
		ll_job_recruit = (LinearLayout) convertView
				.findViewById(R.id.ll_job_recruit);
		img_collect = (ImageView) convertView
				.findViewById(R.id.detail_collect_logo);
		img_head = (ImageView) convertView.findViewById(R.id.img_head);
		txt_truename = (TextView) convertView.findViewById(R.id.txt_nick);
		txt_addtime = (TextView) convertView.findViewById(R.id.txt_time);
		txt_collect = (TextView) convertView
				.findViewById(R.id.detail_collect);
		// Kept invisible until initData has data to show, so half-filled fields are never seen.
		scrollview.setVisibility(View.INVISIBLE);
	}

	/**
	 * Builds the detail request with itemid, username and an op string from resources, and runs it
	 * on the shared thread pool. Both callbacks pass their view work to post(...) instead of
	 * touching views directly.
	 */
	public void getData(final int itemid, final String username) {
		ThreadPoolManager.getInstance().execute(new EasyRunnable() {
			@Override
			protected void runBody(Object... params) {
				Map<String, Object> mParms = new HashMap<String, Object>();
				mParms.put("itemid", itemid);
				mParms.put("username", username);
				mParms.put(
						"op",
						getResources()
								.getString(R.string.inf_job_detail));
				// Enables HTML decoding on the shared helper before posting; the resume and
				// call-log requests set URL decoding on the same helper.
				httpHelper.setIsNeedHtmlDec(true);
				httpHelper.post(mParms, DetailRecruitItem.class,
								new TaoPengYouListener<DetailRecruitItem>() {
									@Override
									public void onError(int requestId,
											int ajaxStatusCode, String error) {
										post(new Runnable() {
											@Override
											public void run() {
												bar.setProgressBarVisible(false);
											}
										});
									}

									@Override
									public void onGetData(
											int requestId,
											final DetailRecruitItem data) {
										post(new Runnable() {
											@Override
											public void run() {
												bar.setProgressBarVisible(false);
												if (data != null) {
													// A status of -1 does not fill the page; it only
													// notifies errorListener with the stored position. A
													// null result just stops the spinner.
													if (data.getStatus() == -1) {
														if (errorListener != null) {
															errorListener
																	.onError(position);
														}
													} else {
														init(data);
													}
												}
											}
										});
									}
								}, handler, runOutTime);
			}
		});
	}

	/**
	 * Stores the item and the handlers and then calls initData, so every setter must run before
	 * that last call. The share/collect helper is created per item and reports collect changes
	 * through isCollectListener.
	 */
	private void init(DetailRecruitItem detailData) {
		setInformation(detailData);
		shareAndCollect = new AddShareAndCollect(
				ContextUtils.getInstance().getContext(), "job",
				detailData.getItemid(), isCollectListener, null, detailData,
				null, null);
		// Only 0 and 1 change isCollect; any other value keeps the previous state.
		if (detailData.getIs_collect() == 0) {
			isCollect = false;
		}
		if (detailData.getIs_collect() == 1) {
			isCollect = true;
		}
		changeCollectView(isCollect);
		// Stores the same listener again, which leaves finishlistener unchanged.
		if (finishlistener != null) {
			setFinishListener(finishlistener);
		}
		setBarRightListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				shareAndCollect.getShareItem(getActivity(), 1);
			}
		});
		setCollectListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				shareAndCollect.addCollectorShare(1, 1);
			}
		});
		setHeadImgListenseter(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Opens the poster's profile only when the item carries a user name; otherwise it
				// shows a toast.
				if (!android.text.TextUtils.isEmpty(info.getUsername())) {
					ShowInfoController showInfoController = new ShowInfoController(
							getActivity(), fm);
					showInfoController.showInfoDialogFragment(null,
							info.getUsername(), null);
				} else {
					MyToast.makeText(getActivity(), 1, null, "用户不存在", 0);
					MyToast.show();
				}
			}
		});
		initData();
	}

	public void setErrorListener(int position,
			DisscoverController.onErrorInfoListener errorListener) {
		this.position = position;
		this.errorListener = errorListener;
	}

	/**
	 * Passed to the detail request together with handler. It stops the spinner and tells the user
	 * the network is poor.
	 */
	private Runnable runOutTime = new Runnable() {
		@Override
		public void run() {
			bar.setProgressBarVisible(false);
			MyToast.makeText(getActivity(), 1, null, "汗~~网络太差了,爷赶紧换个网络环境吧", 0);
			MyToast.show();

		}
	};

	/**
	 * Called by AddShareAndCollect after a collect action; it updates the icon and the isCollect
	 * flag together.
	 */
	AddShareAndCollect.CollectListener isCollectListener = new AddShareAndCollect.CollectListener() {
		@Override
		public void iscollect(boolean iscollect) {
			changeCollectView(iscollect);
			isCollect = iscollect;
		}
	};

	/**
	 * Must be called before the fragment is shown, since onCreateView reads these values straight
	 * away.
	 */
	public void setParams(int itemid, String username, FragmentManager fm) {
		this.itemid = itemid;
		this.username = username;
		this.fm = fm;
	}

	/**
	 * Sends the current item's resume request for the logged-in user. With resume_id -1 the
	 * loading dialog is created but not shown; with an explicit id it is shown. Both callbacks
	 * dismiss it either way. Status -3 opens the picker, 1 shows success, -2 opens the resume
	 * list, and anything else shows failure.
	 */
	private void getResumeData(final int resume_id) {
		mypd = MyProgressBuilder.createLoadingDialog(getActivity(), "正在发送");
		if (-1 != resume_id) {
			mypd.show();
		}
		ThreadPoolManager.getInstance().execute(new EasyRunnable() {
			@Override
			protected void runBody(Object... params) {
				HashMap<String, Object> map = new HashMap<String, Object>();
				map.put("op", "send_resume");
				map.put("username", user.getUserName());
				// Reads info, so this must only run after init has stored the item; the button
				// that triggers it is wired in initData.
				map.put("itemid", info.getItemid());
				if (-1 != resume_id) {
					map.put("resume_id", resume_id);
				}
				httpHelper.setIsNeedUrlDec(true);
				httpHelper.post(map, MyResumeForJob.class,
								new TaoPengYouListener<MyResumeForJob>() {
									@Override
									public void onError(int requestId,
											int ajaxStatusCode, String error) {
										mypd.dismiss();
										MyToast.makeText(
												getActivity(),
												1,
												null,
												"发送简历失败！",
												0);
										MyToast.show();
									}

									@Override
									public void onGetData(int requestId,
											MyResumeForJob object) {
										mypd.dismiss();
										if (object != null) {
											// 需要选择简历发送
											if (object.getStatus() == -3) {
												showSelect(object);
												// 发送成功
											} else if (object.getStatus() == 1) {
												MyToast.makeText(
														getActivity(),
														1,
														null,
														"发送简历成功！",
														0);
												MyToast.show();

												// 没有简历发送
											} else if (object.getStatus() == -2) {
												// The dialog may have been closed while the
												// request ran.
												if (getActivity() == null) {
													return;
												}
												Intent intent = new Intent();
												intent.setClass(
														getActivity(),
														MyResumeListActivity.class);
												startActivity(intent);

												// 发送失败
											} else {
												MyToast.makeText(
														getActivity(),
														1,
														null,
														"发送简历失败！",
														0);
												MyToast.show();
											}
										}
									}
								});
			}
		});
	}

	/**
	 * Lists the returned resumes in a popup that is six-sevenths of the guide bar's width and
	 * offset by one-seventh. With integer division, a 700-pixel bar gives a 600-wide popup at x
	 * offset 100, and a 699-pixel bar gives 594 at offset 99.
	 */
	private void showSelect(MyResumeForJob data) {
		resumeSelect = new ResumeSelectPopWindow(ContextUtils.getInstance()
				.getContext());
		adapter = new ResumeSelectAdapter(ContextUtils.getInstance()
				.getContext(), data.getList());
		resumeSelect.init(bar.getWidth() / 7 * 6,
				ViewGroup.LayoutParams.MATCH_PARENT, adapter,
				new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						MyResumeItem item = (MyResumeItem) parent
								.getItemAtPosition(position);
						// Marks the picked row in the adapter before asking for confirmation, so
						// the popup shows the choice while the dialog is open.
						adapter.setSelectId(item.getId());
						showDialog(item.getId());
					}
				},
				new PopupWindow.OnDismissListener() {

					@Override
					public void onDismiss() {
					}
				});
		resumeSelect.showPopWindowAsLocation(bar, bar.getWidth()
				/ (7), 0);
	}

	/**
	 * Asks the user to confirm the chosen resume. On yes it sends with that id, which shows the
	 * loading dialog because the id is not -1, and closes the popup. The no button just closes the
	 * dialog, leaving the popup open.
	 */
	private void showDialog(final int id) {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), 3);
		builder.setMessage(R.string.are_you_sure_resume);
		builder.setPositiveButton(R.string.yes,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						getResumeData(id);
						resumeSelect.dismiss();
					}
				});
		builder.setNegativeButton(R.string.no, null);
		AlertDialog adialog = builder.create();
		Window window = adialog.getWindow();
		// Lets a tap outside the dialog cancel it, the same as pressing no.
		adialog.setCanceledOnTouchOutside(true);
		WindowManager.LayoutParams params = new WindowManager.LayoutParams();
		window.setAttributes(params);
		adialog.show();
	}

	/**
	 * Reports a phone contact for this job item in the background. Both callbacks ignore the
	 * outcome, so a failed log has no effect on the user.
	 */
	private void logPhoneCall(final int id, final String username) {
		ThreadPoolManager.getInstance().execute(new EasyRunnable() {
			@Override
			protected void runBody(Object... params) {
				HashMap<String, Object> mParms = new HashMap<String, Object>();
				mParms.put(
						"op",
						getResources().getString(
								R.string.inf_contact_stat));
				mParms.put("itemid", id);
				mParms.put("username", username);
				// Fixes the category to "job", matching the type used when AddShareAndCollect is
				// built in init.
				mParms.put("cate", "job");
				httpHelper.setIsNeedUrlDec(true);
				httpHelper.post(mParms, Status.class,
								new TaoPengYouListener<Status>() {
									@Override
									public void onError(int requestId,
											int ajaxStatusCode, String error) {
									}

									@Override
									public void onGetData(int requestId,
											final Status object) {
										if (object != null) {
											if (object.getStatus() == 1) {

											}
										}
									}
								});
			}
		});
	}

	public void setHeadImgListenseter(
			final View.OnClickListener headListenseter) {
		this.headListener = headListenseter;
	}

	public void setInformation(DetailRecruitItem bean) {
		this.info = bean;
	}

	public void setBarRightListener(View.OnClickListener onClickListener) {
		this.barRightListen = onClickListener;
	}

	public void setCollectListener(View.OnClickListener btnCollect) {
		this.btnCollect = btnCollect;
	}

	/**
	 * Updates the flag even when the view is not built yet; the null check on img_collect keeps it
	 * from failing if it is called before initView.
	 */
	public void changeCollectView(boolean iscollect) {
		isCollect = iscollect;
		if (null != img_collect) {
			if (iscollect) {
				img_collect.setImageDrawable(ContextUtils.getInstance()
						.getContext().getResources()
						.getDrawable(R.drawable.shouc_p));
			} else {
				img_collect.setImageDrawable(ContextUtils.getInstance()
						.getContext().getResources()
						.getDrawable(R.drawable.shouc_n));
			}
		}
	}

	public void setFinishListener(
			DetailRecruitController.onRecruitFinish finishlistener) {
		this.finishlistener = finishlistener;
	}

}
