/*
 * Binds the messages of one chat conversation to a ListView, choosing a row layout for each
 * message from its type, its direction and whether a text carries a "shareFromTPY" JSON attribute.
 * getView reuses or inflates a row and fills the shared parts: timestamp header, avatar and
 * nickname. It then hands off to one handler per message type, which binds the content and shows
 * the send or download state. For an outgoing message whose status is not SUCCESS, FAIL or
 * INPROGRESS, the handler starts the send through EMChatManager. SDK callbacks and Timer ticks
 * post their view changes to the UI thread and then call notifyDataSetChanged. Refresh and scroll
 * requests go through a Handler that rebuilds a message snapshot and can move the list of the
 * hosting ActivityChat.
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
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMMessage;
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
import com.obrenia.taoquanzi.ChatHelper;
import com.obrenia.taoquanzi.MyApplication;
import com.obrenia.taoquanzi.R;
import com.obrenia.taoquanzi.activity.ActivityChat;
import com.obrenia.taoquanzi.activity.BaiduMapActivity;
import com.obrenia.taoquanzi.activity.ShowBigImage;
import com.obrenia.taoquanzi.activity.ShowVideoActivity;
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
 * Rows come live from the conversation, so the count and content change as soon as the SDK adds
 * messages; callers still need refresh() or notifyDataSetChanged() to redraw.
 */
public class ChatMessageAdapter extends BaseAdapter {

	
	/**
	 * Same object as context, cast once; used for runOnUiThread, startActivity, Toasts and the
	 * ActivityChat casts.
	 */
	private Activity activity;
	/**
	 * Friend record of the other party: its hxid selects the conversation and its avatar and nick
	 * fill received rows. Despite the name it is a DbFriend, not a string.
	 */
	private DbFriend username;
	private Context context;

	/**
	 * Fetched once in the constructor; getCount, getItem and the timestamp comparison all read it
	 * directly.
	 */
	private EMConversation conversation;
	/**
	 * May be null; every call site checks it before use.
	 */
	private onMessageLongPressListener listener;
	private MyApplication application;
	/**
	 * Progress pollers for in-flight image and video sends, keyed by message id. Because of the
	 * containsKey check, rebinding the same row does not start a second Timer. Hashtable
	 * synchronizes each single call.
	 */
	private Map<String, Timer> timers = new Hashtable<String, Timer>();
	/**
	 * Passed as the remote directory for sent images whose local file is missing.
	 */
	public static final String IMAGE_DIR = "chat/image/";
	/**
	 * Display options for the friend's avatar: default_avator for loading, empty and failed URIs,
	 * memory and disk caching, RGB_565 bitmaps and rounded corners of radius 10.
	 */
	private DisplayImageOptions options;
	/**
	 * AQuery loader used for the current user's avatar and for share thumbnails, with a 200-pixel
	 * target width.
	 */
	private AQuery aq;
	

	/**
	 * Callbacks to the host screen for row gestures; the adapter only forwards events and does no
	 * work of its own for them.
	 */
	public static interface onMessageLongPressListener {
		/**
		 * msgtype is the ordinal of EMMessage.Type and username is the nickname shown on the row,
		 * not an hxid.
		 */
		public void onLongPress(int position, String username, int msgtype, EMMessage.Status status);

		/**
		 * Receives the friend's hxid for received rows and the current user's hxid for sent rows.
		 */
		public void onClickAvatar(String username);
		
		/**
		 * Arguments come from the shareFromTPY JSON. If parsing stopped partway, the fields after
		 * the failing key arrive as null, and shareType as -1 if the failure came first.
		 */
		public void onclickShare(int shareType, String itemId, String shareTitle,
				String shareSummary, String thumbURLString, String articleURL);
	}

