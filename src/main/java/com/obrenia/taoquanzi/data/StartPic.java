/*
 * Carries the splash picture address on top of the common reply status fields; it has no setter,
 * so it is only read.
 */
package com.obrenia.taoquanzi.data;

import com.android.util.provider.data.Status;

/**
 * Reply of firstpic: the address of the splash picture.
 */
public class StartPic extends Status {

	private String pic;

	public String getPic() {
		return pic;
	}
}
