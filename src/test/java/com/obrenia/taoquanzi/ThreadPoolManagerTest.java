/*
 * Checks that ThreadPoolManager hands out one shared instance and runs a task on a worker thread
 * even while an earlier task is still blocked. The first task holds a worker until the release
 * latch opens. The second task records its thread and its second parameter, then counts down the
 * done latch. The test opens release only after done has been reached.
 */
package com.obrenia.taoquanzi;

import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.android.util.thread.EasyRunnable;

import org.junit.Test;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class ThreadPoolManagerTest {

	@Test
	public void runsWorkOffTheCallersThreadAndBesideABlockedTask() throws Exception {
		final CountDownLatch release = new CountDownLatch(1);
		final CountDownLatch done = new CountDownLatch(1);
		final Thread[] ranOn = new Thread[1];
		final Object[] got = new Object[1];
		ThreadPoolManager pool = ThreadPoolManager.getInstance();
		// getInstance must return the same object on every call, or the two tasks below could land
		// in different pools.
		assertSame(pool, ThreadPoolManager.getInstance());
		// This task parks one worker on release, so the second task can finish only if the pool
		// has another worker free.
		pool.execute(new EasyRunnable() {
			@Override
			protected void runBody(Object... params) {
				try {
					release.await();
				} catch (InterruptedException e) {
					Thread.currentThread().interrupt();
				}
			}
		});
		pool.execute(new EasyRunnable("page", 2) {
			@Override
			protected void runBody(Object... params) {
				ranOn[0] = Thread.currentThread();
				// The test expects runBody to receive the constructor's arguments in order, so
				// index 1 is the value 2.
				got[0] = params[1];
				done.countDown();
			}
		});
		assertTrue("the second task waits for the blocked one", done.await(5, TimeUnit.SECONDS));
		// Opening the latch lets the parked worker finish instead of staying blocked after the
		// test.
		release.countDown();
		assertNotSame(Thread.currentThread(), ranOn[0]);
		// assertSame works on the boxed 2 because autoboxing reuses cached Integer objects from
		// -128 to 127.
		assertSame(2, got[0]);
	}
}
