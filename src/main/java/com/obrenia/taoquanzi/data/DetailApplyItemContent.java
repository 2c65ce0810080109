/*
 * A read-only holder of one buy request. Texts such as amount, hits and addtime stay Strings,
 * while itemid and the three is_ flags are ints. Up to six pictures arrive as thumb and thumb1 to
 * thumb5, each a separate field, so gathering them means checking six getters.
 */
package com.obrenia.taoquanzi.data;

/**
 * The content of a buy request in the inf_buy_detail reply. is_open_phone 1 shows the phone.
 */
public class DetailApplyItemContent {

	private int itemid;
	private String username;
	private String truename;
	private String title;
	private String introduce;
	private String addtime;
	private String amount;
	private String avatarpic;
	private String delivery_place;
	private String origin;
	private String hits;
	/**
	 * telephone is stored whatever is_open_phone says; this class does no hiding.
	 */
	private String telephone;
	private int is_collect;
	private int is_finish;
	private int is_open_phone;
	private String thumb;
	private String thumb1;
	private String thumb2;
	private String thumb3;
	private String thumb4;
	private String thumb5;

	public int getItemid() {
		return itemid;
	}

	public String getUsername() {
		return username;
	}

	public String getTruename() {
		return truename;
	}

	public String getTitle() {
		return title;
	}

	public String getIntroduce() {
		return introduce;
	}

	public String getAddtime() {
		return addtime;
	}

	public String getAmount() {
		return amount;
	}

	public String getAvatarpic() {
		return avatarpic;
	}

	public String getDelivery_place() {
		return delivery_place;
	}

	public String getOrigin() {
		return origin;
	}

	public String getHits() {
		return hits;
	}

	public String getTelephone() {
		return telephone;
	}

	public int getIs_collect() {
		return is_collect;
	}

	public int getIs_finish() {
		return is_finish;
	}

	public int getIs_open_phone() {
		return is_open_phone;
	}

	public String getThumb() {
		return thumb;
	}

	public String getThumb1() {
		return thumb1;
	}

	public String getThumb2() {
		return thumb2;
	}

	public String getThumb3() {
		return thumb3;
	}

	public String getThumb4() {
		return thumb4;
	}

	public String getThumb5() {
		return thumb5;
	}
}
