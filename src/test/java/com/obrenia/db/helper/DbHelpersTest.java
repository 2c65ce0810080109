/*
 * Exercises the app's singleton table helpers against Robolectric's SQLite, called the way the app
 * calls them. setUp saves the current user id first and then calls init on each helper with the
 * application context, so the getInstance() calls in the tests return initialized singletons.
 * tearDown closes all of them, plus MicrotcbDbHelper and the BaseDatabaseHelper instance, so the
 * next test starts with new instances. The tcb tests build their input with Gson from
 * single-quoted JSON, which Gson's lenient parsing in fromJson accepts.
 */
package com.obrenia.db.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.util.SparseArray;

import com.google.gson.Gson;
import com.obrenia.db.data.DbFriend;
import com.obrenia.taoquanzi.data.ClassifyItem;
import com.obrenia.taoquanzi.data.CollectData;
import com.obrenia.taoquanzi.data.JpushListExtras;
import com.obrenia.taoquanzi.data.TcbNewsList;
import com.obrenia.taoquanzi.utils.SharePreferenceUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** 单例的表 helper，按 MyApplication 的 init 和应用中的调用方式使用 */
@RunWith(RobolectricTestRunner.class)
public class DbHelpersTest {
	private Context ctx;

	@Before
	public void setUp() {
		ctx = RuntimeEnvironment.getApplication();
		// Saved before any helper is initialized, so the user id is already in place when the
		// helpers open.
		SharePreferenceUtils.getInstance().saveHxid("me");
		GroupsDbHelper.init(ctx);
		SlientSettingDbHelper.init(ctx);
		ClassifyDbHelper.init(ctx);
		NewsTagDbHelper.init(ctx);
	}

	@After
	public void tearDown() {
		// MicrotcbDbHelper and BaseDatabaseHelper are not initialized in setUp but are closed
		// here, which covers the tests that obtain them through getInstance(ctx).
		GroupsDbHelper.closeDb();
		SlientSettingDbHelper.CloseDb();
		ClassifyDbHelper.closeDb();
		NewsTagDbHelper.CloseDb();
		MicrotcbDbHelper.CloseDb();
		BaseDatabaseHelper.getInstance(ctx).closeDB();
	}

	@Test
	public void groupMembersAreKeptPerGroupTable() {
		GroupsDbHelper groups = GroupsDbHelper.getInstance();
		DbFriend member = new DbFriend();
		member.setHxid("a");
		member.setNick("甲");
		// Saving the same member twice into group z100 overwrites the row rather than adding a
		// second one, so getGroupNum returns the second nick.
		groups.saveGroupNumber("z100", member);
		member.setNick("老甲");
		groups.saveGroupNumber("z100", member);
		assertEquals("老甲", groups.getGroupNum("z100", "a").getNick());
		groups.deleteGroupNumber("z100", "a");
		assertNull(groups.getGroupNum("z100", "a"));
		// DestroyGroupTable drops the whole table, which tabIsExist then confirms.
		groups.DestroyGroupTable("z100");
		assertFalse(groups.tabIsExist("z100"));
	}

	@Test
	public void tcbIssuesAreStoredUpdatedAndReadByPeriod() {
		MicrotcbDbHelper tcb = MicrotcbDbHelper.getInstance(ctx);
		Gson gson = new Gson();
		String n = "{'content':'内容','perlods':";
		// The first update holds issue 8 with ids 1 and 2 and issue 9 with id 3, so the latest
		// issue is 9.
		tcb.updateData(gson.fromJson("{'status':1,'data':[[" + n + "8,'id':1,'sort':1,'title':'八期一'}," + n
				+ "8,'id':2,'sort':2,'title':'八期二'}],[" + n + "9,'id':3,'sort':1,'title':'九期'}]]}", TcbNewsList.class));
		assertEquals(9, tcb.queryLatestPerlods().perlods);
		// A second update that carries only id 1 of issue 8 changes its title in place and leaves
		// id 2 alone, so issue 8 still has 2 items.
		tcb.updateData(gson.fromJson("{'data':[[" + n + "8,'id':1,'sort':1,'title':'八期一改'}]]}", TcbNewsList.class));
		assertEquals("八期一改", tcb.queryByPerlods(8).data.get(0).title);
		assertEquals(2, tcb.queryByPerlods(8).data.size());
	}

	@Test
	public void aNewItemOfAStoredTcbIssueIsAdded() {
		MicrotcbDbHelper tcb = MicrotcbDbHelper.getInstance(ctx);
		Gson gson = new Gson();
		String n = "{'content':'内容','perlods':";
		// Issue 8 is stored with one item and then again with ids 1 and 2; only the new item is
		// added, giving 2 items with id 2 second.
		tcb.updateData(gson.fromJson("{'data':[[" + n + "8,'id':1,'sort':1,'title':'八期一'}]]}", TcbNewsList.class));
		tcb.updateData(gson.fromJson("{'data':[[" + n + "8,'id':1,'sort':1,'title':'八期一'}," + n
				+ "8,'id':2,'sort':2,'title':'八期二'}]]}", TcbNewsList.class));
		assertEquals(2, tcb.queryByPerlods(8).data.size());
		assertEquals(2, tcb.queryByPerlods(8).data.get(1).id);
	}

