/*
 * Checks that the reply data classes read every name the server sends, by parsing sample replies
 * with a plain Gson. Each sample goes through read, which turns the object back into JSON and uses
 * assertCarried to compare the two trees field by field, so a name that is dropped, misspelled or
 * given a different type fails. The last test goes the other way and checks the exact JSON that
 * two request classes produce.
 */
package com.obrenia.taoquanzi.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;

import java.util.Arrays;
import java.util.Map;

/**
 * The server's replies, parsed as TaoPengYouHttpHelper parses them (a plain Gson), reach the
 * fields the callers read: every name the server sends is read back with its value and type.
 */
public class ReplyParseTest {

	private final Gson gson = new Gson();

	/**
	 * Single quotes become double quotes so the samples stay readable; a sample must not contain
	 * an apostrophe in its text.
	 */
	private <T> T read(String json, Class<T> type) {
		JsonElement sent = JsonParser.parseString(json.replace('\'', '"'));
		T reply = gson.fromJson(sent, type);
		// The reply is written back to JSON, and every name that was sent must come back with an
		// equal value.
		assertCarried(sent, gson.toJsonTree(reply), type.getSimpleName() + ".");
		return reply;
	}

	/**
	 * Walks the sent tree recursively, building paths such as "UserStatus.avatarpic." for the
	 * failure message.
	 */
	private static void assertCarried(JsonElement sent, JsonElement read, String path) {
		if (sent.isJsonObject()) {
			for (Map.Entry<String, JsonElement> e : sent.getAsJsonObject().entrySet()) {
				JsonElement r = ((JsonObject) read).get(e.getKey());
				// Gson leaves out null fields when writing, so a name the class doesn't have, or
				// didn't fill, comes back missing here.
				assertNotNull(path + e.getKey() + " is not read", r);
				assertCarried(e.getValue(), r, path + e.getKey() + ".");
			}
		} else if (sent.isJsonArray()) {
			// Arrays must keep their length and are compared element by element, with the index
			// added to the path.
			assertEquals(path, sent.getAsJsonArray().size(), read.getAsJsonArray().size());
			for (int i = 0; i < sent.getAsJsonArray().size(); i++)
				assertCarried(sent.getAsJsonArray().get(i), read.getAsJsonArray().get(i), path + i + ".");
		} else {
			// Primitives must be equal as JsonPrimitive, so a field declared int for a sent '12'
			// fails: the number 12 that is written back doesn't equal the string "12".
			assertEquals(path, sent, read);
		}
	}

	@Test
	public void userRepliesOfLoginAndRegister() {
		UserStatus user = read("{'status':1,'userid':7,'username':'13800000000','nickname':'阿陶','truename':'陶某',"
				+ "'company':'陶瓷厂','mobile':'13800000000','address':'佛山','identity':'厂家','avatarpic':'null',"
				+ "'hxid':'hx7','vtruename':1}", UserStatus.class);
		assertEquals(1, user.getStatus());
		assertEquals(7, read("{'status':1,'userid':7}", UseridStatus.class).getUserid());
		read("{'status':1,'pic':'http://127.0.0.1:18080/files/start.png'}", StartPic.class);
	}

	@Test
	public void listReplies() {
		String buy = "{'itemid':3,'title':'求购抛光砖','thumb':'t.png','amount':'0','introduce':'i','is_finish':1}";
		String job = "{'itemid':4,'title':'招聘','avatarpic':'a.png','company':'c','address':'佛山'}";
		BuyListData buys = read("{'status':1,'list':[" + buy + "]}", BuyListData.class);
		assertEquals(1, buys.getList().get(0).getIs_finish());
		assertEquals(4, read("{'status':1,'list':[" + job + "]}", JobListData.class).getList().get(0).getItemid());
		// Search replies carry three lists, and the sell list uses the same item shape as buy.
		read("{'status':1,'buy':[" + buy + "],'job':[" + job + "],'sell':[" + buy + "]}", SearchListData.class);
		read("{'status':1,'list':[{'id':5,'name':'业务员','thumb':'c.png'}]}", ClassifyList.class);
		DisscoverList found = read("{'status':1,'time':1500,'list':[{'itemid':3,'item_id':0,'can_del':1,"
				+ "'cateid':'6','title':'t'}]}", DisscoverList.class);
		assertEquals(1500, found.getTime());
		read("{'status':1,'list':[{'itemid':9}]}", NewsListData.class);
		RecommendList recommend = read("{'status':1,'recommend_group':[{'group_id':'g1','group_name':'陶友群'}]}",
				RecommendList.class);
		assertEquals("g1", recommend.getRecommend_group().get(0).getGroup_id());
	}

