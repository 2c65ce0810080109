/*
 * Runs a BaseStringService subclass and a BaseFileService subclass end to end against the local
 * Backend, each choosing its parser through selfGetParser. The test sets URL, method and
 * parameters, registers a Finish listener and calls execute; the assertions read the listener's
 * code and parsed BaseData right after execute returns, so the service must report before
 * returning.
 */
package com.android.util.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.android.util.http.client.BaseHttpClient;
import com.android.util.http.client.FileHttpClient;
import com.android.util.provider.ceramics.product.data.ProductList;
import com.android.util.provider.ceramics.product.parser.ParserProduct;
import com.android.util.provider.data.BaseData;
import com.android.util.provider.magazine.data.MagazineList;
import com.android.util.provider.magazine.parser.ParserMagazine;
import com.android.util.provider.parser.BaseParser;
import com.obrenia.taoquanzi.Backend;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/** A string service and a file service run against the backend stand-in's /provider pages. */
@RunWith(RobolectricTestRunner.class)
public class ServicesTest {

	static class ProductService extends BaseStringService {
		@Override
		protected BaseParser selfGetParser() {
			return new ParserProduct();
		}
	}

	static class MagazineService extends BaseFileService {
		/**
		 * The file service's client is a FileHttpClient, so its target path is set here, before
		 * any execute call.
		 */
		MagazineService(File target) {
			((FileHttpClient) selfGetHttpClient()).setTargetPath(target.getPath());
		}

		@Override
		protected BaseParser selfGetParser() {
			return new ParserMagazine();
		}
	}

	/**
	 * One Finish serves both services; each execute overwrites its code and data.
	 */
	static class Finish implements OnFinishServiceListener<BaseData> {
		ServiceErrorCode code;
		BaseData data;

		@Override
		public void onFinishService(ServiceErrorCode code, BaseData data) {
			this.code = code;
			this.data = data;
		}
	}

	static Map<String, String> params(String... pairs) {
		Map<String, String> map = new HashMap<String, String>();
		for (int i = 0; i < pairs.length; i += 2) {
			map.put(pairs[i], pairs[i + 1]);
		}
		return map;
	}

	@Test
	public void stringAndFileServicesReportToTheirListener() {
		Backend.start();
		BaseService products = new ProductService();
		// This form takes the host without a scheme plus path and page separately; the magazine
		// service below passes a full URL string instead.
		products.setUrl("127.0.0.1:18080", "provider/product", "list", null);
		products.addParams(params("category", "12"));
		Finish finish = new Finish();
		products.setOnFinishServiceListener(finish);
		products.execute();
		assertTrue(finish.code.isDataSuccess());
		assertEquals("青石仿古砖", ((ProductList) finish.data).getList().get(0).getName());

		BaseService magazines = new MagazineService(new File(RuntimeEnvironment.getApplication().getCacheDir(), "magazines.json"));
		magazines.setUrl("http://127.0.0.1:18080/provider/magazine/list");
		// The list is fetched by POST with paging; page 2 of size 1 holds only the second
		// magazine.
		magazines.setHttpMethod(BaseHttpClient.Method.post);
		magazines.addParams(params("pagenum", "2", "pagesize", "1"));
		magazines.setOnFinishServiceListener(finish);
		magazines.execute();
		assertTrue(finish.code.isDataSuccess());
		assertEquals("陶瓷月刊 第二期", ((MagazineList) finish.data).getList().get(0).getName());
		assertEquals(1, ((MagazineList) finish.data).getList().size());
	}
}
