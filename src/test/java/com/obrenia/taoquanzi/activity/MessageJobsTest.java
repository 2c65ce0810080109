/*
 * Registers a fresh account before every test, then drives the home, chat and group-chat screens
 * with Robolectric while the friend's actions are replayed through `receive`. The fields `home`,
 * `me` and `friend` are set in `signIn`, and every helper reads them afterwards. `row` and
 * `tabBadge` turn the Messages tab into plain strings. `messageRow` idles the main looper before
 * building a chat row, so posted list updates are applied first. Before a chat screen is built
 * from the intent that home started, home is paused; it is resumed and idled afterwards so its
 * list reloads from the chat store.
 */
package com.obrenia.taoquanzi.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMGroup;
import com.easemob.chat.EMGroupManager;
import com.easemob.chat.EMMessage;
import com.easemob.chat.ImageMessageBody;
import com.android.util.provider.data.Status;
import com.obrenia.db.data.DbFriend;
import com.obrenia.taoquanzi.Backend;
import com.obrenia.taoquanzi.ChatHelper;
import com.obrenia.taoquanzi.Constant;
import com.obrenia.taoquanzi.MyApplication;
import com.obrenia.taoquanzi.R;
import com.obrenia.taoquanzi.TradeSteps;
import com.obrenia.taoquanzi.controller.FriendsManager;
import com.obrenia.taoquanzi.controller.MessageController;
import com.obrenia.taoquanzi.data.User;
import com.obrenia.taoquanzi.easemob.TaoPengYouHXSDKHelper;
import com.obrenia.taoquanzi.utils.SharePreferenceUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;

import org.json.JSONObject;

/**
 * Jobs 2.2–2.5 and 3.1–3.5: the Messages tab (its columns, conversations and deleting one, the
 * search across jobs, purchase requests and supplies, and the jump by code), chat and group chat with their media and settings, and messages
 * received in the background, driven through the screens with the stand-in up. Each test signs up a new account; its friend is the service account
 * it befriends on registration. A message "arrives" as the chat service delivers it: the friend
 * signs in here, sends, signs out, and the account signs in again.
 */
@RunWith(RobolectricTestRunner.class)
public class MessageJobsTest {

	/**
	 * Built in `signIn`; `theColumnsShowTheLatestItemsAfterLogin` replaces it with the home screen
	 * reached by a second login.
	 */
	private ActivityController<ActivityHome> home;
	/**
	 * Eleven digits, from `signIn`; the column test uses it again as the login account.
	 */
	private String phone;
	/**
	 * The new account's chat id, read after login; the friend sends to it and adds it to groups.
	 */
	private String me;
	/**
	 * Found by the id in `R.string.tcq_hxid`; `receive` signs in with its `getHxid()`.
	 */
	private DbFriend friend;
	/** what the friend's sends are told */
	private final Answers callback = new Answers();

	@Test
	public void aFriendsMessageIsNotifiedCountedAndAnsweredWithTextEmojiPictureAndVoice() throws Exception {
		// Positions 0 to 6 of the Messages tab are the fixed columns (the column test reads and
		// clicks them), so the first conversation always sits at row 7.
		receive(() -> ChatHelper.getInstance().sendText(me, "你好，在吗？", callback));
		// One notification, because this conversation is not muted.
		assertEquals(1, shadowOf((NotificationManager) home.get().getSystemService(Context.NOTIFICATION_SERVICE)).size());
		assertEquals("1", tabBadge());
		assertEquals("陶小二: 你好，在吗？ (1)", row(7));

		ListView rows = (ListView) home.get().findViewById(R.id.listview);
		// Opening the conversation marks it read, so the badge clears before the chat screen even
		// starts.
		rows.performItemClick(rows.getAdapter().getView(7, null, rows), 7, 7);
		assertEquals("", tabBadge());
		// Home is paused while the chat is in front and resumed at the end, so it reloads its rows
		// then.
		home.pause();
		ActivityController<ActivityChat> controller = Robolectric.buildActivity(ActivityChat.class,
				shadowOf(home.get()).getNextStartedActivity()).setup();
		ActivityChat chat = controller.get();
		EditText input = (EditText) chat.findViewById(R.id.et_sendmessage);
		// With the cursor after "在", the emoji chosen next is inserted after that character, and
		// both go out as one message.
		input.setText("在");
		input.setSelection(1);
		chat.findViewById(R.id.btn_emoji).performClick();
		((GridView) chat.findViewById(R.id.emoji_grid)).performItemClick(null, 0, 0);
		// The conversation now holds the friend's text and this reply; the picture and the voice
		// bring it to 4.
		chat.findViewById(R.id.btn_send).performClick();
		sendPicture(chat);
		sendVoice(chat);

		final EMConversation conversation = ChatHelper.getInstance().getConversation(friend.getHxid());
		// The voice is sent last, so its success means all three sends from here have finished.
		assertTrue(Backend.waitFor(() -> conversation.getMsgCount() == 4
				&& conversation.getLastMessage().status == EMMessage.Status.SUCCESS));
		// Rows 1 to 3 are the messages sent from here; row 0 is the received one and is not
		// checked.
		for (int i = 1; i < 4; i++) {
			assertEquals(View.GONE, messageRow(chat, i).findViewById(R.id.pb_sending).getVisibility());
		}
		// Only after the chat is destroyed and home resumed and idled does row 7 show the voice as
		// the last message and no unread count.
		controller.pause().stop().destroy();
		home.resume();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("陶小二: [语音]", row(7));
	}

