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
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.List;

/** The request channel against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class TaoPengYouHttpHelperTest {

	@Test
	public void aRejectedTokenIsReplacedAndTheOpStillSucceeds() throws Exception {
		Backend.start();
		SharePreferenceUtils.getInstance().SaveToken("never-issued");
		assertEquals(1, TradeSteps.send("mobile_code", CodeStatus.class, "mobile", "13700000002").getStatus());
		assertNotEquals("never-issued", SharePreferenceUtils.getInstance().getToken());
	}

	/** A reply shaped unlike the type asked for: its status a number, not a list. */
	static class ListStatus {
		/**
		 * Declared as a list, while the reply carries a number here, so parsing the reply into
		 * this type fails.
		 */
		List<String> status;
	}

	@Test
	public void aReplyThatDoesNotFitTheTypeReachesOnError() throws Exception {
		assertEquals("error", answer(new TaoPengYouHttpHelper(RuntimeEnvironment.getApplication())));
	}

	@Test
	public void aDiscoverReplyThatDoesNotFitTheTypeReachesOnError() throws Exception {
		assertEquals("error", answer(new DisscoverHttphelper(RuntimeEnvironment.getApplication())));
	}

	@Test
	public void aColumnReplyThatDoesNotFitTheTypeReachesOnError() throws Exception {
		assertEquals("error", answer(new LastColumnHttphelper(RuntimeEnvironment.getApplication())));
	}

	@Test
	public void aCollectionReplyThatDoesNotFitTheTypeReachesOnError() throws Exception {
		assertEquals("error", answer(new MyCollectHttphelper(RuntimeEnvironment.getApplication())));
	}

	@Test
	public void aReleaseReplyThatDoesNotFitTheTypeReachesOnError() throws Exception {
		assertEquals("error", answer(new MyReleaseHttphelper(RuntimeEnvironment.getApplication())));
	}

	/** Which of the listener's calls a reply read as ListStatus reaches: data, error or none. */
	private static String answer(TaoPengYouHttpHelper helper) throws Exception {
		Backend.start();
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("op", "mobile_code");
		params.put("mobile", "13700000003");
		// The outcome starts as "none", so it shows whether either callback ran; a one-slot array
		// lets the listener write it.
		final String[] outcome = { "none" };
		helper.post(params, ListStatus.class, new TaoPengYouListener<ListStatus>() {
			@Override
			public void onGetData(int requestId, ListStatus data) {
				outcome[0] = "data";
			}

			@Override
			public void onError(int requestId, int ajaxStatusCode, String error) {
				outcome[0] = "error";
			}
		});
		// The waitFor result is not asserted, so on timeout "none" is returned and the caller's
		// assertEquals fails with that value.
		Backend.waitFor(() -> !outcome[0].equals("none"), 5000);
		return outcome[0];
	}
}
