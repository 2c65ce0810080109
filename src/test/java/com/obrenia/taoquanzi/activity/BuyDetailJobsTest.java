/*
 * Tests the purchase-request detail screen, the report screen and the publish form with several
 * accounts. Accounts are signed in and requests published through TradeSteps, and the latest
 * signIn decides who the screens act for. detail opens a request and waits until its list and
 * title have loaded. send posts a comment and waits for the success toast. Results are checked
 * both on screen and by asking Backend again with buy_detail.
 */
package com.obrenia.taoquanzi.activity;

import static com.obrenia.taoquanzi.TradeSteps.open;
import static com.obrenia.taoquanzi.TradeSteps.publishBuy;
import static com.obrenia.taoquanzi.TradeSteps.signIn;
import static com.obrenia.taoquanzi.TradeSteps.tapInDialog;
import static com.obrenia.taoquanzi.TradeSteps.toast;
import static com.obrenia.taoquanzi.TradeSteps.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.obrenia.taoquanzi.Backend;
import com.obrenia.taoquanzi.R;
import com.obrenia.taoquanzi.TradeSteps;
import com.obrenia.taoquanzi.data.DetailApplyItem;
import com.obrenia.taoquanzi.data.User;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

/** 求购详情：留言、回复（匿名）、删除留言、关闭与重开、举报；发布的拒绝条件 */
@RunWith(RobolectricTestRunner.class)
public class BuyDetailJobsTest {

