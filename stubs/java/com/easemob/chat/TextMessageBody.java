/*
 * Stand-in for the Easemob IM SDK's TextMessageBody (the chat cloud cannot be had here).
 * Written from the app's callers only.
 */
package com.easemob.chat;

public class TextMessageBody extends MessageBody {

	private final String message;

	public TextMessageBody(String message) {
		this.message = message;
	}

	public String getMessage() {
		return message;
	}
}
