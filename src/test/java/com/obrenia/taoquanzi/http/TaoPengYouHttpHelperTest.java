/*
 * Robolectric test of the request channel against Backend: a stored token the backend never issued
 * does not make a "mobile_code" request fail, and the stored token is replaced.
 */
package com.obrenia.taoquanzi.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import com.obrenia.taoquanzi.Backend;
import com.obrenia.taoquanzi.TradeSteps;
import com.obrenia.taoquanzi.data.CodeStatus;
import com.obrenia.taoquanzi.utils.SharePreferenceUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The request channel against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class TaoPengYouHttpHelperTest {

	@Test
	public void aRejectedTokenIsReplacedAndTheOpStillSucceeds() throws Exception {
		Backend.start();
		SharePreferenceUtils.getInstance().SaveToken("never-issued");
		// A status of 1 counts as success, so the request got through despite the bad token.
		assertEquals(1, TradeSteps.send("mobile_code", CodeStatus.class, "mobile", "13700000002").getStatus());
		assertNotEquals("never-issued", SharePreferenceUtils.getInstance().getToken());
	}
}
