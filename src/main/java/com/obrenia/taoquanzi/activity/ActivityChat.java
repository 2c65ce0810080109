/*
 * onCreate wires the views and then calls initChat, which sets toChatId and the adapter;
 * ActivityGroupChat overrides it. Only after that does onCreate reset the unread count and scroll
 * to the last message. Every send goes through a protected send* hook with toChatId and is
 * followed by a refresh to the last row. onResume installs a ChatHelper listener that marks this
 * conversation's new messages as read, and onPause removes it and discards any recording in
 * progress. Gallery pictures, camera shots, picked videos and voice recordings all live in
 * chatDir. Scrolling to the top pages in older messages until a short page arrives.
 */
package com.obrenia.taoquanzi.activity;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;
import com.obrenia.common.ui.activity.BaseFragmentActivity;
import com.obrenia.db.data.DbFriend;
import com.obrenia.photo.utils.BitmapUtil;
import com.obrenia.taoquanzi.ChatHelper;
import com.obrenia.taoquanzi.Constant;
import com.obrenia.taoquanzi.MyApplication;
import com.obrenia.taoquanzi.R;
import com.obrenia.taoquanzi.adapter.ChatMessageAdapter;
import com.obrenia.taoquanzi.controller.ConvertionDetialController;
import com.obrenia.taoquanzi.controller.ShowInfoController;
import com.obrenia.taoquanzi.data.TcbNewsList;
import com.obrenia.taoquanzi.fragment.TcbDetailDialgFragment;
import com.obrenia.taoquanzi.fragment.dialog.DetailRecruitaDialogFragment;
import com.obrenia.taoquanzi.fragment.dialog.DetailSupplyADialogFragment;
import com.obrenia.taoquanzi.utils.GetTipsView;
import com.obrenia.taoquanzi.utils.SharePreferenceUtils;
import com.obrenia.taoquanzi.utils.SmileUtils;
import com.obrenia.taoquanzi.utils.SystemPhotoTools;
import com.obrenia.taoquanzi.widget.ChatViewGroup;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 单聊：会话列表由 ChatMessageAdapter 显示；输入栏发送文字（含表情）、图片、拍照、语音、视频和位置。
 * 消息经 ChatHelper 以空回调加入会话，列表绘出该行时由适配器发出。群聊 ActivityGroupChat 沿用此页。
 */
