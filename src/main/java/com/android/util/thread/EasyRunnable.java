package com.android.util.thread;

/**
 * A Runnable that carries its arguments: the values given to the constructor reach
 * {@link #runBody(Object...)} in the same order when the task runs.
 */
public abstract class EasyRunnable implements Runnable {

	private final Object[] mParams;

	public EasyRunnable(Object... params) {
		mParams = params;
	}

	@Override
	public void run() {
		runBody(mParams);
	}

	protected abstract void runBody(Object... params);
}
