/*
 * Part of the stand-in for the Easemob IM SDK (the chat cloud cannot be had here): how the app
 * hears of the messages that reach the signed-in user. Called by the app's own
 * TaoPengYouHXSDKHelper.
 */
package com.easemob.chat;

public interface EMMessageListener {

	/**
	 * A message has reached the signed-in user, on the chat service's thread. Chat messages are
	 * already in their conversation; CMD messages are only handed here.
	 */
	void onMessage(EMMessage message);
}
