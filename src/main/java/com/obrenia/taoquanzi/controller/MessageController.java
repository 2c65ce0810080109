/*
 * Drives the message tab: one list whose first rows are fixed news columns, built from values
 * stored in shared preferences, and whose later rows are chat conversations from ChatHelper, both
 * fed to one RecentMessageAdapter. The constructor loads both lists, builds the adapter and a
 * MessageFragment, and wires the fragment's click, long-click and publish listeners to handlers
 * here. Clicks on column rows clear that column's tag count in NewsTagDbHelper, open its list
 * screen and reload the row's text. Clicks on conversation rows open a chat and report cleared
 * unread counts through MessageRead, while push data, reload calls and a search text watcher edit
 * the shared lists in place and then notify the adapter.
 */
package com.obrenia.taoquanzi.controller;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.FragmentManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.easemob.chat.EMConversation;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.obrenia.common.ui.dialog.BottomDialogBuilder;
import com.obrenia.common.ui.fragment.FragmentPullToRefreshListView;
import com.obrenia.db.data.DbFriend;
import com.obrenia.db.helper.NewsTagDbHelper;
import com.obrenia.taoquanzi.ChatHelper;
import com.obrenia.taoquanzi.R;
import com.obrenia.taoquanzi.activity.ActivityChat;
import com.obrenia.taoquanzi.activity.ActivityGroupChat;
import com.obrenia.taoquanzi.activity.ActivityPublishApply;
import com.obrenia.taoquanzi.activity.ActivityPublishRecruit;
import com.obrenia.taoquanzi.activity.ActivityPublishSupply;
import com.obrenia.taoquanzi.activity.ActivityRecruitList;
import com.obrenia.taoquanzi.activity.ActivityResumeList;
import com.obrenia.taoquanzi.activity.ActivityTCBApply;
import com.obrenia.taoquanzi.activity.MyResumeListActivity;
import com.obrenia.taoquanzi.adapter.RecentMessageAdapter;
import com.obrenia.taoquanzi.data.JpushListData;
import com.obrenia.taoquanzi.data.JpushListExtras;
import com.obrenia.taoquanzi.fragment.MessageFragment;
import com.obrenia.taoquanzi.fragment.dialog.SupplyListActivity;
import com.obrenia.taoquanzi.utils.GetTipsView;
import com.obrenia.taoquanzi.utils.SharePreferenceUtils;

import java.util.ArrayList;
import java.util.List;

