/*
 * Loads one buy/apply item from the server and shows it with its comments in a dialog fragment,
 * handling comment posting, replies, copying, deletion, collecting and sharing. show() reads the
 * request op names from resources and starts loadDetailData() on the thread pool. The first
 * successful response stores the content and comment list and calls goDetail(), which builds the
 * fragment and wires every listener. Later reloads, triggered after a comment is posted, refill
 * the same comment list in place and refresh the adapter. Network calls run through EasyRunnable
 * tasks on ThreadPoolManager, and UI changes are posted back through the fragment or the handler.
 * show() must run first, because the op strings it sets are sent with every request.
 */
package com.obrenia.taoquanzi.controller;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.os.Handler;
import android.support.v4.app.FragmentManager;
import android.text.ClipboardManager;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;

import com.android.util.provider.data.Status;
import com.android.util.thread.EasyRunnable;
import com.obrenia.taoquanzi.MyApplication;
import com.obrenia.taoquanzi.R;
import com.obrenia.taoquanzi.ThreadPoolManager;
import com.obrenia.taoquanzi.activity.ActivityDetailBuy;
import com.obrenia.taoquanzi.adapter.CommentAdapter;
import com.obrenia.taoquanzi.data.DetailApplyItem;
import com.obrenia.taoquanzi.data.DetailApplyItemComment;
import com.obrenia.taoquanzi.data.DetailApplyItemContent;
import com.obrenia.taoquanzi.data.User;
import com.obrenia.taoquanzi.fragment.dialog.DetailApplyDialogFragment;
import com.obrenia.taoquanzi.http.TaoPengYouHttpHelper;
import com.obrenia.taoquanzi.http.TaoPengYouListener;
import com.obrenia.taoquanzi.utils.AddShareAndCollect;
import com.obrenia.taoquanzi.utils.GetTipsView;
import com.obrenia.taoquanzi.widget.MyProgressBuilder;
import com.obrenia.taoquanzi.widget.MyToast;
import com.obrenia.taoquanzi.widget.ShareWeChat;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Each instance is bound to one item id; the fragment, adapter and comment list it owns are reused
 * across reloads.
 */
public class DetailApplyController {
	private Context context;
	private FragmentManager fm;
	private DetailApplyDialogFragment fragment;
	private TaoPengYouHttpHelper httpHelper;
	private EasyRunnable runLoadComment = null;
	private EasyRunnable runCommitComment = null;
	private EasyRunnable runDeleteData = null;
	private CommentAdapter adapter;
	private Dialog myPd, dlgMenu;
	private User user;
	/**
	 * This is the same list instance the adapter holds, so later reloads change its contents
	 * rather than replacing it.
	 */
	private List<DetailApplyItemComment> commentData;
	private DetailApplyItem detailData;
	/**
	 * isFirst stops goDetail() from opening the dialog again if a reload arrives before an adapter
	 * exists.
	 */
	private boolean isFirst = true, isCollect = false;
	private Resources res = null;
	private ShareWeChat shareWeChat;
	private String server, setBuyDetail, setBuyComment, setDelComment,
			setAddCollect;
	private DetailApplyItemContent contentData;
	/**
	 * applyId is the item id sent in every detail request; position is only handed back to
	 * errorListener.
	 */
	private int applyId, position;
	private static final String TAG_TYPE_COMMEMT = "commemt", TAG_TYPE_REPLYER = "replyer";
	private String tag_commemt = TAG_TYPE_COMMEMT;
	private AddShareAndCollect shareAndCollect;
	private EasyRunnable runCollect = null;
	private DisscoverController.onErrorInfoListener errorListener;
	/**
	 * Holds comment indexes the adapter reported as deletable; setLongClick offers "删除" only for
	 * indexes found here.
	 */
	private ArrayList<Integer> listCanDel;

