/*
 * Covers writing, editing, listing, deleting, collecting and requesting resumes, reusing the
 * static helpers of RecruitJobsTest and TradeSteps. next checks that the screen started last has
 * the expected class and builds it. type fills an EditText, and right taps a guide bar's right
 * button. mediaStore and picture let the avatar screen's camera and crop round trip run. A
 * ContentProvider registered under the MediaStore authority answers call with the Uri of the
 * scanned file, and picture writes a real JPEG wherever an intent asked for output.
 */
package com.obrenia.taoquanzi.activity;

import static com.obrenia.taoquanzi.TradeSteps.send;
import static com.obrenia.taoquanzi.TradeSteps.tapInDialog;
import static com.obrenia.taoquanzi.activity.RecruitJobsTest.addResume;
import static com.obrenia.taoquanzi.activity.RecruitJobsTest.await;
import static com.obrenia.taoquanzi.activity.RecruitJobsTest.lists;
import static com.obrenia.taoquanzi.activity.RecruitJobsTest.openPicker;
import static com.obrenia.taoquanzi.activity.RecruitJobsTest.pick;
import static com.obrenia.taoquanzi.activity.RecruitJobsTest.popup;
import static com.obrenia.taoquanzi.activity.RecruitJobsTest.register;
import static com.obrenia.taoquanzi.activity.RecruitJobsTest.signIn;
import static com.obrenia.taoquanzi.activity.RecruitJobsTest.tapRow;
import static com.obrenia.taoquanzi.activity.RecruitJobsTest.toasts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ProviderInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AbsListView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.easemob.chat.EMConversation;
import com.easemob.chat.TextMessageBody;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.obrenia.taoquanzi.Backend;
import com.obrenia.taoquanzi.ChatHelper;
import com.obrenia.taoquanzi.MyApplication;
import com.obrenia.taoquanzi.R;
import com.obrenia.taoquanzi.TradeSteps;
import com.obrenia.taoquanzi.utils.SharePreferenceUtils;
import com.obrenia.taoquanzi.DeviceProvider;
import com.obrenia.taoquanzi.MeSession;
import com.obrenia.taoquanzi.data.ResumeItem;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;
import java.util.Map;

/** Jobs 8.3–8.9, 16.2 and 16.6: resumes written, browsed, collected and asked for. */
@RunWith(RobolectricTestRunner.class)
public class ResumeJobsTest {

	@Before
	public void up() {
		Backend.start();
	}

	/** The activity the app started last, built and shown. */
	static <T extends Activity> T next(Activity from, Class<T> type) throws Exception {
		// TradeSteps.next returns the started screen, already built.
		Activity next = TradeSteps.next(from);
		// The class must match exactly; a subclass fails the check.
		assertEquals(type, next.getClass());
		return type.cast(next);
	}

