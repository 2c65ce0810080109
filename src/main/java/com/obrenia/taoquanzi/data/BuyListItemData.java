/*
 * A plain holder with getters only. The fixed serialVersionUID keeps cached copies readable for as
 * long as the fields keep their names and types.
 */
package com.obrenia.taoquanzi.data;

import java.io.Serializable;

/**
 * One row of inf_buy_list / inf_sell_list; cached with BuyListData by Serializer.
 */
public class BuyListItemData implements Serializable {

	private static final long serialVersionUID = 1L;

	private int itemid;
	private String title;
	private String thumb;
	private String amount;
	private String introduce;
	private int is_finish;

	public int getItemid() {
		return itemid;
	}

	public String getTitle() {
		return title;
	}

	public String getThumb() {
		return thumb;
	}

	public String getAmount() {
		return amount;
	}

	public String getIntroduce() {
		return introduce;
	}

	public int getIs_finish() {
		return is_finish;
	}
}
