/*
 * Extends Status with a single avatarpic string, stored and returned unchanged; it stays null
 * until setAvatarpic is called.
 */
package com.obrenia.taoquanzi.data;

import com.android.util.provider.data.Status;

/**
 * @Description: 保存头像图片url数据
 */
public class AvatarStatus extends Status {
	private String avatarpic;

	public void setAvatarpic(String avatarpic) {
		this.avatarpic = avatarpic;
	}

	public String getAvatarpic() {
		return avatarpic;
	}
}