public class ActivityChat extends BaseFragmentActivity implements View.OnClickListener,
		ChatMessageAdapter.onMessageLongPressListener,
		ConvertionDetialController.onClearConvertionMessageListener {

	/**
	 * These request codes are matched in onActivityResult, together with
	 * SystemPhotoTools.REQUEST_GALLERY.
	 */
	public static final int REQUEST_CODE_CAMERA = 11;
	public static final int REQUEST_CODE_MAP = 12;
	public static final int REQUEST_CODE_VIDEO = 13;

	/** 正在播放的语音消息 id，由 VoicePlayClickListener 设置 */
	public String playMsgId;
	/** 好友的 hxid，群聊时为群 id */
	protected String toChatId;
	protected ListView listView;
	private TextView title;
	private EditText etMessage;
	private Button btnPressToSpeak;
	private GridView emojiGrid;
	private View more;
	private ChatMessageAdapter adapter;
	private DbFriend friend;
	private ShowInfoController infoController;
	private GetTipsView tipsView;
	private File chatDir;
	private File cameraFile;
	private MediaRecorder recorder;
	private File voiceFile;
	private long voiceStart;
	/**
	 * Only the scroll listener sets this; once it is false, no further older pages are requested.
	 */
	private boolean haveMoreData = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_chat);
		title = (TextView) findViewById(R.id.name);
		listView = (ListView) findViewById(R.id.list);
		etMessage = (EditText) findViewById(R.id.et_sendmessage);
		btnPressToSpeak = (Button) findViewById(R.id.btn_press_to_speak);
		emojiGrid = (GridView) findViewById(R.id.emoji_grid);
		more = findViewById(R.id.more);
		int[] clicks = { R.id.back, R.id.chat_detail, R.id.btn_voice_mode, R.id.btn_emoji, R.id.btn_more,
				R.id.btn_send, R.id.btn_picture, R.id.btn_take_picture, R.id.btn_location, R.id.btn_video };
		for (int id : clicks) {
			findViewById(id).setOnClickListener(this);
		}
		btnPressToSpeak.setOnTouchListener(pressToSpeak);
		etMessage.setOnClickListener(this);
		// 软键盘弹出时收起表情和更多面板
		((ChatViewGroup) findViewById(R.id.root)).setOnSizeChangeListener(new ChatViewGroup.OnSizeChangeListener() {
			@Override
			public void onInputMethodChange(int w, int h, int oldw, int oldh, int state) {
				// When the keyboard opens, the emoji and more panels close and the list jumps to
				// its last row so the newest message stays visible.
				if (state == TO_ACTIVE) {
					emojiGrid.setVisibility(View.GONE);
					more.setVisibility(View.GONE);
					listView.setSelection(listView.getCount() - 1);
				}
			}
		});
		initEmoji();
		listView.setOnScrollListener(scrollListener);
		infoController = new ShowInfoController(this, getSupportFragmentManager());
		tipsView = new GetTipsView(this);
		// 相机要能写入，优先放在外部存储的应用目录
		chatDir = getExternalFilesDir("chat") != null ? getExternalFilesDir("chat") : new File(getFilesDir(), "chat");
		// getExternalFilesDir gives null when external storage is unavailable, and the internal
		// "chat" directory is used instead.
		chatDir.mkdirs();
		// initChat must run before the next two lines, because they use toChatId and the adapter
		// it sets.
		initChat();
		ChatHelper.getInstance().resetUnreadMessageCount(toChatId);
		refreshSelectLast();
	}

	/**
	 * 单聊对象来自 Intent 的 "friend"
	 */
	protected void initChat() {
		// The Intent must carry a "friend" extra, because toChatId, the title and the adapter all
		// come from it.
		friend = (DbFriend) getIntent().getSerializableExtra("friend");
		toChatId = friend.getHxid();
		title.setText(friend.getNick());
		adapter = new ChatMessageAdapter(this, friend, this);
		listView.setAdapter(adapter);
	}

	public ListView getListView() {
		return listView;
	}

	protected void refreshList() {
		adapter.refresh();
	}

	protected void refreshSelectLast() {
		adapter.refreshSelectLast();
	}

	protected void refreshSeekTo(int position) {
		adapter.refreshSeekTo(position);
	}

	protected List<EMMessage> loadMoreMessages(String msgId) {
		return ChatHelper.getInstance().loadMessages(toChatId, msgId);
	}

	protected void sendText(String content) {
		ChatHelper.getInstance().sendText(toChatId, content, null);
	}

	protected void sendPicture(File file) {
		ChatHelper.getInstance().sendImage(toChatId, file, null);
	}

	protected void sendVoice(File file, int length) {
		ChatHelper.getInstance().sendVoice(toChatId, file, length, null);
	}

	protected void sendVideo(File file, String thumbPath, int length) {
		ChatHelper.getInstance().sendVideo(toChatId, file, thumbPath, length, null);
	}

	protected void sendLocation(String address, double latitude, double longitude) {
		ChatHelper.getInstance().sendLocation(toChatId, address, latitude, longitude, null);
	}

	/**
	 * 会话设置：清空聊天记录
	 */
	protected void showDetail() {
		new ConvertionDetialController(this, getSupportFragmentManager(), this).showConvertionDetialFragment(toChatId);
	}

	@Override
	protected String getTrackPageTag() {
		return Constant.ymsinglechat;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// 本会话新到的消息直接显示为已读
		ChatHelper.getInstance().setNewNotifyListener(new ChatHelper.NotificationListener() {
			@Override
			public void notification(final EMMessage msg) {
				// Group messages are keyed by their recipient, which is the group id, and
				// single-chat messages by their sender; this matches what toChatId holds in each
				// case. CMD messages are ignored.
				String from = msg.getChatType() == EMMessage.ChatType.GroupChat ? msg.getTo() : msg.getFrom();
				if (msg.getType() == EMMessage.Type.CMD || !toChatId.equals(from)) {
					return;
				}
				ChatHelper.getInstance().resetUnreadMessageCount(toChatId);
				SharePreferenceUtils.getInstance().saveMessageUnreadCount(false, 1);
				// The list is refreshed on the UI thread, because the listener's caller thread is
				// not this activity's.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						refreshSelectLast();
					}
				});
			}
		});
		// The refresh picks up messages that arrived while the page was paused.
		refreshList();
	}

	@Override
	protected void onPause() {
		super.onPause();
		ChatHelper.getInstance().setNewNotifyListener(null);
		// Passing false discards a recording still in progress and deletes its file.
		stopRecording(false);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.chat_detail:
			showDetail();
			break;
		case R.id.btn_send:
			String content = etMessage.getText().toString();
			// Empty text is not sent, and the field is cleared only after a send.
			if (!TextUtils.isEmpty(content)) {
				sendText(content);
				etMessage.setText("");
				refreshSelectLast();
			}
			break;
		case R.id.btn_voice_mode:
			// Toggles between the press-to-speak button and the text field; the button's label
			// names the mode a tap switches to.
			boolean toVoice = btnPressToSpeak.getVisibility() != View.VISIBLE;
			btnPressToSpeak.setVisibility(toVoice ? View.VISIBLE : View.GONE);
			etMessage.setVisibility(toVoice ? View.GONE : View.VISIBLE);
			((Button) v).setText(toVoice ? "键盘" : "语音");
			break;
		case R.id.btn_emoji:
			more.setVisibility(View.GONE);
			emojiGrid.setVisibility(emojiGrid.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
			break;
		case R.id.btn_more:
			emojiGrid.setVisibility(View.GONE);
			more.setVisibility(more.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
			break;
		case R.id.et_sendmessage:
			emojiGrid.setVisibility(View.GONE);
			more.setVisibility(View.GONE);
			break;
		case R.id.btn_picture:
			SystemPhotoTools.startGallery(this);
			break;
		case R.id.btn_take_picture:
			// The camera writes to this millisecond-named file in chatDir, and onActivityResult
			// sends it only if the file exists.
			cameraFile = new File(chatDir, System.currentTimeMillis() + ".jpg");
			startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE).putExtra(MediaStore.EXTRA_OUTPUT,
					Uri.fromFile(cameraFile)), REQUEST_CODE_CAMERA);
			break;
		case R.id.btn_location:
			startActivityForResult(new Intent(this, BaiduMapActivity.class), REQUEST_CODE_MAP);
			break;
		case R.id.btn_video:
			startActivityForResult(new Intent(Intent.ACTION_PICK, MediaStore.Video.Media.EXTERNAL_CONTENT_URI), REQUEST_CODE_VIDEO);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// When the result is cancelled, the method returns early, so the more panel stays open.
		if (resultCode != RESULT_OK) {
			return;
		}
		if (requestCode == SystemPhotoTools.REQUEST_GALLERY && data != null && data.getData() != null) {
			// 相册选中的图片复制到聊天目录后再发送
			File file = new File(chatDir, System.currentTimeMillis() + ".jpg");
			// ShowBigImage.download copies the picked content into chatDir; a false result shows a
			// toast and nothing is sent.
			if (ShowBigImage.download(this, data.getData().toString(), file)) {
				sendPicture(file);
			} else {
				Toast.makeText(this, "无法读取图片", Toast.LENGTH_SHORT).show();
			}
		} else if (requestCode == REQUEST_CODE_CAMERA && cameraFile != null && cameraFile.exists()) {
			sendPicture(cameraFile);
		} else if (requestCode == REQUEST_CODE_VIDEO && data != null && data.getData() != null) {
			// 选中的视频复制到聊天目录，取其时长；能取出画面时存为旁边的缩略图
			File file = new File(chatDir, System.currentTimeMillis() + ".mp4");
			if (ShowBigImage.download(this, data.getData().toString(), file)) {
				File thumb = new File(chatDir, file.getName() + ".jpg");
				int length = 0;
				try {
					MediaMetadataRetriever retriever = new MediaMetadataRetriever();
					retriever.setDataSource(file.getPath());
					// If no frame can be extracted, nothing is written and a null thumbnail path
					// is sent. The duration is in milliseconds and is truncated to seconds, so
					// 4500 gives 4. Any failure leaves length 0, and the video is still sent.
					BitmapUtil.saveBitmap2file(retriever.getFrameAtTime(), thumb.getPath());
					String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
					retriever.release();
					length = Integer.parseInt(duration) / 1000;
				} catch (Exception e) {
					e.printStackTrace();
				}
				sendVideo(file, thumb.exists() ? thumb.getPath() : null, length);
			} else {
				Toast.makeText(this, "无法读取视频", Toast.LENGTH_SHORT).show();
			}
		} else if (requestCode == REQUEST_CODE_MAP && data != null) {
			// A missing latitude or longitude is sent as 0.
			sendLocation(data.getStringExtra("address"), data.getDoubleExtra("latitude", 0),
					data.getDoubleExtra("longitude", 0));
		}
		more.setVisibility(View.GONE);
		refreshSelectLast();
	}

	private void initEmoji() {
		final List<String> emojis = new ArrayList<String>(SmileUtils.getEmoticons(this).keySet());
		emojiGrid.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, emojis) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				TextView view = (TextView) super.getView(position, convertView, parent);
				view.setText(SmileUtils.getSmiledText(getContext(), getItem(position)));
				return view;
			}
		});
		emojiGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// With no cursor, getSelectionStart is -1, so the clamp inserts the emoji at the
				// start of the text.
				int start = Math.max(etMessage.getSelectionStart(), 0);
				etMessage.getText().insert(start, SmileUtils.getSmiledText(ActivityChat.this, emojis.get(position)));
			}
		});
	}

	/**
	 * 按住录音，松开发送，移出按钮取消
	 */
	private View.OnTouchListener pressToSpeak = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				startRecording();
				btnPressToSpeak.setText("松开发送");
				return true;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				btnPressToSpeak.setText("按住说话");
				// Only an ACTION_UP with y at or below the button's top edge sends the recording.
				// Lifting the finger above the button (negative y) or a cancel discards it.
				stopRecording(event.getAction() == MotionEvent.ACTION_UP && event.getY() >= 0);
				return true;
			default:
				return false;
			}
		}
	};

	private void startRecording() {
		voiceFile = new File(chatDir, System.currentTimeMillis() + ".amr");
		recorder = new MediaRecorder();
		try {
			recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
			recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
			recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
			recorder.setOutputFile(voiceFile.getAbsolutePath());
			recorder.prepare();
			recorder.start();
			// voiceStart is set only after start succeeds; if setup fails, recorder is null and
			// stopRecording does nothing.
			voiceStart = System.currentTimeMillis();
		} catch (Exception e) {
			e.printStackTrace();
			recorder.release();
			recorder = null;
			Toast.makeText(this, "录音失败", Toast.LENGTH_SHORT).show();
		}
	}

	private void stopRecording(boolean send) {
		if (recorder == null) {
			return;
		}
		try {
			recorder.stop();
		} catch (RuntimeException e) {
			// stop throws when nothing valid was recorded, so the clip is then deleted instead of
			// sent.
			send = false;
		}
		recorder.release();
		recorder = null;
		// Whole seconds, truncated: a 0.8 s press gives 0, so a toast is shown and the file is
		// deleted; 2.4 s gives 2, and the clip is sent.
		int length = (int) ((System.currentTimeMillis() - voiceStart) / 1000);
		if (send && length < 1) {
			Toast.makeText(this, "录音时间太短", Toast.LENGTH_SHORT).show();
		} else if (send) {
			sendVoice(voiceFile, length);
			refreshSelectLast();
			return;
		}
		voiceFile.delete();
	}

	/**
	 * 滑到顶部时载入更早的消息
	 */
	private AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			// Loading runs only when scrolling has stopped at the very top, more pages may exist
			// and the list is not empty.
			if (scrollState != SCROLL_STATE_IDLE || view.getFirstVisiblePosition() != 0 || !haveMoreData
					|| listView.getCount() == 0) {
				return;
			}
			// The oldest message on screen is the anchor for loading the next, earlier page.
			List<EMMessage> messages = loadMoreMessages(((EMMessage) listView.getItemAtPosition(0)).getMsgId());
			int loaded = messages == null ? 0 : messages.size();
			if (loaded > 0) {
				// The index of the last loaded message goes to the adapter, so the view stays near
				// the previous top instead of jumping to the first row.
				refreshSeekTo(loaded - 1);
			}
			// A full page of ChatHelper.PAGE_SIZE means more may exist; a short, empty or null
			// page stops further loading.
			haveMoreData = messages != null && messages.size() == ChatHelper.PAGE_SIZE && loaded > 0;
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		}
	};

	@Override
	public void onClear() {
		refreshList();
	}

	/**
	 * 长按消息：删除；文字可复制；发送失败的可重发
	 */
	@Override
	public void onLongPress(int position, String username, int msgtype, EMMessage.Status status) {
		// The long-pressed row's position is used directly as an index into the conversation's
		// messages.
		final EMMessage message = ChatHelper.getInstance().getConversation(toChatId).getMessage(position);
		List<String> names = new ArrayList<String>();
		List<View.OnClickListener> clicks = new ArrayList<View.OnClickListener>();
		if (message.getType() == EMMessage.Type.TXT) {
			names.add("复制");
			clicks.add(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					((ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE))
							.setText(((TextMessageBody) message.getBody()).getMessage());
					tipsView.dismissDialog();
				}
			});
		}
		if (status == EMMessage.Status.FAIL) {
			names.add("重新发送");
			clicks.add(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Resetting the status to CREATE lets the adapter send the message again when
					// it redraws the row.
					message.status = EMMessage.Status.CREATE;
					refreshList();
					tipsView.dismissDialog();
				}
			});
		}
		names.add("删除");
		clicks.add(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ChatHelper.getInstance().deleteMessage(toChatId, message.getMsgId());
				refreshList();
				tipsView.dismissDialog();
			}
		});
		// The options appear as copy, resend, delete, and names and clicks stay index-aligned.
		tipsView.showDialog(names.size(), username, names, clicks);
	}

	@Override
	public void onClickAvatar(String username) {
		// Tapping the user's own avatar opens their profile page; any other avatar opens an info
		// dialog.
		if (username.equals(MyApplication.getInstance().getUser_2().getHxid())) {
			startActivity(new Intent(this, ActivityUserInfo.class));
		} else {
			infoController.showInfoDialogFragment(null, null, username);
		}
	}

	/**
	 * 分享卡片按 shareContentType 打开：0 求购，1 供应，2 招聘，3 简历，4 陶城报文章
	 */
	@Override
	public void onclickShare(int shareType, String itemId, String shareTitle, String shareSummary,
			String thumbURLString, String articleURL) {
		// Only an all-digit itemId is parsed: "123" gives 123, while "" or "abc" gives -1, which
		// is passed on as the id.
		int id = !TextUtils.isEmpty(itemId) && TextUtils.isDigitsOnly(itemId) ? Integer.parseInt(itemId) : -1;
		String myName = MyApplication.getInstance().getUser_2().getUserName();
		switch (shareType) {
		case Constant.SHARE_DETAIL_BUY:
			startActivity(new Intent(this, ActivityDetailBuy.class).putExtra("itemid", id));
			break;
		case Constant.SHARE_DETAIL_SELL:
			DetailSupplyADialogFragment supply = new DetailSupplyADialogFragment();
			supply.setParams(id, myName, getSupportFragmentManager());
			supply.show(getSupportFragmentManager(), "5");
			break;
		case Constant.SHARE_DETAIL_JOBS:
			DetailRecruitaDialogFragment job = new DetailRecruitaDialogFragment();
			job.setParams(id, myName, getSupportFragmentManager());
			job.show(getSupportFragmentManager(), "job");
			break;
		case Constant.SHARE_DETAIL_RESUME:
			startActivity(new Intent(this, ResumeDetailActivity.class).putExtra(ResumeDetailActivity.TAG_ID, id)
					.putExtra(ResumeDetailActivity.TAG_TYPE, ResumeDetailActivity.TAG_HEADHUNTING));
			break;
		case Constant.SHARE_DETAIL_TCB:
			// TcbNews is an inner class, so it needs an outer TcbNewsList instance to be created.
			TcbNewsList.TcbNews tcbNews = new TcbNewsList().new TcbNews();
			tcbNews.setUrl(articleURL);
			tcbNews.setTitle(shareTitle);
			tcbNews.setThumb(thumbURLString);
			tcbNews.setId(id);
			new TcbDetailDialgFragment().setTcbNews(tcbNews).show(getSupportFragmentManager(), "tcb");
			break;
		default:
			break;
		}
	}
}