	@Test
	public void mutedGroupsAndUsersAreReplacedByType() {
		SlientSettingDbHelper slient = SlientSettingDbHelper.getInstance();
		// saveData replaces the whole list of a type: after g1 and g2, then g3, only g3 remains.
		// The user-type list is untouched until u1 is deleted from it.
		slient.saveData(SlientSettingDbHelper.Slient_Type_Group, Arrays.asList("g1", "g2"));
		slient.saveData(SlientSettingDbHelper.Slient_Type_User, Arrays.asList("u1"));
		slient.saveData(SlientSettingDbHelper.Slient_Type_Group, Arrays.asList("g3"));
		assertEquals(Arrays.asList("g3"), slient.getData(SlientSettingDbHelper.Slient_Type_Group));
		slient.deleteData(SlientSettingDbHelper.Slient_Type_User, "u1");
		assertTrue(slient.getData(SlientSettingDbHelper.Slient_Type_User).isEmpty());
	}

	@Test
	public void classifiesAreStoredByType() {
		ClassifyDbHelper classify = ClassifyDbHelper.getInstance();
		ClassifyItem item = new ClassifyItem();
		item.setId(4);
		item.setName("窑炉");
		// Items are stored under a type, so the resume type stays empty. deleteData takes the item
		// itself and removes it from the recruit list.
		classify.saveClassify(ClassifyDbHelper.TYPE_RECRUIT, Arrays.asList(item));
		assertEquals("窑炉", classify.ClassifyItem(ClassifyDbHelper.TYPE_RECRUIT).get(0).getName());
		assertTrue(classify.ClassifyItem(ClassifyDbHelper.TYPE_RESUME).isEmpty());
		classify.deleteData(item);
		assertTrue(classify.ClassifyItem(ClassifyDbHelper.TYPE_RECRUIT).isEmpty());
	}

	@Test
	public void collectionPagesAreCachedAndItemsDeleted() {
		MyCollectionDbHelper collection = MyCollectionDbHelper.getInstance(ctx);
		List<CollectData> page = new ArrayList<CollectData>();
		for (int i = 1; i <= 2; i++) {
			CollectData c = new CollectData();
			c.setItemid(i);
			c.setItem_id(10 + i);
			c.setCate("buy");
			c.setTitle("收藏" + i);
			page.add(c);
		}
		// Two items are cached as page 1, and page 2 does not exist. Reads keep insertion order:
		// index 0 has item_id 11 and index 1 has the second title.
		collection.saveCollection(1, page);
		assertTrue(collection.isExistData(1));
		assertFalse(collection.isExistData(2));
		List<CollectData> read = collection.getCollection(1);
		assertEquals("收藏2", read.get(1).getTitle());
		assertEquals(11, read.get(0).getItem_id());
		// Deleting one read-back item leaves 1 on the page; deleteALLCollection then empties every
		// page.
		collection.deleteCollection(read.get(0));
		assertEquals(1, collection.getCollection(1).size());
		collection.deleteALLCollection();
		assertFalse(collection.isExistData(1));
	}

	@Test
	public void newItemTagsAndColumnCountsFollowReadsAndClears() {
		NewsTagDbHelper tags = NewsTagDbHelper.getInstance();
		// 推送到达：一条新招聘（分类 3），计入栏目总数和分类数
		tags.saveData("newtag", "job", "3", "21");
		tags.saveData("total", "job", "3", "21");
		tags.addTotal("job", "total", 1);
		tags.addTotal("job", "3", 1);
		tags.saveData("newtag", "buy", null, "5");
		tags.addTotal("buy", null, 2);
		// getNewsTag returns the newtag rows of one column and category, keyed by item id:
		// category 3 holds id 21 and category 4 holds nothing.
		SparseArray<JpushListExtras> jobTags = tags.getNewsTag("newtag", "job", "3");
		assertEquals(1, jobTags.size());
		assertEquals(21, jobTags.keyAt(0));
		assertEquals(0, tags.getNewsTag("newtag", "job", "4").size());
		assertEquals(1, tags.getToal("job", "3"));
		// 打开推送：ActivityJobJPush 的顺序
		assertTrue(tags.isExist("newtag", "job", null, "21"));
		tags.deleteData("total", "job", null, "21");
		// With a null category the decrement reaches both the column counter under total and
		// category 3, taking each from 1 to 0.
		tags.decTotal("job", null, 1);
		assertEquals(0, tags.getToal("job", "total"));
		assertEquals(0, tags.getToal("job", "3"));
		// The buy counter was added with a null category, so it is read back with null: 2 minus 1
		// gives 1. clearTotal sets it to 0 and leaves the newtag row in place.
		tags.decTotal("buy", null, 1);
		assertEquals(1, tags.getToal("buy", null));
		tags.clearTotal("buy", null);
		assertEquals(0, tags.getToal("buy", null));
		assertTrue(tags.isExist("newtag", "buy", null, "5"));
		tags.deleteData("newtag", "buy", null, "5");
		assertFalse(tags.isExist("newtag", "buy", null, "5"));
	}
}