	@Test
	public void aConversationIsDeletedFromTheMessagesTabWithItsUnreadCount() throws Exception {
		receive(() -> ChatHelper.getInstance().sendText(me, "报价单发你了", callback));
		assertEquals("1", tabBadge());
		ListView rows = (ListView) home.get().findViewById(R.id.listview);
		// The long-click listener is called directly, with the row's view built by the adapter.
		rows.getOnItemLongClickListener().onItemLongClick(rows, rows.getAdapter().getView(7, null, rows), 7, 7);
		TradeSteps.tapInDialog("删除对话");
		// Only the seven columns remain.
		assertEquals(7, rows.getCount());
		assertEquals("", tabBadge());
		// The messages are deleted from the chat store as well, not only hidden from the list.
		assertEquals(0, ChatHelper.getInstance().getConversation(friend.getHxid()).getMsgCount());
	}

	@Test
	public void aVideoAPictureALocationAndAVoiceOpenFromTheChat() throws Exception {
		// A 4-byte video and a 40×30 PNG thumbnail are written to the app's files directory for
		// the friend to send.
		final File video = new File(RuntimeEnvironment.getApplication().getFilesDir(), "kiln.mp4");
		new FileOutputStream(video).write(new byte[] { 0, 0, 0, 24 });
		final File thumb = new File(RuntimeEnvironment.getApplication().getFilesDir(), "kiln.png");
		ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "png", thumb);
		receive(() -> ChatHelper.getInstance().sendVideo(me, video, thumb.getPath(), 5, callback));
		// The chat is opened straight from an intent carrying the friend, without going through
		// home.
		ActivityChat chat = Robolectric.buildActivity(ActivityChat.class, new Intent().putExtra("friend", friend)).setup().get();
		sendPicture(chat);
		chat.findViewById(R.id.btn_location).performClick();
		// The location screen's result is replayed with an address and coordinates, which the chat
		// sends as a location message.
		shadowOf(chat).receiveResult(shadowOf(chat).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
				new Intent().putExtra("address", "景德镇市珠山区").putExtra("latitude", 29.3).putExtra("longitude", 117.2));
		sendVoice(chat);
		final EMConversation conversation = ChatHelper.getInstance().getConversation(friend.getHxid());
		// The four messages are the received video, then the picture, the location and the voice
		// sent from here.
		assertTrue(Backend.waitFor(() -> conversation.getMsgCount() == 4
				&& conversation.getLastMessage().status == EMMessage.Status.SUCCESS));

