/*
 * Stand-in for the Easemob IM SDK's EaseMobException (the chat cloud cannot be had here).
 * Written from the app's callers only.
 */
package com.easemob.exceptions;

/**
 * Thrown by the blocking chat, contact and group operations of the stand-in.
 */
public class EaseMobException extends Exception {

	private static final long serialVersionUID = 1L;

	/** general failure */
	public static final int GENERAL_ERROR = -1;

	private int errorCode = GENERAL_ERROR;

	public EaseMobException() {
	}

	public EaseMobException(String message) {
		super(message);
	}

	public EaseMobException(int errorCode, String message) {
		super(message);
		this.errorCode = errorCode;
	}

	public int getErrorCode() {
		return errorCode;
	}
}
