/*
 * Checks the start-up update: a release is published to `Backend`, the network type is switched
 * through the shadow connectivity service, and the splash screen is started again each time.
 * `start` empties the stored server MD5 first, so the wait for a non-empty one shows this start
 * got the server's answer. The test then checks the downloaded file, the stored version, MD5 and
 * message, and the install offer in settings.
 */
package com.obrenia.taoquanzi.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import com.obrenia.taoquanzi.Backend;
import com.obrenia.taoquanzi.Constant;
import com.obrenia.taoquanzi.MeSession;
import com.obrenia.taoquanzi.PushJobsTest;
import com.obrenia.taoquanzi.R;
import com.obrenia.taoquanzi.fragment.MeFragment;
import com.obrenia.taoquanzi.utils.SharePreferenceUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.file.Files;

/** Job 15.2: a newer release on the server is fetched at start on Wi-Fi and checked by its MD5. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class NewVersionJobsTest {

	/** The maintainer puts a release on the stand-in. */
	public static void release(int ver, String message, byte[] apk) throws Exception {
		// `force=1` is sent with the version and the encoded message; the body is the package
		// bytes.
		HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:18080/admin/release?ver=" + ver + "&force=1&message="
				+ URLEncoder.encode(message, "UTF-8")).openConnection();
		c.setDoOutput(true);
		try (OutputStream out = c.getOutputStream()) {
			out.write(apk);
		}
		// Any status other than 200 fails the caller.
		assertEquals(200, c.getResponseCode());
	}

	public static void network(int type) {
		Context app = RuntimeEnvironment.getApplication();
		// Sets the active network to a connected one of the given type, such as Wi-Fi or mobile.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
				ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED));
	}

	/** A start of the program: the splash asks the server for its release. */
	private static void start() throws Exception {
		// Emptying the MD5 first lets the wait below tell this start's answer from an earlier one.
		SharePreferenceUtils.getInstance().saveServerApkMD5("");
		Robolectric.setupActivity(ActivityStart.class);
		assertTrue(Backend.waitFor(() -> !SharePreferenceUtils.getInstance().getServerApkMD5().isEmpty()));
	}

	@Test
	public void aNewerReleaseIsDownloadedOnWifiAndAWrongMd5Rejected() throws Exception {
		Backend.start();
		byte[] apk = "APK 2: 陶朋友".getBytes("UTF-8");
		release(2, "修复了一些问题", apk);
		// The file is named by the version, so version 2 is "2.tpy"; it is deleted so the test
		// starts without it.
		File saved = new File(Constant.Path.apkFilePath + "2.tpy");
		saved.getParentFile().mkdirs();
		saved.delete();

		// a user who reached the home screen once: the next starts go by the splash screen
		network(ConnectivityManager.TYPE_MOBILE);
		ActivityHome home = PushJobsTest.signIn();
		start();
		// On mobile data nothing is downloaded, though the force flag from the release is stored.
		assertFalse(saved.exists());
		assertEquals(1, SharePreferenceUtils.getInstance().getUpdataApkForce());

		network(ConnectivityManager.TYPE_WIFI);
		start();
		assertTrue(Backend.waitFor(() -> SharePreferenceUtils.getInstance().getNewsVersion() == 2));
		assertArrayEquals(apk, Files.readAllBytes(saved.toPath()));
		// The stored download MD5 equals the server's, so the file is accepted.
		assertEquals(SharePreferenceUtils.getInstance().getServerApkMD5(), SharePreferenceUtils.getInstance().getDownApkMD5());
		assertEquals("修复了一些问题", SharePreferenceUtils.getInstance().getUpdataMessage());
		// 设置 → 版本更新 offers it and installs it (10.8)
		MeSession.fragment(home.getSupportFragmentManager(), MeFragment.class).getView().findViewById(R.id.settings_layout).performClick();
		MeSession.dialog(home, "settings").findViewById(R.id.updata_layout).performClick();
		View version = MeSession.dialog(home, "version");
		assertEquals("修复了一些问题", ((TextView) version.findViewById(R.id.tv_message)).getText().toString());
		version.findViewById(R.id.btn_install).performClick();
		// Install opens the saved file's URI.
		assertEquals(Uri.fromFile(saved), MeSession.next(home).getData());

		// the server's release changes under the same version: the file held no longer matches its MD5
		release(2, "修复了一些问题", "APK 2 again".getBytes("UTF-8"));
		start();
		// The new bytes change the server's MD5, so the file held is deleted and the version and
		// message are reset.
		assertFalse(saved.exists());
		assertEquals(0, SharePreferenceUtils.getInstance().getNewsVersion());
		assertEquals("", SharePreferenceUtils.getInstance().getUpdataMessage());
	}
}
