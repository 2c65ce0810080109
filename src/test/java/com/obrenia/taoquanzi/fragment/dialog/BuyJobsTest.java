/*
 * Robolectric tests that drive the buy-request screens from end to end against Backend. The first
 * test publishes a request with ApplyListActivity and ActivityPublishApply and fills the
 * description on its own page. It then refreshes the list, marks the row as new through
 * NewsTagDbHelper, and opens the detail and its photo pager. The second test sets a request to
 * finished with a long press, and the third shows that search returns only requests. The tests
 * share the signed-in user, the description draft in SharePreferenceUtils and the "newtag" table,
 * so each new-tag row has to be saved before the list it should show in is opened.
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
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.util.provider.data.Status;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.obrenia.db.helper.NewsTagDbHelper;
import com.obrenia.taoquanzi.Backend;
import com.obrenia.taoquanzi.R;
import com.obrenia.taoquanzi.TradeSteps;
import com.obrenia.taoquanzi.activity.ActivityDescription;
import com.obrenia.taoquanzi.activity.ActivityDetailBuy;
import com.obrenia.taoquanzi.activity.ActivityPublishApply;
import com.obrenia.taoquanzi.data.DetailApplyItem;
import com.obrenia.taoquanzi.data.User;
import com.obrenia.taoquanzi.utils.SharePreferenceUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.time.Duration;

/** 求购：列表、发布（图片、数量单位、描述草稿）、新信息标记、详情与大图、长按标记完成 */
@RunWith(RobolectricTestRunner.class)
public class BuyJobsTest {

