/*
 * Drives CrashHandler end to end under Robolectric: once init installs it as the default
 * uncaught-exception handler, a thrown exception is expected to raise a toast, finish the open
 * screens, kill the process, write one report file under external storage and start
 * AndroidErrorLogService to upload it. The first test makes a server request through
 * TaoPengYouHttpHelper before the crash, then runs the started service against the local Backend
 * and polls its admin page for the report. The second installs its own default handler before init
 * and expects the exception, thrown on a thread without a Looper, to be passed on to it.
 */
package com.obrenia.taoquanzi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.os.Process;

import com.obrenia.taoquanzi.activity.Activitylogin;
import com.obrenia.taoquanzi.data.VersionStatus;
import com.obrenia.taoquanzi.http.TaoPengYouHttpHelper;
import com.obrenia.taoquanzi.http.TaoPengYouListener;
import com.obrenia.taoquanzi.service.AndroidErrorLogService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;

/** Job 15.1: an uncaught exception is reported, saved, uploaded, and ends the program. */
@RunWith(RobolectricTestRunner.class)
public class CrashReportJobsTest {

	/**
	 * Reads the backend's page of uploaded logs as UTF-8 text; the caller polls it until the
	 * report shows up.
	 */
	private static String crashReports() throws Exception {
		try (InputStream in = new URL("http://127.0.0.1:18080/admin/androidlogs").openStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	@Test
	public void anUncaughtExceptionIsSavedUploadedAndClosesTheScreens() throws Exception {
		Backend.start();
		final Application app = RuntimeEnvironment.getApplication();
		// Marks external storage mounted so the handler has a place for its report file.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// as MyApplication.onCreate (run in full once a process)
		CrashHandler.getInstance().init(app);
		// the app has talked to its server: it holds a token
		final boolean[] answered = { false };
		HashMap<String, Object> check = new HashMap<String, Object>();
		check.put("op", "check_new_version2");
		new TaoPengYouHttpHelper(app).post(check, VersionStatus.class, new TaoPengYouListener<VersionStatus>() {
			public void onGetData(int requestId, VersionStatus data) {
				answered[0] = true;
			}

			public void onError(int requestId, int code, String error) {
			}
		});
		// Backend.waitFor polls until the callback has run, so the request has finished before the
		// crash.
		assertTrue(Backend.waitFor(() -> answered[0]));
		Activity screen = Robolectric.setupActivity(Activitylogin.class);

		// The nanoTime suffix makes the message unique, so finding it in the file and on the
		// server cannot match an older report.
		String what = "崩溃 " + System.nanoTime();
		// Calling the default handler directly on the test thread, which owns the main Looper,
		// acts as an uncaught crash there.
		Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(),
				new IllegalStateException("outer", new IllegalArgumentException(what)));

		assertEquals(app.getString(R.string.applaction_err), ShadowToast.getTextOfLatestToast());
		assertTrue(screen.isFinishing());
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));
		File[] saved = new File(Environment.getExternalStorageDirectory(), "crash/taopengyou").listFiles();
		assertEquals(1, saved.length);
		String report = new String(Files.readAllBytes(saved[0].toPath()), StandardCharsets.UTF_8);
		// The cause's message must reach the report, not only the outer exception's, along with
		// device fields such as the version code and total RAM.
		assertTrue(report, report.contains("versionCode=1") && report.contains("ram_total_memory=") && report.contains(what));

		// The handler starts the upload service rather than uploading itself; the test builds the
		// service from that very intent and runs one start command.
		Intent upload = shadowOf(app).getNextStartedService();
		assertEquals(AndroidErrorLogService.class.getName(), upload.getComponent().getClassName());
		Robolectric.buildService(AndroidErrorLogService.class, upload).create().startCommand(0, 1);
		assertTrue(Backend.waitFor(() -> crashReports().contains(what)));
	}

	@Test
	public void anExceptionOnAThreadWithoutALooperBeforeAnyServerContactIsSavedAndHandedOn() throws Exception {
		final Application app = RuntimeEnvironment.getApplication();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		final Throwable[] handedOn = { null };
		// Installed before init, so this lambda is the handler CrashHandler is expected to pass
		// the exception on to.
		Thread.setDefaultUncaughtExceptionHandler((thread, ex) -> handedOn[0] = ex);
		CrashHandler.getInstance().init(app);
		final Throwable crash = new IllegalStateException("worker " + System.nanoTime());
		// A plain Thread has no Looper; join waits for the handler to return before the file is
		// checked.
		Thread worker = new Thread(() -> Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), crash));
		worker.start();
		worker.join();

		assertEquals(crash, handedOn[0]);
		File[] saved = new File(Environment.getExternalStorageDirectory(), "crash/taopengyou").listFiles();
		assertEquals(1, saved.length);
		assertTrue(new String(Files.readAllBytes(saved[0].toPath()), StandardCharsets.UTF_8).contains(crash.getMessage()));
	}
}
