/*
 * Stand-in for the Easemob IM SDK's VideoMessageBody (the chat cloud cannot be had here).
 * Written from the app's callers only.
 */
package com.easemob.chat;

import android.net.Uri;

import java.io.File;

public class VideoMessageBody extends FileMessageBody {

	private final String localThumb;
	private final int length;
	private final long fileLength;

	/** length in seconds, fileLength in bytes */
	public VideoMessageBody(File file, String localThumb, int length, long fileLength) {
		super(file);
		this.localThumb = localThumb;
		this.length = length;
		this.fileLength = fileLength;
	}

	public String getLocalThumb() {
		return localThumb;
	}

	public String getThumbnailUrl() {
		return localThumb == null ? null : Uri.fromFile(new File(localThumb)).toString();
	}

	public int getLength() {
		return length;
	}

	public long getVideoFileLength() {
		return fileLength;
	}
}
