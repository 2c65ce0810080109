/*
 * Drives a group chat ListView from the chat SDK's conversation for one group id. getCount and
 * getItem read that conversation live, and getItemViewType sorts each message into one of twelve
 * row types (0 to 11) by direction, message type and whether it carries a shareFromTPY attribute,
 * or -1 for anything else. getView reuses or inflates the matching row, shows the timestamp and
 * sender, then passes the row to one handler per message type. Outgoing messages that are in none
 * of the SUCCESS, FAIL or INPROGRESS states are sent from inside those handlers, and SDK callbacks
 * switch to the UI thread before touching views. The refresh methods queue work on a main-thread
 * Handler so reloads and scrolling run in the order they were requested.
 */
package com.obrenia.taoquanzi.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.TextView.BufferType;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMGroup;
import com.easemob.chat.EMMessage;
import com.easemob.chat.EMMessage.ChatType;
import com.easemob.chat.EMMessage.Status;
import com.easemob.chat.FileMessageBody;
import com.easemob.chat.ImageMessageBody;
import com.easemob.chat.LocationMessageBody;
import com.easemob.chat.TextMessageBody;
import com.easemob.chat.VideoMessageBody;
import com.easemob.chat.VoiceMessageBody;
import com.easemob.exceptions.EaseMobException;
import com.easemob.util.DateUtils;
import com.easemob.util.EMLog;
import com.easemob.util.LatLng;
import com.easemob.util.TextFormater;
import com.obrenia.db.data.DbFriend;
import com.obrenia.db.helper.GroupsDbHelper;
import com.obrenia.taoquanzi.ChatHelper;
import com.obrenia.taoquanzi.MyApplication;
import com.obrenia.taoquanzi.R;
import com.obrenia.taoquanzi.activity.ActivityGroupChat;
import com.obrenia.taoquanzi.activity.BaiduMapActivity;
import com.obrenia.taoquanzi.activity.ShowBigImage;
import com.obrenia.taoquanzi.activity.ShowVideoActivity;
import com.obrenia.taoquanzi.controller.FriendsManager;
import com.obrenia.taoquanzi.utils.ImageCache;
import com.obrenia.taoquanzi.utils.ImageUtils;
import com.obrenia.taoquanzi.utils.LoadImageTask;
import com.obrenia.taoquanzi.utils.LoadVideoImageTask;
import com.obrenia.taoquanzi.utils.SmileUtils;
import com.obrenia.taoquanzi.utils.SystemPhotoTools;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.io.File;
import java.util.Date;
import java.util.Hashtable;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

/**
 * Adapter for group chat rows; the Context passed in must be an Activity, because the constructor
 * casts it and later code starts activities and runs callbacks on it.
 */
public class GroupChatMessageAdapter extends BaseAdapter {

	private Context context;
	/**
	 * Looked up once in the constructor from ChatHelper by group id; getCount, getItem and the
	 * timestamp check all read it directly, so rows always reflect its current contents rather
	 * than the messages array.
	 */
	private EMConversation conversation;
	private Activity activity;

	/**
	 * Receives avatar clicks, long presses and share clicks; every call site checks it for null
	 * first, so passing null just disables those callbacks.
	 */
	private ChatMessageAdapter.onMessageLongPressListener listener;
	/**
	 * Maps a message id to the Timer polling that message's send status. Entries are added when a
	 * timer starts and are never removed in this class, so each message id gets at most one
	 * polling timer for the adapter's life, even though rows are rebound many times.
	 */
	private Map<String, Timer> timers = new Hashtable<String, Timer>();
	/**
	 * Snapshot rebuilt by refreshList; only the select-last branch reads it, for its length, while
	 * row counts and items come from the conversation itself.
	 */
	private EMMessage[] messages = null;

	private String groupid;
	/**
	 * what codes for the Handler below; refresh() skips REFRESH_LIST when one is already queued,
	 * while the select and seek codes are queued on every call.
	 */
	private final static int HANDLER_MESSAGE_REFRESH_LIST = 0;
	private final static int HANDLER_MESSAGE_SELECT_LAST = 1;
	private final static int HANDLER_MESSAGE_SEEK_TO = 2;
	/**
	 * Supplies the signed-in user's avatar URL, nick and hxid, which are shown on and reported
	 * from outgoing rows.
	 */
	private MyApplication application;
	/**
	 * AQuery loader used for the user's own avatar and for share thumbnails; avatars of other
	 * members go through ImageLoader with the rounded options instead.
	 */
	private AQuery aq;
	
	/**
	 * Passed as the remoteDir argument of showImageView when a sent image's local file cannot be
	 * found.
	 */
	public static final String IMAGE_DIR="chat/image/";
	/**
	 * 群聊
	 */
	public EMGroup group;
	/**
	 * Fallback source of a sender's nick and avatar when neither the friends cache nor the message
	 * attributes name them.
	 */
	private GroupsDbHelper groupsDbHelper;
	
