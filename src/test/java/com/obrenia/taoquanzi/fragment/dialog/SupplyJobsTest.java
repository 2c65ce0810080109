/*
 * Robolectric tests for the supply lists in SupplyListActivity against Backend. They cover
 * publishing with a photo through the "seyou" list, the new-tag mark (category "sell2") and how
 * that list stays apart from the "gongying" list, and the detail dialog with its call button. They
 * also check that search returns only supplies and opens the poster's card, and that scrolling to
 * the end twice adds pages two and three in order. The rows helper is shared by the tests.
 */
package com.obrenia.taoquanzi.fragment.dialog;

import static com.obrenia.taoquanzi.TradeSteps.first;
import static com.obrenia.taoquanzi.TradeSteps.next;
import static com.obrenia.taoquanzi.TradeSteps.open;
import static com.obrenia.taoquanzi.TradeSteps.toast;
import static com.obrenia.taoquanzi.TradeSteps.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.TextView;

import com.android.util.provider.data.Status;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.obrenia.db.helper.NewsTagDbHelper;
import com.obrenia.taoquanzi.Backend;
import com.obrenia.taoquanzi.R;
import com.obrenia.taoquanzi.TradeSteps;
import com.obrenia.taoquanzi.activity.ActivityPublishSupply;
import com.obrenia.taoquanzi.data.BuyListItemData;
import com.obrenia.taoquanzi.data.User;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;

/** 供应：原料设备直供列表的发布按钮 → 带图发布 → 列表中带新标记 → 详情（图片、拨打电话） */
@RunWith(RobolectricTestRunner.class)
public class SupplyJobsTest {

	/**
	 * Waits for at least one data row below the headers and returns the list. The result of the
	 * wait is not checked here.
	 */
	private static ListView rows(SupplyListActivity list) throws Exception {
		ListView rows = first(list.findViewById(R.id.fragment_container), ListView.class);
		Backend.waitFor(() -> rows.getChildCount() > rows.getHeaderViewsCount());
		return rows;
	}

	@Test
	public void supplyPublishedWithAPhotoIsListedAsNewAndOpensWithItsPhoto() throws Exception {
		TradeSteps.signIn("13900000051", "老周", "周八");
		// Opening with "tag_list" = "seyou" is what makes the publish form start with rb_seyou
		// checked.
		Intent seyou = new Intent().putExtra("tag_list", "seyou");
		SupplyListActivity list = open(SupplyListActivity.class, seyou);
		list.findViewById(R.id.guidebar_right).performClick();
		ActivityPublishSupply form = (ActivityPublishSupply) next(list);
		assertTrue(((RadioButton) form.findViewById(R.id.rb_seyou)).isChecked());
		type(form, R.id.supply_product, "高铝球石");
		type(form, R.id.supply_price, "3000元/吨");
		type(form, R.id.supply_origin, "淄博");
		// One photo here is why the detail's grid must hold exactly one thumbnail.
		TradeSteps.pickPhotos(form, 1, 1);
		form.findViewById(R.id.confirm_commit).performClick();
		assertTrue(toast("提交成功"));
		assertTrue(form.isFinishing());

		// 推送记下新标记后再进列表
		ListView listed = rows(open(SupplyListActivity.class, seyou));
		// The list view's context is the activity, which gives its adapter. Row 0 is taken to be
		// the supply that was just published.
		int itemid = ((SupplyListActivity) listed.getContext()).mAdapter.getData().get(0).getItemid();
		NewsTagDbHelper.getInstance().saveData("newtag", "sell2", null, String.valueOf(itemid));
		list = open(SupplyListActivity.class, seyou);
		listed = rows(list);
		View row = listed.getChildAt(listed.getHeaderViewsCount());
		assertEquals("高铝球石", ((TextView) row.findViewById(R.id.textid1)).getText().toString());
		assertEquals(View.VISIBLE, row.findViewById(R.id.new_tag).getVisibility());
		// 普通供应列表里没有它
		SupplyListActivity supply = open(SupplyListActivity.class, new Intent().putExtra("tag_list", "gongying"));
		View loading = first(supply.findViewById(R.id.guide_bar_supply), ProgressBar.class);
		assertTrue(Backend.waitFor(() -> loading.getVisibility() != View.VISIBLE));
		for (BuyListItemData item : supply.mAdapter.getData()) {
			assertTrue(!"高铝球石".equals(item.getTitle()));
		}

		listed.performItemClick(row, listed.getHeaderViewsCount(), 0);
		assertTrue(!NewsTagDbHelper.getInstance().isExist("newtag", "sell2", null, String.valueOf(itemid)));
		// The detail is added by a transaction, which has to run before the lookup by tag "5" can
		// find it.
		list.getSupportFragmentManager().executePendingTransactions();
		DetailSupplyADialogFragment detail = (DetailSupplyADialogFragment) list.getSupportFragmentManager().findFragmentByTag("5");
		View d = detail.getView();
		// From the list, the title shows without the "供应：" prefix that the search detail uses.
		assertTrue(Backend.waitFor(() -> "高铝球石".equals(((TextView) d.findViewById(R.id.detail_item_title)).getText().toString())));
		assertEquals("3000元/吨", ((TextView) d.findViewById(R.id.tv_price)).getText().toString());
		detail.getChildFragmentManager().executePendingTransactions();
		assertEquals(1, ((GridView) d.findViewById(R.id.gridview)).getAdapter().getCount());

		// The call goes to the poster's own mobile number (the one signed in), as an ACTION_CALL
		// intent started on the application.
		d.findViewById(R.id.detail_phonecall).performClick();
		Intent call = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:13900000051", call.getDataString());
	}

