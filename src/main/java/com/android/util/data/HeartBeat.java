/*
 * Runs a list of tasks repeatedly on one background thread: each round runs every queued task in
 * order, then sleeps for the cycle, which is 60 seconds by default (setCycle takes seconds, so 5
 * becomes 5000 ms). The loop ends after stop, which also calls stop on the task last taken from
 * the list. queue and removeTask lock the list, so tasks can be added or removed while it runs.
 */
package com.android.util.data;

import com.android.util.thread.EasyRunnable;

import java.util.ArrayList;
import java.util.List;

/**
 * 心跳类<br>
 * 启动并启动一个线程，该线程每轮询一遍，就执行一遍指定的任务队列中的每个任务
 */
public class HeartBeat {
	private Thread loop = null;
	private int cycle = 60000;
	private boolean isStop = false;
	private List<EasyRunnable> repeatTasks = null;
	private EasyRunnable cur_run = null;

	public HeartBeat() {
		repeatTasks = new ArrayList<EasyRunnable>();
	}

	public void setCycle(int second) {
		cycle = second * 1000;
	}

	public void start() {
		loop = new Thread(new Runnable() {

			@Override
			public void run() {
				while (!isStop) {
					runQueue();
					try {
						Thread.sleep(cycle);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
		});
		loop.start();
	}

	public void stop() {
		if (null != cur_run) {
			cur_run.stop();
		}
		isStop = true;
	}

	public void queue(EasyRunnable run) {
		synchronized (repeatTasks) {
			this.repeatTasks.add(run);
		}
	}

	public void removeTask(EasyRunnable run) {
		synchronized (repeatTasks) {
			if (-1 != this.repeatTasks.indexOf(run)) {
				this.repeatTasks.remove(run);
			}
		}
	}

	private void runQueue() {
		for (int i = 0; i < this.repeatTasks.size(); i++) {
			synchronized (repeatTasks) {
				// The size is checked again under the lock because removeTask may shrink the list
				// between the loop test and this read.
				cur_run = i < repeatTasks.size() ? repeatTasks.get(i) : null;
			}
			if (null == cur_run) {
				break;
			}
			cur_run.run();
		}
	}
}
