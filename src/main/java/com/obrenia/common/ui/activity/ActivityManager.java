/*
 * Keeps a process-wide list of open activities behind a lazily made singleton, and every method
 * locks that one instance.
 */
package com.obrenia.common.ui.activity;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * 未关闭的Activity列表。基类Activity在onCreate时加入, onDestroy时移除;
 * finishAllActivity关闭列表中的全部Activity(如程序崩溃时)。
 */
public class ActivityManager {

	/**
	 * 由加入本列表的Activity实现
	 */
	public interface ActivityManagerProxy {
	}

	private static ActivityManager instance;
	private final List<Activity> activities = new ArrayList<Activity>();

	private ActivityManager() {
	}

	public static synchronized ActivityManager getInstance() {
		if (instance == null) {
			instance = new ActivityManager();
		}
		return instance;
	}

	public synchronized void pushOneActivity(Activity activity) {
		// The contains check lists each activity only once, so a single pop always removes it.
		if (!activities.contains(activity)) {
			activities.add(activity);
		}
	}

	public synchronized void popOneActivity(Activity activity) {
		activities.remove(activity);
	}

	/**
	 * 关闭全部Activity, 后打开的先关闭
	 */
	public synchronized void finishAllActivity() {
		// Walking a copy means no pop made during the loop can shift the indexes being walked.
		List<Activity> list = new ArrayList<Activity>(activities);
		for (int i = list.size() - 1; i >= 0; i--) {
			// Activities already finishing are skipped, so none gets a second finish call.
			if (!list.get(i).isFinishing()) {
				list.get(i).finish();
			}
		}
		// The list is emptied at once, so the pops that the activities' own onDestroy makes later
		// find nothing to remove.
		activities.clear();
	}
}
