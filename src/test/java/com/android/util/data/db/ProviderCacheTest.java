/*
 * Robolectric tests of the DB caches for magazines, products, pictures, categories, articles and
 * searches. Each case parses a JSON reply with its parser, stores the result through the cache
 * under the key built from the request parameters, and checks the fields read back. parse and
 * storeAndRead are the shared steps. storeTwice stores a second reply under the same key to show
 * that a refresh replaces the earlier rows instead of adding to them. Every cache gets the app
 * context and an effective time of 60000 before use.
 */
package com.android.util.data.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.android.util.provider.cache.httpcache.BaseHttpDbCache;
import com.android.util.provider.ceramics.article.cache.DBCacheArticleList;
import com.android.util.provider.ceramics.article.data.ArticleList;
import com.android.util.provider.ceramics.article.parser.ParaserArticleList;
import com.android.util.provider.ceramics.picture.cache.DBCachePictureCategory;
import com.android.util.provider.ceramics.picture.cache.DBCachePictureList;
import com.android.util.provider.ceramics.picture.data.Category;
import com.android.util.provider.ceramics.picture.data.CategoryList;
import com.android.util.provider.ceramics.picture.data.Picture;
import com.android.util.provider.ceramics.picture.data.PictureList;
import com.android.util.provider.ceramics.picture.parser.ParserPictureCategory;
import com.android.util.provider.ceramics.picture.parser.ParserPictureList;
import com.android.util.provider.ceramics.product.cache.DBCacheProductList;
import com.android.util.provider.ceramics.product.data.Product;
import com.android.util.provider.ceramics.product.data.ProductList;
import com.android.util.provider.ceramics.product.parser.ParserProduct;
import com.android.util.provider.ceramics.search.cache.DBCacheSearchList;
import com.android.util.provider.ceramics.search.data.SearchList;
import com.android.util.provider.ceramics.search.parser.ParserSearch;
import com.android.util.provider.data.BaseData;
import com.android.util.provider.magazine.cache.db.DatabaseHelperMagazine.DbMagazine;
import com.android.util.provider.magazine.cache.db.DbCacheMagazine;
import com.android.util.provider.magazine.parser.ParserMagazine;
import com.android.util.provider.parser.BaseParser;
import com.android.util.service.ServiceErrorCode;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/**
 * Each parser's result goes into its DB cache and is read back, as CachedHttpDataProvider joins
 * them.
 */
@RunWith(RobolectricTestRunner.class)
public class ProviderCacheTest {

	/**
	 * One product with a component, a real scene and a virtual scene, used inside the product,
	 * picture and product-refresh cases.
	 */
	private static final String PRODUCT = "{\"id\":\"11\",\"cateogy\":\"3\",\"code\":\"P11\",\"name\":\"地砖\",\"size\":\"600\","
			+ "\"space\":\"客厅\",\"hot\":\"1\",\"type\":\"t\",\"new\":\"1\",\"image\":\"a.jpg\",\"collection\":\"0\","
			+ "\"description\":\"d\",\"component\":[{\"id\":\"21\",\"code\":\"C21\",\"name\":\"角\",\"size\":\"s\","
			+ "\"image\":\"c.jpg\"}],\"realeffact\":[{\"id\":\"31\",\"image\":\"r.jpg\"}],"
			+ "\"virtualeffact\":[{\"id\":\"41\",\"image\":\"v.jpg\"}]}";

	private static BaseData parse(BaseParser parser, String json) {
		// Relative image names come back with this prefix in front, e.g. a.jpg as the prefix
		// followed by a.jpg.
		parser.setImageUrlPrefix("http://img/");
		ServiceErrorCode code = new ServiceErrorCode();
		// parse reports its outcome in code; the assert stops a case whose JSON was rejected
		// before it reaches the cache.
		BaseData data = parser.parse(json, code);
		assertTrue(code.isDataSuccess());
		return data;
	}

	/** Stores data under the cache's own key and reads back what a provider would return. */
	private static <T> Object storeAndRead(BaseHttpDbCache<T> cache, Object data, String... params) {
		cache.setContext(RuntimeEnvironment.getApplication());
		cache.setEffectiveTime(60000);
		// params come as name and value pairs, e.g. "category", "3", "pagenum", "2", so their
		// count must be even.
		for (int i = 0; i < params.length; i += 2) {
			cache.addCacheParam(params[i], params[i + 1]);
		}
		// The key must be invalid before the store, so a case cannot pass on rows left behind by
		// another one.
		assertFalse(cache.isValid());
		// The key comes from the parameters just added, so the same parameters later find the same
		// rows.
		assertTrue(cache.updateCache(cache.getCacheKey(), data));
		assertTrue(cache.isValid());
		return cache.getData();
	}

