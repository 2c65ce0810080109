/*
 * Robolectric tests of the data helpers. JsonHelper reads a stream and a file and falls back to
 * defaults for anything missing. CommonDBHelper keeps statistics rows per user until they are
 * marked uploaded. HeartBeat runs its queued tasks again each cycle until it is stopped. Each test
 * builds its own inputs.
 */
package com.android.util.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.android.util.provider.data.Statistics;
import com.android.util.thread.EasyRunnable;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
public class DataHelpersTest {

	@Test
	public void jsonHelperReadsValuesAndToleratesWhatIsMissing() throws Exception {
		// Set by the overridden close, to show that the reader closes the stream it was given.
		final boolean[] closed = { false };
		StringBuilder names = new StringBuilder();
		// 3000 copies of a character that takes three bytes in UTF-8 give about 9000 bytes of
		// value.
		for (int i = 0; i < 3000; i++) {
			names.append("陶");
		}
		// long enough that reading takes several chunks, with a character split between two
		String text = "{\"s\":\"瓷\",\"i\":3,\"l\":12345678901,\"d\":1.5,\"n\":null,\"o\":{\"a\":[{\"x\":1}]},"
				+ "\"names\":\"" + names + "\"}";
		JSONObject json = JsonHelper.getJsonObjectFromInputStreamOnce(new ByteArrayInputStream(text.getBytes("UTF-8")) {
			@Override
			public void close() throws IOException {
				closed[0] = true;
			}
		});
		assertTrue(closed[0]);
		assertEquals("瓷", JsonHelper.getString(json, "s"));
		assertEquals(3, JsonHelper.getInt(json, "i"));
		// 12345678901 is beyond the int range, so this checks that the long read keeps every
		// digit.
		assertEquals(12345678901L, JsonHelper.getLong(json, "l"));
		assertEquals(1.5, JsonHelper.getDouble(json, "d"), 0);
		// Chains the helpers through object o, array a and its first element to read x.
		assertEquals(1, JsonHelper.getInt(JsonHelper.getJSONObject(JsonHelper.getJSONArray(
				json.optJSONObject("o"), "a"), 0), "x"));
		assertEquals(names.toString(), JsonHelper.getString(json, "names"));

		// missing keys, JSON null and a null object: "", -1 and null, never an exception
		assertEquals("", JsonHelper.getString(json, "n"));
		assertEquals(-1, JsonHelper.getInt(json, "missing"));
		assertEquals("", JsonHelper.getString(null, "s"));
		// A key whose value is a string reads as null when it is asked for as an array.
		assertNull(JsonHelper.getJSONArray(json, "s"));
		assertNull(JsonHelper.getJSONObject(null, 0));

		File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), "c.json");
		FileOutputStream out = new FileOutputStream(f);
		out.write(text.getBytes("UTF-8"));
		out.close();
		// The same text read from a file gives the same values, and a missing file gives null.
		assertEquals(3, JsonHelper.getInt(JsonHelper.getJsonObjectFromFile(f), "i"));
		assertNull(JsonHelper.getJsonObjectFromFile(new File(f.getParent(), "none.json")));
	}

	private static Statistics statistics(String function, String date, int time) {
		Statistics s = new Statistics();
		s.setFunction(function);
		s.setDate(date);
		s.setTime(time);
		return s;
	}

	@Test
	public void commonDbHelperKeepsStatisticsUntilUploaded() {
		CommonDBHelper db = new CommonDBHelper(RuntimeEnvironment.getApplication(), null, 1);
		db.addStatisticsData("u1", Arrays.asList(statistics("login", "2015-03-01", 5),
				statistics("search", "2015-03-02", 9)));
		// Rows for an empty user and for u2 are stored as well, to show that they never mix into
		// the results for u1.
		db.addStatisticsData("", Arrays.asList(statistics("login", "2015-03-03", 1)));
		db.addStatisticsData("u2", Arrays.asList(statistics("login", "2015-03-04", 2)));

		List<Statistics> login = db.getStatisticsTable("u1", "login", false);
		assertEquals(1, login.size());
		assertEquals("2015-03-01", login.get(0).getDate());
		assertEquals(5, login.get(0).getTime());
		// A null function returns all of u1's rows: 2 of the 4 stored.
		assertEquals(2, db.getStatisticsTable("u1", null, false).size());

		// Marks the login row as uploaded, which moves it from the false query to the true one.
		db.uploadedStatisticsData(login);
		assertEquals("search", db.getStatisticsTable("u1", null, false).get(0).getFunction());
		assertEquals("login", db.getStatisticsTable("u1", null, true).get(0).getFunction());
		// When no rows match, the helper returns null, not an empty list.
		assertNull(db.getStatisticsTable("u1", "search", true));
		db.close();
	}

	@Test
	public void heartBeatRepeatsItsQueueUntilStopped() throws Exception {
		HeartBeat beat = new HeartBeat();
		// With a cycle of 0, the queue runs again at once, so two runs come well within the
		// 5-second wait.
		beat.setCycle(0);
		final CountDownLatch twice = new CountDownLatch(2);
		final AtomicInteger removedRuns = new AtomicInteger();
		EasyRunnable removed = new EasyRunnable() {
			@Override
			protected void runBody(Object... params) {
				removedRuns.incrementAndGet();
			}
		};
		beat.queue(new EasyRunnable() {
			@Override
			protected void runBody(Object... params) {
				twice.countDown();
			}
		});
		beat.queue(removed);
		// Removed before start, this task never runs.
		beat.removeTask(removed);
		beat.start();
		assertTrue(twice.await(5, TimeUnit.SECONDS));
		beat.stop();
		assertEquals(0, removedRuns.get());
	}
}
