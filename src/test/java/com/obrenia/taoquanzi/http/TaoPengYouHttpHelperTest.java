package com.obrenia.taoquanzi.http;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.obrenia.taoquanzi.Backend;
import com.obrenia.taoquanzi.R;
import com.obrenia.taoquanzi.data.AvatarStatus;
import com.obrenia.taoquanzi.data.CodeStatus;
import com.obrenia.taoquanzi.data.LoginData;
import com.obrenia.taoquanzi.data.UseridStatus;
import com.obrenia.taoquanzi.utils.SharePreferenceUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.HashMap;

import javax.imageio.ImageIO;

/** The request channel against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class TaoPengYouHttpHelperTest {

	private Context context;
	private TaoPengYouHttpHelper helper;

	static class Reply<T> implements TaoPengYouListener<T> {
		T data;
		boolean done;

		@Override
		public void onGetData(int requestId, T object) {
			data = object;
			done = true;
		}

		@Override
		public void onError(int requestId, int ajaxStatusCode, String error) {
			done = true;
		}
	}

	@Before
	public void setUp() {
		Backend.start();
		context = RuntimeEnvironment.getApplication();
		SharePreferenceUtils.getInstance().ClearAllData();
		helper = new TaoPengYouHttpHelper(context);
	}

	private HashMap<String, Object> params(int op, Object... nameValues) {
		HashMap<String, Object> p = new HashMap<String, Object>();
		p.put("op", context.getString(op));
		for (int i = 0; i < nameValues.length; i += 2) {
			p.put((String) nameValues[i], nameValues[i + 1]);
		}
		return p;
	}

	private <T> T post(HashMap<String, Object> params, Class<T> type) throws Exception {
		final Reply<T> reply = new Reply<T>();
		helper.post(params, type, reply);
		assertTrue(Backend.waitFor(() -> reply.done));
		return reply.data;
	}

	@Test
	public void getsATokenThenSendsTheOp() throws Exception {
		assertNull(SharePreferenceUtils.getInstance().getToken());
		CodeStatus code = post(params(R.string.inf_mobile_code, "mobile", "13700000001"), CodeStatus.class);
		assertEquals(1, code.getStatus());
		assertNotEquals(0, code.getVcode());
		assertNotNull(SharePreferenceUtils.getInstance().getToken());
	}

	@Test
	public void aRejectedTokenIsReplacedAndTheOpStillSucceeds() throws Exception {
		SharePreferenceUtils.getInstance().SaveToken("never-issued");
		CodeStatus code = post(params(R.string.inf_mobile_code, "mobile", "13700000002"), CodeStatus.class);
		assertEquals(1, code.getStatus());
		assertNotEquals("never-issued", SharePreferenceUtils.getInstance().getToken());
	}

	@Test
	public void anErrorStatusReachesTheListener() throws Exception {
		LoginData login = post(params(R.string.inf_login, "username", "13799999999", "password", "x"), LoginData.class);
		assertEquals(-2, login.getStatus());
	}

	@Test
	public void anUploadIsStoredAndServedBack() throws Exception {
		String mobile = "13700000003";
		post(params(R.string.inf_mobile_code, "mobile", mobile), CodeStatus.class);
		assertEquals(1, post(params(R.string.inf_mobile_verify, "mobile", mobile), UseridStatus.class).getStatus());
		File photo = File.createTempFile("avatar", ".png");
		ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "png", photo);
		HashMap<String, Object> files = new HashMap<String, Object>();
		files.put("avatar", photo);

		final Reply<AvatarStatus> reply = new Reply<AvatarStatus>();
		new TaoPengYouPictureHttpHelper(context).post(params(R.string.inf_set_avatar, "username", mobile), files,
				AvatarStatus.class, reply);
		assertTrue(Backend.waitFor(() -> reply.done));
		assertEquals(1, reply.data.getStatus());
		try (InputStream in = new URL(reply.data.getAvatarpic()).openStream()) {
			assertArrayEquals(Files.readAllBytes(photo.toPath()), in.readAllBytes());
		}
	}
}