	@Test
	public void detailReplies() {
		// The thumb fields that are empty strings must survive as empty strings.
		String thumbs = "'thumb':'1.png','thumb1':'2.png','thumb2':'3.png','thumb3':'','thumb4':'','thumb5':''";
		DetailApplyItem buy = read("{'status':1,'content':{'itemid':3,'username':'u','truename':'t','title':'求购',"
				+ "'introduce':'i','addtime':'2015-06-30 10:10','amount':'若干','avatarpic':'a','delivery_place':'佛山',"
				+ "'origin':'o','hits':'12','telephone':'138','is_collect':0,'is_finish':0,'is_open_phone':1," + thumbs
				+ "},'comment':[]}", DetailApplyItem.class);
		assertEquals(1, buy.getContent().getIs_open_phone());
		read("{'status':1,'itemid':3,'username':'u','truename':'t','title':'供应','introduce':'i','addtime':'a',"
				+ "'avatarpic':'a','hits':'1','origin':'o','price':'10','telephone':'138','is_collect':1,"
				+ "'is_open_phone':0," + thumbs + "}", DetialBuyItem.class);
		read("{'status':1,'itemid':4,'username':'u','truename':'t','title':'招聘','company':'c','introduce':'i',"
				+ "'total':'若干','address':'佛山','addtime':'a','avatarpic':'a','email':'e@x.cn','hits':'1',"
				+ "'telephone':'138','is_collect':0,'is_open_phone':1}", DetailRecruitItem.class);
		// A reply with a negative status must still carry its itemid.
		assertEquals(11, read("{'status':-2,'itemid':11}", DetailCollectData.class).getItemid());
		read("{'status':1,'url':'http://127.0.0.1:18080/files/p.jpg'}", UploadPictureData.class);
	}

	@Test
	public void resumeReplies() {
		// The inner 'status' is text, separate from the reply's numeric status.
		CheckResumeData one = read("{'status':1,'list':{'id':2,'uid':'u','status':'猎头高级人才','truename':'t',"
				+ "'sex':'男','age':'30','mobile':'138','thumb':'null','address':'a','now_address':'n',"
				+ "'resume_name':'业务员','resume_type':'销售','resume_type_id':'5','my_do':'m','job_age':'3',"
				+ "'job_money':'面议','job_status':'在职','good_job':'同意','resume_status':'屏蔽','hits':'9',"
				+ "'is_collect':1},'vistors':[{'uid':'v','avatarpic':'a'}]}", CheckResumeData.class);
		assertEquals("猎头高级人才", one.getList().getStatus());
		String resume = "'resume_name':'r','address':'a','addtime':'1435630000000'";
		// job_age and job_money are numbers here, but strings in the collected list below, so each
		// class must take its own form.
		ResumeClassifyList classify = read("{'status':1,'page_now':1,'list':[{'id':2,'job_age':3,'job_money':8,"
				+ resume + "}]}", ResumeClassifyList.class);
		assertEquals(8, classify.getList().get(0).getJob_money());
		ResumeCollectList collected = read("{'status':1,'page_now':1,'list':[{'id':6,'itid':2,'status':4,"
				+ "'job_age':'3','job_money':'8'," + resume + "}]}", ResumeCollectList.class);
		assertEquals(2, collected.getList().get(0).getItid());
	}

	@Test
	public void microNewspaperReplies() {
		String news = "{'id':1,'title':'t','perlods':12,'thumb':'h','content':'c','sort':1,'addtime':'a','url':'u?x=1'}";
		// The data field is a list of issues, each a list of items; the second copy changes
		// perlods from 12 to 11 so the index can be checked.
		TcbNewsList issues = read("{'status':1,'data':[[" + news + "],[" + news.replace("12", "11") + "]]}",
				TcbNewsList.class);
		assertEquals(11, issues.getData().get(1).get(0).getPerlods());
		// LastNewsMsg has no status field; it carries one newspaper item and one buy entry.
		LastNewsMsg last = read("{'tcb':" + news + ",'buy':{'title':'b','itemid':'3','thumb':'t'}}", LastNewsMsg.class);
		assertEquals("c", last.getTcb().getContent());
	}

	@Test
	public void requestListsGoOutUnderTheNamesTheServerReads() {
		NotePeople note = new NotePeople();
		note.setUsername("13800000000");
		note.setPeoplename(Arrays.asList("hx1", "hx2"));
		// The field order in the expected string follows the class's fields, so reordering them
		// breaks the match.
		assertEquals("{\"username\":\"13800000000\",\"peoplename\":[\"hx1\",\"hx2\"]}", gson.toJson(note));
		ConstantList phones = new ConstantList();
		phones.setUsername(Arrays.asList("13900000000"));
		assertEquals("{\"username\":[\"13900000000\"]}", gson.toJson(phones));
	}
}