	/**
	 * The user is read from the application once here, so later requests use that user's name even
	 * if the login changes.
	 */
	public DetailApplyController(Context context, FragmentManager fm,
			int itemid) {
		this.context = context;
		this.fm = fm;
		this.applyId = itemid;
		httpHelper = new TaoPengYouHttpHelper(context);
		MyApplication ap = MyApplication.getInstance();
		user = ap.getUser_2();
		res = context.getResources();
		listCanDel = new ArrayList<Integer>();
	}

	/**
	 * The load task runs off the UI thread; any earlier load task is stopped first so two loads do
	 * not overlap.
	 */
	public void show() {
		server = context.getResources().getString(R.string.server);
		setBuyDetail = context.getResources().getString(R.string.inf_buy_detail);
		setBuyComment = context.getResources().getString(R.string.inf_buy_comment);
		setDelComment = context.getResources().getString(R.string.inf_del_comment);
		setAddCollect = context.getResources().getString(R.string.inf_add_collect);

		// goDetail() replaces this instance with a new fragment before showing it.
		if (fragment == null) {
			fragment = new DetailApplyDialogFragment();
		}

		if (runLoadComment != null) {
			runLoadComment.stop();
		}
		runLoadComment = new EasyRunnable() {
			protected void runBody(Object... params) {
				loadDetailData();
			};
		};
		ThreadPoolManager.getInstance().execute(runLoadComment);
	}

