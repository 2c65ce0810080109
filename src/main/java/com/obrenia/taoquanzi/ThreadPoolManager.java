/*
 * Lazily creates the singleton holding an EasyThreadPool with THREAD_COUNT workers. getInstance is
 * synchronized, so racing first calls still create only one pool.
 */
package com.obrenia.taoquanzi;

import com.android.util.thread.EasyRunnable;
import com.android.util.thread.EasyThreadPool;

/**
 * The app's one thread pool: execute hands the task to a worker thread, never running it on the
 * caller's thread.
 */
public class ThreadPoolManager {

	private static final int THREAD_COUNT = 5;

	private static ThreadPoolManager instance;

	private final EasyThreadPool pool = new EasyThreadPool(THREAD_COUNT);

	private ThreadPoolManager() {
	}

	public static synchronized ThreadPoolManager getInstance() {
		if (instance == null)
			instance = new ThreadPoolManager();
		return instance;
	}

	public void execute(EasyRunnable runnable) {
		pool.execute(runnable);
	}
}
