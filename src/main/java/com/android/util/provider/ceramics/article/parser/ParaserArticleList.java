/*
 * Turns a JSON response into an ArticleList. The status field is copied into the caller's
 * ServiceErrorCode, and the paging counters and the article array are read only when that code
 * reports success or is set to ignore errors. The image, small image and url values get the
 * provider's image URL prefix.
 */
package com.android.util.provider.ceramics.article.parser;

import android.text.TextUtils;

import com.android.util.data.JsonHelper;
import com.android.util.provider.ceramics.article.data.Article;
import com.android.util.provider.ceramics.article.data.ArticleList;
import com.android.util.provider.data.BaseData;
import com.android.util.provider.parser.BaseParser;
import com.android.util.service.ServiceErrorCode;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ParaserArticleList extends BaseParser {

	@Override
	public BaseData parse(String jsonString, ServiceErrorCode code) {
		ArticleList des = null;
		JSONObject json = null;
		// Empty input or malformed JSON leaves json null, so null is returned and code is not
		// touched.
		if (!TextUtils.isEmpty(jsonString))
		{
			try 
			{
				json = new JSONObject(jsonString);
			} 
			catch (JSONException e) 
			{
				
				e.printStackTrace();
			}
		}
		
		if (json != null)
		{
			code.setCode(JsonHelper.getInt(json, "status"));
			
			// Any other status also returns null, but code already holds the status for the
			// caller.
			if (code.isDataSuccess() || code.isIgnoreErrorCode())
			{
				des = new ArticleList();
				des.setTotal(JsonHelper.getInt(json, "total"));
				des.setPageNum(JsonHelper.getInt(json, "pagenum"));
				des.setTotalpage(JsonHelper.getInt(json, "totalpage"));
				
				des.setList(getArticle(json, getImageUrlPrefix()));
			}
		}
		return des;
	}

	private List<Article> getArticle(JSONObject json, String imageUrlPrefix) {
		List<Article> articles = null;
		
		JSONArray jsonArray = JsonHelper.getJSONArray(json, "article");
		// A missing or empty article array gives a null list, which setList keeps as null.
		if (jsonArray != null && jsonArray.length() > 0)
		{
			JSONObject jsonitem = null;
			
			articles = new ArrayList<Article>(jsonArray.length());
			Article item = null;
			String image = null;
			String url = null;
			for (int i = 0; i < jsonArray.length(); i++)
			{
				try {
					jsonitem = jsonArray.getJSONObject(i);
				} catch (JSONException e) {
					
					e.printStackTrace();
				}
				item = new Article();
				
				item.setContent(JsonHelper.getString(jsonitem, "content"));
				item.setId(JsonHelper.getString(jsonitem, "id"));
				
				image = JsonHelper.getString(jsonitem, "image");
				if (!TextUtils.isEmpty(image))
				{
					// Only nonempty values are prefixed, so an empty or missing image is stored as
					// read rather than becoming the bare prefix.
					image = imageUrlPrefix + image;
				}
				item.setImage(image);
				
				image = JsonHelper.getString(jsonitem, "small_image");
				if (!TextUtils.isEmpty(image))
				{
					image = imageUrlPrefix + image;
				}
				item.setSmallImage(image);
				
				item.setTime(JsonHelper.getString(jsonitem, "time"));
				item.setTitle(JsonHelper.getString(jsonitem, "title"));
				
				url = JsonHelper.getString(jsonitem, "url");
				if (!TextUtils.isEmpty(url))
				{
					// The url field is joined to the same image URL prefix.
					url = imageUrlPrefix + url;
				}
				item.setUrl(url);
				
				articles.add(item);
			}
		}
		return articles;
	}

}
