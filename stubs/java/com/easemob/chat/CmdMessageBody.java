/*
 * Stand-in for the Easemob IM SDK's CmdMessageBody (the chat cloud cannot be had here).
 * Written from the app's callers only.
 */
package com.easemob.chat;

/**
 * A command message: never shown, only handed to the message listeners of the receiving side.
 */
public class CmdMessageBody extends MessageBody {

	public String action;

	public CmdMessageBody(String action) {
		this.action = action;
	}
}