	/**
	 * The context must be an Activity, because the cast below throws ClassCastException otherwise.
	 * username must be non-null and have an hxid, since both are read immediately.
	 */
	public ChatMessageAdapter(Context context, DbFriend username, onMessageLongPressListener listener) {
		this.context = context;
		this.username = username;
		this.activity = (Activity) context;
		this.application = MyApplication.getInstance();
		this.listener = listener;

		
		// The conversation is looked up by the friend's hxid; every row index used later is an
		// index into this conversation.
		conversation = ChatHelper.getInstance().getConversation(username.getHxid());
		aq = new AQuery(context);
		// Built once and shared by all rows so the image loader can reuse its cache settings.
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.default_avator)
				.showImageForEmptyUri(R.drawable.default_avator)
				.showImageOnFail(R.drawable.default_avator)
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.considerExifParams(true)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
				.displayer(new RoundedBitmapDisplayer(10))
				.build();
	}

	@Override
	public int getCount() {
		// Count comes from the conversation, not from the messages snapshot, so it can be ahead of
		// the last refresh.
		return conversation.getMsgCount();
	}

	@Override
	public EMMessage getItem(int position) {
		return conversation.getMessage(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Maps direction and type to a view type: received/sent pairs are text 0/1, image 2/3, voice
	 * 4/5, video 6/7 and location 8/9. A text with a shareFromTPY object becomes 10/11, and
	 * anything else is -1. Example: a sent TXT message with the attribute gives 11.
	 */
	@Override
	public int getItemViewType(int position) {
		EMMessage message = getItem(position);
		int type;
		if (message.direct == EMMessage.Direct.RECEIVE && message.getType() == EMMessage.Type.TXT) {
			JSONObject json = null;
			try {
				// An EaseMobException is printed and json stays null, so the message falls back to
				// the plain text type 0.
				json = message.getJSONObjectAttribute("shareFromTPY");
			} catch (EaseMobException e) {
				e.printStackTrace();
			}
			if(json != null) {
				type = 10;
			}else {
				type = 0;
			}
		} else if (message.direct == EMMessage.Direct.SEND && message.getType() == EMMessage.Type.TXT) {
			JSONObject json = null;
			try {
				// Same check as the received branch: a present shareFromTPY object moves a sent
				// text from type 1 to type 11.
				json = message.getJSONObjectAttribute("shareFromTPY");
			} catch (EaseMobException e) {
				e.printStackTrace();
			}
			if(json != null) {
				type = 11;
			}else {
				type = 1;
			}
		} else if (message.direct == EMMessage.Direct.RECEIVE && message.getType() == EMMessage.Type.IMAGE) {
			type = 2;
		} else if (message.direct == EMMessage.Direct.SEND && message.getType() == EMMessage.Type.IMAGE) {
			type = 3;
		} else if (message.direct == EMMessage.Direct.RECEIVE && message.getType() == EMMessage.Type.VOICE) {
			type = 4;
		} else if (message.direct == EMMessage.Direct.SEND && message.getType() == EMMessage.Type.VOICE) {
			type = 5;
		} else if (message.direct == EMMessage.Direct.RECEIVE && message.getType() == EMMessage.Type.VIDEO) {
			type = 6;
		} else if (message.direct == EMMessage.Direct.SEND && message.getType() == EMMessage.Type.VIDEO) {
			type = 7;
		} else if (message.direct == EMMessage.Direct.RECEIVE && message.getType() == EMMessage.Type.LOCATION) {
			type = 8;
		} else if (message.direct == EMMessage.Direct.SEND && message.getType() == EMMessage.Type.LOCATION) {
			type = 9;
		} else {
			// Any other type or direction ends up here; getView renders it as an empty View.
			type = -1;
		}
			

		return type;
	}

	/**
	 * Inflates a bare row for the message's type and direction without filling it; it returns null
	 * for types that have no case. Both TXT branches use the plain text layouts.
	 */
	private View createViewByMessage(EMMessage message, int position) {
		View view = null;
		switch (message.getType()) {
		// 根据消息type显示item
		case IMAGE: // 图片
			view = message.direct == EMMessage.Direct.RECEIVE ? LayoutInflater.from(context).inflate(R.layout.item_chat_receive_message_image, null)
					: LayoutInflater.from(context).inflate(R.layout.item_chat_send_message_image, null);
			break;
		case TXT: // 文本
			// Types 10 and 11 are the share variants of text; see getItemViewType.
			if(getItemViewType(position) < 10) {
				view = message.direct == EMMessage.Direct.RECEIVE ? LayoutInflater.from(context).inflate(R.layout.item_chat_receive_message_text, null)
						: LayoutInflater.from(context).inflate(R.layout.item_chat_send_message_text, null);
			}else {
				view = message.direct == EMMessage.Direct.RECEIVE ? LayoutInflater.from(context).inflate(R.layout.item_chat_receive_message_text, null)
						: LayoutInflater.from(context).inflate(R.layout.item_chat_send_message_text, null);
			}
			break;
		case VOICE: // 语音
			view = message.direct == EMMessage.Direct.RECEIVE ? LayoutInflater.from(context).inflate(R.layout.item_chat_receive_message_voice, null)
					: LayoutInflater.from(context).inflate(R.layout.item_chat_send_message_voice, null);
			break;
		case VIDEO: // 视频
			view = message.direct == EMMessage.Direct.RECEIVE ? LayoutInflater.from(context).inflate(R.layout.item_chat_receive_message_video, null)
					: LayoutInflater.from(context).inflate(R.layout.item_chat_send_message_video, null);
			break;
		case LOCATION: // 位置
			view = message.direct == EMMessage.Direct.RECEIVE ? LayoutInflater.from(context).inflate(R.layout.item_chat_receive_message_location, null)
					: LayoutInflater.from(context).inflate(R.layout.item_chat_send_message_location, null);
			break;
		default:
		}
		return view;
	}

	/**
	 * Each holder is stored as a tag under its own layout id. A recycled row that was built for
	 * another type has no tag under this key, so it is inflated again rather than reused with the
	 * wrong views. Holder fields that a layout does not use stay null. The handlers below only
	 * touch the fields their type sets.
	 */
	@SuppressLint("ViewTag") @Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final EMMessage item = getItem(position);
		ViewHolder viewHolder = null;

		switch (getItemViewType(position)) {
		case 0:
			// Example: a row built for type 1 holds its holder under the send-text key only, so
			// getTag with the receive-text key returns null and a new receive row is inflated.
			if (convertView == null || convertView.getTag(R.layout.item_chat_receive_message_text) == null) {
				viewHolder = new ViewHolder();
				convertView = LayoutInflater.from(context).inflate(R.layout.item_chat_receive_message_text, null);
				viewHolder.message = (TextView) convertView.findViewById(R.id.message);
				viewHolder.avatar = (ImageView) convertView.findViewById(R.id.avatar);
				viewHolder.time = (TextView) convertView.findViewById(R.id.time);
				viewHolder.timelayout = (LinearLayout) convertView.findViewById(R.id.time_layout);
				viewHolder.username = (TextView)convertView.findViewById(R.id.userid);
				convertView.setTag(R.layout.item_chat_receive_message_text, viewHolder);
			} else
				viewHolder = (ViewHolder) convertView.getTag(R.layout.item_chat_receive_message_text);
			

			break;
		case 1:
			if (convertView == null || convertView.getTag(R.layout.item_chat_send_message_text) == null) {
				viewHolder = new ViewHolder();
				convertView = LayoutInflater.from(context).inflate(R.layout.item_chat_send_message_text, null);

				viewHolder.message = (TextView) convertView.findViewById(R.id.message);
				// Sent rows also get a progress bar and a fail icon; the send-status handlers
				// below toggle these.
				viewHolder.pb = (ProgressBar) convertView.findViewById(R.id.pb_sending);
				viewHolder.status = (ImageView) convertView.findViewById(R.id.fail_status);
				viewHolder.avatar = (ImageView) convertView.findViewById(R.id.avatar);
				viewHolder.time = (TextView) convertView.findViewById(R.id.time);
				viewHolder.timelayout = (LinearLayout) convertView.findViewById(R.id.time_layout);
				viewHolder.username = (TextView)convertView.findViewById(R.id.userid);
				convertView.setTag(R.layout.item_chat_send_message_text, viewHolder);
			} else
				viewHolder = (ViewHolder) convertView.getTag(R.layout.item_chat_send_message_text);
			break;
		case 2:
			if (convertView == null || convertView.getTag(R.layout.item_chat_receive_message_image) == null) {
				viewHolder = new ViewHolder();
				convertView = LayoutInflater.from(context).inflate(R.layout.item_chat_receive_message_image, null);
				viewHolder.imageview = (ImageView) convertView.findViewById(R.id.imageview);
				viewHolder.pb = (ProgressBar) convertView.findViewById(R.id.pb_sending);
				viewHolder.avatar = (ImageView) convertView.findViewById(R.id.avatar);
				viewHolder.time = (TextView) convertView.findViewById(R.id.time);
				viewHolder.timelayout = (LinearLayout) convertView.findViewById(R.id.time_layout);
				viewHolder.username = (TextView)convertView.findViewById(R.id.userid);
				convertView.setTag(R.layout.item_chat_receive_message_image, viewHolder);
			} else
				viewHolder = (ViewHolder) convertView.getTag(R.layout.item_chat_receive_message_image);
			break;
		case 3:
			if (convertView == null || convertView.getTag(R.layout.item_chat_send_message_image) == null) {
				viewHolder = new ViewHolder();
				convertView = LayoutInflater.from(context).inflate(R.layout.item_chat_send_message_image, null);
				viewHolder.imageview = (ImageView) convertView.findViewById(R.id.imageview);
				viewHolder.pb = (ProgressBar) convertView.findViewById(R.id.pb_sending);
				viewHolder.status = (ImageView) convertView.findViewById(R.id.fail_status);
				viewHolder.avatar = (ImageView) convertView.findViewById(R.id.avatar);
				viewHolder.time = (TextView) convertView.findViewById(R.id.time);
				viewHolder.timelayout = (LinearLayout) convertView.findViewById(R.id.time_layout);
				viewHolder.username = (TextView)convertView.findViewById(R.id.userid);
				convertView.setTag(R.layout.item_chat_send_message_image, viewHolder);
			} else
				viewHolder = (ViewHolder) convertView.getTag(R.layout.item_chat_send_message_image);
			break;
		case 4:
			if (convertView == null || convertView.getTag(R.layout.item_chat_receive_message_voice) == null) {
				viewHolder = new ViewHolder();
				convertView = LayoutInflater.from(context).inflate(R.layout.item_chat_receive_message_voice, null);
				viewHolder.voice = (ImageView) convertView.findViewById(R.id.voice);
				viewHolder.pb = (ProgressBar) convertView.findViewById(R.id.pb_sending);
				viewHolder.voiceleng = (TextView) convertView.findViewById(R.id.voice_length);
				viewHolder.avatar = (ImageView) convertView.findViewById(R.id.avatar);
				viewHolder.time = (TextView) convertView.findViewById(R.id.time);
				viewHolder.timelayout = (LinearLayout) convertView.findViewById(R.id.time_layout);
				viewHolder.username = (TextView)convertView.findViewById(R.id.userid);
				convertView.setTag(R.layout.item_chat_receive_message_voice, viewHolder);
			} else
				viewHolder = (ViewHolder) convertView.getTag(R.layout.item_chat_receive_message_voice);

			break;
		case 5:
			if (convertView == null || convertView.getTag(R.layout.item_chat_send_message_voice) == null) {
				viewHolder = new ViewHolder();
				convertView = LayoutInflater.from(context).inflate(R.layout.item_chat_send_message_voice, null);
				viewHolder.voice = (ImageView) convertView.findViewById(R.id.voice);
				viewHolder.pb = (ProgressBar) convertView.findViewById(R.id.pb_sending);
				viewHolder.status = (ImageView) convertView.findViewById(R.id.fail_status);
				viewHolder.voiceleng = (TextView) convertView.findViewById(R.id.voice_length);
				viewHolder.avatar = (ImageView) convertView.findViewById(R.id.avatar);
				viewHolder.time = (TextView) convertView.findViewById(R.id.time);
				viewHolder.timelayout = (LinearLayout) convertView.findViewById(R.id.time_layout);
				viewHolder.username = (TextView)convertView.findViewById(R.id.userid);
				convertView.setTag(R.layout.item_chat_send_message_voice, viewHolder);
			} else
				viewHolder = (ViewHolder) convertView.getTag(R.layout.item_chat_send_message_voice);

			break;
		case 6:
			if (convertView == null || convertView.getTag(R.layout.item_chat_receive_message_video) == null) {
				viewHolder = new ViewHolder();
				convertView = LayoutInflater.from(context).inflate(R.layout.item_chat_receive_message_video,
						null);
				// Received video rows set no pb or status, so code for received videos must not
				// touch them unguarded.
				viewHolder.video = (ImageView) convertView.findViewById(R.id.chatting_content_iv);
				viewHolder.video_size = (TextView) convertView.findViewById(R.id.chatting_size_iv);
				viewHolder.video_time = (TextView) convertView.findViewById(R.id.chatting_length_iv);
				viewHolder.video_play = (ImageView) convertView.findViewById(R.id.chatting_status_btn);
				viewHolder.video_status = (LinearLayout) convertView.findViewById(R.id.container_status_btn);
				viewHolder.avatar = (ImageView) convertView.findViewById(R.id.avatar);
				viewHolder.time = (TextView) convertView.findViewById(R.id.time);
				viewHolder.timelayout = (LinearLayout) convertView.findViewById(R.id.time_layout);
				viewHolder.username = (TextView)convertView.findViewById(R.id.userid);
				convertView.setTag(R.layout.item_chat_receive_message_video, viewHolder);
			} else
				viewHolder = (ViewHolder) convertView.getTag(R.layout.item_chat_receive_message_video);

			break;
		case 7:
			if (convertView == null || convertView.getTag(R.layout.item_chat_send_message_video) == null) {
				viewHolder = new ViewHolder();
				convertView = LayoutInflater.from(context).inflate(R.layout.item_chat_send_message_video,
						null);
				viewHolder.video = (ImageView) convertView.findViewById(R.id.chatting_content_iv);
				viewHolder.video_percent = (TextView) convertView.findViewById(R.id.percentage);
				viewHolder.pb = (ProgressBar) convertView.findViewById(R.id.pb_sending);
				viewHolder.status = (ImageView) convertView.findViewById(R.id.fail_status);
				viewHolder.video_size = (TextView) convertView.findViewById(R.id.chatting_size_iv);
				viewHolder.video_time = (TextView) convertView.findViewById(R.id.chatting_length_iv);
				viewHolder.video_play = (ImageView) convertView.findViewById(R.id.chatting_status_btn);
				viewHolder.video_status = (LinearLayout) convertView.findViewById(R.id.container_status_btn);
				viewHolder.avatar = (ImageView) convertView.findViewById(R.id.avatar);
				viewHolder.time = (TextView) convertView.findViewById(R.id.time);
				viewHolder.timelayout = (LinearLayout) convertView.findViewById(R.id.time_layout);
				viewHolder.username = (TextView)convertView.findViewById(R.id.userid);
				convertView.setTag(R.layout.item_chat_send_message_video, viewHolder);
			} else
				viewHolder = (ViewHolder) convertView.getTag(R.layout.item_chat_send_message_video);

			break;
		case 8:
			if (convertView == null || convertView.getTag(R.layout.item_chat_receive_message_location) == null) {
				viewHolder = new ViewHolder();
				convertView = LayoutInflater.from(context).inflate(R.layout.item_chat_receive_message_location,
						null);
				// The received location row has no pb or status, which is why handleLocation
				// returns early for received items.
				viewHolder.location = (TextView) convertView.findViewById(R.id.locataion);
				viewHolder.avatar = (ImageView) convertView.findViewById(R.id.avatar);
				viewHolder.time = (TextView) convertView.findViewById(R.id.time);
				viewHolder.timelayout = (LinearLayout) convertView.findViewById(R.id.time_layout);
				viewHolder.username = (TextView)convertView.findViewById(R.id.userid);
				convertView.setTag(R.layout.item_chat_receive_message_location, viewHolder);
			} else
				viewHolder = (ViewHolder) convertView.getTag(R.layout.item_chat_receive_message_location);
			break;
		case 9:
			if (convertView == null || convertView.getTag(R.layout.item_chat_send_message_location) == null) {
				viewHolder = new ViewHolder();
				convertView = LayoutInflater.from(context).inflate(R.layout.item_chat_send_message_location,
						null);
				viewHolder.location = (TextView) convertView.findViewById(R.id.locataion);
				viewHolder.pb = (ProgressBar) convertView.findViewById(R.id.pb_sending);
				viewHolder.status = (ImageView) convertView.findViewById(R.id.fail_status);
				viewHolder.avatar = (ImageView) convertView.findViewById(R.id.avatar);
				viewHolder.time = (TextView) convertView.findViewById(R.id.time);
				viewHolder.timelayout = (LinearLayout) convertView.findViewById(R.id.time_layout);
				viewHolder.username = (TextView)convertView.findViewById(R.id.userid);
				convertView.setTag(R.layout.item_chat_send_message_location, viewHolder);
			} else
				viewHolder = (ViewHolder) convertView.getTag(R.layout.item_chat_send_message_location);
			break;
		case 10:
			// Share rows add a thumbnail, a summary and a clickable container around the message.
			if (convertView == null || convertView.getTag(R.layout.item_chat_receive_share_message_text) == null) {
				viewHolder = new ViewHolder();
				convertView = LayoutInflater.from(context).inflate(R.layout.item_chat_receive_share_message_text, null);
				viewHolder.message = (TextView) convertView.findViewById(R.id.message);
				viewHolder.avatar = (ImageView) convertView.findViewById(R.id.avatar);
				viewHolder.shareImage = (ImageView) convertView.findViewById(R.id.imageview);
				viewHolder.time = (TextView) convertView.findViewById(R.id.time);
				viewHolder.sharesummary = (TextView) convertView.findViewById(R.id.summary);
				viewHolder.timelayout = (LinearLayout) convertView.findViewById(R.id.time_layout);
				viewHolder.username = (TextView)convertView.findViewById(R.id.userid);
				viewHolder.sharemessagelayout = (LinearLayout)convertView.findViewById(R.id.messagelayout);
				convertView.setTag(R.layout.item_chat_receive_share_message_text, viewHolder);
			} else
				viewHolder = (ViewHolder) convertView.getTag(R.layout.item_chat_receive_share_message_text);
			break;
		case 11:
			if (convertView == null || convertView.getTag(R.layout.item_chat_send_share_message_text) == null) {
				viewHolder = new ViewHolder();
				convertView = LayoutInflater.from(context).inflate(R.layout.item_chat_send_share_message_text, null);

				viewHolder.message = (TextView) convertView.findViewById(R.id.message);
				viewHolder.pb = (ProgressBar) convertView.findViewById(R.id.pb_sending);
				viewHolder.shareImage = (ImageView) convertView.findViewById(R.id.imageview);
				viewHolder.sharesummary = (TextView) convertView.findViewById(R.id.summary);
				viewHolder.status = (ImageView) convertView.findViewById(R.id.fail_status);
				viewHolder.avatar = (ImageView) convertView.findViewById(R.id.avatar);
				viewHolder.time = (TextView) convertView.findViewById(R.id.time);
				viewHolder.timelayout = (LinearLayout) convertView.findViewById(R.id.time_layout);
				viewHolder.username = (TextView)convertView.findViewById(R.id.userid);
				viewHolder.sharemessagelayout = (LinearLayout)convertView.findViewById(R.id.messagelayout);
				convertView.setTag(R.layout.item_chat_send_share_message_text, viewHolder);
			} else
				viewHolder = (ViewHolder) convertView.getTag(R.layout.item_chat_send_share_message_text);
			break;
		}
		// Types without a row layout here (view type -1) get an empty placeholder view.
		if (viewHolder == null) {
			return new View(context);
		}

		// The first row always shows its time. Later rows hide the header when
		// DateUtils.isCloseEnough says this message is close in time to the previous one. The text
		// is set only when the header is shown.
		if (position == 0) {
			viewHolder.timelayout.setVisibility(View.VISIBLE);
			viewHolder.time.setText(DateUtils.getTimestampString(new Date(item.getMsgTime())));

		} else {
			    if (DateUtils.isCloseEnough(item.getMsgTime(), conversation.getMessage(position - 1).getMsgTime())) {
                    viewHolder.timelayout.setVisibility(View.GONE);
			} else {
				viewHolder.time.setText(DateUtils.getTimestampString(new Date(item.getMsgTime())));

				viewHolder.timelayout.setVisibility(View.VISIBLE);
			}
		}
		
		// Received rows use the friend record. With no avatar URL, the hxid stored as
		// R.string.tcq_hxid gets the sir drawable and every other friend gets the default avatar.
		if (item.direct == EMMessage.Direct.RECEIVE) {
			if(TextUtils.isEmpty(this.username.getAvatarpic())) {
				if(this.username.getHxid().equals(context.getString(R.string.tcq_hxid)))
					viewHolder.avatar.setImageResource(R.drawable.sir);
				else
					viewHolder.avatar.setImageResource(R.drawable.default_avator);
			} else {
				ImageLoader.getInstance().displayImage(this.username.getAvatarpic(), viewHolder.avatar, options);
			}
			viewHolder.username.setText(this.username.getNick());
			// A read receipt is sent while the row is bound. isAcked is set only after
			// ackMessageRead returns, so a failed ack is tried again on the next bind.
			if(!item.isAcked) {
				try {
					EMChatManager.getInstance().ackMessageRead(item.getFrom(), item.getMsgId());
					item.isAcked = true;
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		} else {
			// 发送消息
			if(SystemPhotoTools.isExistCopeAvatarFile() && SystemPhotoTools.getCropImageBitmap(context,0) != null) {
				viewHolder.avatar.setImageBitmap(SystemPhotoTools.getCropImageBitmap(context,0));
			}else {
			    if(TextUtils.isEmpty(application.getUser_2().getAvatar()))
                    viewHolder.avatar.setImageResource(R.drawable.default_avator);
			    else
                    aq.id(viewHolder.avatar).image(application.getUser_2().getAvatar(), false, false, 200, R.drawable.default_avator);
			}
			viewHolder.username.setText(application.getUser_2().getNick());
		}

		// The listener is created on every bind, so it always refers to the message now shown in
		// this row.
		viewHolder.avatar.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (listener != null)
					listener.onClickAvatar(item.direct == EMMessage.Direct.RECEIVE ? ChatMessageAdapter.this.username.getHxid() : application.getUser_2().getHxid());
			}

		});
		// Read back from the TextView after the nickname was set above, so long-press callbacks
		// get the shown nick.
		final String username = viewHolder.username.getText().toString();
		if (item.getType() == EMMessage.Type.TXT) {
			final TextMessageBody message = (TextMessageBody) item.getBody();
			// Emoji spans are built for every text, but they are only displayed when the message
			// is not a share.
			Spannable span = SmileUtils.getSmiledText(context, message.getMessage());
			viewHolder.message.setOnLongClickListener(new View.OnLongClickListener() {

				@Override
				public boolean onLongClick(View v) {
					if (listener != null) 
						listener.onLongPress(position, username, item.getType().ordinal(), item.status);
					return true;
				}
			});
			JSONObject json = null;
			int shareType = -1;
			String itemId = null;
			String shareTitle = null;
			String shareSummary = null;
			String thumbURLString = null;
			String articleURL = null;
			// If any key is missing, getInt or getString throws. The fields read before it keep
			// their values and the rest stay null, while json stays non-null, so the share layout
			// is still filled.
			try {
				// 判断是否是推荐内容还是普通内容，如果是推荐需要构建特殊的ui
				json = item.getJSONObjectAttribute("shareFromTPY");
				if(json != null){
					shareType = json.getInt("shareContentType");
					itemId = json.getString("itemID");
					shareTitle = json.getString("shareTitle");
					shareSummary = json.getString("shareSummary");
					thumbURLString = json.getString("thumbURLString");
					articleURL = json.getString("articleURL");
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (json != null) {
				// The anonymous click listener can capture only final locals, hence these copies.
				final int finalType = shareType;
				final String finalItemid = itemId;
				final String finalTitle = shareTitle;
				final String finalSummary = shareSummary;
				final String finalThumb = thumbURLString;
				final String finalAtticle = articleURL;
				viewHolder.sharemessagelayout.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if(listener != null)
							listener.onclickShare(finalType, finalItemid, finalTitle, finalSummary, finalThumb, finalAtticle);
					}
				});
				// Both branches show the thumbnail view. Only a non-empty URL is loaded through
				// AQuery, with the launcher icon as fallback.
				if(TextUtils.isEmpty(thumbURLString)){
					viewHolder.shareImage.setVisibility(View.VISIBLE);
				}else {
					viewHolder.shareImage.setVisibility(View.VISIBLE);
					aq.id(viewHolder.shareImage).image(thumbURLString, false, false, 200, R.drawable.ic_launcher);
				}
				viewHolder.sharesummary.setText(shareSummary);
				viewHolder.message.setText(shareTitle);
			}else {
				// A plain text row shows the emoji-rendered span; share rows show the title above
				// and the summary.
				viewHolder.message.setText(span, TextView.BufferType.SPANNABLE);
			}
			
			// Send status is handled after the content, for both plain and share texts.
			handleTextMessage(viewHolder, item);
		} else if (item.getType() == EMMessage.Type.IMAGE) {
			viewHolder.imageview.setOnLongClickListener(new View.OnLongClickListener() {

				@Override
				public boolean onLongClick(View v) {
					if (listener != null) 
						listener.onLongPress(position, username, item.getType().ordinal(), item.status);
					return true;
				}
			});
			// Long press reports the image type ordinal; content and status are set by
			// handleImageMessage.
			handleImageMessage(item, viewHolder, position);
		} else if (item.getType() == EMMessage.Type.VOICE) {
			viewHolder.voice.setOnLongClickListener(new View.OnLongClickListener() {

				@Override
				public boolean onLongClick(View v) {
					if (listener != null) 
						listener.onLongPress(position, username, item.getType().ordinal(), item.status);
					return true;
				}
			});
			// The voice icon carries both the long-press listener here and the play click listener
			// set in handleVoiceMessage.
			handleVoiceMessage(item, viewHolder, position);
		} else if (item.getType() == EMMessage.Type.VIDEO) {
			viewHolder.video.setOnLongClickListener(new View.OnLongClickListener() {

				@Override
				public boolean onLongClick(View v) {
					if (listener != null)
						listener.onLongPress(position, username, item.getType().ordinal(), item.status);
					return true;
				}
			});
			// convertView is passed but not read by handleVideoMessage.
			handleVideoMessage(item, viewHolder, position, convertView);
		} else if (item.getType() == EMMessage.Type.LOCATION) {
			viewHolder.location.setOnLongClickListener(new View.OnLongClickListener() {

				@Override
				public boolean onLongClick(View v) {
					if (listener != null)
						listener.onLongPress(position, username, item.getType().ordinal(), item.status);
					return true;
				}
			});
			handleLocation(item, viewHolder, position);
		}
		// Types with no case above never reach here, because a null holder returns early.
		return convertView;
	}

	/**
	 * Shows the address text and opens BaiduMapActivity with latitude, longitude and address when
	 * tapped. Sent items also get their send status shown.
	 */
	private void handleLocation(final EMMessage item, final ViewHolder viewHolder, int position) {
		final LocationMessageBody locBody = (LocationMessageBody) item.getBody();
		final LatLng loc = new LatLng(locBody.getLatitude(), locBody.getLongitude());
		viewHolder.location.setText(locBody.getAddress());

		// 地图
		viewHolder.location.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 打开百度地图位置查看
				 Intent intent = new Intent(context, BaiduMapActivity.class);
				 intent.putExtra("latitude", loc.latitude);
				 intent.putExtra("longitude", loc.longitude);
				 intent.putExtra("address", locBody.getAddress());
				 activity.startActivity(intent);
			}
		});

		// Received location rows have no pb or status views, so nothing below may run for them.
		if (item.direct == EMMessage.Direct.RECEIVE) {
			return;
		}
		// send message
		// 发送消息
		switch (item.status) {
		case SUCCESS: // 发送成功
			viewHolder.pb.setVisibility(View.GONE);
			viewHolder.status.setVisibility(View.GONE);
			break;
		case FAIL: // 发送失败
			viewHolder.pb.setVisibility(View.GONE);
			viewHolder.status.setVisibility(View.VISIBLE);
			break;
		// In progress only shows the spinner and leaves the fail icon as it was.
		case INPROGRESS: // 发送中
			viewHolder.pb.setVisibility(View.VISIBLE);
			break;
		// Any other status means the message has not been sent yet. Binding the row starts the
		// send, and the callbacks update this holder and then redraw the list.
		default:
			viewHolder.status.setVisibility(View.GONE);
			viewHolder.pb.setVisibility(View.VISIBLE);
			EMChatManager.getInstance().sendMessage(item, new EMCallBack() {

				@Override
				public void onSuccess() {
					// SDK callbacks touch views, so the work is posted to the UI thread.
					activity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							viewHolder.pb.setVisibility(View.GONE);
							viewHolder.status.setVisibility(View.GONE);
							// A full redraw recomputes every visible row from item.status, which
							// also corrects a holder that has since been recycled for another
							// position.
							notifyDataSetChanged();
						}
					});
				}

				@Override
				public void onError(int code, String message) {
					activity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							viewHolder.pb.setVisibility(View.GONE);
							viewHolder.status.setVisibility(View.VISIBLE);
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

	/**
	 * Binds a video row: thumbnail, duration, size and play icon. Received rows end after the
	 * thumbnail or download progress. Sent rows show send status, polling with a Timer while
	 * INPROGRESS or starting the send for any other status.
	 */
	private void handleVideoMessage(final EMMessage item, final ViewHolder viewHolder, final int position, View convertView) {
		VideoMessageBody videoBody = (VideoMessageBody) item.getBody();
		// 显示视频缩略图
		final String localThumb = videoBody.getLocalThumb();
		if (localThumb != null) {
			showVideoThumbView(localThumb, viewHolder.video,
					videoBody.getThumbnailUrl(), item);
		}

		// Length is in seconds and is formatted by DateUtils.toTimeBySecond; zero or negative
		// leaves the old text.
		if (videoBody.getLength() > 0) {
			String time = DateUtils
					.toTimeBySecond(videoBody.getLength());
			viewHolder.video_time.setText(time);
		}
		viewHolder.video_play
				.setImageResource(R.drawable.video_download_btn_nor);
		// Received rows take the size declared in the body; sent rows measure the local file, and
		// only if it exists.
		if (item.direct == EMMessage.Direct.RECEIVE) {
			if (videoBody.getVideoFileLength() > 0) {
				String size = TextFormater.getDataSize(videoBody
						.getVideoFileLength());
				viewHolder.video_size.setText(size);
			}
		} else {
			if (videoBody.getLocalUrl() != null
					&& new File(videoBody.getLocalUrl()).exists()) {
				String size = TextFormater.getDataSize(new File(
						videoBody.getLocalUrl()).length());
				viewHolder.video_size.setText(size);
			}
		}

		// Received videos show default_image first and then the thumbnail again if a local
		// thumbnail path exists. While the download is in progress, a download callback is
		// registered instead.
		if (item.direct == EMMessage.Direct.RECEIVE) {
			if (item.status == EMMessage.Status.INPROGRESS) {
				viewHolder.video.setImageResource(R.drawable.default_image);
				showDownloadImageProgress(item, viewHolder);
			} else {
				viewHolder.video.setImageResource(R.drawable.default_image);
				if (localThumb != null) {
					showVideoThumbView(localThumb, viewHolder.video,
							videoBody.getThumbnailUrl(), item);
				}
			}
			return;
		}

		// pb is tagged with the row position before the status switch.
		viewHolder.pb.setTag(position);
		switch (item.status) {
		case SUCCESS:// 发送成功
			viewHolder.pb.setVisibility(View.GONE);
			viewHolder.status.setVisibility(View.GONE);
			viewHolder.video_percent.setVisibility(View.GONE);
			break;
		case FAIL:// 发送失败
			viewHolder.pb.setVisibility(View.GONE);
			viewHolder.video_percent.setVisibility(View.GONE);
			viewHolder.status.setVisibility(View.VISIBLE);
			break;
		case INPROGRESS:// 发送中
			// one progress timer per message
			if (timers.containsKey(item.getMsgId()))
				return;
			// Starts at once and ticks every 500 ms on the Timer's own thread. Each tick copies
			// item.progress into the percent text and stops at SUCCESS or FAIL.
			final Timer timer = new Timer();
			timers.put(item.getMsgId(), timer);
			timer.schedule(new TimerTask() {

				@Override
				public void run() {
					activity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							viewHolder.pb.setVisibility(View.VISIBLE);
							viewHolder.video_percent.setVisibility(View.VISIBLE);
							// Example: progress 42 shows "42%"; the value is read from the message
							// on every tick, not from a callback.
							viewHolder.video_percent.setText(item.progress + "%");
							if (item.status == EMMessage.Status.SUCCESS) {
								viewHolder.pb.setVisibility(View.GONE);
								viewHolder.video_percent.setVisibility(View.GONE);
								timer.cancel();
							} else if (item.status == EMMessage.Status.FAIL) {
								viewHolder.pb.setVisibility(View.GONE);
								viewHolder.video_percent.setVisibility(View.GONE);
								viewHolder.status.setVisibility(View.VISIBLE);
								// Duration 0 equals Toast.LENGTH_SHORT; the text is the send-fail
								// string followed by the bad-network string.
								Toast.makeText(activity, activity.getString(R.string.send_fail) + activity.getString(R.string.bad_network), 0).show();
								timer.cancel();
							}

							// Called on every tick, so the list redraws twice a second while a
							// video is uploading.
							notifyDataSetChanged();
						}
					});

				}
			}, 0, 500);
			break;
		// Not yet sent: the percent is reset to 0% and the send starts. Progress callbacks update
		// the percent and redraw the list. Any exception thrown while starting is printed and the
		// row keeps its spinner.
		default:
			try {
				item.getTo();
				viewHolder.status.setVisibility(View.GONE);
				viewHolder.pb.setVisibility(View.VISIBLE);
				viewHolder.video_percent.setVisibility(View.VISIBLE);
				viewHolder.video_percent.setText("0%");
				System.currentTimeMillis();
				EMChatManager.getInstance().sendMessage(item, new EMCallBack() {

					@Override
					public void onSuccess() {
						activity.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								viewHolder.pb.setVisibility(View.GONE);
								viewHolder.video_percent.setVisibility(View.GONE);
								notifyDataSetChanged();
							}
						});
					}

					@Override
					public void onError(int code, String message) {
						activity.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								viewHolder.pb.setVisibility(View.GONE);
								viewHolder.video_percent.setVisibility(View.GONE);
								viewHolder.status.setVisibility(View.VISIBLE);
								Toast.makeText(activity, activity.getString(R.string.send_fail) + activity.getString(R.string.bad_network), 0).show();
								notifyDataSetChanged();
							}
						});
					}

					@Override
					public void onProgress(final int progress, String status) {
						activity.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								viewHolder.video_percent.setText(progress + "%");
								notifyDataSetChanged();
							}
						});
					}
				});
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		}
	}

	/**
	 * load video imageview
	 * 
	 * @param localThumb
	 * @param iv
	 * @param thumbnailUrl
	 * @param message
	 */
	private void showVideoThumbView(String localThumb, ImageView iv,
			String thumbnailUrl, final EMMessage message) {

		// A cached thumbnail is bound at once and made clickable. A cache miss hands the paths,
		// the view, the activity, the message and this adapter to LoadVideoImageTask.
		final Bitmap bitmap = ImageCache.getInstance().get(localThumb);
		if (bitmap != null) {
			// 缓存的略缩图不为空 显示缓存
			iv.setImageBitmap(bitmap);
			iv.setClickable(true);
			iv.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					VideoMessageBody videoBody = (VideoMessageBody) message.getBody();
					System.err.println("video view is on click");
					// The player gets the local path, the secret and the remote URL, so it can
					// play a local file or fetch the remote one.
					Intent intent = new Intent(activity, ShowVideoActivity.class);
					intent.putExtra("localpath", videoBody.getLocalUrl());
					intent.putExtra("secret", videoBody.getSecret());
					intent.putExtra("remotepath", videoBody.getRemoteUrl());
					// Only unacked messages received in a one-to-one chat get a read receipt.
					// isAcked is set before the call, so a failed ack is not retried from this
					// click.
					if (message != null && message.direct == EMMessage.Direct.RECEIVE && !message.isAcked
							&& message.getChatType() != EMMessage.ChatType.GroupChat) {
						message.isAcked = true;
						// 看了视频后，发送已读回执给对方
						try {
							EMChatManager.getInstance().ackMessageRead(message.getFrom(),message.getMsgId());
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					activity.startActivity(intent);
				}
			});

		} else {
			new LoadVideoImageTask().execute(localThumb, thumbnailUrl, iv,
					activity, message, this);
		}

	}

	/**
	 * Only sent texts need work here: status icons, or starting the send when the status is none
	 * of SUCCESS, FAIL or INPROGRESS.
	 */
	private void handleTextMessage(final ViewHolder viewHolder, EMMessage item) {
		if (item.direct == EMMessage.Direct.SEND) {
			// 发送状态
			switch (item.status) {
			case SUCCESS: // 发送成功
				viewHolder.status.setVisibility(View.GONE);
				viewHolder.pb.setVisibility(View.GONE);
				break;
			case FAIL: // 发送失败
				viewHolder.pb.setVisibility(View.GONE);
				viewHolder.status.setVisibility(View.VISIBLE);
				break;
			case INPROGRESS: // 发送中
				viewHolder.pb.setVisibility(View.VISIBLE);
				viewHolder.status.setVisibility(View.GONE);
				break;
			default:
				// 发送消息
				viewHolder.status.setVisibility(View.GONE);
				viewHolder.pb.setVisibility(View.VISIBLE);
				// Sending from the bind means the first render of an unsent message triggers
				// delivery; later renders see INPROGRESS and only show the spinner.
				EMChatManager.getInstance().sendMessage(item, new EMCallBack() {
					@Override
					public void onSuccess() {
						activity.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								viewHolder.status.setVisibility(View.GONE);
								viewHolder.pb.setVisibility(View.GONE);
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
								viewHolder.pb.setVisibility(View.GONE);
								viewHolder.status.setVisibility(View.VISIBLE);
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
	 * Received images show a placeholder plus download progress while in progress, or the
	 * thumbnail once a local path is known. Sent images always get a thumbnail attempt plus send
	 * status, polled every second while INPROGRESS.
	 */
	private void handleImageMessage(final EMMessage message, final ViewHolder holder, int position) {
		holder.imageview.setTag(message.getMsgId());

		if (message.direct == EMMessage.Direct.RECEIVE) {
			// 接收的消息
			// 设置缩略图
			if (message.status == EMMessage.Status.INPROGRESS) {
				holder.pb.setVisibility(View.VISIBLE);
				holder.imageview.setImageResource(R.drawable.default_image);
				showDownloadImageProgress(message, holder);
			} else {
				holder.pb.setVisibility(View.GONE);
				holder.imageview.setImageResource(R.drawable.default_image);
				ImageMessageBody imgBody = (ImageMessageBody) message.getBody();
				// With no local URL yet, the row keeps default_image. Otherwise the local file
				// paths are derived by ImageUtils from the remote and thumbnail URLs, and the
				// remote URL is passed on for downloading in the viewer.
				if (imgBody.getLocalUrl() != null) {
					String remotePath = imgBody.getRemoteUrl();
					String filePath = ImageUtils.getImagePath(remotePath);
					String thumbRemoteUrl = imgBody.getThumbnailUrl();
					String thumbnailPath = ImageUtils
							.getThumbnailImagePath(thumbRemoteUrl);
					showImageView(thumbnailPath, holder.imageview, filePath,
							imgBody.getRemoteUrl(), message);

				}
			}
		} else {
			// 发送的消息
			final ImageMessageBody imgBody = (ImageMessageBody) message.getBody();
			String filePath = imgBody.getLocalUrl();
			// A sent image whose local file exists needs no remote directory; otherwise IMAGE_DIR
			// is passed as the remote argument.
			if(filePath !=null && new File(filePath).exists()) {
				showImageView(ImageUtils.getThumbnailImagePath(filePath), holder.imageview,
						filePath, null, message);
			}else {
				showImageView(ImageUtils.getThumbnailImagePath(filePath), holder.imageview,
						filePath, IMAGE_DIR, message);
			}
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
				holder.status.setVisibility(View.GONE);
				holder.pb.setVisibility(View.VISIBLE);

				// Rebinding must not stack timers; the first poller keeps running until the send
				// resolves.
				if (timers.containsKey(message.getMsgId()))
					return;
				// set a timer
				final Timer timer = new Timer();
				timers.put(message.getMsgId(), timer);
				timer.schedule(new TimerTask() {

					@Override
					public void run() {
						activity.runOnUiThread(new Runnable() {
							public void run() {
								if (message.status == EMMessage.Status.SUCCESS) {
									holder.pb.setVisibility(View.GONE);
									holder.status.setVisibility(View.GONE);
									timer.cancel();
								} else if (message.status == EMMessage.Status.FAIL) {
									holder.pb.setVisibility(View.GONE);
									holder.status.setVisibility(View.VISIBLE);
									timer.cancel();
								}
								notifyDataSetChanged();
							}
						});
					}
				}, 0, 1000);

				break;
			// The fail icon is not hidden here, unlike the other send paths; only the spinner is
			// shown.
			default:
				// 发送消息
				holder.pb.setVisibility(View.VISIBLE);
				EMChatManager.getInstance().sendMessage(message, new EMCallBack() {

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

	/**
	 * 展示图片
	 * 
	 * @param thumbernailPath
	 * @param iv
	 * @param localFullSizePath
	 * @param remoteDir
	 * @param message
	 * @return always true
	 */
	private boolean showImageView(final String thumbernailPath, final ImageView iv, final String localFullSizePath, String remoteDir, final EMMessage message) {
		// Copied into a final local so the click listener can pass it to ShowBigImage.
		final String remote = remoteDir;
		EMLog.d("###", "local = " + localFullSizePath + " remote: " + remote);
		// first check if the thumbnail image already loaded into cache
		Bitmap bitmap = ImageCache.getInstance().get(thumbernailPath);
		// A cache hit binds the thumbnail and adds the click-to-enlarge listener. A cache miss
		// delegates loading, and any listener setup, to LoadImageTask.
		if (bitmap != null) {
			// thumbnail image is already loaded, reuse the drawable
			iv.setImageBitmap(bitmap);
			iv.setClickable(true);
			iv.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					System.err.println("image view on click");
					Intent intent = new Intent(activity, ShowBigImage.class);
					// If the full-size file exists locally, its URI is passed. Otherwise the
					// viewer gets the body's secret and the remote path so it can download the
					// image.
					File file = new File(localFullSizePath);
					if (file.exists()) {
						Uri uri = Uri.fromFile(file);
						intent.putExtra("uri", uri);
						System.err.println("here need to check why download everytime");
					} else {
						// The local full size pic does not exist yet.
						// ShowBigImage needs to download it from the server
						// first
						ImageMessageBody body = (ImageMessageBody) message.getBody();
						intent.putExtra("secret", body.getSecret());
						intent.putExtra("remotepath", remote);
					}
					// Read receipts go only to unacked messages received outside group chats. Here
					// isAcked is set after the call succeeds.
					if (message != null && message.direct == EMMessage.Direct.RECEIVE && !message.isAcked
							&& message.getChatType() != EMMessage.ChatType.GroupChat) {
						try {
							EMChatManager.getInstance().ackMessageRead(message.getFrom(),
									message.getMsgId());
							message.isAcked = true;
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					activity.startActivity(intent);
				}
			});

		} else {
			// Arguments in order: thumbnail path, full-size path, remote, chat type, target view,
			// activity and message.
			new LoadImageTask().execute(thumbernailPath, localFullSizePath,
					remote, message.getChatType(), iv, activity, message);
		}

		return true;
	}

	/**
	 * Replaces the body's download callback with one that redraws the list on success. Only image
	 * rows hide their spinner there; errors and progress are ignored.
	 */
	private void showDownloadImageProgress(final EMMessage message,
			final ViewHolder holder) {
		System.err.println("!!! show download image progress");

		final FileMessageBody msgbody = (FileMessageBody) message.getBody();
		// Received video holders have no pb, so this null check is needed when called for videos.
		if (holder.pb != null)
			holder.pb.setVisibility(View.VISIBLE);

		msgbody.setDownloadCallback(new EMCallBack() {

			@Override
			public void onSuccess() {
				
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// The type check keeps the null pb of a video row from being touched.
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
			public void onProgress(int progress, String status) {
			}

		});

	}
	
	/**
	 * Plays through VoicePlayClickListener, built with this adapter and the friend's hxid. The
	 * activity must be an ActivityChat, because its playMsgId is read through a cast that throws
	 * otherwise.
	 */
	private void handleVoiceMessage(final EMMessage item, final ViewHolder viewHolder, final int position) {
		VoiceMessageBody voiceBody = (VoiceMessageBody) item.getBody();
		// Seconds with a trailing double quote, e.g. 7 shows 7".
		viewHolder.voiceleng.setText(voiceBody.getLength() + "\"");
		viewHolder.voice.setOnClickListener(new VoicePlayClickListener(item,
				viewHolder.voice, null, this, activity,
				username.getHxid()));
		// Rebinding during playback restarts the animation only for the message whose id matches
		// ActivityChat.playMsgId while the static isPlaying flag is set. Every other row gets the
		// static icon.
		if (((ActivityChat) activity).playMsgId != null
				&& ((ActivityChat) activity).playMsgId.equals(item
						.getMsgId()) && VoicePlayClickListener.isPlaying) {
			if (item.direct == EMMessage.Direct.RECEIVE) {
				viewHolder.voice.setImageResource(R.anim.voice_from_icon);
			} else {
				viewHolder.voice.setImageResource(R.anim.voice_to_icon);
			}
			// Assumes the voice_from_icon and voice_to_icon resources inflate to an
			// AnimationDrawable; anything else throws ClassCastException here.
			AnimationDrawable voiceAnimation = (AnimationDrawable) viewHolder.voice.getDrawable();
			voiceAnimation.start();
		} else {
			if (item.direct == EMMessage.Direct.RECEIVE)
				viewHolder.voice.setImageResource(R.drawable.chatfrom_voice_playing);
			else {
				viewHolder.voice.setImageResource(R.drawable.chatto_voice_playing);
			}
		}

		// Received voice rows register a download callback while in progress. INVISIBLE is used
		// instead of GONE, so the spinner keeps its space in the layout.
		if (item.direct == EMMessage.Direct.RECEIVE) {
			System.err.println("it is receive msg");
			if (item.status == EMMessage.Status.INPROGRESS) {
				viewHolder.pb.setVisibility(View.VISIBLE);
				System.err.println("!!!! back receive");
				((FileMessageBody) item.getBody()).setDownloadCallback(new EMCallBack() {
					@Override
					public void onSuccess() {
						activity.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								viewHolder.pb.setVisibility(View.INVISIBLE);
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
								viewHolder.pb.setVisibility(View.INVISIBLE);
								notifyDataSetChanged();
							}
						});
					}

				});
			} else {
				viewHolder.pb.setVisibility(View.INVISIBLE);
			}
			return;
		}

		// until here ,deal with send voice msg
		switch (item.status) {
		case SUCCESS:
			viewHolder.pb.setVisibility(View.GONE);
			viewHolder.status.setVisibility(View.GONE);
			break;
		case FAIL:
			viewHolder.pb.setVisibility(View.GONE);
			viewHolder.status.setVisibility(View.VISIBLE);
			break;
		case INPROGRESS:
			viewHolder.pb.setVisibility(View.VISIBLE);
			viewHolder.status.setVisibility(View.GONE);
			break;
		default:
			viewHolder.status.setVisibility(View.GONE);
			viewHolder.pb.setVisibility(View.VISIBLE);
			EMChatManager.getInstance().sendMessage(item, new EMCallBack() {

				@Override
				public void onSuccess() {
					activity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							viewHolder.pb.setVisibility(View.GONE);
							viewHolder.status.setVisibility(View.GONE);
							notifyDataSetChanged();
						}
					});

				}

				@Override
				public void onError(int code, String message) {
					activity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							viewHolder.pb.setVisibility(View.GONE);
							viewHolder.status.setVisibility(View.VISIBLE);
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
	
	 /**
     * 刷新页面
     * 
     */
	public void refresh() {
		if (handler.hasMessages(HANDLER_MESSAGE_REFRESH_LIST)) {
			return;
		}
		Message msg = handler.obtainMessage(HANDLER_MESSAGE_REFRESH_LIST);
		handler.sendMessage(msg);
	}

	/**
	 * 刷新页面, 选择最后一项
	 */
	public void refreshSelectLast() {
		// The handler processes messages in order, so the snapshot is rebuilt before the last
		// index is selected; these two are not coalesced.
		handler.sendMessage(handler.obtainMessage(HANDLER_MESSAGE_REFRESH_LIST));
		handler.sendMessage(handler.obtainMessage(HANDLER_MESSAGE_SELECT_LAST));
	}
	
	/**
	 * 刷新页面, 选择Position
	 */
	public void refreshSeekTo(int position) {
		// The refresh runs first, then the list jumps to position; the position is not checked
		// against the count.
		handler.sendMessage(handler.obtainMessage(HANDLER_MESSAGE_REFRESH_LIST));
		Message msg = handler.obtainMessage(HANDLER_MESSAGE_SEEK_TO);
		msg.arg1 = position;
		handler.sendMessage(msg);
	}
	
	/**
	 * Snapshot of all messages, written only by refreshList. It stays null until the first
	 * refresh, and SELECT_LAST reads its length, so that message must follow a refresh.
	 */
	EMMessage[] messages = null;
	/**
	 * Created during construction with no Looper argument, so it runs on the constructing thread's
	 * Looper. That thread must have one, normally the UI thread.
	 */
	Handler handler = new Handler() {
		private void refreshList() {
			// The array is sized from a second getAllMessages call; if the list grows in between,
			// toArray returns a new, larger array.
			messages = conversation.getAllMessages().toArray(new EMMessage[ChatMessageAdapter.this.conversation.getAllMessages().size()]);
			for (int i = 0; i < messages.length; i++) {
				// getMessage will set message as read status
				conversation.getMessage(i);
			}
			notifyDataSetChanged();
		}

		@Override
		public void handleMessage(Message message) {
			switch (message.what) {
			case HANDLER_MESSAGE_REFRESH_LIST:
				refreshList();
				break;
			case HANDLER_MESSAGE_SELECT_LAST:
				// Scrolling only happens when the host is an ActivityChat; with no messages the
				// selection is left alone.
				if (activity instanceof ActivityChat) {
					ListView listView = ((ActivityChat) activity).getListView();
					if (messages.length > 0) {
						listView.setSelection(messages.length - 1);
					}
				}
				break;
			case HANDLER_MESSAGE_SEEK_TO:
				int position = message.arg1;
				if (activity instanceof ActivityChat) {
					ListView listView = ((ActivityChat) activity).getListView();
					listView.setSelection(position);
				}
				break;
			default:
				break;
			}
		}
	};
	
	/**
	 * Distinct what-codes; refresh() checks only the refresh code when coalescing.
	 */
	private static final int HANDLER_MESSAGE_REFRESH_LIST = 0;
	private static final int HANDLER_MESSAGE_SELECT_LAST = 1;
	private static final int HANDLER_MESSAGE_SEEK_TO = 2;
	
	/**
	 * One holder type for all row layouts. Each getView case fills only the fields its layout has,
	 * and the rest stay null, so code must check the type before using a field.
	 */
	public static class ViewHolder {
		ProgressBar pb;
		ImageView status;
		TextView message;

		TextView time;
		ImageView voice;
		TextView voiceleng;

		TextView location;
		
		LinearLayout timelayout; 
		ImageView avatar;
		TextView username;
		
		TextView video_size, video_time, video_percent;
		ImageView video_play;
		ImageView video;
		
		ImageView imageview;
		ImageView shareImage;
		TextView sharesummary;
		LinearLayout video_status;
		LinearLayout sharemessagelayout;
	}
}
