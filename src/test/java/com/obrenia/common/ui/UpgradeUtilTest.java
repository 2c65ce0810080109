package com.obrenia.common.ui;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class UpgradeUtilTest {

	@Test
	public void noNewVersionReachesTheFailureListenerOnly() {
		final List<String> events = new ArrayList<String>();
		for (boolean force : new boolean[] { false, true }) {
			UpgradeUtil.upgrade(RuntimeEnvironment.getApplication(), true, force, false,
					new UpgradeUtil.OnDownloadProgressListener() {
						public void OnDownloadUpdate(int status) {
							events.add("progress");
						}
					}, new UpgradeUtil.OnDownloadSuccessListener() {
						public void OnDownloadSuccess(int status, String info) {
							events.add("downloaded");
						}
					}, new UpgradeUtil.OnFailedListener() {
						public void onFailed(int status, String info) {
							events.add(status + ":" + info);
						}
					});
		}
		assertEquals("[" + UpgradeUtil.UPDATE_STATUS_NO_NEW_VERSION + ":null, "
				+ UpgradeUtil.UPDATE_STATUS_NO_NEW_VERSION + ":null]", events.toString());
	}
}
