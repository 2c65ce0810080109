/*
 * Runs the product, picture, magazine and user managers through getCachedHttpDataProvider against
 * the local Backend, checking both the parsed data and the code the listener received. fetch turns
 * alternating key/value strings into the parameter map and returns data and code together; ok
 * asserts the data-success code and casts the data. A repeated Mode.AUTO request is answered from
 * the cache without calling the listener, which the tests see as a null code. One test ages cached
 * product rows to force a refetch, and the last drives JsonStringDataProvider and HttpJsonFileData
 * directly.
 */
package com.android.util.provider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.android.util.data.db.DatabaseHelperManager;
import com.android.util.http.client.FileHttpClient;
import com.android.util.http.client.StringHttpClient;
import com.android.util.provider.CachedHttpDataProvider.Mode;
import com.android.util.provider.ceramics.article.data.ArticleList;
import com.android.util.provider.ceramics.picture.PictureProviderManager;
import com.android.util.provider.ceramics.picture.data.CategoryList;
import com.android.util.provider.ceramics.picture.data.PictureList;
import com.android.util.provider.ceramics.product.ProductProviderManager;
import com.android.util.provider.ceramics.product.data.AdvertiseList;
import com.android.util.provider.ceramics.product.data.CollectionList;
import com.android.util.provider.ceramics.product.data.ProductList;
import com.android.util.provider.ceramics.product.parser.ParserProduct;
import com.android.util.provider.ceramics.search.data.SearchList;
import com.android.util.provider.httpdata.HttpJsonFileData;
import com.android.util.provider.magazine.MagazineProviderManager;
import com.android.util.provider.magazine.cache.db.DatabaseHelperMagazine.DbMagazine;
import com.android.util.provider.user.UserProviderManager;
import com.android.util.provider.user.data.Ticket;
import com.android.util.service.ServiceErrorCode;
import com.obrenia.taoquanzi.Backend;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Each manager reads its providers_*.json, fetches from the backend stand-in's /provider pages,
 * parses with the named parser into the named data class and caches where a cache is named.
 */
@RunWith(RobolectricTestRunner.class)
public class ProviderManagersTest {

	/** What a provider's getData gave, and the code its listener got (null: no request was made). */
	static class Got {
		Object data;
		/**
		 * Stays null when the provider answers from its cache, so a null here is how the tests
		 * recognise a cache hit.
		 */
		ServiceErrorCode code;
	}

	@Before
	public void startBackend() {
		Backend.start();
	}

	/**
	 * params alternate key and value: ("category","1","pagenum","2") gives {category=1,
	 * pagenum=2}; an odd count throws ArrayIndexOutOfBoundsException on the last key.
	 */
	static Got fetch(CachedHttpDataProviderManager m, int id, Mode mode, String... params) {
		Map<String, Object> map = new HashMap<String, Object>();
		for (int i = 0; i < params.length; i += 2) {
			map.put(params[i], params[i + 1]);
		}
		final Got got = new Got();
		// fetch returns as soon as getData does, and ok reads got.code straight away, so these
		// tests rely on the listener having been called by then.
		got.data = m.getCachedHttpDataProvider(RuntimeEnvironment.getApplication(), id, map, mode, null,
				(data, code) -> got.code = code).getData();
		return got;
	}

	static <T> T ok(Got got) {
		// On a cache hit got.code is null and this throws NullPointerException, so ok is used only
		// where a request must have been made.
		assertEquals(ServiceErrorCode.SERVICE_ERROR_DATA_SUCCESS, got.code.getCode());
		@SuppressWarnings("unchecked")
		T data = (T) got.data;
		return data;
	}