public class MessageController {
	/**
	 * Refreshed with notifyDataSetChanged after every in-place change to messages or mData below.
	 */
	private RecentMessageAdapter adapter;
	private Dialog dlgMenu;
	/**
	 * Always cleared and refilled rather than reassigned, so the object given to the adapter at
	 * construction keeps being the one edited here.
	 */
	private List<EMConversation> messages;
	/**
	 * Column rows, where index i holds column i (0 buy, 1 sell, 2 job, 3 resume, 4 buy2, 5 sell2,
	 * 6 tcb); both refresh overloads and the click handler rely on that fixed order.
	 */
	private List<JpushListData> mData;
	private MessageFragment fragment;
	private Context context;
	private GetTipsView tipsView;
	private MessageRead isReadListener;
	/**
	 * Set by each constructor call, so static access reaches the most recently built controller.
	 */
	static public MessageController instance;
	private static boolean isFirstIn;
	private SharePreferenceUtils shUtils;
	private FragmentManager fm;
	private FragmentPullToRefreshListView refreshListView = null;
	private SearchListController searchController;
	public MessageController(Context context, FragmentManager fm, MessageRead isread) {
		this.context = context;
		this.fm = fm;
		messages = ChatHelper.getInstance().getAllConversationsBytime();
		isReadListener = isread;
		shUtils = SharePreferenceUtils.getInstance();
		instance = this;
		// Must follow the shUtils assignment because getData reads every column's text and icon
		// from it.
		mData = getData();
		tipsView = new GetTipsView(context);
		// getData never returns null, so whether an adapter is built depends on messages; when it
		// is skipped, the fragment is given a null adapter.
		if (mData!=null&&messages!=null) {
			adapter = new RecentMessageAdapter(context, messages, mData);
		}
		
		fragment = new MessageFragment();
		fragment.setPublishListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showMoreDialog(context);
			}
		});

		fragment.setItemListener(itemListener);
		fragment.setAdapter(adapter);
		fragment.setItemLongListener(itemLongClickListener);
	}

	/**
	 * Rebuilds the fragment with the same listeners and adapter only when the field is null;
	 * otherwise it returns the one made in the constructor.
	 */
	public MessageFragment getFragment() {
		if (fragment == null) {
			fragment = new MessageFragment();
			fragment.setPublishListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					showMoreDialog(context);
				}
			});

			fragment.setItemListener(itemListener);
			fragment.setAdapter(adapter);
			fragment.setItemLongListener(itemLongClickListener);
		}
		return fragment;
	}

	private  ApplyListController controllerBuy;
	private  RecruitListController controllerJob;
	private SellListController controllerSell;
	
	/**
	 * Routes taps by row position: 0 to 6 are the fixed columns and any other position is treated
	 * as a conversation.
	 */
	android.widget.AdapterView.OnItemClickListener itemListener = new android.widget.AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			
			switch (position) {
			
			case 0:
				
				
				// Clears the column's pending tag total before opening it; refresh then reloads
				// the row text from preferences because newMsg is null.
				NewsTagDbHelper.getInstance().clearTotal("buy", null);
				
				// The buy column opens through a controller rather than an activity, and a new
				// ApplyListController is created and initialised on every tap.
				controllerBuy = new ApplyListController(context, fm, "buy");
				controllerBuy.init();
				refresh("buy", null);
				break;
			case 1:
				
				NewsTagDbHelper.getInstance().clearTotal("sell", null);
				Intent intent = new Intent();
				intent.setClass(context, SupplyListActivity.class);
				// The tag_list extra selects what the shared SupplyListActivity shows; case 5
				// reuses the same activity with seyou.
				intent.putExtra("tag_list", "gongying");
				context.startActivity(intent);
				refresh("sell", null);
				break;
			case 2:
				
				// Job and resume pass total as the second argument, while the other columns pass
				// null.
				NewsTagDbHelper.getInstance().clearTotal("job", "total");
				Intent intent2 = new Intent();
				intent2.setClass(context, ActivityRecruitList.class);
				context.startActivity(intent2);
				refresh("job",null);
				break;
			case 3:
				
				NewsTagDbHelper.getInstance().clearTotal("resume", "total");
				Intent intent3 = new Intent();
				intent3.setClass(context, ActivityResumeList.class);
				context.startActivity(intent3);
				refresh("resume", null);
				break;
			case 4:
				
				NewsTagDbHelper.getInstance().clearTotal("buy2", null);
				controllerBuy = new ApplyListController(context, fm, "buy2");
				controllerBuy.init();
				refresh("buy2", null);
				break;
			case 5:
				
				NewsTagDbHelper.getInstance().clearTotal("sell2", null);
				Intent intent4 = new Intent();
				intent4.setClass(context, SupplyListActivity.class);
				intent4.putExtra("tag_list", "seyou");
				context.startActivity(intent4);
				refresh("sell2", null);
				break;
			
			case 6:
				
				NewsTagDbHelper.getInstance().clearTotal("tcb", null);
				Intent intent6 = new Intent();
				intent6.setClass(context, ActivityTCBApply.class);
				context.startActivity(intent6);
				refresh("tcb", null);
				break;
			
			default:
				// conversation rows follow the column rows
				boolean isGroup = messages.get(position - mData.size()).isGroup();
				// The index is position minus mData.size(): with seven column rows, position 9
				// reads messages.get(2).
				if (isGroup) {
					Intent intent5 = new Intent();
					intent5.setClass(context, ActivityGroupChat.class);
					String name = messages.get(position - mData.size()).getUserName();
					// Group chats are opened by id alone, without looking up a friend record.
					intent5.putExtra("groupId", name);
					context.startActivity(intent5);
				} else {
					Intent intent5 = new Intent();
					intent5.setClass(context, ActivityChat.class);
					String name = messages.get(position - mData.size()).getUserName();
					// One-to-one chats need a stored friend record; without one the chat is not
					// opened.
					DbFriend item = FriendsManager.getInstance().getData(name);
					if (item != null) {
						intent5.putExtra("friend", item);
						context.startActivity(intent5);
					} else {
						// A conversation with no friend record is reported with a short toast (0
						// is Toast.LENGTH_SHORT), and the list is reloaded from ChatHelper instead
						// of opening a chat.
						Toast.makeText(context, "无效会话", 0).show();
						List<EMConversation> data = ChatHelper.getInstance().getAllConversationsBytime();
						messages.clear();
						messages.addAll(data);
						adapter.notifyDataSetChanged();
					}
				}

				// Runs for group, private and invalid conversations alike: the badge in the tapped
				// row is parsed as an integer when visible, sent to the listener with false, and
				// then hidden.
				TextView txt_unread_count = (TextView) view
						.findViewById(R.id.friend_unread_num);
				int hasUnread = txt_unread_count.getVisibility();
				if (hasUnread == View.VISIBLE) {
					int count = Integer.parseInt(txt_unread_count.getText()
							.toString());
					isReadListener.isRead(false,count);
				}
				txt_unread_count.setVisibility(View.GONE);
				break;
			}
			
		}
	};
	/**
	 * Only conversation rows (position at or past the column count, with a non-empty column list)
	 * offer deletion; the press is consumed by returning true even for column rows.
	 */
	AdapterView.OnItemLongClickListener itemLongClickListener = new AdapterView.OnItemLongClickListener() {
		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view,
				final int position, long id) {
			if (position >= mData.size()&& mData.size()!=0) {
				TextView txt_nick = (TextView) view
						.findViewById(R.id.friend_nick);
				// The row's displayed nick becomes the title of the delete dialog.
				String nick = (String) txt_nick.getText();
				final EMConversation item =  messages.get(position - mData.size());
				View.OnClickListener onClickListener = new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// The conversation is resolved on the long press, so it is the row the
						// user chose even if the list is reloaded meanwhile.
						// 删除聊天记录
						String usernaem = item.getUserName();
						// Read before the conversation is deleted, and reported to the listener
						// only when positive.
						int count = item.getUnreadMsgCount();
						ChatHelper.getInstance().deleteConversation(usernaem);
						if (count>0) {
							isReadListener.isRead(false,count);
						}
						
						DbFriend temp = FriendsManager.getInstance().getData(usernaem);
						if (temp!=null) {
							// Friend records of type 1 are removed together with the conversation;
							// other types are kept.
							if(temp.getType()==1){
								FriendsManager.getInstance().deleteDatas(usernaem);
								}
						}
						
						// The list is refilled from ChatHelper rather than dropping one element,
						// so row positions follow whatever order ChatHelper now returns.
						List<EMConversation> data = ChatHelper.getInstance().getAllConversationsBytime();
						messages.clear();
						messages.addAll(data);
						adapter.notifyDataSetChanged();
						tipsView.dismissDialog();
					}
				};
				tipsView.showDialog(nick, "删除对话", onClickListener);
			}
			return true;
		}
	};
	/**
	 * Search box watcher: any edit hides the conversation list at once, and afterTextChanged then
	 * decides whether to restore it or show search results.
	 */
	TextWatcher watcher = new  TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			ListView view = fragment.getListView();
			if (view!=null) {
				view.setVisibility(View.INVISIBLE);
			}
		}
		
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
			
		}
		
		@Override
		public void afterTextChanged(Editable s) {
			ImageView clearView = fragment.getClearView();
			// Empty text restores the normal list, removes the results container and toggles the
			// soft keyboard; that restoring step is skipped when no adapter was built.
			if (s.toString().equals("") || s.toString()==null) {
				clearView.setVisibility(View.INVISIBLE);
				if (adapter!=null) {
					ListView view = fragment.getListView();
					if (view!=null) {
						view.setVisibility(View.VISIBLE);
					}
					fragment.setContainerGone();
					((InputMethodManager)context.getSystemService(
					         		Context.INPUT_METHOD_SERVICE)).toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
				}
				
			}else {
				clearView.setVisibility(View.VISIBLE);
				// Each non-empty edit builds a fresh SearchListController and results fragment for
				// type all with the whole current text, passing 1 and 12 as its numeric arguments;
				// typing abc creates three in turn.
				searchController = new SearchListController(context, 1, 12, fm, "all", s.toString());
				refreshListView = new FragmentPullToRefreshListView();
				refreshListView.setDividerLineVisible(false);
				// BOTH lets the result list be pulled from either end.
				refreshListView.setMode(PullToRefreshBase.Mode.BOTH);
				fragment.setContainerFragment(refreshListView, searchController);
				
			}
		}
	};
	
	/**
	 * synchronized covers only queuing the Runnable through fragment.post; the clear, refill and
	 * notify run later, together, inside it.
	 */
	public synchronized void reloadConverson() {
		fragment.post(new Runnable() {
			
			@Override
			public void run() {
				messages.clear();
				List<EMConversation> data = ChatHelper.getInstance().getAllConversationsBytime();
				messages.addAll(data);
				adapter.notifyDataSetChanged();
			}
		});
	}
	
	/**
	 * Rebuilds every column row from stored preferences, dropping push objects placed by
	 * refresh(JpushListData); the new rows are added into the existing mData list.
	 */
	public void reloadLanmu() {
		fragment.post(new Runnable() {
			
			@Override
			public void run() {
				mData.clear();
				mData.addAll(getData());
				adapter.notifyDataSetChanged();
			}
		});
	}
	
	/**
	 * Callback for unread changes; the handlers here always pass false with the number of messages
	 * just read or deleted.
	 */
	public interface MessageRead{
		public void isRead(boolean a,int count);
	}

	/**
	 * Repaints rows without reloading any data; it does nothing when no adapter exists.
	 */
	public void refresh() {
		
		if (adapter != null) {

			adapter.notifyDataSetChanged();
		}
	}
	
	/**
	 * Updates one column row by type. A null newMsg falls back to the stored preference text,
	 * while the icon always comes from preferences; for example, refresh("job", null) rewrites
	 * mData.get(2) with getListJobMsg() and getListJobMsgIcon(). A null type returns without
	 * notifying, and an unknown type only notifies.
	 */
	public void refresh(String type,String newMsg) {
		
		if (type==null) {
			return;
		}else {
			switch (type) {
			case "buy":
				// These fixed indices need mData to hold at least seven rows, which depends on
				// lanmu_count.
				mData.get(0).setMsg_content(newMsg==null?shUtils.getListBuyMsg():newMsg);
				mData.get(0).setUrl(shUtils.getListBuyMsgIcon());
				break;
			case "sell":
				mData.get(1).setMsg_content(newMsg==null?shUtils.getListSellMsg():newMsg);
				mData.get(1).setUrl(shUtils.getListSellMsgIcon());
				break;
			case "job":
				mData.get(2).setMsg_content(newMsg==null?shUtils.getListJobMsg():newMsg);
				mData.get(2).setUrl(shUtils.getListJobMsgIcon());
				break;
			case "resume":
				mData.get(3).setMsg_content(newMsg==null?shUtils.getListResumeMsg():newMsg);
				mData.get(3).setUrl(shUtils.getListResumeMsgIcon());
				break;
			case "buy2":
				mData.get(4).setMsg_content(newMsg==null?shUtils.getListBuySeyou():newMsg);
				mData.get(4).setUrl(shUtils.getListBuySeyouMsgIcon());
				break;
			case "sell2":
				mData.get(5).setMsg_content(newMsg==null?shUtils.getListSeyouMsg():newMsg);
				mData.get(5).setUrl(shUtils.getListSeyouMsgIcon());
				break;
			case "tcb":
				mData.get(6).setMsg_content(newMsg==null?shUtils.getListPaperMsg():newMsg);
				mData.get(6).setUrl(shUtils.getListPaperMsgIcon());
				break;
			default:
				break;
			}
		}
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
	}
	
	/**
	 * Replaces the column row that matches the push's content type with the push object itself,
	 * notifies the adapter, and then passes the push title to the matching preference save method.
	 */
	public void refresh(JpushListData data) {
		if (data!=null) {
			// Every pass performs the same replacement at a fixed index, so after the loop that
			// slot holds data and the size is unchanged; with an empty mData nothing is replaced.
			for (int i = 0; i < mData.size(); i++) {
				if (data.getContent_type().equals("buy")) {
					mData.remove(0);
					mData.add(0, data);
				}
				if (data.getContent_type().equals("sell")) {
					mData.remove(1);
					mData.add(1, data);
				}
				if (data.getContent_type().equals("job")) {
					mData.remove(2);
					mData.add(2, data);
				}
				if (data.getContent_type().equals("resume")) {
					mData.remove(3);
					mData.add(3, data);
				}
				if (data.getContent_type().equals("buy2")) {
					mData.remove(4);
					mData.add(4, data);
				}
				if (data.getContent_type().equals("sell2")) {
					mData.remove(5);
					mData.add(5, data);
				}
				if (data.getContent_type().equals("tcb")) {
					mData.remove(6);
					mData.add(6, data);
				}
			}
		}
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
		// Null data still triggers the repaint above but saves nothing.
		if (data == null) {
			return;
		}
		// The title, not the push's message content, is what gets saved for the column.
		if (data.getContent_type().equals("buy")) {
			shUtils.SaveListBuyMsg(data.getTitle());
		}
		if (data.getContent_type().equals("buy2")) {
			shUtils.SaveListBuySeyou(data.getTitle());
		}
		if (data.getContent_type().equals("sell")) {
			shUtils.SaveListSellMsg(data.getTitle());
		}
		if (data.getContent_type().equals("job")) {
			shUtils.SaveListJobMsg(data.getTitle());
		}
		if (data.getContent_type().equals("resume")) {
			shUtils.SaveListResumeMsg(data.getTitle());
		}
		if (data.getContent_type().equals("sell2")) {
			shUtils.SaveListSeyouMsg(data.getTitle());
		}
		if (data.getContent_type().equals("tcb")) {
			shUtils.SaveListPaperMsg(data.getTitle());
		}
	}
	
	/**
	 * Builds lanmu_count rows. Indices 0 to 6 each get a title, stored message text, icon, and
	 * extras with num 0 and null time and thumb; any index past 6 is added as a blank
	 * JpushListData.
	 */
	public List<JpushListData> getData() {
		List<JpushListData> iData = new ArrayList<JpushListData>();
		int size = context.getResources().getInteger(R.integer.lanmu_count);
		for (int i = 0; i < size; i++) {
			JpushListData item = new JpushListData();
			JpushListExtras extras = new JpushListExtras();
			
			switch (i) {
			case 0:
				
				item.setTitle("产品求购");
				item.setMsg_content(shUtils.getListBuyMsg());
				item.setUrl(shUtils.getListBuyMsgIcon());
				
				extras.setNum(0);
				extras.setTime(null);
				extras.setThumb(null);
				item.setExtras(extras);
				break;
			case 1:
				item.setTitle("产品供应");
				item.setMsg_content(shUtils.getListSellMsg());
				item.setUrl(shUtils.getListSellMsgIcon());
				
				extras.setNum(0);
				extras.setTime(null);
				extras.setThumb(null);
				item.setExtras(extras);
				break;
			case 2:
				item.setTitle("企业招聘");
				item.setMsg_content(shUtils.getListJobMsg());
				item.setUrl(shUtils.getListJobMsgIcon());
				
				extras.setNum(0);
				extras.setTime(null);
				extras.setThumb(null);
				item.setExtras(extras);
				break;
				
			case 3:
				item.setTitle("人才求职");
				item.setMsg_content(shUtils.getListResumeMsg());
				item.setUrl(shUtils.getListResumeMsgIcon());
				
				extras.setNum(0);
				extras.setTime(null);
				extras.setThumb(null);
				item.setExtras(extras);
				break;
				
			case 4:
				item.setTitle("原料设备采购");
				item.setMsg_content(shUtils.getListBuySeyou());
				item.setUrl(shUtils.getListBuySeyouMsgIcon());

				extras.setNum(0);
				extras.setTime(null);
				extras.setThumb(null);
				item.setExtras(extras);
				break;
			case 5:
				item.setTitle("原料设备直供");
				item.setMsg_content(shUtils.getListSeyouMsg());
				item.setUrl(shUtils.getListSeyouMsgIcon());

				extras.setNum(0);
				extras.setTime(null);
				extras.setThumb(null);
				item.setExtras(extras);
				break;
			case 6:
				
				item.setTitle("陶城报");
				item.setMsg_content(shUtils.getListPaperMsg());
				item.setUrl(shUtils.getListPaperMsgIcon());

				extras.setNum(0);
				extras.setTime(null);
				extras.setThumb(null);
				item.setExtras(extras);
				break;
			default:
				break;
			}

			iData.add(item);
		}
		return iData;
	}



	/**
	 * Builds and shows a bottom sheet with five publish entries; the icon and title of each entry
	 * share one listener, and each listener dismisses dlgMenu after starting its activity.
	 */
	private Dialog showMoreDialog(final Context context) {

		View contentView = View.inflate(context, R.layout.dialog_publish, null);
		// 发布采购
		ImageView ivApply = (ImageView) contentView
				.findViewById(R.id.iv_menu_add_category);
		TextView tvApplyTheme = (TextView) contentView
				.findViewById(R.id.tv_menu_add_category_title);
		// 发布供应
		ImageView ivSupply = (ImageView) contentView
				.findViewById(R.id.iv_menu_personal_center);
		TextView tvSupplyTheme = (TextView) contentView
				.findViewById(R.id.tv_menu_personal_center_title);
		// 发布招聘
		ImageView ivRecruit = (ImageView) contentView
				.findViewById(R.id.iv_menu_setting);
		TextView tvRecruitTheme = (TextView) contentView
				.findViewById(R.id.tv_menu_setting_title);
		// 发布简历
		ImageView ivResume = (ImageView) contentView
				.findViewById(R.id.iv_menu_resume);
		TextView tvResumeTheme = (TextView) contentView
				.findViewById(R.id.tv_menu_resume_title);
		// 原料设备直供
		ImageView ivSupply2 = (ImageView) contentView
				.findViewById(R.id.iv_menu_supply2);
		TextView tvSupply2Theme = (TextView) contentView
				.findViewById(R.id.tv_menu_supply2_title);

		// 取消
		Button btnCancel = (Button) contentView.findViewById(R.id.btn_cancel);

		// The listeners read dlgMenu when clicked, not when created, so they dismiss whichever
		// dialog the field holds at that moment, which is the newest one after repeated calls.
		View.OnClickListener publishApply = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, ActivityPublishApply.class);
				// ActivityPublishApply receives tag_buylist set to buy, while the two supply
				// entries reuse ActivityPublishSupply with classify gongying or seyou.
				intent.putExtra("tag_buylist", "buy");
				context.startActivity(intent);
				dlgMenu.dismiss();
			}
		};
		View.OnClickListener publishSupply = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context,
						ActivityPublishSupply.class);
				intent.putExtra("classify", "gongying");
				context.startActivity(intent);
				dlgMenu.dismiss();
			}
		};
		View.OnClickListener publishRecruit = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context,
						ActivityPublishRecruit.class);
				context.startActivity(intent);
				dlgMenu.dismiss();
			}
		};
		View.OnClickListener publishResume = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Opens MyResumeListActivity with no extras.
				Intent intent = new Intent(context, MyResumeListActivity.class);
				context.startActivity(intent);
				dlgMenu.dismiss();
			}
		};
		View.OnClickListener publishSupply2 = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context,
						ActivityPublishSupply.class);
				intent.putExtra("classify", "seyou");
				context.startActivity(intent);
				dlgMenu.dismiss();
			}
		};
		ivApply.setOnClickListener(publishApply);
		tvApplyTheme.setOnClickListener(publishApply);
		ivSupply.setOnClickListener(publishSupply);
		tvSupplyTheme.setOnClickListener(publishSupply);
		ivRecruit.setOnClickListener(publishRecruit);
		tvRecruitTheme.setOnClickListener(publishRecruit);
		ivResume.setOnClickListener(publishResume);
		tvResumeTheme.setOnClickListener(publishResume);
		ivSupply2.setOnClickListener(publishSupply2);
		tvSupply2Theme.setOnClickListener(publishSupply2);

		// The sheet has no title and can be dismissed with back or by touching outside; dlgMenu is
		// assigned before show, so every listener above finds it set.
		BottomDialogBuilder builder = new BottomDialogBuilder(context);
		dlgMenu = builder.showTitle(false).setCancelable(true)
				.setCanceledOnTouchOutside(true).setContentView(contentView)
				.build();
		btnCancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dlgMenu.dismiss();
			}
		});
		dlgMenu.show();
		// The returned dialog is the same object stored in dlgMenu; the publish listener in the
		// constructor ignores it.
		return dlgMenu;
	}
}
