package com.obrenia.taoquanzi.controller;

import static com.obrenia.taoquanzi.MeSession.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;

import com.androidquery.util.AQUtility;
import com.android.util.provider.data.Status;
import com.obrenia.taoquanzi.Backend;
import com.obrenia.taoquanzi.Constant;
import com.obrenia.taoquanzi.MyApplication;
import com.obrenia.taoquanzi.R;
import com.obrenia.db.data.DbFriend;
import com.obrenia.taoquanzi.activity.ActivityHome;
import com.obrenia.taoquanzi.activity.ActivityMyRelease;
import com.obrenia.taoquanzi.activity.Activitylogin;
import com.obrenia.taoquanzi.activity.ActivitySetAvatar;
import com.obrenia.taoquanzi.activity.ActivityUserInfo;
import com.obrenia.taoquanzi.data.User;
import com.obrenia.taoquanzi.data.UserStatus;
import com.obrenia.taoquanzi.easemob.TaoPengYouHXSDKHelper;
import com.obrenia.taoquanzi.fragment.MeFragment;
import com.obrenia.taoquanzi.utils.SharePreferenceUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.Locale;

/** Jobs 2.7 and 10.1–10.11: the Me tab, my profile and the settings, on the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class MeJobsTest {

	private static final String PW = "pw2020";

	@Test
	public void profileEditedShowsOnTheMeTab() throws Exception {
		register("13520000001", "甲瓷", PW);
		ActivityHome home = login("13520000001", PW);
		MeFragment me = fragment(home.getSupportFragmentManager(), MeFragment.class);
		TextView name = (TextView) me.getView().findViewById(R.id.user_name);
		assertEquals("甲瓷", name.getText().toString());

		me.getView().findViewById(R.id.info_layout).performClick();
		ActivityUserInfo info = start(ActivityUserInfo.class, next(home));
		info.findViewById(R.id.layout2).performClick();
		View edit = dialog(info, "simplen");
		type(edit, R.id.edtext, "甲瓷新");
		edit.findViewById(R.id.save).performClick();
		assertTrue(Backend.waitFor(() -> "甲瓷新".equals(name.getText().toString())));

		info.findViewById(R.id.layout6).performClick();
		choose(0); // 广东
		choose(0); // 佛山
		// each change is its own request on the pool: the area's answer is awaited before the next is sent
		assertTrue(Backend.waitFor(() -> "广东佛山".equals(((TextView) info.findViewById(R.id.area_value)).getText().toString())));
		info.findViewById(R.id.layout5).performClick();
		choose(1); // 经销商
		assertTrue(Backend.waitFor(() -> "经销商".equals(((TextView) info.findViewById(R.id.identity_value)).getText().toString())));

		info.findViewById(R.id.layout).performClick();
		pick(start(ActivitySetAvatar.class, next(info)));
		toast("编辑头像成功");
		UserStatus self = post(R.string.inf_get_user_info, UserStatus.class, "username", "13520000001", "ticket",
				md5("tqz13520000001"));
		assertEquals("甲瓷新", self.getNickname());
		assertEquals("广东佛山", self.getAddress());
		assertEquals("经销商", self.getIdentity());
		assertTrue(self.getAvatarpic().startsWith("http://127.0.0.1:18080/files/"));
		assertEquals(self.getAvatarpic(), MyApplication.getInstance().getUser_2().getAvatar());
	}

	@Test
	public void meTabRefreshesMyInfoAndTheCommentBadge() throws Exception {
		register("13520000008", "辛瓷", PW);
		ActivityHome home = login("13520000008", PW);
		View me = fragment(home.getSupportFragmentManager(), MeFragment.class).getView();
		// changed elsewhere (another phone); ten minutes after the last look
		post(R.string.inf_change_info, Status.class, "username", "13520000008", "company", "辛瓷陶瓷有限公司", "nickname", "辛瓷二");
		ActivityHome.lasttime = 0;
		View tab = find(home.getWindow().getDecorView(), TextView.class, "我");
		((View) tab.getParent()).performClick();
		assertTrue(Backend.waitFor(() -> "辛瓷二".equals(((TextView) me.findViewById(R.id.user_name)).getText().toString())));
		assertEquals("辛瓷陶瓷有限公司", MyApplication.getInstance().getUser_2().getCompany());

		// as a comment push leaves it
		SharePreferenceUtils.getInstance().SaveUnReadComment(2);
		home.sendBroadcast(new Intent(Constant.Broad_UnRead_Comment));
		TextView unread = (TextView) me.findViewById(R.id.unread);
		assertTrue(Backend.waitFor(() -> unread.getVisibility() == View.VISIBLE && "2".equals(unread.getText().toString())));
		me.findViewById(R.id.release_layout).performClick();
		assertEquals(ActivityMyRelease.class.getName(), next(home).getComponent().getClassName());
		assertTrue(Backend.waitFor(() -> unread.getVisibility() == View.INVISIBLE));
	}

	/** The home screen's Me tab of a new account, with the settings open. */
	private static View settings(ActivityHome home) throws Exception {
		fragment(home.getSupportFragmentManager(), MeFragment.class).getView().findViewById(R.id.settings_layout).performClick();
		return dialog(home, "settings");
	}

	@Test
	public void notifySwitchesPersistAndTheCacheClears() throws Exception {
		register("13520000002", "乙瓷", PW);
		ActivityHome home = login("13520000002", PW);
		settings(home).findViewById(R.id.notify_layout).performClick();
		View notify = dialog(home, "notify");
		assertEquals(View.VISIBLE, notify.findViewById(R.id.sound_layout).getVisibility());
		((CompoundButton) notify.findViewById(R.id.sound_togbtn)).performClick();
		((CompoundButton) notify.findViewById(R.id.phone_togbtn)).performClick();
		((CompoundButton) notify.findViewById(R.id.notify_togbtn)).performClick();
		assertEquals(View.GONE, notify.findViewById(R.id.sound_layout).getVisibility());

		AQUtility.getCacheDir(home).mkdirs();
		new FileOutputStream(new File(AQUtility.getCacheDir(home), "cached")).write(new byte[2048]);
		notify.findViewById(R.id.back).performClick();
		assertTrue(Backend.waitFor(() -> tagged(home.getSupportFragmentManager(), "notify") == null));
		settings(home).findViewById(R.id.notify_layout).performClick();
		notify = dialog(home, "notify");
		assertFalse(((CompoundButton) notify.findViewById(R.id.notify_togbtn)).isChecked());
		assertFalse(((CompoundButton) notify.findViewById(R.id.sound_togbtn)).isChecked());
		assertTrue(((CompoundButton) notify.findViewById(R.id.virbate_togbtn)).isChecked());
		assertTrue(((CompoundButton) notify.findViewById(R.id.phone_togbtn)).isChecked());
		TextView cache = (TextView) notify.findViewById(R.id.cache_tv);
		assertTrue(cache.getText().toString().endsWith("KB"));
		notify.findViewById(R.id.cache_layout).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertEquals("0", cache.getText().toString());
		assertFalse(new File(AQUtility.getCacheDir(home), "cached").exists());
	}

	@Test
	public void passwordChangedThenOnlyTheNewOneLogsIn() throws Exception {
		register("13520000003", "丙瓷", PW);
		ActivityHome home = login("13520000003", PW);
		settings(home).findViewById(R.id.safe_layout).performClick();
		dialog(home, "safe").findViewById(R.id.changepw).performClick();
		View change = dialog(home, "changewd");
		type(change, R.id.oldpw, "wrong1");
		type(change, R.id.new_pw, "newpw2020");
		type(change, R.id.repasswd, "newpw2020");
		change.findViewById(R.id.next).performClick();
		toast("当前密码错误");
		type(change, R.id.oldpw, PW);
		change.findViewById(R.id.next).performClick();
		toast("修改成功，请重新登录");
		assertEquals(Activitylogin.class.getName(), next(home).getComponent().getClassName());
		assertTrue(home.isFinishing());

		loginScreen("13520000003", PW);
		toast(home.getString(R.string.login_faile));
		assertEquals(ActivityHome.class.getName(), next(loginScreen("13520000003", "newpw2020")).getComponent().getClassName());
	}

	@Test
	public void boundPhoneChangedWithTheCodeSentToIt() throws Exception {
		register("13520000004", "丁瓷", PW);
		ActivityHome home = login("13520000004", PW);
		settings(home).findViewById(R.id.safe_layout).performClick();
		dialog(home, "safe").findViewById(R.id.change_account).performClick();
		dialog(home, "bind").findViewById(R.id.bind).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		toast("验证码已发送");
		View change = dialog(home, "changebinded");
		String sent = Backend.sms("13520000004");
		type(change, R.id.phonenum, "13520000014");
		type(change, R.id.auth, sent + "9");
		change.findViewById(R.id.finish).performClick();
		toast("验证码错误");
		type(change, R.id.auth, sent);
		change.findViewById(R.id.finish).performClick();
		toast("修改成功，请重新登录");
		assertEquals(Activitylogin.class.getName(), next(home).getComponent().getClassName());

		loginScreen("13520000004", PW);
		toast("账号不存在");
		ActivityHome again = login("13520000014", PW);
		assertEquals("13520000014", MyApplication.getInstance().getUser_2().getMobile());
		assertEquals("丁瓷", ((TextView) fragment(again.getSupportFragmentManager(), MeFragment.class).getView()
				.findViewById(R.id.user_name)).getText().toString());
	}

	@Test
	public void aboutVersionFeedbackAndLogout() throws Exception {
		register("13520000005", "戊瓷", PW);
		ActivityHome home = login("13520000005", PW);
		View settings = settings(home);
		settings.findViewById(R.id.aboutus_layout).performClick();
		assertTrue(((TextView) dialog(home, "aboutus").findViewById(R.id.tv_version)).getText().toString()
				.startsWith(home.getString(R.string.app_name)));
		settings.findViewById(R.id.updata_layout).performClick();
		assertEquals("已是最新版本", ((TextView) dialog(home, "version").findViewById(R.id.tv_message)).getText().toString());

		settings.findViewById(R.id.callback_layout).performClick();
		View feedback = dialog(home, "feedback");
		feedback.findViewById(R.id.comfirm).performClick();
		toast("反馈内容为空");
		type(feedback, R.id.et_description, "希望能按地区筛选求购");
		feedback.findViewById(R.id.comfirm).performClick();
		toast("反馈成功，谢谢您的宝贵意见");

		settings.findViewById(R.id.exit_login).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertEquals(Activitylogin.class.getName(), next(home).getComponent().getClassName());
		assertTrue(home.isFinishing());
		assertFalse(TaoPengYouHXSDKHelper.getInstance().isLogined());
	}

	@Test
	public void businessCardUploadedIsShownForReview() throws Exception {
		register("13520000006", "己瓷", PW);
		ActivityHome home = login("13520000006", PW);
		fragment(home.getSupportFragmentManager(), MeFragment.class).getView().findViewById(R.id.info_layout).performClick();
		ActivityUserInfo info = start(ActivityUserInfo.class, next(home));
		info.findViewById(R.id.layout7).performClick();
		View card = dialog(info, "loadcard");
		card.findViewById(R.id.next).performClick();
		toast("请添加新名片");
		card.findViewById(R.id.add_name_card).performClick();
		pick(start(ActivitySetAvatar.class, next(info)));
		assertTrue(Backend.waitFor(() -> card.findViewById(R.id.name_card_iv).getVisibility() == View.VISIBLE));
		card.findViewById(R.id.next).performClick();
		toast("上传名片成功,等待审核");

		info.findViewById(R.id.layout7).performClick();
		assertTrue(Backend.waitFor(() -> tagged(info.getSupportFragmentManager(), "loadcard") != null
				&& tagged(info.getSupportFragmentManager(), "loadcard").getView() != card));
		View again = dialog(info, "loadcard");
		assertEquals(View.VISIBLE, again.findViewById(R.id.name_card_iv).getVisibility());
		again.findViewById(R.id.next).performClick();
		toast("请等待验证..\n或重新添加新名片");
	}

	@Test
	public void userInfoDialogLinksToMyReleases() throws Exception {
		register("13520000007", "庚瓷", PW);
		ActivityHome home = login("13520000007", PW);
		User me = MyApplication.getInstance().getUser_2();
		new UserInfoController(me, new MeController(home, me, home.getSupportFragmentManager()))
				.showUserInfo(home.getSupportFragmentManager());
		View info = dialog(home, "userinfo");
		assertEquals("庚瓷", ((TextView) info.findViewById(R.id.user_name)).getText().toString());
		info.findViewById(R.id.release_layout).performClick();
		Intent releases = next(home);
		assertEquals(ActivityMyRelease.class.getName(), releases.getComponent().getClassName());
		assertEquals(me.getHxid(), ((DbFriend) releases.getSerializableExtra("user")).getHxid());
	}

	/** Taps the row at the position of the list dialog shown last. */
	static void choose(int position) {
		ListView list = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.listview);
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
	}

	/** Picks a picture from the gallery and crops it on the picture screen. */
	static void pick(ActivitySetAvatar set) throws Exception {
		set.findViewById(R.id.picsys).performClick();
		shadowOf(set).receiveResult(shadowOf(set).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
				new Intent().setData(Uri.parse("content://media/external/images/1")));
		Intent crop = shadowOf(set).getNextStartedActivityForResult().intent;
		png(new File(((Uri) crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()));
		shadowOf(set).receiveResult(crop, Activity.RESULT_OK, new Intent());
	}

	static String md5(String s) {
		return com.android.util.EncryptUtils.toMD5(s).toLowerCase(Locale.CHINA);
	}

	static void png(File f) throws Exception {
		f.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(f);
		Bitmap.createBitmap(120, 120, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
	}
}
