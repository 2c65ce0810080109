/*
 * Stand-in for the Easemob IM SDK's EMContactListener (the chat cloud cannot be had here).
 * Written from the app's callers only.
 */
package com.easemob.chat;

/**
 * Contact changes. The app only keeps such listeners in a list; nothing it does calls one.
 */
public interface EMContactListener {
}
