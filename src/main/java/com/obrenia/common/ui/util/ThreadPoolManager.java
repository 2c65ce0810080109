/*
 * Lazily created process-wide singleton holding one EasyThreadPool built with THREAD_COUNT;
 * callers reach it through getInstance and hand Runnables to addTask.
 */
package com.obrenia.common.ui.util;

import com.android.util.thread.EasyThreadPool;

/**
 * 公用的后台线程池, addTask提交的任务在池中的线程上运行
 */
public class ThreadPoolManager {

	private static final int THREAD_COUNT = 3;
	private static ThreadPoolManager instance;
	private final EasyThreadPool pool = new EasyThreadPool(THREAD_COUNT);

	private ThreadPoolManager() {
	}

	/**
	 * Synchronized so two threads calling first at the same moment cannot each create an instance
	 * and its pool.
	 */
	public static synchronized ThreadPoolManager getInstance() {
		if (instance == null) {
			instance = new ThreadPoolManager();
		}
		return instance;
	}

	public void addTask(Runnable task) {
		pool.execute(task);
	}
}