	@Test
	public void productManagerServesTheCatalogue() {
		ProductProviderManager m = ProductProviderManager.getInstance();
		CategoryList categories = ok(fetch(m, ProductProviderManager.PROVIDER_ID_PRODUCT_CATEGORY, Mode.AUTO));
		assertEquals("瓷砖", categories.getList().get(0).getName());
		assertEquals("仿古砖", categories.getList().get(0).getChildren().get(1).getName());
		// The second AUTO request with the same id and parameters comes from the cache: no
		// listener code, same two top categories.
		Got cached = fetch(m, ProductProviderManager.PROVIDER_ID_PRODUCT_CATEGORY, Mode.AUTO);
		assertNull(cached.code);
		assertEquals(2, ((CategoryList) cached.data).getList().size());

		// a top category takes its children's products; page 2 of 2 a page
		ProductList page = ok(fetch(m, ProductProviderManager.PROVIDER_ID_PRODUCT_LIST, Mode.SYNC, "category", "1", "pagenum", "2", "pagesize", "2"));
		// total counts every matching product, not just those on the requested page.
		assertEquals(4, page.getTotal());
		assertEquals(2, page.getList().size());
		assertEquals("黑金花抛光砖", page.getList().get(0).getName());
		SearchList found = ok(fetch(m, ProductProviderManager.PROVIDER_ID_GET_SEARCHPRODUCTRESULT, Mode.SYNC, "keyword", "古"));
		assertEquals("青石仿古砖", found.getList().get(0).getTitle());
		// Search results carry a type; the second match here has type 2.
		assertEquals(2, found.getList().get(1).getType());
		assertEquals(3, ((CollectionList) ok(fetch(m, ProductProviderManager.PROVIDER_ID_GET_CONLLECTIONLIST, Mode.SYNC))).getList().size());
		ProductList scanned = ok(fetch(m, ProductProviderManager.PROVIDER_ID_SCAN_PRODUCT, Mode.SYNC, "code", "PG6001"));
		// A scanned product brings its components with it, each parsed with its own name.
		assertEquals("踢脚线", scanned.getList().get(0).getComponents().get(0).getName());
		assertEquals(2, ((AdvertiseList) ok(fetch(m, ProductProviderManager.PROVIDER_ID_SET_AD, Mode.SYNC))).getList().size());
		ArticleList articles = ok(fetch(m, ProductProviderManager.PROVIDER_ID_GET_ARTICLELIST, Mode.SYNC, "type", "1", "pagenum", "1", "pagesize", "1"));
		// With pagesize 1, a total page count of 2 means type 1 has two articles.
		assertEquals(2, articles.getTotalpage());
		assertEquals("抛光砖怎么选", articles.getList().get(0).getTitle());
		ProductList updated = ok(fetch(m, ProductProviderManager.PROVIDER_ID_INFOUPDATA, Mode.SYNC, "time", "2015-03-01"));
		assertEquals(2, updated.getList().size());
	}

	@Test
	public void pictureManagerServesCategoriesAndPictures() {
		PictureProviderManager m = PictureProviderManager.getInstance();
		CategoryList categories = ok(fetch(m, PictureProviderManager.PROVIDER_ID_PICTURE_CATEGORY, Mode.SYNC));
		assertEquals("卫生间效果图", categories.getList().get(1).getName());
		PictureList pictures = ok(fetch(m, PictureProviderManager.PROVIDER_ID_PICTURE_LIST, Mode.AUTO, "category", "31", "pagenum", "1", "pagesize", "10"));
		assertEquals(2, pictures.getList().size());
		assertEquals("雪花白抛光砖", pictures.getList().get(0).getProducts().get(0).getName());
		// Repeating the same category, page and size is a cache hit, so the list is cached under
		// these parameters.
		assertNull(fetch(m, PictureProviderManager.PROVIDER_ID_PICTURE_LIST, Mode.AUTO, "category", "31", "pagenum", "1", "pagesize", "10").code);
	}

	@Test
	public void magazineManagerServesTheMagazines() {
		MagazineProviderManager m = MagazineProviderManager.getInstance();
		// This provider yields a List of DbMagazine rows rather than a list data class.
		List<DbMagazine> magazines = ok(fetch(m, MagazineProviderManager.PROVIDER_ID_MAGAZINE_LIST, Mode.AUTO));
		assertEquals(2, magazines.size());
		assertEquals("陶瓷月刊 第二期", magazines.get(1).getName());
		// The magazine files are served from /files/ on the same server, which the download test
		// in HttpClientsTest relies on.
		assertTrue(magazines.get(0).getFile().startsWith("http://127.0.0.1:18080/files/"));
		assertNull(fetch(m, MagazineProviderManager.PROVIDER_ID_MAGAZINE_LIST, Mode.AUTO).code);
	}