	/** Stores first, then second under the same key, as a refresh does, and reads back. */
	private static <T> Object storeTwice(BaseHttpDbCache<T> cache, BaseParser parser, String first, String second,
			String... params) {
		storeAndRead(cache, parse(parser, first), params);
		// Same key, new data: the read-back must show only the second version.
		assertTrue(cache.updateCache(cache.getCacheKey(), parse(parser, second)));
		return cache.getData();
	}

	/**
	 * Checks plain fields, a prefixed image and one item from each nested list, so that nested
	 * rows are shown to survive the round trip.
	 */
	private static void assertProduct(Product p) {
		assertEquals("11", p.getId());
		assertEquals("地砖", p.getName());
		assertEquals("http://img/a.jpg", p.getImage());
		assertEquals("C21", p.getComponents().get(0).getCode());
		assertEquals("http://img/r.jpg", p.getRealScenes().get(0).getImage());
		assertEquals("41", p.getVirtualScenes().get(0).getId());
	}

	@Test
	public void parsedListsAreStoredAndReadBack() {
		// Magazine items come back as DbMagazine rows, and their file name gets no prefix.
		@SuppressWarnings("unchecked")
		List<DbMagazine> magazines = (List<DbMagazine>) storeAndRead(new DbCacheMagazine(),
				parse(new ParserMagazine(), "{\"status\":1,\"count\":1,\"magazinelist\":[{\"magazine_id\":\"81\","
						+ "\"magazine_name\":\"杂志\",\"magazine_time\":\"2015\",\"magazine_file\":\"m.pdf\"}]}"));
		assertEquals(1, magazines.size());
		assertEquals("杂志", magazines.get(0).getName());
		assertEquals("m.pdf", magazines.get(0).getFile());

		// total is the reply's 7, while the list holds only the one product on this page.
		ProductList products = (ProductList) storeAndRead(new DBCacheProductList(),
				parse(new ParserProduct(), "{\"status\":1,\"total\":7,\"pagenum\":2,\"products\":[" + PRODUCT + "]}"),
				"category", "3", "pagenum", "2", "pagesize", "20");
		assertEquals(7, products.getTotal());
		assertEquals(1, products.getList().size());
		assertProduct(products.getList().get(0));

		// A picture carries its products, which are stored and read back along with it.
		PictureList pictures = (PictureList) storeAndRead(new DBCachePictureList(),
				parse(new ParserPictureList(), "{\"status\":1,\"total\":1,\"pagenum\":1,\"pictures\":[{\"id\":\"51\","
						+ "\"cateogy\":\"3\",\"code\":\"X\",\"title\":\"图\",\"image\":\"p.jpg\",\"products\":[" + PRODUCT + "]}]}"),
				"category", "3", "pagenum", "1", "pagesize", "20");
		Picture picture = pictures.getList().get(0);
		assertEquals("图", picture.getTitle());
		assertEquals("http://img/p.jpg", picture.getImage());
		assertProduct(picture.getProducts().get(0));

		// The category tree keeps its children and project_id through the cache.
		CategoryList categories = (CategoryList) storeAndRead(new DBCachePictureCategory(),
				parse(new ParserPictureCategory(), "{\"status\":1,\"categories\":[{\"id\":\"1\",\"code\":\"c1\","
						+ "\"name\":\"瓷砖\",\"image\":\"i.jpg\",\"project_id\":\"9\",\"order\":\"1\",\"children\":[{\"id\":\"2\","
						+ "\"code\":\"c2\",\"name\":\"地砖\",\"order\":\"2\"}]}]}"));
		assertEquals(1, categories.getList().size());
		Category top = categories.getList().get(0);
		assertEquals("瓷砖", top.getName());
		assertEquals("http://img/i.jpg", top.getImage());
		assertEquals("9", top.getProject_id());
		assertEquals("地砖", top.getChildren().get(0).getName());

		// Besides the images, the article's url also gets the prefix, and totalpage reads back as
		// 3.
		ArticleList articles = (ArticleList) storeAndRead(new DBCacheArticleList(),
				parse(new ParaserArticleList(), "{\"status\":1,\"total\":1,\"pagenum\":1,\"totalpage\":3,\"article\":[{"
						+ "\"id\":\"61\",\"title\":\"专题\",\"content\":\"c\",\"image\":\"a.jpg\",\"small_image\":\"s.jpg\","
						+ "\"time\":\"2015-01-01\",\"url\":\"u.html\"}]}"),
				"type", "1", "pagenum", "1", "pagesize", "20");
		assertEquals(3, articles.getTotalpage());
		assertEquals("专题", articles.getList().get(0).getTitle());
		assertEquals("http://img/s.jpg", articles.getList().get(0).getSmallImage());
		assertEquals("http://img/u.html", articles.getList().get(0).getUrl());

		// type is a JSON number here and comes back as the int 2.
		SearchList found = (SearchList) storeAndRead(new DBCacheSearchList(),
				parse(new ParserSearch(), "{\"status\":1,\"products\":[{\"id\":\"71\",\"code\":\"S\",\"title\":\"搜\","
						+ "\"image\":\"s.jpg\",\"type\":2}]}"), "keyword", "砖");
		assertEquals("搜", found.getList().get(0).getTitle());
		assertEquals(2, found.getList().get(0).getType());

		// A cleared cache is invalid and reads back nothing.
		DBCacheSearchList search = new DBCacheSearchList();
		search.setContext(RuntimeEnvironment.getApplication());
		search.setEffectiveTime(60000);
		search.addCacheParam("keyword", "砖");
		// removeData clears the rows under this keyword; the data read afterwards has a null list,
		// not an empty one.
		assertTrue(search.removeData());
		assertFalse(search.isValid());
		assertNull(((SearchList) search.getData()).getList());
	}

