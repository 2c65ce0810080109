/*
 * Stand-in for the Easemob IM SDK's ImageMessageBody (the chat cloud cannot be had here).
 * Written from the app's callers only.
 */
package com.easemob.chat;

import java.io.File;

public class ImageMessageBody extends FileMessageBody {

	public ImageMessageBody(File file) {
		super(file);
	}

	/** the picture itself serves as its thumbnail */
	public String getThumbnailUrl() {
		return remoteUrl;
	}
}