	/**
	 * Caches the singletons this adapter needs and builds the avatar display options. The cast to
	 * Activity throws ClassCastException for any other Context, and because the conversation is
	 * resolved here once, showing another group needs a new adapter.
	 */
	public GroupChatMessageAdapter(Context context, String groupid,EMGroup group,
			ChatMessageAdapter.onMessageLongPressListener listener) {
		this.context = context;
		this.groupid = groupid;
		activity = (Activity) context;
		application=MyApplication.getInstance();
		this.listener = listener;
		this.group=group;
		conversation = ChatHelper.getInstance().getConversation(groupid);
		aq = new AQuery(context);
		groupsDbHelper=GroupsDbHelper.getInstance();
		// Avatar options: the default avatar covers loading, an empty URI and a failed load;
		// images are cached in memory and on disk, decoded as RGB_565 with EXIF rotation applied,
		// stretched to the view and drawn with a corner radius of 10.
		options  = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.default_avator) // 设置图片下载期间显示的图片
		.showImageForEmptyUri(R.drawable.default_avator) // 设置图片Uri为空或是错误的时候显示的图片
		.showImageOnFail(R.drawable.default_avator) // 设置图片加载/解码过程中错误时候显示的图片
		.cacheInMemory(true) // 设置下载的图片是否缓存在内存中
		.cacheOnDisk(true) // 设置下载的图片是否缓存在SD卡中
		.considerExifParams(true) // 是否考虑JPEG图像EXIF参数（旋转，翻转）
		.bitmapConfig(android.graphics.Bitmap.Config.RGB_565)// 设置图片以如何的编码方式显示
		.imageScaleType(ImageScaleType.EXACTLY_STRETCHED)// 设置图片的显示比例
		.displayer(new RoundedBitmapDisplayer(10)) 
		.build(); // 构建完成
	}
	/**
	 * Declared after the constructor but assigned inside it, before any getView call can read it.
	 */
	private DisplayImageOptions options;
	/**
	 * Queues one list reload unless one is already waiting, so a burst of calls (for example
	 * several incoming messages at once) produces a single notifyDataSetChanged.
	 */
	public void refresh() {
		if (!handler.hasMessages(HANDLER_MESSAGE_REFRESH_LIST)) {
			Message msg = handler.obtainMessage(HANDLER_MESSAGE_REFRESH_LIST);
			handler.sendMessage(msg);
		}
	}

	/**
	 * Queues a reload and then a jump to the last row; the Handler processes them in order, so the
	 * selection index comes from the freshly rebuilt messages array. Unlike refresh, this always
	 * queues a reload.
	 */
	public void refreshSelectLast() {
		handler.sendMessage(handler.obtainMessage(HANDLER_MESSAGE_REFRESH_LIST));
		handler.sendMessage(handler.obtainMessage(HANDLER_MESSAGE_SELECT_LAST));
	}

	/**
	 * The target row travels in arg1; queuing the reload first means setSelection runs after
	 * notifyDataSetChanged has updated the row count.
	 */
	public void refreshSeekTo(int position) {
		handler.sendMessage(handler.obtainMessage(HANDLER_MESSAGE_REFRESH_LIST));
		Message msg = handler.obtainMessage(HANDLER_MESSAGE_SEEK_TO);
		msg.arg1 = position;
		handler.sendMessage(msg);
	}

	/**
	 * Built with the no-argument constructor, so it is bound to the looper of the thread that
	 * creates the adapter; the list updates it makes assume that is the main thread.
	 */
	Handler handler = new Handler() {
		private void refreshList() {
			// Sizes the array with a second getAllMessages call and copies the conversation's
			// messages into it.
			messages = conversation.getAllMessages().toArray(new EMMessage[conversation.getAllMessages().size()]);
                        for (int i = 0; i < messages.length; i++) {
                        	conversation.getMessage(i);
                        }

			// Makes the ListView query getCount and getView again, which re-reads the
			// conversation.
			notifyDataSetChanged();
		}

		@Override
		public void handleMessage(Message message) {
			// Each case works on the hosting activity's ListView, so these codes do nothing unless
			// the adapter lives in ActivityGroupChat.
			switch (message.what) {
			case HANDLER_MESSAGE_REFRESH_LIST:
				refreshList();
				break;
			case HANDLER_MESSAGE_SELECT_LAST:
				if (activity instanceof ActivityGroupChat) {
					ListView listView = ((ActivityGroupChat) activity).getListView();
					// Guards against setSelection(-1) for an empty conversation; with 5 messages,
					// for example, row 4 is selected.
					if (messages.length > 0) {
						listView.setSelection(messages.length - 1);
					}
				}

				break;
			case HANDLER_MESSAGE_SEEK_TO:
				// arg1 holds the row index set by refreshSeekTo.
				int position = message.arg1;
				if (activity instanceof ActivityGroupChat) {
					ListView listView = ((ActivityGroupChat) activity).getListView();
					listView.setSelection(position);
				}

				break;
			default:
				break;
			}
		}
	};

	/**
	 * Zero while either group or conversation is null, so nothing renders until both are present;
	 * otherwise the SDK's message count for this group.
	 */
	public int getCount() {
		return group == null || conversation == null ? 0 :conversation.getMsgCount();
	}

	/**
	 * Returns null under the same condition that makes getCount zero, so the list never asks for
	 * an item that would be null.
	 */
	public EMMessage getItem(int position) {
		return group == null || conversation == null ? null :conversation.getMessage(position);
	}


	public long getItemId(int position) {
		return position;
	}

	/**
	 * ListView keeps one recycle pool per type, so this count must stay above the largest value
	 * getItemViewType returns, which is 11.
	 */
	public int getViewTypeCount() {
		return 13;
	}

	/**
	 * Received rows take even numbers and sent rows odd: text 0/1, image 2/3, voice 4/5, video
	 * 6/7, location 8/9, and text carrying a shareFromTPY JSON attribute 10/11. Anything else
	 * gives -1, which ListView treats as ITEM_VIEW_TYPE_IGNORE and getView answers with an empty
	 * View. Example: a sent text with the share attribute returns 11.
	 */
	public int getItemViewType(int position) {
		EMMessage message = getItem(position);
		int i;
		if (message.direct == EMMessage.Direct.RECEIVE && message.getType() == EMMessage.Type.TXT) {
			JSONObject sharefrompcy = null;
			try {
				// When the attribute lookup throws, the error is logged and sharefrompcy stays
				// null, so the message falls back to plain text type 0.
				sharefrompcy = message.getJSONObjectAttribute("shareFromTPY");
			} catch (EaseMobException e) {
				e.printStackTrace();
			}
			if (sharefrompcy!=null) {
				return 10;	
			}
			return 0;
		} else if(message.direct == EMMessage.Direct.SEND && message.getType() == EMMessage.Type.TXT){
				JSONObject sharefrompcy = null;
				try {
					sharefrompcy = message.getJSONObjectAttribute("shareFromTPY");
				} catch (EaseMobException e) {
					e.printStackTrace();
				}
				if (sharefrompcy!=null) {
					
					return 11;	
				}
			return 1;
		}else{
			// Direction and type are tested in pairs in a fixed order; a message matching none of
			// them, for example a type outside these four, ends at -1.
			i = message.direct == EMMessage.Direct.RECEIVE && message.getType() == EMMessage.Type.IMAGE ?2
					: message.direct == EMMessage.Direct.SEND&& message.getType() == EMMessage.Type.IMAGE ? 3
							: message.direct == EMMessage.Direct.RECEIVE && message.getType() == EMMessage.Type.VOICE ? 4
									: message.direct == EMMessage.Direct.SEND&& message.getType() == EMMessage.Type.VOICE ? 5
											: message.direct == EMMessage.Direct.RECEIVE && message.getType() == EMMessage.Type.VIDEO ? 6
													: message.direct == EMMessage.Direct.SEND&& message.getType() == EMMessage.Type.VIDEO ? 7
															: message.direct == EMMessage.Direct.RECEIVE && message.getType() == EMMessage.Type.LOCATION ? 8
																	: message.direct == EMMessage.Direct.SEND&& message.getType() == EMMessage.Type.LOCATION ? 9
																			: -1;
		}
		return i;
	}

	/**
	 * Inflates the bare layout for a message's type and direction without creating a holder. Both
	 * text branches choose the plain text layouts, and any type outside the listed cases returns
	 * null.
	 */
	private View createViewByMessage(EMMessage message, int position) {
		View view = null;
		switch (message.getType()) {

		// 根据消息type显示item
		case IMAGE: // 图片
			view = message.direct == EMMessage.Direct.RECEIVE ? LayoutInflater
					.from(context).inflate(
							R.layout.item_chat_receive_message_image, null)
							: LayoutInflater.from(context).inflate(
									R.layout.item_chat_send_message_image, null);
			break;
		case TXT: // 文本
			if (getItemViewType(position)<10) {
				view = message.direct == EMMessage.Direct.RECEIVE ? LayoutInflater
						.from(context).inflate(
								R.layout.item_chat_receive_message_text, null)
								: LayoutInflater.from(context).inflate(
										R.layout.item_chat_send_message_text, null);
			}else {
				view = message.direct == EMMessage.Direct.RECEIVE ? LayoutInflater
						.from(context).inflate(
								R.layout.item_chat_receive_message_text, null)
								: LayoutInflater.from(context).inflate(
										R.layout.item_chat_send_message_text, null);
			
				
			}
			break;
		case VOICE: // 语音
			view = message.direct == EMMessage.Direct.RECEIVE ? LayoutInflater
					.from(context).inflate(
							R.layout.item_chat_receive_message_voice, null)
							: LayoutInflater.from(context).inflate(
									R.layout.item_chat_send_message_voice, null);
			break;
		case VIDEO: // 视频
			view = message.direct == EMMessage.Direct.RECEIVE ? LayoutInflater
					.from(context).inflate(
							R.layout.item_chat_receive_message_video, null)
							: LayoutInflater.from(context).inflate(
									R.layout.item_chat_send_message_video, null);
			break;
		case LOCATION: // 位置
			view = message.direct == EMMessage.Direct.RECEIVE ? LayoutInflater
					.from(context).inflate(
							R.layout.item_chat_receive_message_location, null)
							: LayoutInflater.from(context).inflate(
									R.layout.item_chat_send_message_location, null);
			break;
		default:
		}
		return view;
	}

	/**
	 * Works in three stages: obtain the holder for the row type, show the timestamp strip and
	 * sender identity, then add the long-press and click listeners and call the handler for the
	 * message type. Holders are stored with setTag under the layout id, so a recycled view built
	 * from another layout has no tag under this key and a fresh layout is inflated.
	 */
	@SuppressLint("ViewTag")
	public View getView(final int position, View convertView,
			ViewGroup parent) {

		final EMMessage item = getItem(position);
		ViewHolder holder = null;
		switch (getItemViewType(position)) {
		// Received plain text binds no progress bar or fail icon; handleTextMessage only touches
		// those for sent messages.
		case 0:
			// Reuses the recycled view only if it carries a holder under this layout's key, which
			// marks it as built from the same layout.
			if (convertView == null
					|| convertView.getTag( R.layout.item_chat_receive_message_text)==null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(context).inflate(R.layout.item_chat_receive_message_text, null);

				holder.message = (TextView) convertView.findViewById(R.id.message);
				holder.avatar = (ImageView) convertView
						.findViewById(R.id.avatar);
				holder.time =  (TextView) convertView.findViewById(R.id.time);
				holder.timelayout = (LinearLayout) convertView.findViewById(R.id.time_layout);
				holder.username = (TextView) convertView.findViewById(R.id.userid);
				convertView.setTag(R.layout.item_chat_receive_message_text ,holder);
			}else {
				holder = (ViewHolder) convertView.getTag(R.layout.item_chat_receive_message_text);
			}
			break;
		// Sent text also binds pb and status, which handleTextMessage switches according to the
		// send state.
		case 1:
			if (convertView == null
			|| convertView.getTag(R.layout.item_chat_send_message_text)==null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(context).inflate(R.layout.item_chat_send_message_text, null);

				holder.message = (TextView) convertView.findViewById(R.id.message);
				holder.pb = (ProgressBar) convertView.findViewById(R.id.pb_sending);
				holder.status = (ImageView) convertView.findViewById(R.id.fail_status);
				holder.avatar = (ImageView) convertView
						.findViewById(R.id.avatar);
				holder.time =  (TextView) convertView.findViewById(R.id.time);
				holder.timelayout = (LinearLayout) convertView.findViewById(R.id.time_layout);
				holder.username = (TextView) convertView.findViewById(R.id.userid);
				convertView.setTag(R.layout.item_chat_send_message_text ,holder);
			}else {
				holder = (ViewHolder) convertView.getTag(R.layout.item_chat_send_message_text);
			}
			break;
		// Received image binds pb for download progress but no status icon, since
		// handleImageMessage returns before the send-state switch for received messages.
		case 2:
			if (convertView == null
			|| convertView.getTag(R.layout.item_chat_receive_message_image)==null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(context).inflate(R.layout.item_chat_receive_message_image, null);

				holder.imageview = (ImageView) convertView.findViewById(R.id.imageview);
				holder.pb = (ProgressBar) convertView.findViewById(R.id.pb_sending);
				holder.avatar = (ImageView) convertView
						.findViewById(R.id.avatar);
				holder.time =  (TextView) convertView.findViewById(R.id.time);
				holder.timelayout = (LinearLayout) convertView.findViewById(R.id.time_layout);
				holder.username = (TextView) convertView.findViewById(R.id.userid);
				convertView.setTag(R.layout.item_chat_receive_message_image ,holder);
			}else {
				holder = (ViewHolder) convertView.getTag(R.layout.item_chat_receive_message_image);
			}
			break;
		// Sent image binds status too, for the fail icon set by the send-state switch and its
		// timer.
		case 3:
			if (convertView == null
			|| convertView.getTag(R.layout.item_chat_send_message_image)==null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(context).inflate(R.layout.item_chat_send_message_image, null);

				holder.imageview = (ImageView) convertView.findViewById(R.id.imageview);
				holder.pb = (ProgressBar) convertView.findViewById(R.id.pb_sending);
				holder.status = (ImageView) convertView.findViewById(R.id.fail_status);
				holder.avatar = (ImageView) convertView
						.findViewById(R.id.avatar);
				holder.time =  (TextView) convertView.findViewById(R.id.time);
				holder.timelayout = (LinearLayout) convertView.findViewById(R.id.time_layout);
				holder.username = (TextView) convertView.findViewById(R.id.userid);
				convertView.setTag(R.layout.item_chat_send_message_image ,holder);
			}else {
				holder = (ViewHolder) convertView.getTag(R.layout.item_chat_send_message_image);
			}
			break;
		// Received voice binds pb, which shows download progress; status stays unbound because
		// handleVoiceMessage returns early for received messages.
		case 4:
			if (convertView == null
			|| convertView.getTag(R.layout.item_chat_receive_message_voice)==null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(context).inflate(R.layout.item_chat_receive_message_voice, null);

				holder.voice = (ImageView) convertView.findViewById(R.id.voice);
				holder.pb = (ProgressBar) convertView.findViewById(R.id.pb_sending);
				holder.voiceleng = (TextView) convertView.findViewById(R.id.voice_length);
				holder.avatar = (ImageView) convertView
						.findViewById(R.id.avatar);
				holder.time =  (TextView) convertView.findViewById(R.id.time);
				holder.timelayout = (LinearLayout) convertView.findViewById(R.id.time_layout);
				holder.username = (TextView) convertView.findViewById(R.id.userid);
				convertView.setTag(R.layout.item_chat_receive_message_voice ,holder);
			}else {
				holder = (ViewHolder) convertView.getTag(R.layout.item_chat_receive_message_voice);
			}
			break;
		// Sent voice binds both pb and status for the send-state switch.
		case 5:
			if (convertView == null
			|| convertView.getTag(R.layout.item_chat_send_message_voice)==null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(context).inflate(R.layout.item_chat_send_message_voice, null);

				holder.voice = (ImageView) convertView.findViewById(R.id.voice);
				holder.pb = (ProgressBar) convertView.findViewById(R.id.pb_sending);
				holder.status = (ImageView) convertView.findViewById(R.id.fail_status);
				holder.voiceleng = (TextView) convertView.findViewById(R.id.voice_length);
				holder.avatar = (ImageView) convertView
						.findViewById(R.id.avatar);
				holder.time =  (TextView) convertView.findViewById(R.id.time);
				holder.timelayout = (LinearLayout) convertView.findViewById(R.id.time_layout);
				holder.username = (TextView) convertView.findViewById(R.id.userid);
				convertView.setTag(R.layout.item_chat_send_message_voice ,holder);
			}else {
				holder = (ViewHolder) convertView.getTag(R.layout.item_chat_send_message_voice);
			}
			break;
		// Received video binds neither pb nor a percentage label; handleVideoMessage returns
		// before using them, and showDownloadImageProgress checks pb for null.
		case 6:
			if (convertView == null
			|| convertView.getTag(R.layout.item_chat_receive_message_video)==null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(context).inflate(R.layout.item_chat_receive_message_video, null);

				holder.video = (ImageView) convertView.findViewById(R.id.chatting_content_iv);
				holder.video_size = (TextView) convertView.findViewById(R.id.chatting_size_iv);
				holder.video_time = (TextView) convertView.findViewById(R.id.chatting_length_iv);
				holder.video_play = (ImageView) convertView.findViewById(R.id.chatting_status_btn);
				holder.video_status = (LinearLayout) convertView.findViewById(R.id.container_status_btn);
				holder.avatar = (ImageView) convertView
						.findViewById(R.id.avatar);
				holder.time =  (TextView) convertView.findViewById(R.id.time);
				holder.timelayout = (LinearLayout) convertView.findViewById(R.id.time_layout);
				holder.username = (TextView) convertView.findViewById(R.id.userid);
				convertView.setTag(R.layout.item_chat_receive_message_video ,holder);
			}else {
				holder = (ViewHolder) convertView.getTag(R.layout.item_chat_receive_message_video);
			}
			break;
		// Sent video adds the percentage label that the polling timer and the onProgress callback
		// update.
		case 7:
			if (convertView == null
			|| convertView.getTag(R.layout.item_chat_send_message_video)==null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(context).inflate(R.layout.item_chat_send_message_video, null);

				holder.video = (ImageView) convertView.findViewById(R.id.chatting_content_iv);
				holder.video_percent = (TextView) convertView.findViewById(R.id.percentage);
				holder.pb = (ProgressBar) convertView.findViewById(R.id.pb_sending);
				holder.status = (ImageView) convertView.findViewById(R.id.fail_status);
				holder.video_size = (TextView) convertView.findViewById(R.id.chatting_size_iv);
				holder.video_time = (TextView) convertView.findViewById(R.id.chatting_length_iv);
				holder.video_play = (ImageView) convertView.findViewById(R.id.chatting_status_btn);
				holder.video_status = (LinearLayout) convertView.findViewById(R.id.container_status_btn);
				holder.avatar = (ImageView) convertView
						.findViewById(R.id.avatar);
				holder.time =  (TextView) convertView.findViewById(R.id.time);
				holder.timelayout = (LinearLayout) convertView.findViewById(R.id.time_layout);
				holder.username = (TextView) convertView.findViewById(R.id.userid);
				convertView.setTag(R.layout.item_chat_send_message_video ,holder);
			}else {
				holder = (ViewHolder) convertView.getTag(R.layout.item_chat_send_message_video);
			}
			break;
		// Received location needs only the address text and the shared header views.
		case 8:
			if (convertView == null 
			|| convertView.getTag(R.layout.item_chat_receive_message_location)==null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(context).inflate(R.layout.item_chat_receive_message_location, null);

				holder.location = (TextView) convertView.findViewById(R.id.locataion);
				holder.avatar = (ImageView) convertView.findViewById(R.id.avatar);
				holder.time =  (TextView) convertView.findViewById(R.id.time);
				holder.timelayout = (LinearLayout) convertView.findViewById(R.id.time_layout);
				holder.username = (TextView) convertView.findViewById(R.id.userid);
				convertView.setTag(R.layout.item_chat_receive_message_location ,holder);
			}else {
				holder = (ViewHolder) convertView.getTag(R.layout.item_chat_receive_message_location);
			}
			break;
		// Sent location adds pb and status for handleLocation's send-state switch.
		case 9:
			if (convertView == null 
			|| convertView.getTag(R.layout.item_chat_send_message_location)==null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(context).inflate(R.layout.item_chat_send_message_location, null);

				holder.location = (TextView) convertView.findViewById(R.id.locataion);
				holder.pb = (ProgressBar) convertView.findViewById(R.id.pb_sending);
				holder.status = (ImageView) convertView.findViewById(R.id.fail_status);
				holder.time =  (TextView) convertView.findViewById(R.id.time);
				holder.timelayout = (LinearLayout) convertView.findViewById(R.id.time_layout);
				holder.username = (TextView) convertView.findViewById(R.id.userid);
				holder.avatar = (ImageView) convertView.findViewById(R.id.avatar);
				convertView.setTag(R.layout.item_chat_send_message_location ,holder);
			}else {
				holder = (ViewHolder) convertView.getTag(R.layout.item_chat_send_message_location);
			}
			break;
		// Share rows add a thumbnail, a summary and a clickable messagelayout, which getView fills
		// from the shareFromTPY attribute.
		case 10:
			if (convertView == null 
			|| convertView.getTag(R.layout.item_chat_receive_share_message_text)==null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.item_chat_receive_share_message_text, null);
			
			holder.message = (TextView) convertView.findViewById(R.id.message);
			holder.avatar = (ImageView) convertView
					.findViewById(R.id.avatar);
			holder.shareImage = (ImageView) convertView.findViewById(R.id.imageview);
			holder.sharesummary = (TextView) convertView.findViewById(R.id.summary);
			holder.time =  (TextView) convertView.findViewById(R.id.time);
			holder.timelayout = (LinearLayout) convertView.findViewById(R.id.time_layout);
			holder.username = (TextView) convertView.findViewById(R.id.userid);
			holder.sharemessagelayout = (LinearLayout) convertView.findViewById(R.id.messagelayout);
			convertView.setTag(R.layout.item_chat_receive_share_message_text ,holder);
			}else {
				holder = (ViewHolder) convertView.getTag(R.layout.item_chat_receive_share_message_text);
			}
			break;
		// The sent share layout also binds pb and status, because handleTextMessage runs for every
		// text row.
		case 11:
			if (convertView == null 
			|| convertView.getTag(R.layout.item_chat_send_share_message_text)==null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.item_chat_send_share_message_text, null);
			
			holder.message = (TextView) convertView.findViewById(R.id.message);
			holder.pb = (ProgressBar) convertView.findViewById(R.id.pb_sending);
			holder.shareImage = (ImageView) convertView.findViewById(R.id.imageview);
			holder.sharesummary = (TextView) convertView.findViewById(R.id.summary);
			holder.status = (ImageView) convertView.findViewById(R.id.fail_status);
			holder.avatar = (ImageView) convertView
					.findViewById(R.id.avatar);
			holder.time =  (TextView) convertView.findViewById(R.id.time);
			holder.timelayout = (LinearLayout) convertView.findViewById(R.id.time_layout);
			holder.username = (TextView) convertView.findViewById(R.id.userid);
			holder.sharemessagelayout = (LinearLayout) convertView.findViewById(R.id.messagelayout);
			convertView.setTag(R.layout.item_chat_send_share_message_text ,holder);
			}else {
				holder = (ViewHolder) convertView.getTag(R.layout.item_chat_send_share_message_text);
			}
			break;

		// Type -1 gets an empty View and returns before any holder field is read, since no holder
		// exists for it.
		default:
			// 不可识别的消息
			return new View(context);
		}

		// The first row always shows its time; later rows show it only when
		// DateUtils.isCloseEnough rejects the gap to the previous message, and otherwise hide it
		// so a recycled row does not keep an old time.
		if (position == 0) {
			holder.timelayout.setVisibility(View.VISIBLE);
			holder.time.setText(DateUtils.getTimestampString(new Date(item.getMsgTime())));
		} else {
			// Reads the previous message from the conversation, the same source getItem uses, so
			// the comparison matches the row order.
			EMMessage prevMessage = conversation.getMessage(position - 1);
			if (DateUtils.isCloseEnough(item.getMsgTime(), prevMessage.getMsgTime())) {
				holder.timelayout.setVisibility(View.GONE);
			} else {
				holder.time.setText(DateUtils.getTimestampString(new Date(item.getMsgTime())));
				holder.timelayout.setVisibility(View.VISIBLE);
			}
		}

		// A received row's sender is resolved in order: the friends cache, then the nickname and
		// avatarpic message attributes, then the local group member table, then a fixed
		// placeholder name with no avatar request.
		if (item.direct == EMMessage.Direct.RECEIVE) {
			//如果从好友列表中能找到此id
			if(FriendsManager.friendsCache!=null&&FriendsManager.friendsCache.containsKey(item.getFrom())){
				DbFriend dbFriend=FriendsManager.friendsCache.get(item.getFrom());
				holder.username.setText(dbFriend.getNick());
				ImageLoader.getInstance().displayImage(dbFriend.getAvatarpic(), holder.avatar,options);
			}else{
				//消息扩展信息中是否有此id
				String nick=item.getStringAttribute("nickname", "");
				String avatar = item.getStringAttribute("avatarpic", "");
				if(TextUtils.isEmpty(nick)){
					//群组本地的数据库中是否存储过此id
					DbFriend member=groupsDbHelper.getGroupNum("z"+groupid, item.getFrom());
					if(member==null){
						holder.username.setText("匿名");
					}else{
						holder.username.setText(member.getNick());
						ImageLoader.getInstance().displayImage(member.getAvatarpic(), holder.avatar,options);
					}
				}else{
					holder.username.setText(nick);
					ImageLoader.getInstance().displayImage(avatar, holder.avatar,options);
				}
			}

			// 群聊 单个聊天 如果是对方发来的消息，ack一下
			if (!item.isAcked
					&& item.getChatType() != ChatType.GroupChat) {
				// Read receipts are sent only for chat types other than group chat, and isAcked is
				// set after the call returns, so a throwing ack is attempted again on the next
				// bind.
				try {
					EMChatManager.getInstance().ackMessageRead(
							item.getFrom(), item.getMsgId());
					item.isAcked = true;
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		} else {
			// The user's own avatar comes from the locally cropped image file if one exists and
			// decodes, then from the avatar URL, then from the default drawable.
			if(SystemPhotoTools.isExistCopeAvatarFile()&&SystemPhotoTools.getCropImageBitmap(context, 0)!=null){
				holder.avatar.setImageBitmap(SystemPhotoTools.getCropImageBitmap(context, 0));
			}else{
				if(TextUtils.isEmpty(application.getUser_2().getAvatar())){
					holder.avatar.setImageResource(R.drawable.default_avator);
				}else{
					// AQuery arguments: no memory cache, no file cache, target width 200 and
					// default_avator as fallback.
					aq.id(holder.avatar).image(application.getUser_2().getAvatar(), false, false,200, R.drawable.default_avator);
				}
			}
			holder.username.setText(application.getUser_2().getNick());
		}
		// Avatar clicks report the sender id for received rows and the user's own hxid for sent
		// rows.
		holder.avatar.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.onClickAvatar( item.direct == EMMessage.Direct.RECEIVE? item.getFrom():application.getUser_2().getHxid());
				}
			}
		});

		// Read after the identity branch so that long-press listeners report the name this row
		// actually shows.
		final String username = holder.username.getText().toString();
		if (item.getType() == EMMessage.Type.TXT) {
			// Emoticon tokens in the body become image spans; the span is only displayed when the
			// row is not a share.
			TextMessageBody  txtBody = (TextMessageBody) item.getBody();
			Spannable span = SmileUtils.getSmiledText(context, txtBody.getMessage());
			// Passing the type ordinal and status lets the listener choose its menu; returning
			// true consumes the event so no click follows.
			holder.message.setOnLongClickListener(new OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					if (listener != null) {
						listener.onLongPress(position, username, item
								.getType().ordinal(), item.status);
					}
					return true;
				}
			});
			// 解析分享消息的扩展信息
			JSONObject sharefrompcy = null;
			// These defaults stay when the attribute is missing or a lookup throws. JSONObject
			// getters throw on a missing key, so reading stops at the first missing key: without
			// thumbURLString, type, itemid, title and summary are set while thumb and atticle stay
			// null.
			int type = -1;
			 String itemid =null;
			 String title = null;
			 String summary =null;
			 String thumb = null;
			 String atticle = null;
			try {
				sharefrompcy = item.getJSONObjectAttribute("shareFromTPY");
				if (sharefrompcy!=null) {
					type = sharefrompcy.getInt("shareContentType");
					itemid = sharefrompcy.getString("itemID");
					title = sharefrompcy.getString("shareTitle");
					summary = sharefrompcy.getString("shareSummary");
					thumb = sharefrompcy.getString("thumbURLString");
					atticle = sharefrompcy.getString("articleURL");
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Final copies are needed by the anonymous listener; sharemessagelayout is bound only
			// for types 10 and 11, which getItemViewType chooses from the same attribute lookup.
			if (sharefrompcy!=null) {
				final int finalType = type;
				final String finalItemid = itemid;
				final String finalTitle = title;
				final String finalSummary = summary;
				final String finalThumb = thumb;
				final String finalAtticle = atticle;
				holder.sharemessagelayout.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						if (listener != null) {
							listener.onclickShare(finalType,finalItemid, finalTitle, finalSummary, finalThumb, finalAtticle);
						}
					}
				});
				// Both branches make the thumbnail visible; only a non-empty thumb starts an
				// AQuery load, with ic_launcher as the fallback.
				if (TextUtils.isEmpty(thumb)) {
					holder.shareImage.setVisibility(View.VISIBLE);
				}else {
					holder.shareImage.setVisibility(View.VISIBLE);
					aq.id(holder.shareImage).image(thumb,false,false,200,R.drawable.ic_launcher);
				}
				holder.sharesummary.setText(finalSummary);
				// A share row shows its title in the message view instead of the body text.
				holder.message.setText(finalTitle);
			}else {
				holder.message.setText(span, BufferType.SPANNABLE);
			}
			// Runs for every text row, but only acts on sent messages.
			handleTextMessage(holder, item);
		} else if (item.getType() == EMMessage.Type.IMAGE) {
			holder.imageview.setOnLongClickListener(new OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					if (listener != null) {
						listener.onLongPress(position, username, item
								.getType().ordinal(), item.status);
					}
					return true;
				}
			});
			// 处理图片
			handleImageMessage(item, holder,position);
		} else if (item.getType() == EMMessage.Type.VOICE) {
			holder.voice.setOnLongClickListener(new OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					if (listener != null) {
						listener.onLongPress(position, username, item
								.getType().ordinal(), item.status);
					}
					return true;
				}
			});
			// 语音
			handleVoiceMessage(item, holder,position);
		}  else if (item.getType() == EMMessage.Type.VIDEO) {
			holder.video.setOnLongClickListener(new OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					if (listener != null) {
						listener.onLongPress(position, username, item
								.getType().ordinal(), item.status);
					}
					return true;
				}
			});
			// 视频
			handleVideoMessage(item, holder, position,convertView);
		} else if (item.getType() == EMMessage.Type.LOCATION) {
			holder.location.setOnLongClickListener(new OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					if (listener != null) {
						listener.onLongPress(position, username, item
								.getType().ordinal(), item.status);
					}
					return true;
				}
			});
			// 位置消息
			handleLocation(item, holder, position);
		} 

		return convertView;
	}

	/**
	 * Shows the address, and a tap opens BaiduMapActivity with latitude, longitude and address
	 * extras. For sent messages it maps the send status to the spinner and fail icon, and sends
	 * the message when the status is none of SUCCESS, FAIL or INPROGRESS.
	 */
	private void handleLocation(EMMessage message, final ViewHolder holder,
			int position) {
		final LocationMessageBody locBody = (LocationMessageBody) message.getBody();
		final LatLng loc =  new LatLng(locBody.getLatitude(),
				locBody.getLongitude());

		holder.location.setText(locBody.getAddress());
		holder.location.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, BaiduMapActivity.class);
				intent.putExtra("latitude", loc.latitude);
				intent.putExtra("longitude", loc.longitude);
				intent.putExtra("address",  locBody.getAddress());
				activity.startActivity(intent); 
			}
		});
		// 发送方向的消息
		if (message.direct != EMMessage.Direct.RECEIVE) {
			// SUCCESS, FAIL and INPROGRESS only set views; any other status, such as that of a
			// newly created message, reaches the default branch, which sends it.
			switch (message.status) {
			case SUCCESS: // 发送成功
				holder.pb.setVisibility(View.GONE);
				holder.status.setVisibility(View.GONE);

				break;
			case FAIL: // 发送失败
				holder.pb.setVisibility(View.GONE);
				holder.status.setVisibility(View.VISIBLE);

				break;
			case INPROGRESS: // 发送中
				holder.pb.setVisibility(View.VISIBLE);
				break;
			default:
				// 发送消息
				holder.status.setVisibility(View.GONE);
				holder.pb.setVisibility(View.VISIBLE);
				// Callbacks may arrive on another thread, so view changes go through
				// runOnUiThread; notifyDataSetChanged then rebinds the rows so the status switch
				// reflects the new state.
				EMChatManager.getInstance().sendMessage(
						message, new EMCallBack() {

							@Override
							public void onSuccess() {
								activity.runOnUiThread(new Runnable() {

									@Override
									public void run() {
										holder.pb.setVisibility(View.GONE);
										holder.status.setVisibility(View.GONE);
										notifyDataSetChanged();
									}
								});
							}

							@Override
							public void onProgress(int progress,
									String status) {
							}

							@Override
							public void onError(int code, String message) {
								activity.runOnUiThread(new Runnable() {

									@Override
									public void run() {
										holder.pb.setVisibility(View.GONE);
										holder.status.setVisibility(View.VISIBLE);
										notifyDataSetChanged();
									}
								});
							}

						});
				break;
			}

		}
	}

	/**
	 * Fills thumbnail, duration and size. A received message only shows its download state and
	 * returns. A sent message maps its status to progress views, polls an in-progress send with a
	 * timer, and sends a message in any other status.
	 */
	private void handleVideoMessage(final EMMessage message, final ViewHolder holder,final int position, View convertView) {
		VideoMessageBody  videoBody = (VideoMessageBody) message.getBody();
		String localThumb = videoBody.getLocalThumb();
		 
		// Without a local thumbnail path nothing is loaded here and the view keeps its previous
		// image.
		if (localThumb != null) {
			showVideoThumbView(localThumb, holder.video, videoBody.getThumbnailUrl(), message);
		}
		
		// Length is in seconds and formatted by DateUtils; zero or less leaves the label's
		// previous text.
		if(videoBody.getLength()>0){
			String time=DateUtils.toTimeBySecond(videoBody.getLength());
			holder.video_time.setText(time);
		}
		holder.video_play.setImageResource(R.drawable.video_download_btn_nor);
		if (message.direct == EMMessage.Direct.RECEIVE) {
			// A received video's size comes from the message body, a sent video's from the local
			// file, so a missing local file leaves the label unchanged.
			if(videoBody.getVideoFileLength()>0){
				String size = TextFormater.getDataSize(videoBody.getVideoFileLength());
				holder.video_size.setText(size);
			}
		} else {
			if (videoBody.getLocalUrl() != null && new File(videoBody.getLocalUrl()).exists()) {
				String size = TextFormater.getDataSize(new File(videoBody.getLocalUrl()).length());
				holder.video_size.setText(size);
			}
		}

		// Received videos show the placeholder image, attach the download callback while in
		// progress, and otherwise load the thumbnail again when a local path exists.
		if (message.direct == EMMessage.Direct.RECEIVE) {
			if (message.status == EMMessage.Status.INPROGRESS) {
				holder.video.setImageResource(R.drawable.default_image);
				showDownloadImageProgress(message, holder);
			} else {
				holder.video.setImageResource(R.drawable.default_image);
				if (localThumb != null) {
					showVideoThumbView(localThumb, holder.video, videoBody.getThumbnailUrl(), message);
				}

			}
			return;
		}

		// 发送消息
		holder.pb.setTag(position);
		// SUCCESS and FAIL hide progress, INPROGRESS starts polling, and any other status sends
		// the message.
		switch (message.status) {
		case SUCCESS:
			holder.pb.setVisibility(View.GONE);
			holder.status.setVisibility(View.GONE);
			holder.video_percent.setVisibility(View.GONE);
			break;
		case FAIL:
			holder.pb.setVisibility(View.GONE);
			holder.video_percent.setVisibility(View.GONE);
			holder.status.setVisibility(View.VISIBLE);
			break;
		case INPROGRESS:
			// set a timer
			if (!timers.containsKey(message.getMsgId())) {
				// Fires at once and then every 500 ms. Each tick shows the message's progress and
				// cancels itself once the status reaches SUCCESS or FAIL. The notifyDataSetChanged
				// in each tick rebinds the row, and the timers map keeps that rebind from starting
				// a second timer.
				final Timer timer = new Timer();
				timers.put(message.getMsgId(), timer);
				timer.schedule(new TimerTask() {

					@Override
					public void run() {
						activity.runOnUiThread(new Runnable() {

							@Override
							public void run() {
								holder.pb.setVisibility(View.VISIBLE);
								holder.video_percent.setVisibility(View.VISIBLE);
								// progress is read from the message object the SDK updates; a
								// value of 40 shows "40%".
								holder.video_percent.setText(message.progress + "%");
								if (message.status == Status.SUCCESS) {
									holder.pb.setVisibility(View.GONE);
									holder.video_percent.setVisibility(View.GONE);

									timer.cancel();
								} else if(message.status == Status.FAIL){
									holder.pb.setVisibility(View.GONE);
									holder.video_percent.setVisibility(View.GONE);
									holder.status.setVisibility(View.VISIBLE);

									// A duration of 0 is Toast.LENGTH_SHORT; the text joins the
									// send-failed and bad-network strings.
									Toast.makeText(activity, activity.getString(R.string.send_fail)+activity.getString(R.string.bad_network), 0).show();
									timer.cancel();
								}
								notifyDataSetChanged();
							}
						});

					}
				}, 0, 500);
			}
			break;
		default:
			 // Starts the send: clears the fail icon, shows the spinner and "0%", and lets
			 // onProgress replace the percentage on the UI thread.
			 try {
			 String to = message.getTo();
			 holder.status.setVisibility(View.GONE);
			 holder.pb.setVisibility(View.VISIBLE);
			 holder.video_percent.setVisibility(View.VISIBLE);
			 holder.video_percent.setText("0%");
			 long fileLen = System.currentTimeMillis();
			 EMChatManager.getInstance().sendMessage(message, new EMCallBack() {

			 @Override
			 public void onSuccess() {
				 activity.runOnUiThread(new Runnable() {

					 @Override
					 public void run() {
						 holder.pb.setVisibility(View.GONE);
						 holder.video_percent.setVisibility(View.GONE);

						 notifyDataSetChanged();
					 }
				 });
			 }

			 @Override
			 public void onError(int code, String message) {
				 activity.runOnUiThread(new Runnable() {

					 @Override
					 public void run() {
						 holder.pb.setVisibility(View.GONE);
						 holder.video_percent.setVisibility(View.GONE);
						 holder.status.setVisibility(View.VISIBLE);

						 notifyDataSetChanged();
						 Toast.makeText(activity, activity.getString(R.string.send_fail)+activity.getString(R.string.bad_network), 0).show();  
					 }
				 });
			 }

			 @Override
			 public void onProgress(final int progress, String status) {
				 activity.runOnUiThread(new Runnable() {
					 @Override
					 public void run() {
						 holder.video_percent.setText(progress+"%");	
						 notifyDataSetChanged();
					 }
				 });
			 }
			 });
			 } catch (final Exception e) {
			 e.printStackTrace();
			 }
			}
			}

	/**
	 * load video thumbnail into image view
	 * 
	 * @param localThumb
	 * @param iv
	 */
	private void showVideoThumbView(String localThumb, ImageView iv,
			String thumbnailUrl, final EMMessage message) {
		// A cache hit shows the bitmap and makes a tap open ShowVideoActivity with the local path,
		// secret and remote path; a miss hands paths, view, activity, message and this adapter to
		// LoadVideoImageTask.
		Bitmap bitmap = ImageCache.getInstance()
				.get(localThumb);
		if (bitmap != null) {
			// thumbnail image is already loaded, reuse the drawable
			iv.setImageBitmap(bitmap);
			iv.setClickable(true);
			iv.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					VideoMessageBody videoBody = (VideoMessageBody) message
							.getBody();
					System.err.println("video view is on click");

					Intent intent = new Intent(activity,
							ShowVideoActivity.class);

					intent.putExtra("localpath", videoBody.getLocalUrl());
					intent.putExtra("secret", videoBody.getSecret());
					intent.putExtra("remotepath", videoBody.getRemoteUrl());
					// Opening a received video counts as reading it, but receipts are skipped for
					// group chats; isAcked is set before the call here, so a throwing ack is not
					// attempted again.
					if (message != null && message.direct == EMMessage.Direct.RECEIVE && !message.isAcked) {
						// 如果是群聊信息，不回复已读回执
						if (message.getChatType() != ChatType.GroupChat) {
							message.isAcked = true;
							try {
								EMChatManager.getInstance().ackMessageRead(
										message.getFrom(), message.getMsgId());
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}

					activity.startActivity(intent);

				}
			});
		} else {
			new LoadVideoImageTask().execute(localThumb, thumbnailUrl, iv,
					activity, message,this);
		}

	}

	/**
	 * Holds every view any row type uses; each getView case fills only the fields its layout has,
	 * so the others stay null and each handler must only run for its own row types.
	 */
	public class ViewHolder {
		TextView message;
		ProgressBar pb;
		ImageView status;
		ImageView avatar;
		TextView username;
		TextView time;
		ImageView imageview;
		ImageView voice;
		TextView voiceleng;
		TextView location;

		// 视频
		ImageView video;
		TextView video_size;
		TextView video_time;
		ImageView video_play;
		LinearLayout video_status;
		TextView video_percent;
		/**
		 * Timestamp strip that getView shows or hides depending on the gap to the previous
		 * message.
		 */
		LinearLayout timelayout;

		/**
		 * Share views, bound only for row types 10 and 11.
		 */
		ImageView shareImage;
		TextView  sharesummary;
		LinearLayout sharemessagelayout;
	}

	/**
	 * Acts on sent messages only: maps the status to the spinner and fail icon, and sends messages
	 * in any other status, updating the row from the callback on the UI thread.
	 */
	private void handleTextMessage( final ViewHolder holder,
			final EMMessage message) {

		if (message.direct == EMMessage.Direct.SEND) {
			// INPROGRESS also hides the fail icon here, so a recycled row that showed a failure is
			// cleared.
			switch (message.status) {
			case SUCCESS: // 发送成功
				holder.status.setVisibility(View.GONE);
				holder.pb.setVisibility(View.GONE);
				break;
			case FAIL: // 发送失败
				holder.pb.setVisibility(View.GONE);
				holder.status.setVisibility(View.VISIBLE);
				break;
			case INPROGRESS: // 发送中
				holder.pb.setVisibility(View.VISIBLE);
				holder.status.setVisibility(View.GONE);
				break;
			default:
				// 发送消息
				holder.status.setVisibility(View.GONE);
				holder.pb.setVisibility(View.VISIBLE);
				EMChatManager.getInstance().sendMessage(
						message, new EMCallBack() {
							@Override
							public void onSuccess() {
								activity.runOnUiThread(new Runnable() {

									@Override
									public void run() {
										holder.status.setVisibility(View.GONE);
										holder.pb.setVisibility(View.GONE);
										notifyDataSetChanged();
									}
								});
							}

							@Override
							public void onProgress(int progress,
									String status) {
							}

							@Override
							public void onError(int code, String message) {
								activity.runOnUiThread(new Runnable() {

									@Override
									public void run() {
										holder.pb.setVisibility(View.GONE);
										holder.status.setVisibility(View.VISIBLE);
										notifyDataSetChanged();
									}
								});
							}
						});
				break;
			}
		}
	}

	/**
	 * For a received image it shows download progress while in progress, and otherwise loads the
	 * thumbnail when a local URL exists. For a sent image it shows the local thumbnail, then maps
	 * the send state like the video handler, polling every 1000 ms.
	 */
	private void handleImageMessage(final EMMessage message, final ViewHolder holder,int position) {
		holder.imageview.setTag(message.getMsgId());

		if (message.direct == EMMessage.Direct.RECEIVE) {
			if (message.status == EMMessage.Status.INPROGRESS) {
				holder.pb.setVisibility(View.VISIBLE);
				holder.imageview.setImageResource(R.drawable.default_image);

				showDownloadImageProgress(message, holder);
			} else {
				holder.pb.setVisibility(View.GONE);
				holder.imageview.setImageResource(R.drawable.default_image);

				ImageMessageBody imgBody = (ImageMessageBody) message.getBody();
				// A local URL only gates the load; the thumbnail and full-size paths are derived
				// by ImageUtils from the remote URLs.
				if(imgBody.getLocalUrl()!=null){
					String remotePath =imgBody.getRemoteUrl();
					String filePath = ImageUtils.getImagePath(remotePath);
					String thumbRemoteUrl = imgBody.getThumbnailUrl();
					String thumbnailPath=ImageUtils.getThumbnailImagePath(thumbRemoteUrl);
					showImageView(thumbnailPath, holder.imageview, filePath,imgBody.getRemoteUrl(),message);
				}
			}
			return;
		}

		// 发送消息
		// process send message
		// send pic, show the pic directly
		ImageMessageBody imgBody = (ImageMessageBody) message.getBody();
		String filePath = imgBody.getLocalUrl();
		// An existing local file gets a null remoteDir and a missing one gets IMAGE_DIR; in both
		// cases the thumbnail path is derived from filePath.
		if (filePath != null&&  new File(filePath).exists()){
			showImageView( ImageUtils.getThumbnailImagePath(filePath),
					holder.imageview, filePath, null,message);
		}else{
			showImageView( ImageUtils.getThumbnailImagePath(filePath),
					holder.imageview, filePath, IMAGE_DIR,message);
		}

		// SUCCESS and FAIL only set views, INPROGRESS starts polling, and any other status sends
		// the image.
		switch (message.status) {
		case SUCCESS:
			holder.pb.setVisibility(View.GONE);
			holder.status.setVisibility(View.GONE);

			break;
		case FAIL:
			holder.pb.setVisibility(View.GONE);
			holder.status.setVisibility(View.VISIBLE);
			break;
		case INPROGRESS:
			holder.status.setVisibility(View.GONE);
			holder.pb.setVisibility(View.VISIBLE);
			// set a timer
			if (!timers.containsKey(message.getMsgId())) {
				// Polls once per second and only checks the status, since image rows have no
				// percentage label; the map keeps rebinds from adding timers.
				final Timer timer = new Timer();
				timers.put(message.getMsgId(), timer);
				timer.schedule(new TimerTask() {

					@Override
					public void run() {
						activity.runOnUiThread(new Runnable() {

							@Override
							public void run() {
								if (message.status == Status.SUCCESS) {
									holder.pb.setVisibility(View.GONE);
									holder.status.setVisibility(View.GONE);

									timer.cancel();
								} else if (message.status == Status.FAIL) {
									holder.pb.setVisibility(View.GONE);
									holder.status.setVisibility(View.VISIBLE);
									timer.cancel();
								}
								notifyDataSetChanged();
							}
						});

					}
				}, 0, 1000);
			}

			break;
		// Any other status is treated as not yet sent, so the image is sent here with the spinner
		// showing.
		default:
			holder.pb.setVisibility(View.VISIBLE);

			EMChatManager.getInstance().sendMessage(message,
					new EMCallBack() {

				@Override
				public void onSuccess() {
					activity.runOnUiThread(new Runnable() {

						@Override
						public void run() {
							holder.pb.setVisibility(View.GONE);
							holder.status.setVisibility(View.GONE);
							notifyDataSetChanged();
						}
					});
				}

				@Override
				public void onProgress(int progress, String status) {
				}

				@Override
				public void onError(int code, String message) {
					activity.runOnUiThread(new Runnable() {

						@Override
						public void run() {
							holder.pb.setVisibility(View.GONE);
							holder.status.setVisibility(View.INVISIBLE);
							notifyDataSetChanged();
						}
					});
				}
			});
			break;
		}
	}

	/**
	 * load image into image view
	 * 
	 * @param thumbernailPath
	 * @param iv
	 * @return always true
	 */
	private boolean showImageView(final String thumbernailPath/*用来判断缓存中有没有*/, final ImageView iv,
			final String localFullSizePath, String remoteDir,
			final EMMessage message) {
		// The thumbnail path is the cache key. On a hit, a tap opens ShowBigImage with a file URI
		// when the full-size file exists, or with the secret and remoteDir so it can download it.
		// On a miss LoadImageTask gets both paths, remoteDir, chat type, view, activity and
		// message. Both branches return true.
		final String remote = remoteDir;
		EMLog.d("###", "local = " + localFullSizePath  +" remote: "+ remote );
		// first check if the thumbnail image already loaded into cache
		Bitmap bitmap = ImageCache.getInstance().get(thumbernailPath);
		if (bitmap != null) {
			// thumbnail image is already loaded, reuse the drawable
			iv.setImageBitmap(bitmap);
			iv.setClickable(true);
			iv.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					System.err.println("image view on click");
					Intent intent = new Intent(activity,ShowBigImage.class);
					File file = new File(localFullSizePath);
					// When the full-size file is missing, the body's secret and remote are passed
					// so ShowBigImage can download it.
					if (file.exists()) {
						Uri uri = Uri.fromFile(file);
						intent.putExtra("uri", uri);
						System.err
						.println("here need to check why download everytime");
					} else {
						// The local full size pic does not exist yet.
						// ShowBigImage needs to download it from the server
						// first
						ImageMessageBody body = (ImageMessageBody) message.getBody() ;
						intent.putExtra("secret", body.getSecret());
						intent.putExtra("remotepath", remote);
					}
					// Viewing a received image counts as reading it; group chats send no receipt,
					// and isAcked is set only after the ack call returns.
					if (message != null && message.direct == EMMessage.Direct.RECEIVE && !message.isAcked) {
						//如果是群聊信息，不回复已读回执
						if(message.getChatType() != ChatType.GroupChat){
							try {
								EMChatManager.getInstance().ackMessageRead(
										message.getFrom(), message.getMsgId());
								message.isAcked = true;
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}
					activity.startActivity(intent);
				}
			});

			return true;
		} else {

			// Runs asynchronously; the bitmap reaches iv when the task completes, not before this
			// method returns.
			new LoadImageTask().execute(thumbernailPath, localFullSizePath,
					remote, message.getChatType(), iv, activity, message);

			return true;
		}

	}

	/**
	 * 展示下载图片进度
	 * 
	 * @param message
	 * @param holder
	 */
	private void showDownloadImageProgress(final EMMessage message,
			final ViewHolder holder) {
		System.err.println("!!! show download image progress");
		// The body is cast to FileMessageBody, which both image and video bodies passed here are
		// used as.
		FileMessageBody msgbody = (FileMessageBody) message.getBody();
		// pb is null for received video rows, whose holder never binds it.
		if (holder.pb != null)
			holder.pb.setVisibility(View.VISIBLE);


		// Only onSuccess acts: it hides pb for image messages and refreshes the list so the row is
		// rebound with its new status.
		msgbody.setDownloadCallback(new EMCallBack() {

			@Override
			public void onSuccess() {

				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (message.getType() == EMMessage.Type.IMAGE) {
							holder.pb.setVisibility(View.GONE);
						} 
						notifyDataSetChanged();
					}
				});

			}

			@Override
			public void onError(int code, String message) {

			}

			@Override
			public void onProgress(final int progress, String status) {

			}

		});
	}

	/**
	 * Shows the duration followed by a double-quote mark, wires playback to
	 * VoicePlayGroupClickListener, and animates the icon when this message is the one playing. It
	 * then handles download state for received voice messages and send state for sent ones.
	 */
	private void handleVoiceMessage(final EMMessage message,final ViewHolder holder , int position) {
		VoiceMessageBody voiceBody = (VoiceMessageBody) message.getBody();

		// For example, a length of 7 is shown as 7 followed by a double-quote mark.
		holder.voiceleng.setText(voiceBody.getLength() + "\"");

		// The listener gets this adapter and groupid; the check below casts activity to
		// ActivityGroupChat, so voice rows require that host.
		holder.voice.setOnClickListener(new VoicePlayGroupClickListener(message, holder.voice, null, this, activity,groupid));

		// 播放动画
		if (((ActivityGroupChat)activity).playMsgId != null
				&& ((ActivityGroupChat)activity).playMsgId.equals(message.getMsgId()) && VoicePlayGroupClickListener.isPlaying) {
			// Playing needs three things: a playMsgId set on the activity, equal to this id, and
			// the listener's static isPlaying flag. The drawable is read back after
			// setImageResource so the animation can be started.
			AnimationDrawable voiceAnimation;
			if (message.direct == EMMessage.Direct.RECEIVE) {
				holder.voice.setImageResource(R.anim.voice_from_icon);
			} else {
				holder.voice.setImageResource(R.anim.voice_to_icon);
			}
			voiceAnimation = (AnimationDrawable) holder.voice.getDrawable();
			voiceAnimation.start();
		} else {
			if (message.direct == EMMessage.Direct.RECEIVE) {
				holder.voice.setImageResource(R.drawable.chatfrom_voice_playing);
			} else {
				holder.voice.setImageResource(R.drawable.chatto_voice_playing);
			}
		}


		// Received voice in progress shows the spinner and attaches a download callback that hides
		// it on success or error; INVISIBLE keeps the space the spinner occupies in the layout.
		if (message.direct == EMMessage.Direct.RECEIVE) {
			System.err.println("it is receive msg");
			if (message.status == EMMessage.Status.INPROGRESS) {
				holder.pb.setVisibility(View.VISIBLE);
				System.err.println("!!!! back receive");
				((FileMessageBody) message.getBody()).setDownloadCallback(new EMCallBack() {

					@Override
					public void onSuccess() {
						activity.runOnUiThread(new Runnable() {

							@Override
							public void run() {
								holder.pb.setVisibility(View.INVISIBLE);
								notifyDataSetChanged();
							}
						});
					}

					@Override
					public void onProgress(int progress, String status) {
					}

					@Override
					public void onError(int code, String message) {
						activity.runOnUiThread(new Runnable() {

							@Override
							public void run() {
								holder.pb.setVisibility(View.INVISIBLE);
								notifyDataSetChanged();
							}
						});

					}
				});
			} else {
				holder.pb.setVisibility(View.INVISIBLE);
			}
			return;
		}

		// until here, deal with send voice msg
		switch (message.status) {
		// Sent voice follows the same status mapping as sent text.
		case SUCCESS:
			holder.pb.setVisibility(View.GONE);
			holder.status.setVisibility(View.GONE);

			break;
		case FAIL:
			holder.pb.setVisibility(View.GONE);
			holder.status.setVisibility(View.VISIBLE);

			break;
		case INPROGRESS:
			holder.pb.setVisibility(View.VISIBLE);
			holder.status.setVisibility(View.GONE);
			break;
		// Any other status means the message has not been sent yet, so it is sent here and the
		// callbacks update the row on the UI thread.
		default:
			holder.status.setVisibility(View.GONE);
			holder.pb.setVisibility(View.VISIBLE);

			EMChatManager.getInstance().sendMessage(message,
					new EMCallBack() {

				@Override
				public void onSuccess() {
					activity.runOnUiThread(new Runnable() {

						@Override
						public void run() {
							holder.pb.setVisibility(View.GONE);
							holder.status.setVisibility(View.GONE);
							notifyDataSetChanged();
						}
					});
				}

				@Override
				public void onError(int code, String message) {
					activity.runOnUiThread(new Runnable() {

						@Override
						public void run() {
							holder.pb.setVisibility(View.GONE);
							holder.status.setVisibility(View.VISIBLE);
							notifyDataSetChanged();
						}
					});

				}

				@Override
				public void onProgress(int progress, String status) {
				}
			});
			break;
		}

	}

}