	@Test
	public void requestPublishedWithTwoPhotosIsListedAsNewAndOpensWithItsPhotos() throws Exception {
		// Each test signs in with its own number (…11, …12, …13 here and …51 to …53 in the supply
		// tests), so the items a test looks for are the ones it published.
		TradeSteps.signIn("13900000011", "老李", "李四");
		// The "tag_buylist" extra picks the list. The same value is the category key of the new
		// tag ("buy" here, "buy2" in the second test), so the tag and the list have to agree.
		ApplyListActivity list = open(ApplyListActivity.class, new Intent().putExtra("tag_buylist", "buy"));
		list.findViewById(R.id.guidebar_right).performClick();
		ActivityPublishApply form = (ActivityPublishApply) next(list);
		type(form, R.id.apply_product, "青花瓷盘");
		type(form, R.id.apply_count, "500");
		((ViewGroup) form.findViewById(R.id.units_linearlayout)).getChildAt(2).performClick();
		type(form, R.id.apply_delivery_place, "景德镇");
		// The detail later expects exactly two thumbnails and a two-page pager, both coming from
		// this pick.
		TradeSteps.pickPhotos(form, 2, 2);

		// 描述另页填写，确认后带回表单并存为草稿
		form.findViewById(R.id.apply_description).findViewById(R.id.fill_information).performClick();
		// Robolectric records the started activity instead of launching it. The test therefore
		// opens ActivityDescription itself with the recorded intent and later passes that page's
		// result code and intent back with receiveResult, which is what the form's
		// onActivityResult would get.
		ShadowActivity.IntentForResult request = shadowOf(form).getNextStartedActivityForResult();
		ActivityDescription description = open(ActivityDescription.class, request.intent);
		((EditText) description.findViewById(R.id.et_description)).setText("要釉下彩");
		description.findViewById(R.id.comfirm).performClick();
		assertEquals("要釉下彩", SharePreferenceUtils.getInstance().getDescriptionBug());
		shadowOf(form).receiveResult(request.intent, shadowOf(description).getResultCode(), shadowOf(description).getResultIntent());

		form.findViewById(R.id.confirm_commit).performClick();
		assertTrue(toast("发布成功，审核后将推送到首页"));
		assertTrue(form.isFinishing());
		assertEquals("", SharePreferenceUtils.getInstance().getDescriptionBug());

		// 再进列表下拉刷新；推送为新发布的一条记下新标记，再进列表时该行带标记，点开后标记消失
		ApplyListActivity again = open(ApplyListActivity.class, new Intent().putExtra("tag_buylist", "buy"));
		// setRefreshing starts a reload. The poll succeeds only when the first row is the new
		// request, which holds only if the list is sorted newest first.
		first(again.findViewById(R.id.fragment_container), PullToRefreshBase.class).setRefreshing();
		assertTrue(Backend.waitFor(() -> again.mAdapter.getCount() > 0 && "青花瓷盘".equals(again.mAdapter.getData().get(0).getTitle())));
		int itemid = again.mAdapter.getData().get(0).getItemid();
		// The four keys ("newtag", "buy", null, itemid as a string) must match the isExist call
		// after the click exactly, or that check would pass without proving anything.
		NewsTagDbHelper.getInstance().saveData("newtag", "buy", null, String.valueOf(itemid));
		// The list is opened again so that its rows are built after the tag is in the table.
		list = open(ApplyListActivity.class, new Intent().putExtra("tag_buylist", "buy"));
		ListView listed = first(list.findViewById(R.id.fragment_container), ListView.class);
		// Header views come first among the children, so index getHeaderViewsCount() is the first
		// data row. With one header, that is child 1.
		Backend.waitFor(() -> listed.getChildCount() > listed.getHeaderViewsCount());
		View row = listed.getChildAt(listed.getHeaderViewsCount());
		assertEquals("青花瓷盘", ((TextView) row.findViewById(R.id.textid1)).getText().toString());
		assertEquals("数量：500箱", ((TextView) row.findViewById(R.id.textid2)).getText().toString());
		assertEquals(View.VISIBLE, row.findViewById(R.id.new_tag).getVisibility());
		// The position counts the header views, matching how the row was fetched. Clicking is what
		// removes the new tag.
		listed.performItemClick(row, listed.getHeaderViewsCount(), 0);
		assertTrue(!NewsTagDbHelper.getInstance().isExist("newtag", "buy", null, String.valueOf(itemid)));

		// 详情：标题、两张缩略图（一行两格），点图进入大图翻页
		ActivityDetailBuy detail = (ActivityDetailBuy) next(list);
		TextView title = (TextView) detail.findViewById(R.id.detail_item_title);
		// The title loads asynchronously and gets the "求购：" prefix, so it is polled rather than
		// read once.
		assertTrue(Backend.waitFor(() -> "求购：青花瓷盘".equals(title.getText().toString())));
		GridView thumbs = (GridView) detail.findViewById(R.id.gridview);
		assertEquals(2, thumbs.getAdapter().getCount());
		// Running the main looper lets the grid lay out, so the column count and width below are
		// real values.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(2, thumbs.getNumColumns());
		// Two columns of 64 px at the default mdpi density (scale 1) give 2 × 64 = 128 px.
		assertEquals("64 px a thumbnail at mdpi", 2 * 64, thumbs.getWidth());
		// Position 1 is the second photo, which is why the pager must open at item 1.
		thumbs.performItemClick(null, 1, 1);
		android.support.v4.app.Fragment strip = detail.getSupportFragmentManager().findFragmentById(R.id.container_image);
		// Child-fragment transactions commit asynchronously. Without this step the tag lookup
		// below could return null.
		strip.getChildFragmentManager().executePendingTransactions();
		PhotoViewFragment photos = (PhotoViewFragment) strip.getChildFragmentManager().findFragmentByTag("show_photoview2");
		ViewPager pager = (ViewPager) photos.getView().findViewById(R.id.vp_photo);
		assertEquals(2, pager.getAdapter().getCount());
		assertEquals(1, pager.getCurrentItem());
	}

