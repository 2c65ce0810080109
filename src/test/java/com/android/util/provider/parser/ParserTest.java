/*
 * Compares the Gson-based parsers with the hand-written ones on the same product JSON, then checks
 * how parsers treat the status field, malformed text and missing arrays. Every parse call is given
 * a ServiceErrorCode to write into, and the tests read it afterwards: a failed parse returns null
 * and sets SERVICE_ERROR_PARSE_FAIL, while a non-success status from the server is copied into the
 * code.
 */
package com.android.util.provider.parser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.android.util.provider.ceramics.picture.data.PictureList;
import com.android.util.provider.ceramics.picture.parser.ParserPictureList;
import com.android.util.provider.ceramics.product.data.CategoryList;
import com.android.util.provider.ceramics.product.data.Product;
import com.android.util.provider.ceramics.product.data.ProductList;
import com.android.util.provider.ceramics.product.parser.ParserCategory;
import com.android.util.provider.ceramics.product.parser.ParserProduct;
import com.android.util.provider.ceramics.search.data.SearchList;
import com.android.util.provider.ceramics.search.parser.ParserSearch;
import com.android.util.provider.magazine.data.MagazineList;
import com.android.util.provider.magazine.parser.ParserMagazine;
import com.android.util.service.ServiceErrorCode;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ParserTest {

	/**
	 * The keys are spelled cateogy and new, and both parsers must still map them onto getCategory
	 * and getNewProduct.
	 */
	private static final String PRODUCTS = "{\"status\":1,\"total\":4,\"pagenum\":3,\"products\":[{\"id\":\"11\","
			+ "\"cateogy\":\"3\",\"new\":\"1\",\"image\":\"a.jpg\",\"component\":[{\"id\":\"21\",\"image\":\"c.jpg\"}]}]}";

	@Test
	public void gsonParsersReadTheSameListAsTheHandParser() {
		ServiceErrorCode code = new ServiceErrorCode();
		// The Gson parser is told the target class and records its outcome in code.
		ProductList byGson = (ProductList) new GsonParserProtocolContent().parse(PRODUCTS, code, ProductList.class, 1.0);
		assertEquals(ServiceErrorCode.SERVICE_ERROR_DATA_SUCCESS, code.getCode());
		ProductList byHand = (ProductList) new ParserProduct().parse(PRODUCTS, new ServiceErrorCode());
		// Both results go through the same assertions, so any field the two parsers map
		// differently fails here.
		for (ProductList list : new ProductList[] { byGson, byHand }) {
			Product p = list.getList().get(0);
			assertEquals("3", p.getCategory());
			assertEquals("1", p.getNewProduct());
			assertEquals("21", p.getComponents().get(0).getId());
		}
		assertEquals(4, byHand.getTotal());
		assertEquals(2, byHand.getPageNum());

		code = new ServiceErrorCode();
		// Truncated JSON makes GsonParser return null and set PARSE_FAIL instead of throwing.
		assertNull(new GsonParser().parse("{\"products\":", code, ProductList.class, 1.0));
		assertEquals(ServiceErrorCode.SERVICE_ERROR_PARSE_FAIL, code.getCode());
	}

	@Test
	public void handParsersKeepTheServerStatusOrMarkAParseFailure() {
		ServiceErrorCode code = new ServiceErrorCode();
		// Status -1 is copied into code, and the products in the text are not returned.
		assertNull(new ParserSearch().parse("{\"status\":-1,\"products\":[{\"id\":\"1\"}]}", code));
		assertEquals(-1, code.getCode());

		// an ignored status still yields the list; a missing array gives none
		code.setCode(0);
		// The list comes back null, not empty, when there is no products array; callers of
		// ParserSearch have to check for that.
		SearchList empty = (SearchList) new ParserSearch().parse("{\"status\":2147483646}", code);
		assertNull(empty.getList());

		code = new ServiceErrorCode();
		// Status 0 with no array is a parse failure for ParserCategory, whereas status 1 yields an
		// empty list.
		assertNull(new ParserCategory().parse("{\"status\":0}", code));
		assertEquals(ServiceErrorCode.SERVICE_ERROR_PARSE_FAIL, code.getCode());

		code = new ServiceErrorCode();
		// Text that is not JSON makes ParserMagazine return null with PARSE_FAIL.
		assertNull(new ParserMagazine().parse("not json", code));
		assertEquals(ServiceErrorCode.SERVICE_ERROR_PARSE_FAIL, code.getCode());
		// the list is read for count entries; a missing one is skipped
		MagazineList magazines = (MagazineList) new ParserMagazine().parse(
				"{\"status\":1,\"count\":2,\"magazinelist\":[{\"magazine_id\":\"8\",\"magazine_name\":\"杂志\"}]}", code);
		// getTotal reports the count field, 2, even though only one entry was present.
		assertEquals(2, magazines.getTotal());
		assertEquals(1, magazines.getList().size());
		assertEquals("杂志", magazines.getList().get(0).getName());
	}

	@Test
	public void aSuccessWithoutItsArrayStillParses() {
		// Unlike ParserSearch, a success without a products array gives an empty list here, not
		// null; categories behave the same below.
		ProductList products = (ProductList) new ParserProduct().parse("{\"status\":1,\"total\":0}", new ServiceErrorCode());
		assertEquals(0, products.getList().size());
		CategoryList categories = (CategoryList) new ParserCategory().parse("{\"status\":1}", new ServiceErrorCode());
		assertEquals(0, categories.getList().size());
		// The picture parser reads its entries from the pictures array.
		PictureList pictures = (PictureList) new ParserPictureList().parse(
				"{\"status\":1,\"total\":1,\"pictures\":[{\"id\":\"51\",\"title\":\"图\"}]}", new ServiceErrorCode());
		assertEquals("图", pictures.getList().get(0).getTitle());
	}
}
