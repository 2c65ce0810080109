/*
 * Extends Status with one string field; setCard and getCard read and write the field named bcard.
 */
package com.obrenia.taoquanzi.data;

import com.android.util.provider.data.Status;

/**
 * @Description: 保存名片图片url数据
 */
public class CardStatus extends Status {
	private String bcard;

	public void setCard(String avatarpic) {
		this.bcard = avatarpic;
	}

	public String getCard() {
		return bcard;
	}
}
