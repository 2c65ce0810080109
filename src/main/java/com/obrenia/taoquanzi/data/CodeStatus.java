/*
 * Extends Status with a mobile number string and an int vcode; the mobile field is reached only
 * through setMoblic and getMoblic.
 */
package com.obrenia.taoquanzi.data;

import com.android.util.provider.data.Status;

public class CodeStatus extends Status {
	private String mobile;
	private int vcode = 0;

	public void setMoblic(String moblic) {
		this.mobile = moblic;
	}

	public String getMoblic() {
		return mobile;
	}

	public void setVcode(int vcode) {
		this.vcode = vcode;
	}

	public int getVcode() {
		return vcode;
	}
}