	/**
	 * Reads contentData and commentData, so it depends on loadDetailData() having stored them
	 * first.
	 */
	public void goDetail(final DetailApplyItem info, int itemid) {
		fragment = new DetailApplyDialogFragment();
		// 是否显示拨打电话按钮
		if (1 == info.getContent().getIs_open_phone()) {
			fragment.setIsOpenPhone(true);
		} else {
			fragment.setIsOpenPhone(false);
		}

		fragment.setInformation(info);
		if (fragment != null) {
			// The share/collect helper gets type "buy" and isCollectListener, so collect results
			// update the fragment's collect view.
			shareAndCollect = new AddShareAndCollect(context, "buy",
					contentData.getItemid(), isCollectListener, info.getContent(), null,
					null, null);
		}
		fragment.setCommitOnClickListener(commitListener);
		fragment.setBarLeftOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				fragment.dismiss();
			}
		});
		fragment.setBarRightOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				shareAndCollect.getShareItem(context, 0);
			}
		});
		fragment.setCollectListener(collectListener);
		// The adapter gets the shared commentData list, and commentListener fills listCanDel as it
		// reports deletable positions.
		adapter = new CommentAdapter(context, commentData, commentListener, fm);
		fragment.setAdapter(adapter);
		fragment.setFragmentLongOnClickListener(longClickListener);
		fragment.setItemClick(itemClick);
		fragment.setHeadImgListenseter(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// A comment author without a username gets a toast instead of a profile dialog.
				if (!TextUtils.isEmpty(contentData.getUsername())) {
					ShowInfoController showInfoController = new ShowInfoController(
							context, fm);
					showInfoController.showInfoDialogFragment(null,
							contentData.getUsername(), null);
				} else {
					MyToast.makeText(context, 1, null, "用户不存在",
							0);
					MyToast.show();
				}
			}
		});

		fragment.show(fm, "detail_apply");
	}

	/**
	 * The listener reaches the dialog at once only when a fragment already exists; it replaces the
	 * plain dismiss listener set in goDetail().
	 */
	public void setOnLeftOnClickListener1(OnClickListener onclick) {
		leftListener = onclick;
		if (fragment != null) {
			fragment.setBarLeftOnClickListener(onclick);
		}
	}

	private OnClickListener leftListener;

	/**
	 * id is an index into commentData. Copy is always offered, while delete is offered only when
	 * id is in listCanDel.
	 */
	private void setLongClick(final int id) {
		DetailApplyItemComment deleteData = commentData.get(id);
		final int itemid = deleteData.getItemid();
		final String username = deleteData.getUsername();
		final String content = deleteData.getContent();
		final GetTipsView dialogTips = new GetTipsView(context);
		List<String> btnNames = new ArrayList<String>();
		btnNames.add("复制内容");
		List<OnClickListener> onclicks = new ArrayList<OnClickListener>();
		onclicks.add(new OnClickListener() {

			@Override
			public void onClick(View v) {
				ClipboardManager clip = (ClipboardManager) context
						.getSystemService(Context.CLIPBOARD_SERVICE);
				clip.setText(content);
				dialogTips.dismissDialog();
			}
		});
		// break adds at most one delete button, even if the same index was reported more than
		// once.
		for (Integer integer : listCanDel) {
			int listId = integer;
			if (id == listId) {
				btnNames.add("删除");
				onclicks.add(new OnClickListener() {

					@Override
					public void onClick(View v) {
						if (runDeleteData != null) {
							runDeleteData.stop();
						}
						// The server delete runs on the pool while the list is updated right away
						// on the UI side, without waiting for the server's status.
						runDeleteData = new EasyRunnable() {
							protected void runBody(Object... params) {
								deleteComment(username, itemid);
							};
						};
						ThreadPoolManager.getInstance().execute(runDeleteData);
						if (adapter != null) {
							fragment.post(new Runnable() {
								public void run() {
									// Walks backwards so removals don't skip entries, and shifts
									// later indexes down. Example: [1,3,5] with id 3 becomes [1,4]
									// (5→4, 3 removed, 1 kept).
									for (int i = listCanDel.size() - 1; i >= 0; i--) {
										int listId = listCanDel.get(i);
										if (listId == id) {
											listCanDel.remove(i);
										} else if (listId > id) {
											listCanDel.set(i, listId - 1);
										}
									}
									adapter.deleteItem(id);
								}
							});
						}
						dialogTips.dismissDialog();
					}
				});
				break;
			}
		}
		dialogTips.showDialog(btnNames.size(), "请选择", btnNames, onclicks);	
	}

	/**
	 * Posts a top-level comment (the replier argument is null) on the item.
	 */
	OnClickListener commitListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			if (fragment.getReply() == null || fragment.getReply().equals("")) {
				
				MyToast.makeText(context, 1, null, "评论不能为空",
						0);
				MyToast.show();
			} else {
				if (runCommitComment != null) {
					runCommitComment.stop();
				}
				// The text is captured before the input is cleared two lines later, so the
				// background task still gets it.
				final String reply = fragment.getReply();
				runCommitComment = new EasyRunnable() {
					protected void runBody(Object... params) {
						commitComment(user.getUserName(), contentData.getUsername(),
								contentData.getItemid(), fragment.getHiddenType(),
								contentData.getTitle(), reply, null);
					};
				};
				ThreadPoolManager.getInstance().execute(runCommitComment);
				fragment.getMsgText().setText(null);

			}
		}

	};

	/**
	 * Adds the item as a collection on the pool thread, but only once contentData has been loaded.
	 */
	OnClickListener collectListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			if (runCollect != null) {
				runCollect.stop();
			}

			runCollect = new EasyRunnable() {
				protected void runBody(Object... params) {
					if (contentData != null) {
						shareAndCollect.addCollectorShare(1, 0);
					}
				};
			};
			ThreadPoolManager.getInstance().execute(runCollect);
		}
	};

	/**
	 * Its parameters match commitComment() minus the replier argument.
	 */
	public interface GetCommetListener {
		void comment(String userName, String itemUsername, int itemId,
				String hidden, String title, String content);

	}

	// 删除点击监听
	ActivityDetailBuy.DeleteComment commentListener = new ActivityDetailBuy.DeleteComment() {

		// Called by the adapter with a position whose comment may be deleted. Duplicates are not
		// filtered out.
		@Override
		public void delete(int position) {
			listCanDel.add(position);
		}
	};

	// 长按事件监听
	OnItemLongClickListener longClickListener = new OnItemLongClickListener() {

		// The adapter's item id, not the row position, is used as the commentData index. Returning
		// true consumes the long press.
		@Override
		public boolean onItemLongClick(AdapterView<?> arg0, View arg1,
				int position, long itemId) {

			setLongClick((int) itemId);

			return true;
		}
	};
	/**
	 * Tapping your own comment opens the same copy/delete menu as a long press. Tapping anyone
	 * else's opens reply mode with the author's nickname.
	 */
	OnItemClickListener itemClick = new OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
				final long id) {
			if (commentData.get((int) id).getUsername()
					.equals(user.getUserName())) {
				setLongClick((int) id);
			} else {
				tag_commemt = TAG_TYPE_REPLYER;
				fragment.showReply(commentData.get((int) id).getNickname(),
						new OnClickListener() {

							@Override
							public void onClick(View v) {
								if (!TextUtils.isEmpty(fragment.getReply())) {

									if (runCommitComment != null) {
										runCommitComment.stop();
									}
									final String reply = fragment.getReply();
									// The clicked comment's username is sent as the replier, which
									// marks the post as a reply.
									runCommitComment = new EasyRunnable() {
										protected void runBody(Object... params) {
											commitComment(
													user.getUserName(),
													contentData.getUsername(),
													contentData.getItemid(),
													fragment.getHiddenType(),
													contentData.getTitle(),
													reply,
													commentData.get((int) id)
															.getUsername());
										};
									};
									ThreadPoolManager.getInstance().execute(
											runCommitComment);
									fragment.getMsgText().setText(null);

								} else {

									MyToast.makeText(context,
											1, null, "评论不能为空",
											0);
									MyToast.show();
								}
							}
						});

			}

		}
	};

	/**
	 * The handler is bound to the thread that created the controller. myRunnable is passed with it
	 * to httpHelper.post in commitComment and removed in loadDetailData after a reload succeeds;
	 * if it runs, it closes the progress dialog and shows a slow-network toast.
	 */
	private Handler handler = new Handler();
	private Runnable myRunnable = new Runnable() {

		@Override
		public void run() {
			myPd.dismiss();

			MyToast.makeText(context, 1, null, "网络缓慢，请稍后再试.",
					0);
			MyToast.show();

		}
	};

	/**
	 * Shows a toast for status 1, -1 or 2. Any other status, a null result or an error shows
	 * nothing, and the adapter has already dropped the row either way.
	 */
	public void deleteComment(String username, int itemid) {
		final Map<String, Object> mParms = new HashMap<String, Object>();
		mParms.put("username", username);
		mParms.put("itemid", itemid);
		mParms.put("op", setDelComment);

		httpHelper.post(mParms, Status.class, new TaoPengYouListener<Status>() {

			@Override
			public void onError(int requestId, int ajaxStatusCode, String error) {

			}

			@Override
			public void onGetData(int requestId, Status object) {
				if (object != null) {
					if (object.getStatus() == 1) {

						MyToast.makeText(
								context,
								1,
								null,
								res.getString(R.string.toast_comment_delete_success),
								0);
						MyToast.show();
					} else if (object.getStatus() == -1) {
						MyToast.makeText(
								context,
								1,
								null,
								res.getString(R.string.toast_comment_delete_fail),
								0);
						MyToast.show();
					} else if (object.getStatus() == 2) {
						MyToast.makeText(
								context,
								1,
								null,
								res.getString(R.string.toast_comment_delete_program),
								0);
						MyToast.show();
					}

					
				}

			}
		});
	}

	/**
	 * Called from a pool thread, so the loading dialog is created through fragment.post on the UI
	 * side. Status 1 triggers a reload that closes the dialog and shows the success toast; -1
	 * closes it with a failure toast.
	 */
	public void commitComment(String userName, String itemUsername,
			int itemId, String hidden, String title, String content,
			String repeyer) {

		fragment.post(new Runnable() {

			@Override
			public void run() {
				myPd = MyProgressBuilder.createLoadingDialog(context, "正在发布");
				myPd.show();
			}
		});

		final Map<String, Object> mParms = new HashMap<String, Object>();
		mParms.put("username", userName);
		mParms.put("item_username", itemUsername);
		mParms.put("itemid", itemId);
		mParms.put("hidden", hidden);
		mParms.put("title", title);
		mParms.put("content", content);
		mParms.put("content", content);
		// The replier key is sent only for replies; top-level comments omit it.
		if (repeyer != null) {
			mParms.put("replyer", repeyer);

		}

		mParms.put("op", setBuyComment);

		httpHelper.post(mParms, Status.class,
				new TaoPengYouListener<Status>() {

					@Override
					public void onError(int requestId, int ajaxStatusCode,
							String error) {

						myPd.dismiss();
					}

					@Override
					public void onGetData(int requestId, Status object) {
						fragment.dismissReply();
						if (object != null) {
							if (object.getStatus() == 1) {

								if (runLoadComment != null) {
									runLoadComment.stop();
								}
								runLoadComment = new EasyRunnable() {
									protected void runBody(Object... params) {
										loadDetailData();
									};
								};
								ThreadPoolManager.getInstance().execute(
										runLoadComment);

							} else if (object.getStatus() == -1) {
								myPd.dismiss();
								MyToast.makeText(
										context,
										1,
										null,
										res.getString(R.string.toast_comment_add_fail),
										0);
								MyToast.show();

							}
						}
						// The commit button listener is set again after every server response,
						// even when the result is null.
						fragment.setCommitOnClickListener(commitListener);

					}
				}, handler, myRunnable);
	}

	/**
	 * The first load opens the dialog. Later loads refresh the shared list and confirm a posted
	 * comment. A status of -1 reports the stored position to errorListener instead.
	 */
	public void loadDetailData() {
		final Map<String, Object> mParms = new HashMap<String, Object>();

		mParms.put("itemid", applyId);
		mParms.put("username", user.getUserName());
		mParms.put("op", setBuyDetail);

		httpHelper.setIsNeedHtmlDec(true);
		httpHelper.post(mParms, DetailApplyItem.class,
				new TaoPengYouListener<DetailApplyItem>() {

					@Override
					public void onError(int requestId, int ajaxStatusCode,
							String error) {

					}

					@Override
					public void onGetData(int requestId, DetailApplyItem object) {
						if (object != null) {
							if (object.getStatus() == -1) {
								if (errorListener != null) {
									errorListener.onError(position);
								}
							} else {
								detailData = object;
								if (commentData != null && adapter != null) {
									// Removing the list from itself empties it but keeps the
									// instance the adapter already holds.
									commentData.removeAll(commentData);
									commentData.addAll(object.getComment());
									adapter.notifyDataSetChanged();
									fragment.setCommentListHeight();
									if (myPd != null) {
										myPd.dismiss();
									}
									handler.removeCallbacks(myRunnable);
									MyToast.makeText(context,
											1,
											null,
											res.getString(R.string.toast_comment_add_success),
											0);
									MyToast.show();
								} else {
									contentData = object.getContent();
									commentData = object.getComment();

									// The dialog opens only on the first successful load.
									if (isFirst) {
										goDetail(detailData, applyId);
										isFirst = false;
									}
								}
							}
						}
					}
				});
	}

	// collect listener
	AddShareAndCollect.CollectListener isCollectListener = new AddShareAndCollect.CollectListener() {

		// Keeps the collect icon and the isCollect flag in step with the share/collect helper's
		// result.
		@Override
		public void iscollect(boolean collect) {
			fragment.changeCollectView(collect);
			isCollect = collect;
		}
	};

	/**
	 * The position is handed back unchanged through errorListener when a load returns status -1.
	 */
	public void setErrorListener(int position,
			DisscoverController.onErrorInfoListener errorListener2) {
		this.position = position;
		this.errorListener = errorListener2;
	}

}