	@Test
	public void userManagerRegistersLogsInAndKeepsTheAccount() {
		UserProviderManager m = UserProviderManager.getInstance();
		// Distinct from the numbers used by the other tests that log in.
		String mobile = "13912340005";
		Ticket code = ok(fetch(m, UserProviderManager.PROVIDER_ID_CAPTCHA, Mode.SYNC, "mobile", mobile));
		// The ticket returned by the captcha request is sent as the captcha; the registration
		// ticket is what the following login must reproduce.
		Ticket ticket = ok(fetch(m, UserProviderManager.PROVIDER_ID_REGISTER, Mode.SYNC, "mobile", mobile, "captcha", code.getTicket(), "password", "pw1"));
		assertEquals(ticket.getTicket(), ((Ticket) ok(fetch(m, UserProviderManager.PROVIDER_ID_LOGIN, Mode.SYNC, "username", mobile, "password", "pw1"))).getTicket());
		assertNotNull(ok(fetch(m, UserProviderManager.PROVIDER_ID_SET_INFO, Mode.SYNC, "ticket", ticket.getTicket(), "nickname", "小陶")));
		assertNotNull(ok(fetch(m, UserProviderManager.PROVIDER_ID_GET_INFO, Mode.SYNC, "ticket", ticket.getTicket())));
		// Each password change is confirmed by a login with the new password, which ok requires to
		// succeed.
		ok(fetch(m, UserProviderManager.PROVIDER_ID_MODIFY_PASSWORD, Mode.SYNC, "ticket", ticket.getTicket(), "password", "pw1", "newpassword", "pw2"));
		ok(fetch(m, UserProviderManager.PROVIDER_ID_LOGIN, Mode.SYNC, "username", mobile, "password", "pw2"));
		// Recovery takes a fresh captcha ticket for the same mobile, then sets pw3 without the old
		// password.
		code = ok(fetch(m, UserProviderManager.PROVIDER_ID_FIND_PASSWORD, Mode.SYNC, "mobile", mobile));
		ok(fetch(m, UserProviderManager.PROVIDER_ID_MODIFY_PASSWORD_FIND, Mode.SYNC, "mobile", mobile, "captcha", code.getTicket(), "newpassword", "pw3"));
		ok(fetch(m, UserProviderManager.PROVIDER_ID_LOGIN, Mode.SYNC, "username", mobile, "password", "pw3"));
	}

	@Test
	public void theCachedCopyServesWithinEffectiveTimeAndIsFetchedAgainPastIt() {
		ProductProviderManager m = ProductProviderManager.getInstance();
		// The same array is passed to every call so each request uses identical parameters for the
		// cache.
		String[] params = { "category", "12", "pagenum", "1", "pagesize", "20" };
		ProductList fetched = ok(fetch(m, ProductProviderManager.PROVIDER_ID_PRODUCT_LIST, Mode.AUTO, params));
		Got cached = fetch(m, ProductProviderManager.PROVIDER_ID_PRODUCT_LIST, Mode.AUTO, params);
		assertNull(cached.code);
		assertEquals(fetched.getList().get(0).getName(), ((ProductList) cached.data).getList().get(0).getName());
		// an hour on, past the list's effectiveTime
		DatabaseHelperManager.getInstance().getWritableDatabase().execSQL("update products set lasttime = lasttime - 3600000");
		// ok demands a listener code here, proving the aged rows were fetched again rather than
		// served from the cache.
		assertEquals("青石仿古砖", ((ProductList) ok(fetch(m, ProductProviderManager.PROVIDER_ID_PRODUCT_LIST, Mode.AUTO, params))).getList().get(0).getName());
	}

	@Test
	public void aServerErrorReachesTheListenerWithItsCode() {
		// A wrong password still gives data, a Ticket with no ticket, while the listener receives
		// the server's own status -2 rather than a generic failure code.
		Got wrong = fetch(UserProviderManager.getInstance(), UserProviderManager.PROVIDER_ID_LOGIN, Mode.SYNC, "username", "13912340006", "password", "x");
		assertEquals(-2, wrong.code.getCode());
		assertNull(((Ticket) wrong.data).getTicket());
	}

	@Test
	public void jsonProvidersParseAGoodAnswer() {
		// Same query as the paged product test above, so the first product is the same one.
		String url = "http://127.0.0.1:18080/provider/product/list?category=1&pagenum=2&pagesize=2";
		StringHttpClient client = new StringHttpClient();
		client.setUrl(url);
		JsonStringDataProvider provider = new JsonStringDataProvider();
		provider.setHttpClient(client);
		provider.setParser(new ParserProduct());
		// execute returns the code and leaves the parsed object for getData.
		assertEquals(ServiceErrorCode.SERVICE_ERROR_DATA_SUCCESS, provider.execute().getCode());
		assertEquals("黑金花抛光砖", ((ProductList) provider.getData()).getList().get(0).getName());

		FileHttpClient file = new FileHttpClient();
		file.setUrl(url);
		file.setTargetPath(new File(RuntimeEnvironment.getApplication().getCacheDir(), "products.json").getPath());
		HttpJsonFileData data = new HttpJsonFileData();
		data.setHttpClient(file);
		// Here getData yields the answer as a JSON String; no parser is set on this provider.
		assertTrue(((String) data.getData()).contains("黑金花抛光砖"));
	}
}
