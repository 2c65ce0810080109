/*
 * Checks that Serializer writes a parsed JobListData page to a keyed cache and reads it back, both
 * through the same instance and through new instances, and that the cache is scoped to the saved
 * token: after the token changes, the same key yields null. A write with the flag true starts a
 * key's cache and a write with false adds a page; successive loadLocalData calls on one instance
 * return the stored pages in order, and loadAllLocalData returns the key's pages as a list.
 */
package com.obrenia.photo.ui.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

import com.google.gson.Gson;
import com.obrenia.taoquanzi.data.JobListData;
import com.obrenia.taoquanzi.utils.SharePreferenceUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SerializerTest {

	@Test
	public void cachesAListPageAndReloadsIt() {
		Context ctx = RuntimeEnvironment.getApplication();
		SharePreferenceUtils.getInstance().SaveToken("t1");
		// Gson's fromJson parses leniently, so the single-quoted JSON is accepted.
		JobListData page = new Gson().fromJson("{'status':1,'list':[{'itemid':5,'title':'拉坯工'}]}", JobListData.class);
		// JobListController: 写入第一页后立即从缓存读回
		Serializer serializer = new Serializer(ctx);
		serializer.serializeData(page, "job3", true);
		assertEquals(5, serializer.loadLocalData(JobListData.class, "job3").getList().get(0).getItemid());
		// 下次打开列表时由新的 Serializer 读取；换了用户（token）则没有缓存
		assertEquals("拉坯工", new Serializer(ctx).loadLocalData(JobListData.class, "job3").getList().get(0).getTitle());
		SharePreferenceUtils.getInstance().SaveToken("t2");
		assertNull(new Serializer(ctx).loadLocalData(JobListData.class, "job3"));
	}

	@Test
	public void aPageAppendedOnTheNextOpeningIsReadAfterTheCachedOne() {
		Context ctx = RuntimeEnvironment.getApplication();
		SharePreferenceUtils.getInstance().SaveToken("t1");
		Gson gson = new Gson();
		// 第一页写入缓存；下次打开列表（新的 Serializer）时第一页为空，列表控制器以追加写入
		new Serializer(ctx).serializeData(gson.fromJson("{'status':1,'list':[{'itemid':5}]}", JobListData.class), "job4", true);
		new Serializer(ctx).serializeData(gson.fromJson("{'status':1,'list':[]}", JobListData.class), "job4", false);
		Serializer serializer = new Serializer(ctx);
		// One Serializer reads the pages in order: the first load gives the cached page with item
		// 5, the second the appended empty page.
		assertEquals(5, serializer.loadLocalData(JobListData.class, "job4").getList().get(0).getItemid());
		assertEquals(0, serializer.loadLocalData(JobListData.class, "job4").getList().size());
	}

	@Test
	public void anotherKeyOnTheSameSerializerUsesItsOwnFile() {
		Context ctx = RuntimeEnvironment.getApplication();
		SharePreferenceUtils.getInstance().SaveToken("t1");
		Gson gson = new Gson();
		Serializer serializer = new Serializer(ctx);
		serializer.serializeData(gson.fromJson("{'status':1,'list':[{'itemid':1}]}", JobListData.class), "job5", true);
		// A false flag on a key not yet written still stores that page, and writing job6 leaves
		// job5's single page as it was.
		serializer.serializeData(gson.fromJson("{'status':1,'list':[{'itemid':2}]}", JobListData.class), "job6", false);
		assertEquals(1, serializer.loadLocalData(JobListData.class, "job5").getList().size());
		assertEquals(2, serializer.loadLocalData(JobListData.class, "job6").getList().get(0).getItemid());
		assertEquals(1, new Serializer(ctx).loadAllLocalData(JobListData.class, "job5").size());
	}
}