	@Test
	public void rawMaterialRequestIsListedAsNewAndLongPressMarksItFinished() throws Exception {
		// Passing true puts the request in the "buy2" list, which this test opens. The search test
		// passes false and finds its request from the "buy" list.
		int itemid = TradeSteps.publishBuy(TradeSteps.signIn("13900000012", "老钱", "钱三"), "高岭土", true);
		NewsTagDbHelper.getInstance().saveData("newtag", "buy2", null, String.valueOf(itemid));
		ApplyListActivity list = open(ApplyListActivity.class, new Intent().putExtra("tag_buylist", "buy2"));
		ListView rows = first(list.findViewById(R.id.fragment_container), ListView.class);
		assertTrue(Backend.waitFor(() -> rows.getChildCount() > rows.getHeaderViewsCount()));
		View row = rows.getChildAt(rows.getHeaderViewsCount());
		assertEquals("高岭土", ((TextView) row.findViewById(R.id.textid1)).getText().toString());
		assertEquals(View.VISIBLE, row.findViewById(R.id.new_tag).getVisibility());
		// performLongClick returns true only if a listener handled it. The menu entry is then
		// tapped in the dialog.
		assertTrue(row.performLongClick());
		TradeSteps.tapInDialog("标记为已完成");
		// The finish mark appears after the backend answers, so it is polled.
		assertTrue(Backend.waitFor(() -> row.findViewById(R.id.img_finish).getVisibility() == View.VISIBLE));
		// The request is read back from the backend to show that is_finish was stored as 1, not
		// just drawn.
		assertEquals(1, TradeSteps.send("buy_detail", DetailApplyItem.class, "itemid", itemid, "username", "x")
				.getContent().getIs_finish());
	}

	/** 搜索框：只搜求购，点结果进详情；清空后回到列表 */
	@Test
	public void searchFindsRequestsOnlyAndOpensOne() throws Exception {
		User user = TradeSteps.signIn("13900000013", "老冯", "冯二");
		int itemid = TradeSteps.publishBuy(user, "粉彩花瓶", false);
		TradeSteps.send("sell_public", Status.class, "username", user.getUserName(), "title", "粉彩花瓶供应", "truename",
				user.getTurename(), "telephone", user.getMobile(), "introduce", "", "is_open_phone", 1);
		ApplyListActivity list = open(ApplyListActivity.class, new Intent().putExtra("tag_buylist", "buy"));
		EditText search = (EditText) list.findViewById(R.id.search);
		search.setText("粉彩花瓶");
		View results = list.findViewById(R.id.search_container);
		assertEquals(View.VISIBLE, results.getVisibility());
		// The list is only made INVISIBLE while searching. After search_back the results become
		// GONE and the list VISIBLE again.
		assertEquals(View.INVISIBLE, list.findViewById(R.id.fragment_container).getVisibility());
		// The main looper clock is moved on by one second so that any search posted with a delay
		// runs.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		final ListView[] found = new ListView[1];
		// The results ListView may be created late, so it is looked up again on every poll. The
		// one-element array lets the lambda hand it out.
		assertTrue(Backend.waitFor(() -> (found[0] = first(results, ListView.class)) != null && found[0].getAdapter() != null
				&& found[0].getAdapter().getCount() > found[0].getHeaderViewsCount() + found[0].getFooterViewsCount()));
		ListView rows = found[0];
		int at = rows.getHeaderViewsCount();
		// The adapter count minus the footers must equal the headers plus one, meaning exactly one
		// data row. For example, with 1 header and 1 footer the count is 3.
		assertEquals(at + 1, rows.getAdapter().getCount() - rows.getFooterViewsCount());
		// The row is built straight from the adapter because it may not be laid out yet.
		View row = rows.getAdapter().getView(at, null, rows);
		assertEquals("粉彩花瓶", ((TextView) row.findViewById(R.id.textid1)).getText().toString());
		rows.performItemClick(row, at, at);
		// The click starts a detail whose "itemid" extra is the published request's id. A default
		// of 0 would fail the check.
		assertEquals(itemid, shadowOf(list).getNextStartedActivity().getIntExtra("itemid", 0));

		list.findViewById(R.id.search_back).performClick();
		assertEquals(View.GONE, results.getVisibility());
		assertEquals(View.VISIBLE, list.findViewById(R.id.fragment_container).getVisibility());
	}
}