	static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	/** The system's media store, as far as a camera's file output asks it: it scans the file (path) in. */
	static void mediaStore(Context context) {
		// call ignores method and extras and puts the Uri of the path passed in arg under
		// EXTRA_STREAM.
		ContentProvider scanner = new DeviceProvider() {
			@Override
			public Bundle call(String method, String arg, Bundle extras) {
				Bundle scanned = new Bundle();
				scanned.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
				return scanned;
			}
		};
		// attachInfo needs a ProviderInfo that carries the authority.
		ProviderInfo media = new ProviderInfo();
		media.authority = MediaStore.AUTHORITY;
		scanner.attachInfo(context, media);
		// From here on, ContentResolver calls to the MediaStore authority reach this provider.
		ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, scanner);
	}

	/** A photo, as the camera or the crop writes it. */
	static void picture(File f) throws Exception {
		try (FileOutputStream out = new FileOutputStream(f)) {
			// A 300 by 300 bitmap saved as JPEG at quality 90. The try block closes the stream, so
			// the file is complete before the app reads it.
			Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
	}

	static void right(Activity a, int bar) {
		a.findViewById(bar).findViewById(R.id.guidebar_right).performClick();
	}

	@Test
	public void resumeWrittenWithAPhotoIsEditedListedInItsClassifyAndDeleted() throws Exception {
		String me = signIn("应聘者");
		MyResumeListActivity mine = Robolectric.buildActivity(MyResumeListActivity.class).setup().get();
		mine.findViewById(R.id.item_addresume).performClick();
		AddMyResumeActivity form = next(mine, AddMyResumeActivity.class);

		// 16.2: the photo, taken with the camera (the system's media store files the shot where it
		// was asked to go) and cropped; the gallery's path is AccountJobsTest's
		mediaStore(form);
		// The avatar row opens ActivitySetAvatar, whose picset entry starts the camera.
		form.findViewById(R.id.rl_resume_avatar).performClick();
		ActivitySetAvatar setAvatar = next(form, ActivitySetAvatar.class);
		setAvatar.findViewById(R.id.picset).performClick();
		Intent camera = shadowOf(setAvatar).getNextStartedActivityForResult().intent;
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		Uri shot = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		// The photo is written where the camera intent's EXTRA_OUTPUT points, as a camera would
		// write it.
		picture(new File(shot.getPath()));
		shadowOf(setAvatar).receiveResult(camera, Activity.RESULT_OK, null);
		Intent crop = shadowOf(setAvatar).getNextStartedActivityForResult().intent;
		// The crop is started on the shot's own Uri.
		assertEquals(shot, crop.getData());
		picture(new File(((Uri) crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()));
		// Once the crop's output file exists, an OK result finishes the avatar screen.
		shadowOf(setAvatar).receiveResult(crop, Activity.RESULT_OK, null);
		assertTrue(setAvatar.isFinishing());

		// refused as the form refuses it: no category picked yet
		right(form, R.id.bar);
		assertTrue(toasts().contains("应聘类别不能为空"));
		// The category picker loads its rows first, so openPicker retries until it shows.
		openPicker(form.findViewById(R.id.et_post));
		pick("设计");
		type(form, R.id.et_workplace, "佛山");
		type(form, R.id.et_address, "广州");
		type(form, R.id.et_experience, "5");
		type(form, R.id.et_age, "28");
		type(form, R.id.et_post_edit, "釉料工程师");
		((CompoundButton) form.findViewById(R.id.sb_public)).setChecked(true);
		// The advantage row starts a screen for a result, which is answered with a description
		// extra.
		form.findViewById(R.id.rl_advantage).performClick();
		shadowOf(form).receiveResult(shadowOf(form).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
				new Intent().putExtra("description", "擅长釉料配方"));
		right(form, R.id.bar);
		assertTrue(await(() -> form.isFinishing()));
		assertTrue(toasts().contains("成功添加简历！"));
		assertTrue(await(() -> lists(mine.findViewById(R.id.xlistview), "釉料工程师")));
		// The thumb read back from resume_mylist is a URL under the server's files path, which
		// shows the photo was uploaded.
		Map<?, ?> written = (Map<?, ?>) ((List<?>) send("resume_mylist", Map.class, "uid", me).get("list")).get(0);
		assertTrue(String.valueOf(written.get("thumb")).startsWith("http://127.0.0.1:18080/files/"));

		// 8.5/8.6: opened from my resumes, edited
		tapRow(mine.findViewById(R.id.xlistview), "釉料工程师", false);
		AddMyResumeActivity edit = next(mine, AddMyResumeActivity.class);
		// The edit screen fills its fields after loading the resume, so the await waits for the
		// title.
		assertTrue(await(() -> "釉料工程师".equals(((EditText) edit.findViewById(R.id.et_post_edit)).getText().toString())));
		assertEquals("擅长釉料配方", ((TextView) edit.findViewById(R.id.et_advantage)).getText().toString());
		type(edit, R.id.et_age, "29");
		right(edit, R.id.bar);
		assertTrue(await(() -> toasts().contains("修改成功！")));

		// 8.3: in its classify, with the photo and the new age
		ActivityResumeList all = Robolectric.buildActivity(ActivityResumeList.class).setup().get();
		openPicker(all.findViewById(R.id.job_select));
		pick("设计");
		assertTrue(await(() -> lists(all.findViewById(R.id.contentlv), "釉料工程师")));
		tapRow(all.findViewById(R.id.contentlv), "釉料工程师", false);
		ResumeDetailActivity detail = next(all, ResumeDetailActivity.class);
		assertTrue(await(() -> detail.findViewById(R.id.scrollview).getVisibility() == View.VISIBLE));
		// The detail shows the edited age followed by 岁.
		assertEquals("29岁", ((TextView) detail.findViewById(R.id.tv_age)).getText().toString());

		// 8.5: long-press deletes it
		tapRow(mine.findViewById(R.id.xlistview), "釉料工程师", true);
		// The long-press dialog's delete entry names the resume's category.
		tapInDialog("删除设计");
		assertTrue(await(() -> toasts().contains("删除成功")));
		assertTrue(!lists(mine.findViewById(R.id.xlistview), "釉料工程师"));
		// The detail screen is reopened with the deleted resume's id; it reports 简历已删除 and
		// finishes.
		ResumeDetailActivity gone = Robolectric.buildActivity(ResumeDetailActivity.class, all.getIntent()
				.putExtra(ResumeDetailActivity.TAG_ID, detail.getIntent().getIntExtra(ResumeDetailActivity.TAG_ID, 0))).setup().get();
		assertTrue(await(() -> gone.isFinishing()));
		assertTrue(toasts().contains("简历已删除"));
	}

	@Test
	public void anotherUserCollectsAHeadhuntingResumeAndAsksForItsContactVia陶小二() throws Exception {
		String owner = register("人才");
		// The resume is posted with resume_type 401 and good_job 1, and the test later finds it
		// under 猎头推荐.
		addResume(owner, "窑炉总工", 401, 1);
		signIn("猎头");
		ActivityResumeList all = Robolectric.buildActivity(ActivityResumeList.class).setup().get();
		openPicker(all.findViewById(R.id.job_select));
		pick("猎头推荐");
		assertTrue(await(() -> lists(all.findViewById(R.id.contentlv), "窑炉总工")));
		tapRow(all.findViewById(R.id.contentlv), "窑炉总工", false);
		ResumeDetailActivity detail = next(all, ResumeDetailActivity.class);
		assertTrue(await(() -> detail.findViewById(R.id.scrollview).getVisibility() == View.VISIBLE));
		// 16.6: the visitors grid holds me
		assertEquals("1", ((TextView) detail.findViewById(R.id.tv_num)).getText().toString());
		// With the viewer as the only visitor, the count reads 1 and the grid holds one entry.
		assertTrue(await(() -> detail.findViewById(R.id.gridview) != null));
		assertEquals(1, ((GridView) detail.findViewById(R.id.gridview)).getAdapter().getCount());

		detail.findViewById(R.id.iv_collect).performClick();
		assertTrue(await(() -> toasts().contains("收藏成功！")));
		// 陶小二, as the app knows the service account
		EMConversation chat = ChatHelper.getInstance().getConversation(MyApplication.getInstance().getTcqhxid());
		// The message count before the request, so the await below expects exactly one new
		// message.
		int before = chat.getMsgCount();
		detail.findViewById(R.id.btn_call_xiaoer).performClick();
		assertTrue(await(() -> toasts().contains("请求成功")));
		// The request stores the service account's hxid in SharePreferenceUtils.
		assertEquals(MyApplication.getInstance().getTcqhxid(), SharePreferenceUtils.getInstance().getTaoXiaoer());
		assertTrue(await(() -> chat.getMsgCount() == before + 1));
		// The message names the resume's owner by the truename that addResume posts.
		assertEquals("麻烦您发送王五的简历给我", ((TextMessageBody) chat.getLastMessage().getBody()).getMessage());
		// A second request is refused with 已请求!.
		detail.findViewById(R.id.btn_call_xiaoer).performClick();
		assertTrue(await(() -> toasts().contains("已请求!")));
		right(detail, R.id.bar);
		tapInDialog("微信好友");
		// The shared link names the resume category and the item id.
		assertTrue(ShadowLog.getLogsForTag("WXAPI").get(0).msg.contains("resume&itemid="));

		// 8.3's entries: my resumes, then 8.7: my collected resumes, one opened as a headhunting
		// resume, then removed
		right(all, R.id.guide_bar);
		// On the resume list, the guide bar's right button opens my resumes, and tv_share opens
		// the collected resumes.
		assertEquals(MyResumeListActivity.class.getName(), shadowOf(all).getNextStartedActivity().getComponent().getClassName());
		all.findViewById(R.id.tv_share).performClick();
		ResumeCollectActivity collected = next(all, ResumeCollectActivity.class);
		assertTrue(await(() -> lists(collected.findViewById(R.id.xlistview), "窑炉总工")));
		tapRow(collected.findViewById(R.id.xlistview), "窑炉总工", false);
		// A collected resume opens with tag_type set to tag_headhunting.
		assertEquals("tag_headhunting", shadowOf(collected).getNextStartedActivity().getStringExtra("tag_type"));
		tapRow(collected.findViewById(R.id.xlistview), "窑炉总工", true);
		tapInDialog("删除简历");
		assertTrue(await(() -> toasts().contains("删除成功")));
		assertTrue(!lists(collected.findViewById(R.id.xlistview), "窑炉总工"));
	}

	@Test
	public void classifyEntryLeadsToResumesOfACategoryAndToHeadhuntByClassify() throws Exception {
		String owner = register("质检员");
		addResume(owner, "质检组长", 405, 1);
		addResume(owner, "仓管", 406, 2);
		signIn("企业");
		// 8.9: categories, a category's resumes, the shortcuts
		ResumeAllClassifyActivity entry = Robolectric.buildActivity(ResumeAllClassifyActivity.class).setup().get();
		assertTrue(await(() -> lists(entry.findViewById(R.id.xlistview), "质检")));
		tapRow(entry.findViewById(R.id.xlistview), "质检", false);
		ResumeClassifyListActivity category = next(entry, ResumeClassifyListActivity.class);
		assertTrue(await(() -> lists(category.findViewById(R.id.xlistview), "质检组长")));
		// The resume of category 406 is not listed under 质检.
		assertTrue(!lists(category.findViewById(R.id.xlistview), "仓管"));
		entry.findViewById(R.id.item_resume).performClick();
		// The entry screen's item_resume and item_collect rows open my resumes and my collected
		// resumes.
		assertEquals(MyResumeListActivity.class.getName(), shadowOf(entry).getNextStartedActivity().getComponent().getClassName());
		entry.findViewById(R.id.item_collect).performClick();
		assertEquals(ResumeCollectActivity.class.getName(), shadowOf(entry).getNextStartedActivity().getComponent().getClassName());

		// 8.8: headhunting resumes, of the category picked
		entry.findViewById(R.id.item_headhunting).performClick();
		// The headhunting screen starts filtered to the category picked on the entry screen, so
		// only the 质检 resume shows.
		ActivityHeadhunt headhunt = next(entry, ActivityHeadhunt.class);
		assertTrue(await(() -> lists(headhunt.findViewById(R.id.contentlv), "质检组长")));
		assertTrue(!lists(headhunt.findViewById(R.id.contentlv), "仓管"));
		openPicker(headhunt.findViewById(R.id.job_select));
		pick("技术研发");
		// Picking another category removes the 质检 resume.
		assertTrue(await(() -> !lists(headhunt.findViewById(R.id.contentlv), "质检组长")));
	}

	@Test
	public void headhuntRowOfTheSecondPageOpensItsResume() throws Exception {
		String owner = register("猎头");
		// Sixteen resumes, one more than the first page holds. The newest comes first, so the
		// first page shows 猎头16号 down to 猎头2号.
		for (int i = 1; i <= 16; i++) {
			addResume(owner, "猎头" + i + "号", 405, 1);
		}
		signIn("猎头企业");
		ResumeAllClassifyActivity entry = Robolectric.buildActivity(ResumeAllClassifyActivity.class).setup().get();
		assertTrue(await(() -> lists(entry.findViewById(R.id.xlistview), "质检")));
		entry.findViewById(R.id.item_headhunting).performClick();
		ActivityHeadhunt headhunt = next(entry, ActivityHeadhunt.class);
		assertTrue(await(() -> lists(headhunt.findViewById(R.id.contentlv), "猎头16号")));
		// the list's end comes into view: the next page is added below the first
		PullToRefreshListView ptr = (PullToRefreshListView) MeSession.find(headhunt.findViewById(R.id.contentlv), PullToRefreshListView.class, null);
		ListView rows = ptr.getRefreshableView();
		// Reports a scroll with every row visible, then an idle state: reaching the list's end is
		// what loads the next page.
		ptr.onScroll(rows, 0, rows.getCount(), rows.getCount());
		ptr.onScrollStateChanged(rows, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		assertTrue(await(() -> lists(rows, "猎头1号")));
		// After the headers, positions 0 to 14 hold the first page, so position 15 is the first
		// row of the second page, 猎头1号.
		int at = rows.getHeaderViewsCount() + 15;
		ResumeItem first = (ResumeItem) rows.getAdapter().getItem(at);
		assertEquals("猎头1号", first.getResume_name());
		rows.performItemClick(rows.getAdapter().getView(at, null, rows), at, at);
		Intent opened = shadowOf(headhunt).getNextStartedActivity();
		assertEquals(ResumeDetailActivity.class.getName(), opened.getComponent().getClassName());
		// The detail screen is started with the tapped item's id.
		assertEquals(first.getId(), opened.getIntExtra("id", 0));
	}
}
