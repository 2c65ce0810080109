/*
 * Drives the account flows end to end through the real screens against Backend. Each test starts
 * from a fresh install: Backend is started and the kept preferences are cleared. The private
 * helpers chain the way the screens do. register opens the login screen and goes through the
 * register, register2, completeuserinfo, loadCard and loginpromit dialog steps, found by fragment
 * tag. askCode, profile and pick fill those steps. started and next read the intents the screens
 * start to follow where the app goes. Phone numbers and nicknames are random so accounts from
 * earlier tests never clash.
 */
package com.obrenia.taoquanzi.activity;

import static com.obrenia.taoquanzi.MeSession.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.easemob.chat.EMConversation;
import com.easemob.chat.TextMessageBody;
import com.obrenia.taoquanzi.Backend;
import com.obrenia.taoquanzi.ChatHelper;
import com.obrenia.taoquanzi.Constant;
import com.obrenia.taoquanzi.MyApplication;
import com.obrenia.taoquanzi.R;
import com.obrenia.taoquanzi.easemob.TaoPengYouHXSDKHelper;
import com.obrenia.taoquanzi.utils.SharePreferenceUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.Random;

import javax.imageio.ImageIO;

/**
 * Jobs 1.2–1.8 and 2.1 (1.1, the application's start-up, under each of them): the start, the
 * guide, auto-login, login, registration with the profile and the business card, the password
 * reset and the home screen, driven through the screens with the stand-in up.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {

	/**
	 * The password register sets in the profile step, and the one the login tests later type.
	 */
	private static final String PASSWORD = "taoyou123";
	/**
	 * Shared across tests so each call to newPhone gives a number that is most likely new to
	 * Backend.
	 */
	private static final Random random = new Random();

	@Before
	public void freshInstall() {
		Backend.start();
		// the preferences outlive a test in this JVM (SharePreferenceUtils holds them)
		SharePreferenceUtils.getInstance().ClearAllData();
	}

	/** native graphics: the next start shows the picture fetched */
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void theNextStartFetchesTheSplashPictureAndLogsInByItself() throws Exception {
		// Registering leaves the login kept in preferences, so the start below is not a first
		// start.
		register();
		ActivityStart start = Robolectric.setupActivity(ActivityStart.class);
		// The guide pager stays hidden because this is not the first start.
		assertEquals(View.GONE, start.findViewById(R.id.vp_guide).getVisibility());
		assertEquals("1.0.1", ((TextView) start.findViewById(R.id.version)).getText().toString());
		// With the kept login, the start screen goes straight to the home screen instead of the
		// login screen.
		assertEquals(ActivityHome.class.getName(), next());
		final File pic = new File(start.getCacheDir(), ActivityStart.START_PIC_NAME);
		// The splash picture is fetched in the background and written to the cache directory under
		// START_PIC_NAME.
		assertTrue(Backend.waitFor(() -> pic.length() > 0));

		// signed out of chat: the login screen; the splash shows the picture fetched
		TaoPengYouHXSDKHelper.getInstance().logout(null);
		start = Robolectric.setupActivity(ActivityStart.class);
		assertNotNull(((ImageView) start.findViewById(R.id.imageview_start)).getDrawable());
		assertEquals(Activitylogin.class.getName(), next());
	}

	@Test
	public void aRegisteredAccountLogsInToTheHomeScreenWithItsFourTabs() throws Exception {
		String phone = register();
		Activitylogin login = Robolectric.setupActivity(Activitylogin.class);
		logIn(login, phone, PASSWORD);
		assertEquals(ActivityHome.class.getName(), next());
		// The welcome message is expected in the conversation with the id from getTcqhxid.
		EMConversation welcome = ChatHelper.getInstance().getConversation(MyApplication.getInstance().getTcqhxid());
		// the server's welcome (send_android) or, when the chat sign-in answers first, the app's own
		assertTrue(((TextMessageBody) welcome.getLastMessage().getBody()).getMessage().startsWith("欢迎来到陶朋友！"));

		ActivityHome home = Robolectric.setupActivity(ActivityHome.class);
		// Each tab is its name followed by its unread count when the count is visible. The first
		// tab's 1 is the welcome message.
		assertEquals("消息1 通讯录 发现 我", tabs(home));
		// new comments on my releases (as the push receiver counts them), then the network lost
		SharePreferenceUtils.getInstance().SaveUnReadComment(2);
		home.sendBroadcast(new Intent(Constant.Broad_UnRead_Comment));
		shadowOf(Looper.getMainLooper()).idle();
		// After the unread-comment broadcast, the last tab shows the 2 saved just before it.
		assertEquals("消息1 通讯录 发现 我2", tabs(home));
		// With no active network, the connectivity broadcast must make the network tip visible.
		shadowOf((ConnectivityManager) home.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		home.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.VISIBLE, home.findViewById(R.id.tv_network_tips).getVisibility());
	}

	@Test
	public void loginAnswersAnEmptyFieldAnUnknownAccountAndAWrongPassword() throws Exception {
		String phone = register();
		Activitylogin login = Robolectric.setupActivity(Activitylogin.class);
		// An empty password is refused before any request is sent.
		logIn(login, phone, "");
		toast(login.getString(R.string.account_password_null));
		// A fresh random number has no account on Backend.
		logIn(login, newPhone(), PASSWORD);
		toast("账号不存在");
		logIn(login, phone, "taoyou124");
		toast(login.getString(R.string.login_faile));
		// A failed login clears the password field.
		assertEquals("", ((TextView) login.findViewById(R.id.passwd)).getText().toString());
	}

	@Test
	public void registrationTakesThePhoneCodeTheProfileWithAvatarAndTheCard() throws Exception {
		Activitylogin login = Robolectric.setupActivity(Activitylogin.class);
		login.findViewById(R.id.register_account).performClick();
		View step = dialog(login, "register");
		// A seven-digit number is rejected before a code is asked for.
		type(step, R.id.phonenum, "1390000");
		step.findViewById(R.id.next).performClick();
		toast("手机号有误");
		String phone = newPhone();
		askCode(step, phone);
		step = dialog(login, "register2");
		// Finishing with the code field empty is refused.
		step.findViewById(R.id.finish).performClick();
		toast("请输入手机验证码");
		String first = Backend.sms(phone);
		// button1 asks for a new code, so the first code becomes stale and typing it fails below.
		step.findViewById(R.id.button1).performClick();
		toast("验证码已发送");
		type(step, R.id.auth, first);
		step.findViewById(R.id.finish).performClick();
		toast("验证码错误");
		// Backend.sms now returns the latest code for the number, which is accepted.
		type(step, R.id.auth, Backend.sms(phone));
		step.findViewById(R.id.finish).performClick();

		step = dialog(login, "completeuserinfo");
		step.findViewById(R.id.editor_avatar).performClick();
		choosePhoto();
		toast("编辑头像成功");
		// This nickname is expected to be taken already, so the profile is refused as a duplicate.
		profile(step, "陶小二");
		toast("昵称重复");
		// nick(phone) is unique per number, so the second profile attempt goes through.
		profile(step, nick(phone));
		step = dialog(login, "loadCard");
		// Going on without a business card is refused until one is added.
		step.findViewById(R.id.next).performClick();
		toast("请添加名片");
		step.findViewById(R.id.add_name_card).performClick();
		choosePhoto();
		// Runs the main-looper work from the card's crop so the card is ready before next is
		// clicked.
		shadowOf(Looper.getMainLooper()).idle();
		step.findViewById(R.id.next).performClick();
		toast("上传名片成功");
		dialog(login, "loginpromit").findViewById(R.id.login).performClick();
		assertEquals(ActivityHome.class.getName(), next());
		// The avatar URL must point at Backend's file store, which shows the picture was uploaded.
		assertTrue(MyApplication.getInstance().getUser_2().getAvatar().startsWith("http://127.0.0.1:18080/files/"));

		// the number has an account now
		login = Robolectric.setupActivity(Activitylogin.class);
		login.findViewById(R.id.register_account).performClick();
		// Records the code from the first registration so the wait below can tell when a new code
		// has arrived.
		final String used = Backend.sms(phone);
		askCode(dialog(login, "register"), phone);
		step = dialog(login, "register2");
		// Waits until Backend holds a new code for the number, so the code typed next is the
		// current one.
		assertTrue(Backend.waitFor(() -> !used.equals(Backend.sms(phone))));
		type(step, R.id.auth, Backend.sms(phone));
		step.findViewById(R.id.finish).performClick();
		toast("手机号已注册");
	}

	@Test
	public void aForgottenPasswordIsResetBySmsCode() throws Exception {
		String phone = register();
		ActivityFindPasswd find = Robolectric.setupActivity(ActivityFindPasswd.class);
		// Asking for a code with no number typed is refused.
		find.findViewById(R.id.next).performClick();
		toast("手机号为空");
		askCode(find.getWindow().getDecorView(), phone);
		View step = dialog(find, "changeps");
		type(step, R.id.passwd, "newpass1");
		// Appending "0" makes a code that cannot match, so the reset is refused.
		type(step, R.id.authcode, Backend.sms(phone) + "0");
		step.findViewById(R.id.next).performClick();
		toast("验证码错误");
		type(step, R.id.authcode, Backend.sms(phone));
		step.findViewById(R.id.next).performClick();
		toast("密码修改成功，请重新登录");
		// A successful reset closes the screen so the user logs in again.
		assertTrue(find.isFinishing());

		Activitylogin login = Robolectric.setupActivity(Activitylogin.class);
		logIn(login, phone, "newpass1");
		assertEquals(ActivityHome.class.getName(), next());

		// A reset for a number with no account is refused after the code step.
		find = Robolectric.setupActivity(ActivityFindPasswd.class);
		String stranger = newPhone();
		askCode(find.getWindow().getDecorView(), stranger);
		step = dialog(find, "changeps");
		type(step, R.id.passwd, "newpass1");
		type(step, R.id.authcode, Backend.sms(stranger));
		step.findViewById(R.id.next).performClick();
		toast("用户不存在");
	}

	/** A new number registered from the login screen (the card skipped) up to the home screen. */
	private String register() throws Exception {
		Activitylogin login = Robolectric.setupActivity(Activitylogin.class);
		String phone = newPhone();
		login.findViewById(R.id.register_account).performClick();
		askCode(dialog(login, "register"), phone);
		View step = dialog(login, "register2");
		type(step, R.id.auth, Backend.sms(phone));
		step.findViewById(R.id.finish).performClick();
		profile(dialog(login, "completeuserinfo"), nick(phone));
		dialog(login, "loadCard").findViewById(R.id.skip).performClick();
		dialog(login, "loginpromit").findViewById(R.id.login).performClick();
		assertEquals(ActivityHome.class.getName(), next());
		Robolectric.buildActivity(ActivityHome.class).setup();
		return phone;
	}

	private static String newPhone() {
		// Always 11 digits: "139" plus a value from 10000000 to 99999999. For example, nextInt
		// returning 5 gives 13910000005.
		return "139" + (10000000 + random.nextInt(90000000));
	}

	private static String nick(String phone) {
		// Drops the "139" prefix, so 13912345678 becomes the prefix followed by 12345678, which is
		// unique per number.
		return "陶友" + phone.substring(3);
	}

	/** the profile step filled in (the first identity and area offered) and sent */
	private static void profile(View step, String nick) {
		type(step, R.id.nick_name_value, nick);
		type(step, R.id.name_value, "张明");
		type(step, R.id.unit_value, "景德镇陶瓷厂");
		type(step, R.id.passed_value, PASSWORD);
		step.findViewById(R.id.identify_layout).performClick();
		// Identity needs one pick. The area needs two, because a second list opens after the first
		// row is chosen.
		pick();
		step.findViewById(R.id.area_layout).performClick();
		pick();
		pick();
		step.findViewById(R.id.next).performClick();
	}

	/** the first row of the choice on top */
	private static void pick() {
		((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.listview)).performItemClick(null, 0, 0);
		// Runs the main-looper work so the next list, or the step behind it, is shown before the
		// next pick.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** the number typed, "获取验证码" tapped and confirmed */
	private static void askCode(View screen, String phone) {
		type(screen, R.id.phonenum, phone);
		screen.findViewById(R.id.next).performClick();
		// Tapping next opens an alert that must be confirmed before the code is sent.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
	}

	private static void logIn(Activitylogin login, String account, String password) {
		type(login.getWindow().getDecorView(), R.id.account, account);
		type(login.getWindow().getDecorView(), R.id.passwd, password);
		login.findViewById(R.id.login).performClick();
	}

	private static void type(View screen, int id, String text) {
		((TextView) screen.findViewById(id)).setText(text);
	}

	/**
	 * ActivitySetAvatar as the screen opened it: a picture from the gallery, cropped (the system's
	 * gallery and crop answer here).
	 */
	private static void choosePhoto() throws Exception {
		// ActivitySetAvatar is opened with the intent the screen started, so it gets the screen's
		// extras.
		ActivitySetAvatar set = Robolectric.buildActivity(ActivitySetAvatar.class, started()).setup().get();
		set.findViewById(R.id.picsys).performClick();
		ShadowActivity shadow = shadowOf(set);
		Intent gallery = shadow.getNextStartedActivityForResult().intent;
		// Answers the gallery request with a content URI, which makes the screen start the crop
		// request.
		shadow.receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/1")));
		Intent crop = shadow.getNextStartedActivityForResult().intent;
		File cropped = new File(((Uri) crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
		cropped.getParentFile().mkdirs();
		// Writes a 200×200 PNG at the crop's EXTRA_OUTPUT path, so the screen finds a file there
		// when the crop returns.
		ImageIO.write(new BufferedImage(200, 200, BufferedImage.TYPE_INT_RGB), "png", cropped);
		shadow.receiveResult(crop, Activity.RESULT_OK, new Intent());
	}

	/** the view of the dialog step shown under that tag, once it is up */
	private static View dialog(FragmentActivity activity, final String tag) throws Exception {
		final FragmentManager fm = activity.getSupportFragmentManager();
		// Waits until the fragment exists and its view is created, since findViewById on the step
		// needs that view.
		assertTrue(tag, Backend.waitFor(() -> fm.findFragmentByTag(tag) != null && fm.findFragmentByTag(tag).getView() != null));
		return fm.findFragmentByTag(tag).getView();
	}

	/** the app's screen started next (what the system's screens were asked is passed over) */
	private static Intent started() throws Exception {
		final Intent[] started = new Intent[1];
		// Intents without a component, such as requests to system screens, are consumed and
		// skipped until an app screen turns up.
		assertTrue(Backend.waitFor(() -> (started[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null
				&& started[0].getComponent() != null));
		return started[0];
	}

	private static String next() throws Exception {
		return started().getComponent().getClassName();
	}

	/** each tab's name and unread count */
	private static String tabs(ActivityHome home) {
		ViewGroup bar = (ViewGroup) home.findViewById(R.id.indicator);
		StringBuilder tabs = new StringBuilder();
		for (int i = 0; i < bar.getChildCount(); i++) {
			TextView unread = (TextView) bar.getChildAt(i).findViewById(R.id.tab_unread);
			// Builds, for example, "消息1 通讯录 发现 我": names separated by single spaces, each with its
			// unread count only when that count is visible.
			tabs.append(i == 0 ? "" : " ").append(((TextView) bar.getChildAt(i).findViewById(R.id.tab_name)).getText())
					.append(unread.getVisibility() == View.VISIBLE ? unread.getText() : "");
		}
		return tabs.toString();
	}
}
