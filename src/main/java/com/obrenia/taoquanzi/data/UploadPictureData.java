/*
 * Carries the address of a stored picture on top of the common reply status fields, read through
 * its single getter.
 */
package com.obrenia.taoquanzi.data;

import com.android.util.provider.data.Status;

/**
 * Reply of inf_bs_upload: the address of the stored picture.
 */
public class UploadPictureData extends Status {

	private String url;

	public String getUrl() {
		return url;
	}
}
