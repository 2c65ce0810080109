package com.obrenia.taoquanzi.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.os.SystemClock;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.obrenia.taoquanzi.Backend;
import com.obrenia.taoquanzi.MeSession;
import com.obrenia.taoquanzi.MyApplication;
import com.obrenia.taoquanzi.R;
import com.obrenia.taoquanzi.TradeSteps;
import com.obrenia.taoquanzi.controller.RecruitListController;
import com.obrenia.widget.FillInformation;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Callable;
import java.time.Duration;

/** Jobs 8.1, 8.2, 8.10, 8.11 and 11.4: job ads, published and browsed against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class RecruitJobsTest {

	private static int accounts = (int) (System.nanoTime() % 100000);

	@Before
	public void up() {
		Backend.start();
	}

	/**
	 * Shared step: a new account, registered through the stand-in as the registration screens post
	 * it, then logged in on the login screen. Answers its username.
	 */
	public static String signIn(String nickname) throws Exception {
		String mobile = register(nickname);
		Activitylogin login = MeSession.loginScreen(mobile, "secret");
		assertTrue(await(() -> login.isFinishing()));
		assertEquals(mobile, MyApplication.getInstance().getUser_2().getUserName());
		while (shadowOf(login).getNextStartedActivity() != null) {
			// the home screen the login opens: the jobs start from their own screens
		}
		return mobile;
	}

	/**
	 * Backend.waitFor, with the clock moved on to a task the app posted for within two seconds (a
	 * pull-to-refresh started late, a page fetched ahead), never as far as a request's time-out.
	 */
	static boolean await(Callable<Boolean> done, long ms) throws Exception {
		return Backend.waitFor(() -> {
			if (done.call()) {
				return true;
			}
			ShadowLooper main = shadowOf(Looper.getMainLooper());
			long next = main.getNextScheduledTaskTime().toMillis() - SystemClock.uptimeMillis();
			if (next > 0 && next <= 2000) {
				main.idleFor(Duration.ofMillis(next));
			}
			return done.call();
		}, ms);
	}

	static boolean await(Callable<Boolean> done) throws Exception {
		return await(done, 15000);
	}

	/** A new account, registered as the registration screens post it; answers its username. */
	static String register(String nickname) throws Exception {
		String mobile = String.format(Locale.ROOT, "139%08d", ++accounts);
		MeSession.register(mobile, nickname + accounts, "secret");
		return mobile;
	}

	/** The texts MyToast has shown so far, in one string (a test looks for a part of one). */
	static String toasts() {
		return MeSession.toasts().toString();
	}

	/** Clicks the row of the last pop-up list whose text holds text. */
	static void pick(String text) {
		PopupWindow pop = popup();
		ListView list = (ListView) pop.getContentView().findViewById(R.id.listview);
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			if (shows(row, text)) {
				list.performItemClick(row, i, i);
				return;
			}
		}
		throw new AssertionError("no row " + text);
	}

	/** Taps the view until the pop-up picker it opens shows (its categories load first). */
	static void openPicker(View trigger) throws Exception {
		PopupWindow before = popup();
		for (int i = 0; i < 5; i++) {
			trigger.performClick();
			if (await(() -> popup() != before && popup().isShowing(), 3000)) {
				return;
			}
		}
		throw new AssertionError("no pop-up");
	}

	static PopupWindow popup() {
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
	}

	/** Whether the view or one inside it shows text. */
	static boolean shows(View v, String text) {
		return MeSession.find(v, TextView.class, text) != null;
	}

	/** Whether a row of the first list in root (a pull-to-refresh page, an XListView) shows text. */
	static boolean lists(View root, String text) {
		return MeSession.rowNow(root, text) != null;
	}

	/** Taps the row of the list that shows text, as a user does. */
	static void tapRow(View root, String text, boolean longPress) {
		ListView l = (ListView) MeSession.find(root, ListView.class, null);
		for (int i = 0; i < l.getAdapter().getCount(); i++) {
			View row = l.getAdapter().getView(i, null, l);
			if (shows(row, text)) {
				if (longPress) {
					l.getOnItemLongClickListener().onItemLongClick(l, row, i, l.getAdapter().getItemId(i));
				} else {
					l.performItemClick(row, i, l.getAdapter().getItemId(i));
				}
				return;
			}
		}
		throw new AssertionError("no row " + text);
	}

	/** Publishes a job ad through the app's request channel (the screen's path is the 11.4 test). */
	static void publishAd(String username, String title, int catid) throws Exception {
		assertEquals(1.0, TradeSteps.send("job_public", Map.class, "username", username, "address", "佛山", "company", "陶瓷厂", "total", "2",
				"title", title, "truename", "李四", "telephone", "13912345678", "introduce", "要求", "is_open_phone", 1,
				"catid", catid).get("status"));
	}

	/** Adds a resume as AddMyResumeActivity posts it (the screen's path is in ResumeJobsTest). */
	public static void addResume(String uid, String name, int type, int goodJob) throws Exception {
		assertEquals(1.0, TradeSteps.send("resume_add", Map.class, "thumb", "", "truename", "王五", "sex", "1", "mobile", "13800001111",
				"resume_type", type, "resume_name", name, "address", "佛山", "job_age", "3", "job_status", 1, "my_do", "烧成",
				"job_money", 10, "age", "30", "uid", uid, "now_address", "佛山", "good_job", goodJob, "resume_status", 1,
				"tags", "").get("status"));
	}

	@Test
	public void publishedAdShowsInItsClassify() throws Exception {
		String me = signIn("招聘者");
		ActivityPublishRecruit publish = Robolectric.buildActivity(ActivityPublishRecruit.class).setup().get();
		openPicker(publish.findViewById(R.id.tv_job));
		pick("质检");
		assertEquals("质检", ((EditText) publish.findViewById(R.id.tv_job)).getText().toString());
		// refused as the form refuses: a field it requires is empty, the agreement is not accepted
		publish.findViewById(R.id.confirm_commit).performClick();
		assertTrue(toasts().contains("公司名称不能为空"));
		((CompoundButton) publish.findViewById(R.id.checkbox)).setChecked(false);
		publish.findViewById(R.id.confirm_commit).performClick();
		assertTrue(toasts().contains("亲，同意协议才能发布喔"));
		((CompoundButton) publish.findViewById(R.id.checkbox)).setChecked(true);
		((FillInformation) publish.findViewById(R.id.recruit_company)).setText("佛山陶瓷厂");
		((FillInformation) publish.findViewById(R.id.recruit_place)).setText("佛山南庄");
		((FillInformation) publish.findViewById(R.id.recruit_job_description)).setText("三年以上质检经验");
		publish.findViewById(R.id.confirm_commit).performClick();
		assertTrue(await(() -> publish.isFinishing()));
		assertTrue(toasts().contains("提交成功"));

		// 8.1: all ads, then only those of 质检, picked in the pop-up
		publishAd(me, "设计师", 304);
		ActivityRecruitList list = Robolectric.buildActivity(ActivityRecruitList.class).setup().get();
		View content = list.findViewById(R.id.contentlv);
		assertTrue(await(() -> lists(content, "质检") && lists(content, "设计师")));
		openPicker(list.findViewById(R.id.job_select));
		pick("质检");
		assertTrue(await(() -> lists(content, "佛山陶瓷厂") && !lists(content, "设计师")));

		// the list shared to WeChat (the stand-in's not-installed answer), the publish shortcut
		list.findViewById(R.id.tv_share).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.iv_menu_personal_center).performClick();
		assertTrue(ShadowLog.getLogsForTag("WXAPI").get(0).msg.endsWith("job_list&catid=" + 305));
		((View) list.findViewById(R.id.guide_bar)).findViewById(R.id.guidebar_right).performClick();
		assertEquals(ActivityPublishRecruit.class.getName(), shadowOf(list).getNextStartedActivity().getComponent().getClassName());

		// keyword search (the ads whose title or requirements hold it), one opened
		((EditText) list.findViewById(R.id.search)).setText("三年以上质检");
		View found = list.findViewById(R.id.search_container_job);
		assertTrue(await(() -> lists(found, "质检") && !lists(found, "设计师")));
		tapRow(found, "质检", false);
		View ad = MeSession.dialog(list, "detailre_cruit");
		assertTrue(await(() -> shows(ad, "佛山陶瓷厂")));
		// 8.2 from a found ad (its own detail screen): a resume sent to it
		addResume(me, "质检主管", 405, 2);
		ad.findViewById(R.id.btn_forresume).performClick();
		assertTrue(await(() -> popup().isShowing() && shows(popup().getContentView(), "质检主管")));
		pick("质检主管");
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertTrue(await(() -> toasts().contains("发送简历成功！")));
	}

	@Test
	public void applyingToAnAdSendsAResumePickedFromMine() throws Exception {
		String poster = register("老板");
		publishAd(poster, "窑炉工", 301);
		String me = signIn("求职者");
		ActivityRecruitList list = Robolectric.buildActivity(ActivityRecruitList.class).setup().get();
		View content = list.findViewById(R.id.contentlv);
		assertTrue(await(() -> lists(content, "窑炉工")));
		tapRow(content, "窑炉工", false);
		assertTrue(await(() -> list.getSupportFragmentManager().findFragmentByTag("job") != null
				&& list.getSupportFragmentManager().findFragmentByTag("job").getView() != null
				&& list.getSupportFragmentManager().findFragmentByTag("job").getView().findViewById(R.id.scrollview).getVisibility() == View.VISIBLE));
		View card = list.getSupportFragmentManager().findFragmentByTag("job").getView();
		assertEquals("招聘：窑炉工", ((TextView) card.findViewById(R.id.detail_item_title)).getText().toString());
		assertEquals("2名", ((TextView) card.findViewById(R.id.detail_people_count)).getText().toString());

		// no resume yet: my resumes open, to write one
		card.findViewById(R.id.btn_forresume).performClick();
		assertTrue(await(() -> shadowOf(list).peekNextStartedActivity() != null));
		assertEquals(MyResumeListActivity.class.getName(), shadowOf(list).getNextStartedActivity().getComponent().getClassName());
		addResume(me, "烧成技术员", 401, 2);
		PopupWindow none = popup();
		card.findViewById(R.id.btn_forresume).performClick();
		assertTrue(await(() -> popup() != none && popup().isShowing()));
		pick("烧成技术员");
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertTrue(await(() -> toasts().contains("发送简历成功！")));

		// the poster's card
		card.findViewById(R.id.img_head).performClick();
		assertTrue(await(() -> shows(MeSession.dialog(list, "strongerinfo"), "老板")));

		// calling the recruiter dials the ad's phone
		card.findViewById(R.id.detail_phonecall).performClick();
		Intent call = shadowOf(list).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:13912345678", call.getDataString());
	}

	@Test
	public void anAdClosedBeforeTheNoResumeAnswerComesTakesItQuietly() throws Exception {
		publishAd(register("窑主"), "拉坯学徒", 306);
		signIn("学徒");
		RecruitAllClassifyActivity entry = Robolectric.buildActivity(RecruitAllClassifyActivity.class).setup().get();
		assertTrue(await(() -> lists(entry.findViewById(R.id.xlistview), "行政人事")));
		tapRow(entry.findViewById(R.id.xlistview), "行政人事", false);
		RecruitClassifyListActivity category = ResumeJobsTest.next(entry, RecruitClassifyListActivity.class);
		assertTrue(await(() -> lists(category.findViewById(R.id.xlistview), "拉坯学徒")));
		tapRow(category.findViewById(R.id.xlistview), "拉坯学徒", false);
		View detail = MeSession.dialog(category, "detailre_cruit");
		// no resume yet; the ad is closed before the answer comes
		detail.findViewById(R.id.btn_forresume).performClick();
		detail.findViewById(R.id.guidebar_left).performClick();
		category.getSupportFragmentManager().executePendingTransactions();
		Backend.waitFor(() -> false, 3000);
		assertNull(shadowOf(category).getNextStartedActivity());
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("AQuery")) {
			assertFalse(item.msg, item.msg.contains("DetailRecruitDialogFragment"));
		}
	}

	@Test
	public void anAdOfTheListClosedBeforeTheNoResumeAnswerComesTakesItQuietly() throws Exception {
		publishAd(register("窑主"), "修坯学徒", 301);
		signIn("学徒");
		ActivityRecruitList list = Robolectric.buildActivity(ActivityRecruitList.class).setup().get();
		View content = list.findViewById(R.id.contentlv);
		assertTrue(await(() -> lists(content, "修坯学徒")));
		tapRow(content, "修坯学徒", false);
		View card = MeSession.dialog(list, "job");
		assertTrue(await(() -> shows(card, "招聘：修坯学徒")));
		// no resume yet; the ad is closed before the answer comes
		card.findViewById(R.id.btn_forresume).performClick();
		card.findViewById(R.id.guidebar_left).performClick();
		list.getSupportFragmentManager().executePendingTransactions();
		Backend.waitFor(() -> false, 3000);
		assertNull(shadowOf(list).getNextStartedActivity());
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("AQuery")) {
			assertFalse(item.msg, item.msg.contains("DetailRecruitaDialogFragment"));
		}
	}

	@Test
	public void recruitClassifyEntryListsACategorysAdsAndTheListDialogOpensOne() throws Exception {
		String me = signIn("人事");
		publishAd(me, "仓库主管", 306);
		// 8.10: categories, then the ads of one, opened, shared; publish from the entry
		RecruitAllClassifyActivity entry = Robolectric.buildActivity(RecruitAllClassifyActivity.class).setup().get();
		assertTrue(await(() -> lists(entry.findViewById(R.id.xlistview), "行政人事")));
		tapRow(entry.findViewById(R.id.xlistview), "行政人事", false);
		RecruitClassifyListActivity category = ResumeJobsTest.next(entry, RecruitClassifyListActivity.class);
		assertTrue(await(() -> lists(category.findViewById(R.id.xlistview), "仓库主管")));
		tapRow(category.findViewById(R.id.xlistview), "仓库主管", false);
		View detail = MeSession.dialog(category, "detailre_cruit");
		assertEquals("招聘：仓库主管", ((TextView) detail.findViewById(R.id.detail_item_title)).getText().toString());
		ResumeJobsTest.right(category, R.id.bar);
		ShadowDialog.getLatestDialog().findViewById(R.id.iv_menu_personal_center).performClick();
		assertTrue(ShadowLog.getLogsForTag("WXAPI").get(0).msg.endsWith("job_list&catid=306"));
		((EditText) category.findViewById(R.id.search)).setText("仓库主管");
		assertTrue(await(() -> lists(category.findViewById(R.id.search_container_job), "仓库主管")));
		ResumeJobsTest.right(entry, R.id.bar);
		assertEquals(ActivityPublishRecruit.class.getName(), shadowOf(entry).getNextStartedActivity().getComponent().getClassName());

		// 8.11: the recruit list as a dialog
		new RecruitListController(category, category.getSupportFragmentManager()).init();
		View dialog = MeSession.dialog(category, "apply");
		assertTrue(await(() -> lists(dialog.findViewById(R.id.fragment_container), "仓库主管")));
		tapRow(dialog.findViewById(R.id.fragment_container), "仓库主管", false);
		FragmentManager inDialog = category.getSupportFragmentManager().findFragmentByTag("apply").getChildFragmentManager();
		assertTrue(await(() -> inDialog.findFragmentByTag("detailre_cruit") != null
				&& shows(inDialog.findFragmentByTag("detailre_cruit").getView(), "招聘：仓库主管")));
		// its search, one found opened
		((EditText) dialog.findViewById(R.id.search)).setText("仓库主管");
		assertTrue(await(() -> lists(dialog.findViewById(R.id.search_container_job), "仓库主管")));
		Fragment shown = category.getSupportFragmentManager().findFragmentByTag("detailre_cruit");
		tapRow(dialog.findViewById(R.id.search_container_job), "仓库主管", false);
		assertTrue(await(() -> category.getSupportFragmentManager().findFragmentByTag("detailre_cruit") != shown));
	}
}
