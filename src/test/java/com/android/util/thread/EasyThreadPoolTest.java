/*
 * Submits three EasyRunnables to a one-worker EasyThreadPool: one whose constructor arguments must
 * reach runBody as params, one stopped before submission that must never run, and a last plain
 * one. The latch waits only for the two live tasks; once both count down, the test checks the
 * arguments, that runBody ran on a thread other than the test's, and that the stopped task did not
 * run.
 */
package com.android.util.thread;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

public class EasyThreadPoolTest {

	@Test
	public void runsTasksWithTheirArgumentsOnAWorkerAndSkipsStoppedOnes() throws Exception {
		EasyThreadPool pool = new EasyThreadPool(1);
		// Two, not three: the stopped task must not count down.
		final CountDownLatch done = new CountDownLatch(2);
		final Object[] seen = new Object[3];
		final AtomicBoolean stoppedRan = new AtomicBoolean(false);

		pool.execute(new EasyRunnable("url", 7) {
			@Override
			protected void runBody(Object... params) {
				seen[0] = params[0];
				seen[1] = params[1];
				seen[2] = Thread.currentThread();
				done.countDown();
			}
		});
		EasyRunnable stopped = new EasyRunnable() {
			@Override
			protected void runBody(Object... params) {
				stoppedRan.set(true);
			}
		};
		stopped.stop();
		pool.execute(stopped);
		pool.execute(new EasyRunnable() {
			@Override
			protected void runBody(Object... params) {
				done.countDown();
			}
		});

		assertTrue(done.await(5, TimeUnit.SECONDS));
		assertArrayEquals(new Object[] { "url", 7 }, new Object[] { seen[0], seen[1] });
		// Proves the body ran on a pool worker, not on the thread that called execute.
		assertNotSame(Thread.currentThread(), seen[2]);
		assertTrue(!stoppedRan.get());
	}
}