	private static ActivityDetailBuy detail(int itemid, int comments) throws Exception {
		ActivityDetailBuy d = open(ActivityDetailBuy.class, new Intent().putExtra("itemid", itemid));
		ListView list = (ListView) d.findViewById(R.id.detail_list);
		// The adapter holds one row before the comments, so a request with c comments has c + 1
		// rows. For example, one comment gives 2.
		assertTrue(Backend.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == comments + 1
				&& ((TextView) d.findViewById(R.id.detail_item_title)).getText().length() > 0));
		return d;
	}

	private static void send(ActivityDetailBuy d, String text) throws Exception {
		((EditText) d.findViewById(R.id.et_replyer)).setText(text);
		d.findViewById(R.id.btn_replyer).performClick();
		assertTrue(toast("评论成功"));
	}

	@Test
	public void commentReplyHiddenDeleteThenCloseAndReopen() throws Exception {
		User poster = signIn("13900000021", "老王", "王五");
		int itemid = publishBuy(poster, "紫砂壶", false);

		signIn("13900000022", "小张", "张三");
		ActivityDetailBuy d = detail(itemid, 0);
		TextView phone = (TextView) d.findViewById(R.id.detail_linkphone_complete);
		// Before commenting, the poster's number is shown masked.
		assertEquals("139********", phone.getText().toString());
		d.findViewById(R.id.detail_message).performClick();
		assertEquals(View.VISIBLE, d.findViewById(R.id.replyer_comment).getVisibility());
		send(d, "有现货");
		// Commenting reveals the full number, and the call button then dials it.
		assertEquals("13900000021", phone.getText().toString());
		d.findViewById(R.id.detail_phonecall).performClick();
		assertEquals("tel:13900000021", shadowOf(d).getNextStartedActivity().getDataString());
		// 点头像看发布者名片
		d.findViewById(R.id.detail_head).performClick();
		final ActivityDetailBuy viewer = d;
		ArrayList<View> nick = new ArrayList<View>();
		assertTrue(Backend.waitFor(() -> {
			android.support.v4.app.Fragment card = viewer.getSupportFragmentManager().findFragmentByTag("strongerinfo");
			if (card != null && card.getView() != null) {
				// Waits until the card fragment tagged "strongerinfo" shows the poster's nickname.
				card.getView().findViewsWithText(nick, "老王", View.FIND_VIEWS_WITH_TEXT);
			}
			return !nick.isEmpty();
		}));

		// 发布者点别人的留言回复，不勾实名
		signIn("13900000021", "老王", "王五");
		// The poster now sees the one comment left by the other user.
		d = detail(itemid, 1);
		ListView list = (ListView) d.findViewById(R.id.detail_list);
		// Position 1 is the first comment, after the leading row, so this replies to the other
		// user.
		list.performItemClick(null, 1, 0);
		((CheckBox) d.findViewById(R.id.checkbox)).setChecked(false);
		send(d, "明天发货");
		final ActivityDetailBuy replied = d;
		assertTrue(Backend.waitFor(() -> list.getAdapter().getCount() == 3));
		// The reply is row 2. It names the anonymous commenter and the user replied to.
		View reply = list.getAdapter().getView(2, null, list);
		assertEquals("匿名", ((TextView) reply.findViewById(R.id.tv_commenter)).getText().toString());
		assertEquals("小张", ((TextView) reply.findViewById(R.id.tv_replyer)).getText().toString());

		// 点自己的留言：复制或删除
		list.performItemClick(null, 2, 1);
		tapInDialog("删除");
		assertTrue(toast("删除成功"));
		assertEquals(2, list.getAdapter().getCount());
		// Backend confirms that only the original comment is left.
		assertEquals(1, TradeSteps.send("buy_detail", DetailApplyItem.class, "itemid", itemid, "username", "13900000021")
				.getComment().size());

		// 关闭求购，再重新开启
		assertEquals(View.VISIBLE, replied.findViewById(R.id.rl_btn_off).getVisibility());
		View finished = replied.findViewById(R.id.detail_finish_logo);
		replied.findViewById(R.id.btn_off).performClick();
		assertTrue(Backend.waitFor(() -> finished.getVisibility() == View.VISIBLE));
		// The btn_off toggle is checked through is_finish: 1 after closing and 0 after reopening.
		assertEquals(1, TradeSteps.send("buy_detail", DetailApplyItem.class, "itemid", itemid, "username", "x")
				.getContent().getIs_finish());
		replied.findViewById(R.id.btn_off).performClick();
		assertTrue(Backend.waitFor(() -> finished.getVisibility() != View.VISIBLE));
		assertEquals(0, TradeSteps.send("buy_detail", DetailApplyItem.class, "itemid", itemid, "username", "x")
				.getContent().getIs_finish());
	}

	@Test
	public void reportWithAReasonOnceOnly() throws Exception {
		int itemid = publishBuy(signIn("13900000031", "老赵", "赵六"), "白瓷碗", false);
		ActivityDetailBuy d = detail(itemid, 0);
		d.findViewById(R.id.tv_report).performClick();
		Intent intent = shadowOf(d).getNextStartedActivity();
		ActivityReport report = open(ActivityReport.class, intent);
		// Submitting with no reason chosen or typed is refused.
		report.findViewById(R.id.guidebar_right).performClick();
		assertTrue(toast("请选择或填写举报原因"));
		report.findViewById(R.id.rl_reason1).performClick();
		report.findViewById(R.id.guidebar_right).performClick();
		assertTrue(toast("举报成功"));
		assertTrue(report.isFinishing());

		// 同一条再举报（填写原因）：已举报，页面不关
		report = open(ActivityReport.class, intent);
		((EditText) report.findViewById(R.id.et_other)).setText("图片与实物不符");
		report.findViewById(R.id.guidebar_right).performClick();
		assertTrue(toast("已举报"));
		// A repeat report is refused and the screen stays open.
		assertFalse(report.isFinishing());
	}

	@Test
	public void publishingIsRefusedWithoutATitleOrTheAgreement() throws Exception {
		signIn("13900000041", "小孙", "孙七");
		ActivityPublishApply form = open(ActivityPublishApply.class, new Intent().putExtra("tag_buylist", "buy2"));
		// The "buy2" tag preselects this radio button.
		assertTrue(((android.widget.RadioButton) form.findViewById(R.id.rb_seyou)).isChecked());
		type(form, R.id.apply_count, "3");
		type(form, R.id.apply_delivery_place, "佛山");
		form.findViewById(R.id.confirm_commit).performClick();
		// With the title empty, the form is refused.
		assertTrue(toast("求购信息不能为空"));
		type(form, R.id.apply_product, "球磨机");
		((CheckBox) form.findViewById(R.id.checkbox)).setChecked(false);
		form.findViewById(R.id.confirm_commit).performClick();
		assertTrue(toast("亲，同意协议才能发布喔"));
		assertFalse(form.isFinishing());
	}
}
