/*
 * Stand-in for the Easemob IM SDK's NormalFileMessageBody (the chat cloud cannot be had here).
 * Written from the app's callers only.
 */
package com.easemob.chat;

import java.io.File;

public class NormalFileMessageBody extends FileMessageBody {

	public NormalFileMessageBody(File file) {
		super(file);
	}
}
