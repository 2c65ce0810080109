/*
 * Stand-in for the Easemob IM SDK's FileMessageBody (the chat cloud cannot be had here).
 * Written from the app's callers only.
 */
package com.easemob.chat;

import android.net.Uri;

import com.easemob.EMCallBack;

import java.io.File;

/**
 * A body that carries a file. The file stays where it is on this device: sending it gives it a
 * remote URL (the file's own URI), which the receiving side reads back as its local file.
 */
public abstract class FileMessageBody extends MessageBody {

	String localUrl;
	String remoteUrl;
	String secret;

	FileMessageBody(File file) {
		if (file != null)
			localUrl = file.getAbsolutePath();
	}

	public String getLocalUrl() {
		return localUrl;
	}

	public String getRemoteUrl() {
		return remoteUrl;
	}

	public String getSecret() {
		return secret;
	}

	/**
	 * The callback told when the file of a received message is ready. Files of this stand-in are
	 * ready on arrival (a received message comes as SUCCESS), so no callback is ever told.
	 */
	public void setDownloadCallback(EMCallBack callback) {
	}

	/** the upload: true when the local file is there to be handed over */
	boolean upload() {
		if (localUrl == null || !new File(localUrl).exists())
			return false;
		remoteUrl = Uri.fromFile(new File(localUrl)).toString();
		return true;
	}
}
