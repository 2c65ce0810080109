/*
 * Wraps a fixed-size executor; tasks beyond the thread count wait in an unbounded queue until a
 * worker is free.
 */
package com.android.util.thread;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * A fixed pool of worker threads: {@link #execute(Runnable)} runs the task on one of them, never
 * on the caller's thread.
 */
public class EasyThreadPool {

	private final ExecutorService mExecutor;

	public EasyThreadPool(int threadCount) {
		// A threadCount below 1 makes newFixedThreadPool throw IllegalArgumentException.
		mExecutor = Executors.newFixedThreadPool(threadCount);
	}

	public void execute(Runnable run) {
		mExecutor.execute(run);
	}
}
