/*
 * Runs UpgradeUtil.upgrade under Robolectric and turns every listener callback into a string in
 * one shared list. Each test can then assert the order and content of progress, success and
 * failure reports. The first test publishes a newer release on a Wi-Fi network, accepts the offer
 * dialog and compares the downloaded file's bytes with the published ones. The second reports a
 * mobile network and expects only the no-Wi-Fi failure, for both a normal and a forced check.
 */
package com.obrenia.common.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.net.ConnectivityManager;

import com.obrenia.taoquanzi.Backend;
import com.obrenia.taoquanzi.activity.NewVersionJobsTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class UpgradeUtilTest {

	/**
	 * Callbacks append here in arrival order; JUnit builds a new instance per test method, so each
	 * test starts with an empty list.
	 */
	private final List<String> events = new ArrayList<String>();

	/**
	 * The fourth argument is always false here. Progress becomes "progress <status>", success
	 * becomes "downloaded <info>" with info read back later as a file path, and failure becomes
	 * "<status>:<info>".
	 */
	private void upgrade(boolean onlyWifi, boolean force) {
		UpgradeUtil.upgrade(RuntimeEnvironment.getApplication(), onlyWifi, force, false,
				new UpgradeUtil.OnDownloadProgressListener() {
					public void OnDownloadUpdate(int status) {
						events.add("progress " + status);
					}
				}, new UpgradeUtil.OnDownloadSuccessListener() {
					public void OnDownloadSuccess(int status, String info) {
						events.add("downloaded " + info);
					}
				}, new UpgradeUtil.OnFailedListener() {
					public void onFailed(int status, String info) {
						events.add(status + ":" + info);
					}
				});
	}

	@Test
	public void aNewerReleaseIsOfferedAndItsFileDownloaded() throws Exception {
		Backend.start();
		byte[] apk = "APK 2: 陶朋友".getBytes("UTF-8");
		// Publishes release 2 with a note and the apk bytes; that note is what the offer dialog
		// must show as its message.
		NewVersionJobsTest.release(2, "修复了一些问题", apk);
		NewVersionJobsTest.network(ConnectivityManager.TYPE_WIFI);
		upgrade(true, false);
		// The offer dialog appears asynchronously, so the test waits on the condition instead of
		// checking at once.
		assertTrue(Backend.waitFor(() -> ShadowDialog.getLatestDialog() != null));
		AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("修复了一些问题", shadowOf(offer).getMessage().toString());
		// Clicking the positive button accepts the offer and starts the download, which ends in a
		// success event.
		offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertTrue(Backend.waitFor(() -> events.size() > 0 && events.get(events.size() - 1).startsWith("downloaded ")));
		// The last progress report, at 100, must come just before the success report.
		assertEquals("progress 100", events.get(events.size() - 2));
		File file = new File(events.get(events.size() - 1).substring("downloaded ".length()));
		assertArrayEquals(apk, Files.readAllBytes(file.toPath()));
	}

	@Test
	public void aCheckOffWifiWhenOnlyWifiIsAllowedReachesTheFailureListenerOnly() throws Exception {
		NewVersionJobsTest.network(ConnectivityManager.TYPE_MOBILE);
		upgrade(true, false);
		// Even with force set, the Wi-Fi-only rule fails both checks; info is null in each report,
		// hence the ":null" suffixes.
		upgrade(true, true);
		assertTrue(Backend.waitFor(() -> events.size() == 2));
		assertEquals("[" + UpgradeUtil.UPDATE_STATUS_NO_WIFI + ":null, " + UpgradeUtil.UPDATE_STATUS_NO_WIFI + ":null]",
				events.toString());
	}
}
