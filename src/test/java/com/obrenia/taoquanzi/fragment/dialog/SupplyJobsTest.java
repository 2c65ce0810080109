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
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.TextView;

import com.obrenia.db.helper.NewsTagDbHelper;
import com.obrenia.taoquanzi.Backend;
import com.obrenia.taoquanzi.R;
import com.obrenia.taoquanzi.TradeSteps;
import com.obrenia.taoquanzi.activity.ActivityPublishSupply;
import com.obrenia.taoquanzi.data.BuyListItemData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** 供应：原料设备直供列表的发布按钮 → 带图发布 → 列表中带新标记 → 详情（图片、拨打电话） */
@RunWith(RobolectricTestRunner.class)
public class SupplyJobsTest {

	private static ListView rows(SupplyListActivity list) throws Exception {
		ListView rows = first(list.findViewById(R.id.fragment_container), ListView.class);
		Backend.waitFor(() -> rows.getChildCount() > rows.getHeaderViewsCount());
		return rows;
	}

	@Test
	public void supplyPublishedWithAPhotoIsListedAsNewAndOpensWithItsPhoto() throws Exception {
		TradeSteps.signIn("13900000051", "老周", "周八");
		Intent seyou = new Intent().putExtra("tag_list", "seyou");
		SupplyListActivity list = open(SupplyListActivity.class, seyou);
		list.findViewById(R.id.guidebar_right).performClick();
		ActivityPublishSupply form = (ActivityPublishSupply) next(list);
		assertTrue(((RadioButton) form.findViewById(R.id.rb_seyou)).isChecked());
		type(form, R.id.supply_product, "高铝球石");
		type(form, R.id.supply_price, "3000元/吨");
		type(form, R.id.supply_origin, "淄博");
		TradeSteps.pickPhotos(form, 1, 1);
		form.findViewById(R.id.confirm_commit).performClick();
		assertTrue(toast("提交成功"));
		assertTrue(form.isFinishing());

		// 推送记下新标记后再进列表
		ListView listed = rows(open(SupplyListActivity.class, seyou));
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
		list.getSupportFragmentManager().executePendingTransactions();
		DetailSupplyADialogFragment detail = (DetailSupplyADialogFragment) list.getSupportFragmentManager().findFragmentByTag("5");
		View d = detail.getView();
		assertTrue(Backend.waitFor(() -> "高铝球石".equals(((TextView) d.findViewById(R.id.detail_item_title)).getText().toString())));
		assertEquals("3000元/吨", ((TextView) d.findViewById(R.id.tv_price)).getText().toString());
		detail.getChildFragmentManager().executePendingTransactions();
		assertEquals(1, ((GridView) d.findViewById(R.id.gridview)).getAdapter().getCount());

		d.findViewById(R.id.detail_phonecall).performClick();
		Intent call = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:13900000051", call.getDataString());
	}
}
