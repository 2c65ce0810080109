/*
 * Stand-in for the Easemob IM SDK's MessageBody (the chat cloud cannot be had here).
 * Written from the app's callers only.
 */
package com.easemob.chat;

/**
 * The common supertype of the message bodies (EMMessage.getBody() returns it; callers cast).
 */
public abstract class MessageBody {
}
