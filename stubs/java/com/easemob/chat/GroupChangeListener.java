/*
 * Stand-in for the Easemob IM SDK's GroupChangeListener (the chat cloud cannot be had here).
 * Written from the app's callers only.
 */
package com.easemob.chat;

/**
 * Group changes. The app only keeps such listeners in fields; nothing it does calls one.
 */
public interface GroupChangeListener {
}