		// Waits until the row has its click listener; clicking before that starts nothing, and the
		// next started activity would be null.
		assertTrue(Backend.waitFor(() -> messageRow(chat, 0).findViewById(R.id.chatting_content_iv).hasOnClickListeners()));
		messageRow(chat, 0).findViewById(R.id.chatting_content_iv).performClick();
		assertEquals(video.getPath(), shadowOf(chat).getNextStartedActivity().getStringExtra("localpath"));
		assertTrue(Backend.waitFor(() -> messageRow(chat, 1).findViewById(R.id.imageview).hasOnClickListeners()));
		messageRow(chat, 1).findViewById(R.id.imageview).performClick();
		Intent big = shadowOf(chat).getNextStartedActivity();
		assertEquals(ShowBigImage.class.getName(), big.getComponent().getClassName());
		// The full-size viewer is given the picture message's local file as its URI.
		assertEquals(((ImageMessageBody) conversation.getMessage(1).getBody()).getLocalUrl(),
				((Uri) big.getParcelableExtra("uri")).getPath());
		messageRow(chat, 2).findViewById(R.id.locataion).performClick();
		Intent map = shadowOf(chat).getNextStartedActivity();
		assertEquals("景德镇市珠山区", map.getStringExtra("address"));
		assertEquals(29.3, map.getDoubleExtra("latitude", 0), 0);
		// Every media source reports a 1000 ms duration, so the player accepts the recorded voice
		// file.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		messageRow(chat, 3).findViewById(R.id.voice).performClick();
		// `playMsgId` records which message is playing.
		assertEquals(conversation.getMessage(3).getMsgId(), chat.playMsgId);
	}

	/** a file sent from another client has no row layout here; the chat still shows what follows it */
	@Test
	public void aFileFromAFriendDoesNotStopTheChatShowing() throws Exception {
		final File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "price.pdf");
		new FileOutputStream(file).write(new byte[] { 1 });
		receive(() -> {
			// The file and the text are sent in one sign-in, so they arrive in that order.
			ChatHelper.getInstance().sendFile(me, file, callback);
			ChatHelper.getInstance().sendText(me, "报价单见附件", callback);
		});
		ActivityChat chat = Robolectric.buildActivity(ActivityChat.class, new Intent().putExtra("friend", friend)).setup().get();
		// Only building the file's row is tested here; an exception would fail the test before the
		// text row is read.
		messageRow(chat, 0);
		assertEquals("报价单见附件", ((TextView) messageRow(chat, 1).findViewById(R.id.message)).getText().toString());
	}

	@Test
	public void aVideoPickedInAChatIsSentAndShown() throws Exception {
		ActivityChat chat = Robolectric.buildActivity(ActivityChat.class, new Intent().putExtra("friend", friend)).setup().get();
		sendVideo(chat);
		final EMMessage sent = ChatHelper.getInstance().getConversation(friend.getHxid()).getLastMessage();
		assertEquals(EMMessage.Type.VIDEO, sent.getType());
		assertTrue(Backend.waitFor(() -> sent.status == EMMessage.Status.SUCCESS));
		// The size column shows the 4-byte file as "4B".
		assertEquals("4B", ((TextView) messageRow(chat, 0).findViewById(R.id.chatting_size_iv)).getText().toString());
	}

	@Test
	public void inAChatAShareCardOpensItsItemATextIsCopiedAndTheHistoryCleared() throws Exception {
		// A card marked as a purchase-request share, for item "12", attached to the text sent
		// below.
		final JSONObject card = new JSONObject().put("shareContentType", Constant.SHARE_DETAIL_BUY).put("itemID", "12")
				.put("shareTitle", "求购青花瓷盘").put("shareSummary", "500套").put("thumbURLString", "").put("articleURL", "");
		receive(() -> ChatHelper.getInstance().sendText(me, "[链接]求购青花瓷盘", card, callback));
		ActivityChat chat = Robolectric.buildActivity(ActivityChat.class, new Intent().putExtra("friend", friend)).setup().get();
		// The row shows the card's `shareTitle`, not the message text.
		assertEquals("求购青花瓷盘", ((TextView) messageRow(chat, 0).findViewById(R.id.message)).getText().toString());
		messageRow(chat, 0).findViewById(R.id.messagelayout).performClick();
		// The string "12" from the card reaches the detail screen as the int extra 12.
		assertEquals(12, shadowOf(chat).getNextStartedActivity().getIntExtra("itemid", 0));

		((EditText) chat.findViewById(R.id.et_sendmessage)).setText("样品明天寄出");
		chat.findViewById(R.id.btn_send).performClick();
		// Row 1 is the reply just sent; row 0 is the card.
		messageRow(chat, 1).findViewById(R.id.message).performLongClick();
		TradeSteps.tapInDialog("复制");
		assertEquals("样品明天寄出", ((ClipboardManager) chat.getSystemService(Context.CLIPBOARD_SERVICE)).getText().toString());
		messageRow(chat, 1).findViewById(R.id.avatar).performClick();
		assertEquals(ActivityUserInfo.class.getName(), shadowOf(chat).getNextStartedActivity().getComponent().getClassName());

		// The detail fragment is added through the fragment manager, so the looper must idle
		// before it can be found by its tag.
		chat.findViewById(R.id.chat_detail).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		chat.getSupportFragmentManager().findFragmentByTag("chatdetail").getView().findViewById(R.id.clear_chat_records).performClick();
		// Clearing asks for confirmation first; the positive button runs the clear, and the idle
		// lets the list refresh.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, ChatHelper.getInstance().getConversation(friend.getHxid()).getMsgCount());
		assertEquals(0, chat.getListView().getCount());
	}

	/** the group's own message fails while its owner has put me out; back in, it is resent */
	@Test
	public void aGroupChatShowsItsMembersResendsAFailedMessageAndLeadsTheTab() throws Exception {
		// The friend's conversation is made first, so the group, created later, must sort above
		// it.
		receive(() -> ChatHelper.getInstance().sendText(me, "在吗", callback));
		// A one-element array carries the group id out of the lambda, which can only capture
		// effectively final locals.
		final String[] group = new String[1];
		receive(() -> {
			group[0] = createGroup("景德镇陶瓷群");
			ChatHelper.getInstance().sendTextForGroup(group[0], "大家好", callback);
		});
		// The most recent conversation comes first: the group is row 7 and the friend's chat drops
		// to row 8.
		assertEquals("景德镇陶瓷群: 大家好 (1)", row(7));
		assertEquals("陶小二: 在吗 (1)", row(8));
		// The badge is the sum of unread messages over both conversations: 1 + 1.
		assertEquals("2", tabBadge());

		ListView rows = (ListView) home.get().findViewById(R.id.listview);
		rows.performItemClick(rows.getAdapter().getView(7, null, rows), 7, 7);
		home.pause();
		ActivityController<ActivityGroupChat> controller = Robolectric.buildActivity(ActivityGroupChat.class,
				shadowOf(home.get()).getNextStartedActivity()).setup();
		ActivityGroupChat chat = controller.get();
		assertEquals("景德镇陶瓷群", ((TextView) chat.findViewById(R.id.name)).getText().toString());
		// Each group row shows the sender's name.
		assertEquals("陶小二", ((TextView) messageRow(chat, 0).findViewById(R.id.userid)).getText().toString());

		// The friend, as the group's owner, removes this account, so the next send fails.
		receive(() -> ChatHelper.getInstance().removeUserFromGroup(group[0], me));
		((EditText) chat.findViewById(R.id.et_sendmessage)).setText("收到");
		chat.findViewById(R.id.btn_send).performClick();
		// Index 1 is the reply just sent; index 0 is the group's greeting.
		final EMMessage mine = ChatHelper.getInstance().getConversation(group[0]).getMessage(1);
		assertTrue(Backend.waitFor(() -> mine.status == EMMessage.Status.FAIL));
		assertEquals(View.VISIBLE, messageRow(chat, 1).findViewById(R.id.fail_status).getVisibility());
		// Added back before the resend, so the retry succeeds.
		receive(() -> ChatHelper.getInstance().addUsertoGroup(group[0], new String[] { me }));
		messageRow(chat, 1).findViewById(R.id.message).performLongClick();
		TradeSteps.tapInDialog("重新发送");
		assertTrue(Backend.waitFor(() -> mine.status == EMMessage.Status.SUCCESS));
		sendVideo(chat);
		// A video sent from the group screen is tagged as a group-chat message.
		assertEquals(EMMessage.ChatType.GroupChat, ChatHelper.getInstance().getConversation(group[0]).getLastMessage().getChatType());

		controller.pause().stop().destroy();
		home.resume();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("景德镇陶瓷群: [视频]", row(7));
		// The friend's "在吗" is still unread, so one remains on the badge after the group is read.
		assertEquals("1", tabBadge());
	}

	@Test
	public void aMutedGroupIsCountedWithoutANoticeAndAFriendWhoDeletesMeLeavesTheTab() throws Exception {
		final String[] group = new String[1];
		receive(() -> {
			group[0] = createGroup("釉料采购群");
			ChatHelper.getInstance().sendText(me, "在吗", callback);
		});
		NotificationManager notices = (NotificationManager) home.get().getSystemService(Context.NOTIFICATION_SERVICE);
		// Notices from creating the group are cleared, so only the muted message's notice is
		// counted.
		notices.cancelAll();
		// Listing the group as disabled mutes it; its messages are still counted as unread.
		TaoPengYouHXSDKHelper.getInstance().getModel().setDisabledGroups(new ArrayList<String>(Arrays.asList(group[0])));
		receive(() -> ChatHelper.getInstance().sendTextForGroup(group[0], "新到一批釉料", callback));
		assertEquals(0, shadowOf(notices).size());
		// The friend's earlier text plus the muted group's message make 2.
		assertEquals("2", tabBadge());
		assertEquals("釉料采购群: 新到一批釉料 (1)", row(7));

		// The command deletes the friend, which drops it from the friends list and its
		// conversation from the tab.
		receive(() -> ChatHelper.getInstance().sendCMD(me, null, Constant.ACTION_CMD_DEL_FRIEND, callback));
		assertNull(FriendsManager.getInstance().getData(friend.getHxid()));
		// Eight rows: the seven columns plus the group; the friend's row is gone.
		assertEquals(8, ((ListView) home.get().findViewById(R.id.listview)).getCount());
	}

	@Test
	public void aCodeInTheSearchBoxJumpsToItsItem() throws Exception {
		EditText search = (EditText) home.get().findViewById(R.id.search);
		View go = home.get().findViewById(R.id.search_detail);
		// As shown by the jumps below, a code is "@", one type digit and an id: "@1" has no id
		// yet, so the go button stays hidden.
		search.setText("@1");
		assertEquals(View.GONE, go.getVisibility());
		// "@128" is type 1 with id 28, which opens a purchase-request detail for item 28.
		search.setText("@128");
		go.performClick();
		Intent buy = shadowOf(home.get()).getNextStartedActivity();
		assertEquals(ActivityDetailBuy.class.getName(), buy.getComponent().getClassName());
		assertEquals(28, buy.getIntExtra("itemid", 0));
		// After a jump the box is emptied and the conversation list shown again.
		assertEquals("", search.getText().toString());
		assertEquals(View.VISIBLE, home.get().findViewById(R.id.listview).getVisibility());

		// "@45" is type 4 with id 5, which opens a resume detail for 5.
		search.setText("@45");
		go.performClick();
		Intent resume = shadowOf(home.get()).getNextStartedActivity();
		assertEquals(ResumeDetailActivity.class.getName(), resume.getComponent().getClassName());
		assertEquals(5, resume.getIntExtra(ResumeDetailActivity.TAG_ID, 0));
		// An id that is not a number is refused with a toast.
		search.setText("@3x");
		go.performClick();
		assertTrue(TradeSteps.toast("请输入正确格式"));
		search.setText("@36");
		go.performClick();
		search.setText("@27");
		go.performClick();
		// The two jumps open fragments, so the looper must idle before they can be looked up by
		// tag.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(home.get().getSupportFragmentManager().findFragmentByTag("job") != null);
		assertTrue(MessageController.instance.getFragment().getChildFragmentManager().findFragmentByTag("5") != null);
	}

	@Test
	public void theSearchBoxFindsPurchaseRequestsAndSuppliesByKeyword() throws Exception {
		// `getUser_2()` is the account signed in by `signIn`, so it publishes as itself.
		User user = MyApplication.getInstance().getUser_2();
		RecruitJobsTest.publishAd(user.getUserName(), "影青釉工", 301);
		// The id is kept to check which detail the click below opens.
		int buy = TradeSteps.publishBuy(user, "求购影青瓷瓶", false);
		TradeSteps.publishBuy(user, "求购白瓷碗", false);
		TradeSteps.send("sell_public", Status.class, "username", user.getUserName(), "title", "供应影青茶具", "truename",
				user.getTurename(), "telephone", user.getMobile(), "introduce", "", "is_open_phone", 1);
		EditText search = (EditText) home.get().findViewById(R.id.search);
		// Typing a keyword shows the search container in place of the conversation list.
		search.setText("影青");
		View container = home.get().findViewById(R.id.container_search);
		assertEquals(View.VISIBLE, container.getVisibility());
		final ListView[] results = new ListView[1];
		// the list refreshes half a second after it is shown
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		// A one-element array lets the lambda hand the found list out; the wait ends once the
		// adapter holds at least one row past its headers.
		assertTrue(Backend.waitFor(() -> (results[0] = TradeSteps.first(container, ListView.class)) != null
				&& results[0].getAdapter() != null && results[0].getAdapter().getCount() > results[0].getHeaderViewsCount()));
		ListView list = results[0];
		List<String> titles = new ArrayList<String>();
		// Header and footer rows are skipped, so `titles` holds only results.
		for (int i = list.getHeaderViewsCount(); i < list.getAdapter().getCount() - list.getFooterViewsCount(); i++) {
			titles.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.textid1)).getText().toString());
		}
		// A job ad, a purchase request and a supply, in that order; "求购白瓷碗" lacks the keyword and
		// is left out.
		assertEquals(Arrays.asList("影青釉工", "求购影青瓷瓶", "供应影青茶具"), titles);
		int first = list.getHeaderViewsCount();
		// The row after the first result is the purchase request.
		list.performItemClick(list.getAdapter().getView(first + 1, null, list), first + 1, first + 1);
		assertEquals(buy, shadowOf(home.get()).getNextStartedActivity().getIntExtra("itemid", 0));
		// The first result, the job ad, opens inside the Messages fragment rather than as a new
		// activity.
		list.performItemClick(list.getAdapter().getView(first, null, list), first, first);
		final FragmentManager fm = MessageController.instance.getFragment().getChildFragmentManager();
		assertTrue(Backend.waitFor(() -> fm.findFragmentByTag("detailre_cruit") != null));

		search.setText("景泰蓝");
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertTrue(TradeSteps.toast("无相关数据"));
		// Emptying the box hides the results and brings the conversation list back.
		search.setText("");
		assertEquals(View.GONE, container.getVisibility());
		assertEquals(View.VISIBLE, home.get().findViewById(R.id.listview).getVisibility());
	}

	/** what was published last reaches the columns at the next login (inf_index_list2) */
	@Test
	public void theColumnsShowTheLatestItemsAfterLogin() throws Exception {
		User user = MyApplication.getInstance().getUser_2();
		TradeSteps.publishBuy(user, "求购匣钵", false);
		// The second request, published with `true`, shows in row 4 instead of row 0.
		TradeSteps.publishBuy(user, "求购高岭土", true);
		TradeSteps.send("sell_public", Status.class, "username", user.getUserName(), "title", "供应仿古花瓶", "truename",
				user.getTurename(), "telephone", user.getMobile(), "introduce", "", "is_open_phone", 1);
		// A second login, this time with the password set at sign-up, starts home again, and the
		// columns load at that start.
		Activitylogin login = Robolectric.setupActivity(Activitylogin.class);
		type(login.getWindow().getDecorView(), R.id.account, phone);
		type(login.getWindow().getDecorView(), R.id.passwd, "taoyou123");
		login.findViewById(R.id.login).performClick();
		final Intent[] started = new Intent[1];
		assertTrue(Backend.waitFor(() -> (started[0] = shadowOf(login).getNextStartedActivity()) != null));
		home = Robolectric.buildActivity(ActivityHome.class, started[0]).setup();
		assertEquals("产品求购: 求购匣钵", row(0));
		assertEquals("产品供应: 供应仿古花瓶", row(1));
		assertEquals("原料设备采购: 求购高岭土", row(4));

		ListView rows = (ListView) home.get().findViewById(R.id.listview);
		List<String> opened = new ArrayList<String>();
		for (int position : new int[] { 1, 2, 3, 5, 6 }) {
			rows.performItemClick(rows.getAdapter().getView(position, null, rows), position, position);
			Intent intent = shadowOf(home.get()).getNextStartedActivity();
			// The regex drops the package, so for example ".activity.SupplyListActivity" gives
			// "SupplyListActivity"; list screens add their `tag_list` value.
			opened.add(intent.getComponent().getShortClassName().replaceAll(".*\\.", "")
					+ (intent.hasExtra("tag_list") ? " " + intent.getStringExtra("tag_list") : ""));
		}
		assertEquals(Arrays.asList("SupplyListActivity gongying", "ActivityRecruitList", "ActivityResumeList",
				"SupplyListActivity seyou", "ActivityTCBApply"), opened);
	}

	/**
	 * A new account signed up through the login screen, on its home screen. The chat helper that
	 * MyApplication made when its class loaded still holds the first test's application: it starts
	 * anew for this one. What earlier tests sent the service account (shared by the JVM) reaches it
	 * first.
	 */
	@Before
	public void signIn() throws Exception {
		// `Backend.start()` runs before anything signs in.
		Backend.start();
		// A new helper is built on this test's application; the one left from class loading still
		// holds an earlier test's application.
		new TaoPengYouHXSDKHelper().onInit(RuntimeEnvironment.getApplication());
		// Stored preferences from an earlier test are cleared, so this test starts with no saved
		// login.
		SharePreferenceUtils.getInstance().ClearAllData();
		Activitylogin login = Robolectric.setupActivity(Activitylogin.class);
		// 10000000 + nextInt(90000000) is from 10000000 to 99999999, so the number always has 11
		// digits, starting "138".
		phone = "138" + (10000000 + new Random().nextInt(90000000));
		login.findViewById(R.id.register_account).performClick();
		View step = dialog(login, "register");
		type(step, R.id.phonenum, phone);
		step.findViewById(R.id.next).performClick();
		// The alert shown after "next" is confirmed with its positive button before the code step
		// appears.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		step = dialog(login, "register2");
		// The code is taken from the SMS that `Backend` recorded for this number.
		type(step, R.id.auth, Backend.sms(phone));
		step.findViewById(R.id.finish).performClick();
		step = dialog(login, "completeuserinfo");
		type(step, R.id.nick_name_value, "陶友" + phone.substring(3));
		type(step, R.id.name_value, "张明");
		type(step, R.id.unit_value, "景德镇陶瓷厂");
		type(step, R.id.passed_value, "taoyou123");
		// One pick answers the identity list; the area needs two list dialogs in turn.
		step.findViewById(R.id.identify_layout).performClick();
		pick();
		step.findViewById(R.id.area_layout).performClick();
		pick();
		pick();
		step.findViewById(R.id.next).performClick();
		dialog(login, "loadCard").findViewById(R.id.skip).performClick();
		dialog(login, "loginpromit").findViewById(R.id.login).performClick();
		final Intent[] started = new Intent[1];
		// The home screen is started from the application, so its intent is polled from the
		// application's shadow until it names `ActivityHome`.
		assertTrue(Backend.waitFor(() -> (started[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null
				&& ActivityHome.class.getName().equals(started[0].getComponent().getClassName())));
		me = MyApplication.getInstance().getUser_2().getHxid();
		friend = FriendsManager.getInstance().getFriend(login.getString(R.string.tcq_hxid));
		// An empty round-trip as the friend delivers whatever earlier tests left queued, so none
		// of it is counted in this test.
		receive(() -> {
		});
		SharePreferenceUtils.getInstance().saveMessageUnreadCount(false, -1);
		((NotificationManager) login.getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
		home = Robolectric.buildActivity(ActivityHome.class, started[0]).setup();
	}

	/**
	 * What the friend does, signed in here, reaches me as the chat service delivers it. The service
	 * runs one task at a time: a sign-in answers once all asked before it has run.
	 */
	private void receive(Runnable asFriend) throws Exception {
		chatAs(friend.getHxid());
		asFriend.run();
		// Signing in as the friend a second time answers only after the sends queued before it
		// have run.
		chatAs(friend.getHxid());
		EMChatManager.getInstance().logout();
		// Signing in twice as this account makes the second answer wait until the first has
		// finished delivering.
		chatAs(me);
		chatAs(me);
		// Idling applies the UI updates that delivery posted to the main thread.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private void chatAs(String user) throws Exception {
		Answers signedIn = new Answers();
		ChatHelper.getInstance().login(user, "pw", signedIn);
		// The test fails if no "ok" arrives within five seconds, whether the sign-in fails or
		// stays silent.
		assertEquals("ok", signedIn.poll(5, TimeUnit.SECONDS));
	}

	/** a callback that queues its answers: "ok" or "error <code>" */
	private static class Answers extends LinkedBlockingQueue<String> implements EMCallBack {
		@Override
		public void onSuccess() {
			add("ok");
		}

		@Override
		public void onError(int code, String message) {
			add("error " + code);
		}

		@Override
		public void onProgress(int progress, String status) {
		}
	}

	/** a group of the signed-in user and me, by its name: its id */
	private String createGroup(String name) {
		// The friend creates the group with this account as the only invited member.
		ChatHelper.getInstance().createPrivateGruoup(name, "", new String[] { me }, true);
		// The group is found by name and by containing this account; the first match is returned,
		// or null if there is none.
		for (EMGroup group : EMGroupManager.getInstance().getAllGroups()) {
			if (group.getGroupName().equals(name) && group.getMembers().contains(me)) {
				return group.getGroupId();
			}
		}
		return null;
	}

	/** a picture chosen from the gallery */
	private static void sendPicture(ActivityChat chat) throws Exception {
		// Opens the extra panel, then the gallery picker.
		chat.findViewById(R.id.btn_more).performClick();
		chat.findViewById(R.id.btn_picture).performClick();
		Uri picked = Uri.parse("content://media/external/images/7");
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "png", png);
		// The PNG bytes are registered under the picked URI, so the chat can read the image when
		// the result comes back.
		shadowOf(chat.getContentResolver()).registerInputStream(picked, new ByteArrayInputStream(png.toByteArray()));
		// The gallery's result is replayed on the intent the chat started, carrying the picked
		// URI.
		shadowOf(chat).receiveResult(shadowOf(chat).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
				new Intent().setData(picked));
	}

	/** a video of four bytes chosen from the videos the device holds */
	private static void sendVideo(ActivityChat chat) throws Exception {
		// A 4-byte file stands in the files directory; the result hands the chat its `file:` URI.
		File video = new File(chat.getFilesDir(), "glaze.mp4");
		new FileOutputStream(video).write(new byte[] { 0, 0, 0, 24 });
		chat.findViewById(R.id.btn_more).performClick();
		chat.findViewById(R.id.btn_video).performClick();
		Intent pick = shadowOf(chat).getNextStartedActivityForResult().intent;
		// The picker must ask for videos on external storage.
		assertEquals(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, pick.getData());
		shadowOf(chat).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(video)));
	}

	/** held down for a second; the microphone writes to the file the screen chose */
	private static void sendVoice(ActivityChat chat) throws Exception {
		chat.findViewById(R.id.btn_voice_mode).performClick();
		View speak = chat.findViewById(R.id.btn_press_to_speak);
		long down = SystemClock.uptimeMillis();
		speak.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 5, 5, 0));
		// The recorder does not write in the test, so two bytes are put into the file the screen
		// chose, read through reflection.
		Field voice = ActivityChat.class.getDeclaredField("voiceFile");
		voice.setAccessible(true);
		new FileOutputStream((File) voice.get(chat)).write(new byte[] { 4, 5 });
		// Held for 1100 ms, just over a second; the release event carries the same time span.
		Thread.sleep(1100);
		speak.dispatchTouchEvent(MotionEvent.obtain(down, down + 1100, MotionEvent.ACTION_UP, 5, 5, 0));
		// Switches back to text input, so later steps find the text box again.
		chat.findViewById(R.id.btn_voice_mode).performClick();
	}

	/** a row of the Messages tab: name: last message (unread) */
	private String row(int position) {
		ListView list = (ListView) home.get().findViewById(R.id.listview);
		View row = list.getAdapter().getView(position, null, list);
		TextView unread = (TextView) row.findViewById(R.id.friend_unread_num);
		// For example "景德镇陶瓷群: 大家好 (1)"; the count is added only while the unread view is visible.
		return ((TextView) row.findViewById(R.id.friend_nick)).getText() + ": " + ((TextView) row.findViewById(R.id.message)).getText()
				+ (unread.getVisibility() == View.VISIBLE ? " (" + unread.getText() + ")" : "");
	}

	private String tabBadge() {
		// The Messages tab is the first child of the indicator; a hidden badge reads as "".
		TextView unread = (TextView) ((ViewGroup) home.get().findViewById(R.id.indicator)).getChildAt(0).findViewById(R.id.tab_unread);
		return unread.getVisibility() == View.VISIBLE ? unread.getText().toString() : "";
	}

	/** a row of a chat as its list shows it */
	private static View messageRow(ActivityChat chat, int position) {
		// Idles first, so pending list updates show in the row.
		shadowOf(Looper.getMainLooper()).idle();
		ListView list = chat.getListView();
		return list.getAdapter().getView(position, null, list);
	}



	private static void pick() {
		((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.listview)).performItemClick(null, 0, 0);
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void type(View screen, int id, String text) {
		((TextView) screen.findViewById(id)).setText(text);
	}

	private static View dialog(FragmentActivity activity, final String tag) throws Exception {
		final FragmentManager fm = activity.getSupportFragmentManager();
		// The tag is the failure message; the wait ends only once the fragment exists and its view
		// is built.
		assertTrue(tag, Backend.waitFor(() -> fm.findFragmentByTag(tag) != null && fm.findFragmentByTag(tag).getView() != null));
		return fm.findFragmentByTag(tag).getView();
	}
}
