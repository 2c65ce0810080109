/*
 * Binds task arguments to a Runnable and adds a stop flag that run checks once, before the body
 * starts.
 */
package com.android.util.thread;

/**
 * A Runnable that carries its arguments: the values given to the constructor reach
 * {@link #runBody(Object...)} in the same order when the task runs. Once {@link #stop()} is
 * called, a run that has not begun yet does nothing.
 */
public abstract class EasyRunnable implements Runnable {

	private final Object[] mParams;
	/**
	 * volatile makes a stop() made on one thread visible to the worker thread that later calls
	 * run.
	 */
	private volatile boolean mStop = false;

	public EasyRunnable(Object... params) {
		// The varargs array is stored as given, so a caller that passed an explicit array can
		// still change its elements before the task runs.
		mParams = params;
	}

	@Override
	public void run() {
		if (!mStop) {
			runBody(mParams);
		}
	}

	/**
	 * 停止任务: the body no longer runs; a body already running goes on to its end.
	 */
	public void stop() {
		mStop = true;
	}

	/**
	 * 任务未被停止
	 */
	public boolean isRunning() {
		return !mStop;
	}

	protected abstract void runBody(Object... params);
}