	@Test
	public void aChangedPageStoredAgainReplacesItsRows() {
		ArticleList articles = (ArticleList) storeTwice(new DBCacheArticleList(), new ParaserArticleList(),
				"{\"status\":1,\"total\":1,\"pagenum\":1,\"totalpage\":1,\"article\":[{\"id\":\"61\",\"title\":\"专题\"}]}",
				"{\"status\":1,\"total\":2,\"pagenum\":1,\"totalpage\":1,\"article\":[{\"id\":\"61\",\"title\":\"新专题\"}]}",
				"type", "1", "pagenum", "1", "pagesize", "20");
		// One row with the new title shows that the old row with the same id was replaced.
		assertEquals(1, articles.getList().size());
		assertEquals("新专题", articles.getList().get(0).getTitle());

		PictureList pictures = (PictureList) storeTwice(new DBCachePictureList(), new ParserPictureList(),
				"{\"status\":1,\"total\":1,\"pagenum\":1,\"pictures\":[{\"id\":\"51\",\"title\":\"图\",\"products\":[" + PRODUCT + "]}]}",
				"{\"status\":1,\"total\":2,\"pagenum\":1,\"pictures\":[{\"id\":\"51\",\"title\":\"新图\",\"products\":[" + PRODUCT + "]}]}",
				"category", "3", "pagenum", "1", "pagesize", "20");
		assertEquals(1, pictures.getList().size());
		assertEquals("新图", pictures.getList().get(0).getTitle());
		// The picture's nested product is not duplicated by the second store.
		assertEquals(1, pictures.getList().get(0).getProducts().size());

		CategoryList categories = (CategoryList) storeTwice(new DBCachePictureCategory(), new ParserPictureCategory(),
				"{\"status\":1,\"categories\":[{\"id\":\"1\",\"name\":\"瓷砖\",\"children\":[{\"id\":\"2\",\"name\":\"地砖\"}]}]}",
				"{\"status\":1,\"categories\":[{\"id\":\"1\",\"name\":\"瓷器\",\"children\":[{\"id\":\"2\",\"name\":\"墙砖\"}]}]}");
		assertEquals(1, categories.getList().size());
		assertEquals("瓷器", categories.getList().get(0).getName());
		// The children are replaced along with their parent, so there is still one child.
		assertEquals(1, categories.getList().get(0).getChildren().size());

		// The key here is the category alone, and the name changed by replace shows the refresh.
		ProductList products = (ProductList) storeTwice(new DBCacheProductList(), new ParserProduct(),
				"{\"status\":1,\"total\":1,\"products\":[" + PRODUCT + "]}",
				"{\"status\":1,\"total\":1,\"products\":[" + PRODUCT.replace("地砖", "墙砖") + "]}", "category", "4");
		assertEquals(1, products.getList().size());
		assertEquals("墙砖", products.getList().get(0).getName());

		String item = "{\"status\":1,\"products\":[{\"id\":\"72\",\"title\":\"搜\",\"type\":2}]}";
		// The same JSON is stored twice with only the title changed.
		SearchList found = (SearchList) storeTwice(new DBCacheSearchList(), new ParserSearch(), item, item.replace("搜", "找"),
				"keyword", "瓷");
		assertEquals(1, found.getList().size());
		assertEquals("找", found.getList().get(0).getTitle());
	}
}
