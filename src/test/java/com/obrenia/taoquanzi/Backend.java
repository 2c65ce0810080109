/*
 * Lets tests reach one backend server, loaded once through the system class loader, and pump the
 * Robolectric main looper until a condition holds. start must run before any test talks to the
 * server. sms reads from the same server class. waitFor is how tests let posted callbacks run
 * while background work finishes.
 */
package com.obrenia.taoquanzi;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.lang.reflect.InvocationTargetException;
import java.net.BindException;
import java.util.concurrent.Callable;

/**
 * For tests and the launcher: starts the backend stand-in (stubs/server, BackendServer) in-process,
 * once per JVM, and waits on the main looper for what the app does in reply.
 */
public final class Backend {

	private Backend() {
	}

	/**
	 * Starts the stand-in unless it runs. It is loaded by the system class loader, so that every
	 * Robolectric sandbox in the JVM talks to the same server and store. The port is fixed
	 * (R.string.server): while another JVM's tests hold it, this waits until it is free.
	 */
	public static void start() {
		// A port conflict is retried every 500 ms for up to ten minutes (600000 ms). Any other
		// failure, or a bind failure after the deadline, ends with an IllegalStateException.
		long deadline = System.currentTimeMillis() + 600000;
		while (true) {
			try {
				Class.forName("com.obrenia.taoquanzi.server.BackendServer", true, ClassLoader.getSystemClassLoader())
						.getMethod("start").invoke(null);
				return;
			} catch (InvocationTargetException e) {
				if (!(e.getCause() instanceof BindException) || System.currentTimeMillis() > deadline) {
					throw new IllegalStateException("backend stand-in did not start", e);
				}
			} catch (ReflectiveOperationException e) {
				throw new IllegalStateException("backend stand-in did not start", e);
			}
			try {
				Thread.sleep(500);
			} catch (InterruptedException e) {
				throw new IllegalStateException(e);
			}
		}
	}

	/** The code the stand-in texted to the number last, as its owner reads it in the SMS. */
	public static String sms(String mobile) throws ReflectiveOperationException {
		return (String) Class.forName("com.obrenia.taoquanzi.server.BackendServer", true, ClassLoader.getSystemClassLoader())
				.getMethod("sms", String.class).invoke(null, mobile);
	}

	/**
	 * Runs the main looper until done answers true or the deadline (ms) passes; answers done's last
	 * value.
	 */
	public static boolean waitFor(Callable<Boolean> done, long ms) throws Exception {
		long deadline = System.currentTimeMillis() + ms;
		// done is checked before each idle, so a condition that is already true returns at once
		// without running the looper. The 10 ms sleep gives background threads time to post their
		// replies.
		while (!done.call()) {
			if (System.currentTimeMillis() > deadline) {
				return false;
			}
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		return true;
	}

	/** waitFor with a 15 s deadline. */
	public static boolean waitFor(Callable<Boolean> done) throws Exception {
		return waitFor(done, 15000);
	}
}
