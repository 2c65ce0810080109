/*
 * Checks two controllers on a bare FragmentActivity instead of the full home screen.
 * MessageController's fragment is added by hand, as ActivityHome would; the test then follows what
 * its column list and its publish menu start. DetailApplyController loads one buy request that the
 * test published itself, and the test works its dialog: comment, call, close and report. Intents
 * are read with Robolectric's getNextStartedActivity, and replies from the server are awaited with
 * Backend.waitFor.
 */
package com.obrenia.taoquanzi.controller;

import static com.obrenia.taoquanzi.TradeSteps.open;
import static com.obrenia.taoquanzi.TradeSteps.signIn;
import static com.obrenia.taoquanzi.TradeSteps.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.obrenia.taoquanzi.Backend;
import com.obrenia.taoquanzi.R;
import com.obrenia.taoquanzi.TradeSteps;
import com.obrenia.taoquanzi.activity.ActivityPublishApply;
import com.obrenia.taoquanzi.activity.ActivityPublishSupply;
import com.obrenia.taoquanzi.activity.ActivityReport;
import com.obrenia.taoquanzi.data.User;
import com.obrenia.taoquanzi.fragment.dialog.ApplyListActivity;
import com.obrenia.taoquanzi.fragment.dialog.DetailApplyDialogFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** 消息页的栏目与发布菜单；求购详情对话框（DetailApplyController） */
@RunWith(RobolectricTestRunner.class)
public class TradeControllerJobsTest {

	@Test
	public void messagesTabOpensTheBuyListAndThePublishMenuItsForms() throws Exception {
		signIn("13900000061", "老吴", "吴九");
		// 主页的消息页：控制器如 ActivityHome 所建
		FragmentActivity home = open(FragmentActivity.class, new Intent());
		// The listener for read counts is left empty, since no count is checked here.
		MessageController messages = new MessageController(home, home.getSupportFragmentManager(), (read, count) -> {
		});
		home.getSupportFragmentManager().beginTransaction().add(android.R.id.content, messages.getFragment()).commit();
		// Running the commit now makes the fragment's views findable on the next line.
		home.getSupportFragmentManager().executePendingTransactions();
		ListView columns = (ListView) home.findViewById(R.id.listview);
		// Row 0 of the columns opens the buy list, flagged by tag_buylist "buy".
		columns.performItemClick(null, 0, 0);
		Intent started = shadowOf(home).getNextStartedActivity();
		assertEquals(ApplyListActivity.class.getName(), started.getComponent().getClassName());
		assertEquals("buy", started.getStringExtra("tag_buylist"));

		home.findViewById(R.id.publish).performClick();
		// The publish menu is a dialog, so its items are looked up in that dialog's window and not
		// in the activity.
		View menu = ShadowDialog.getLatestDialog().getWindow().getDecorView();
		menu.findViewById(R.id.tv_menu_add_category_title).performClick();
		started = shadowOf(home).getNextStartedActivity();
		assertEquals(ActivityPublishApply.class.getName(), started.getComponent().getClassName());
		assertEquals("buy", started.getStringExtra("tag_buylist"));
		// Picking an item also dismisses the menu.
		assertTrue(!ShadowDialog.getLatestDialog().isShowing());

		home.findViewById(R.id.publish).performClick();
		// The menu is opened again for the supply item, whose form gets the classify "seyou".
		ShadowDialog.getLatestDialog().getWindow().getDecorView().findViewById(R.id.iv_menu_supply2).performClick();
		started = shadowOf(home).getNextStartedActivity();
		assertEquals(ActivityPublishSupply.class.getName(), started.getComponent().getClassName());
		assertEquals("seyou", started.getStringExtra("classify"));
	}

	@Test
	public void requestDetailDialogCommentsClosesReportsAndCalls() throws Exception {
		User poster = signIn("13900000062", "老郑", "郑十");
		// publishBuy returns the new request's itemid, which the report check at the end compares
		// against.
		int itemid = TradeSteps.publishBuy(poster, "釉料", false);
		FragmentActivity host = open(FragmentActivity.class, new Intent());
		new DetailApplyController(host, host.getSupportFragmentManager(), itemid).show();
		// show adds the dialog under the tag "detail_apply" only once the detail reply arrives,
		// hence the wait before the lookup.
		assertTrue(Backend.waitFor(() -> host.getSupportFragmentManager().findFragmentByTag("detail_apply") != null));
		host.getSupportFragmentManager().executePendingTransactions();
		DetailApplyDialogFragment dialog = (DetailApplyDialogFragment) host.getSupportFragmentManager().findFragmentByTag("detail_apply");
		View d = dialog.getView();
		assertEquals("求购：釉料", ((TextView) d.findViewById(R.id.detail_item_title)).getText().toString());

		// 留言栏：取消收起，发送后重新载入留言
		dialog.showReply();
		d.findViewById(R.id.tv_case).performClick();
		// Idling the main looper lets the posted hide of the reply bar run before its visibility
		// is read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.GONE, d.findViewById(R.id.replyer_comment).getVisibility());
		((EditText) d.findViewById(R.id.et_replyer)).setText("量大从优");
		d.findViewById(R.id.btn_replyer).performClick();
		assertTrue(toast("评论成功"));
		// Sending the comment reloads the list, which then holds two entries.
		assertEquals(2, ((ListView) d.findViewById(R.id.detail_list)).getAdapter().getCount());

		d.findViewById(R.id.detail_phonecall).performClick();
		// The phone button places a call directly, with ACTION_CALL.
		assertEquals(Intent.ACTION_CALL, shadowOf(host).getNextStartedActivity().getAction());

		// 发布者关闭求购
		d.findViewById(R.id.btn_off).performClick();
		// Closing is answered by the server; the finished mark shows once that answer is back.
		assertTrue(Backend.waitFor(() -> d.findViewById(R.id.detail_finish_logo).getVisibility() == View.VISIBLE));

		d.findViewById(R.id.tv_report).performClick();
		Intent report = shadowOf(host).getNextStartedActivity();
		assertEquals(ActivityReport.class.getName(), report.getComponent().getClassName());
		// The report screen gets the itemid as "id"; the default of 0 makes a missing extra fail.
		assertEquals(itemid, report.getIntExtra("id", 0));
	}
}