	/** 搜索框：只搜供应，点结果弹出供应详情，点头像看发布者名片 */
	@Test
	public void searchFindsSuppliesOnlyAndOpensOneWithItsPoster() throws Exception {
		User user = TradeSteps.signIn("13900000052", "老蒋", "蒋一");
		TradeSteps.publishBuy(user, "珐琅彩杯", false);
		TradeSteps.send("sell_public", Status.class, "username", user.getUserName(), "title", "珐琅彩杯", "price", "60元",
				"truename", user.getTurename(), "telephone", user.getMobile(), "introduce", "", "is_open_phone", 1);
		SupplyListActivity list = open(SupplyListActivity.class, new Intent().putExtra("tag_list", "gongying"));
		((EditText) list.findViewById(R.id.search)).setText("珐琅彩");
		View results = list.findViewById(R.id.search_container);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		final ListView[] found = new ListView[1];
		assertTrue(Backend.waitFor(() -> (found[0] = first(results, ListView.class)) != null && found[0].getAdapter() != null
				&& found[0].getAdapter().getCount() > found[0].getHeaderViewsCount() + found[0].getFooterViewsCount()));
		ListView rows = found[0];
		int at = rows.getHeaderViewsCount();
		assertEquals(at + 1, rows.getAdapter().getCount() - rows.getFooterViewsCount());
		rows.performItemClick(rows.getAdapter().getView(at, null, rows), at, at);
		final View[] d = new View[1];
		// The detail opened from search is a DetailSupplyDialogFragment, not the A variant used
		// from the list. Its view is found by scanning the fragments on each poll.
		assertTrue(Backend.waitFor(() -> {
			for (Fragment f : list.getSupportFragmentManager().getFragments()) {
				if (f instanceof DetailSupplyDialogFragment && f.getView() != null) {
					d[0] = f.getView();
				}
			}
			return d[0] != null && "供应：珐琅彩杯".equals(((TextView) d[0].findViewById(R.id.detail_item_title)).getText().toString());
		}));

		d[0].findViewById(R.id.img_head).performClick();
		ArrayList<View> nick = new ArrayList<View>();
		// The card added under "strongerinfo" loads later. nick collects views that show the
		// poster's nickname, and the poll ends at the first match.
		assertTrue(Backend.waitFor(() -> {
			Fragment card = list.getSupportFragmentManager().findFragmentByTag("strongerinfo");
			if (card != null && card.getView() != null) {
				card.getView().findViewsWithText(nick, "老蒋", View.FIND_VIEWS_WITH_TEXT);
			}
			return !nick.isEmpty();
		}));
	}

	/** 供应列表滚到底两次：第二、三页依次接在后面，不跳页 */
	@Test
	public void scrollingToTheEndTwiceAddsPagesTwoAndThree() throws Exception {
		User user = TradeSteps.signIn("13900000053", "老韩", "韩二");
		// 45 supplies make three pages of 15, so shown is 30 after the second page and 45 after
		// the third.
		for (int i = 1; i <= 45; i++) {
			TradeSteps.send("sell_public", Status.class, "username", user.getUserName(), "title", "釉料" + i, "price", "60元",
					"truename", user.getTurename(), "telephone", user.getMobile(), "introduce", "", "is_open_phone", 1);
		}
		SupplyListActivity list = open(SupplyListActivity.class, new Intent().putExtra("tag_list", "gongying"));
		ListView rows = rows(list);
		PullToRefreshListView ptr = first(list.findViewById(R.id.fragment_container), PullToRefreshListView.class);
		for (int page = 2; page <= 3; page++) {
			int shown = page * 15;
			// Reporting every row as visible and then an idle scroll state is what triggers
			// loading the next page.
			ptr.onScroll(rows, 0, rows.getCount(), rows.getCount());
			ptr.onScrollStateChanged(rows, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
			assertTrue(Backend.waitFor(() -> list.mAdapter.getCount() >= shown));
		}
		// Row 44 is "釉料1", the first one published. This holds only if the list is newest first
		// and no page was skipped or loaded twice.
		assertEquals("釉料1", list.mAdapter.getData().get(44).getTitle());
	}
}
