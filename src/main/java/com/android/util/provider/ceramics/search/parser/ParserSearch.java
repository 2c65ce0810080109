/*
 * Turns a JSON search response into a SearchList. parse reads the top-level status into the
 * caller's error code. Only when that code reports success, or says errors may be ignored, does it
 * build SearchData items from the "products" array. Each item's image path gets the parser's image
 * URL prefix.
 */
package com.android.util.provider.ceramics.search.parser;

import android.text.TextUtils;

import com.android.util.data.JsonHelper;
import com.android.util.provider.ceramics.search.data.SearchData;
import com.android.util.provider.ceramics.search.data.SearchList;
import com.android.util.provider.data.BaseData;
import com.android.util.provider.parser.BaseParser;
import com.android.util.service.ServiceErrorCode;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ParserSearch extends BaseParser {

	@Override
	public BaseData parse(String jsonString, ServiceErrorCode code) {
		SearchList searchList = null;
		JSONObject json = null;
		// Empty input, or text that is not valid JSON, leaves json null, so null is returned and
		// the code is not touched.
		if (!TextUtils.isEmpty(jsonString)) {
			try {
				json = new JSONObject(jsonString);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		if (json != null) {
			int status = JsonHelper.getInt(json, "status");
			code.setCode(status);
			if (code.isDataSuccess() || code.isIgnoreErrorCode()) {
				searchList = new SearchList();
				searchList.setList(getSearchResult(json, getImageUrlPrefix()));
			}
		}
		return searchList;
	}
	
	private List<SearchData> getSearchResult(JSONObject json, String imageUrlPrefix) {
		List<SearchData> des = null;
		JSONArray jsonArray = JsonHelper.getJSONArray(json, "products");
		// A missing or empty array yields null, which setList turns into a SearchList whose list
		// is null.
		if (jsonArray != null && jsonArray.length() > 0) {
			des = new ArrayList<SearchData>(jsonArray.length());
			JSONObject jsonObject = null;
			for (int i = 0; i < jsonArray.length(); i++) {
				try {
					jsonObject = jsonArray.getJSONObject(i);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				SearchData item = new SearchData();
				item.setCode(JsonHelper.getString(jsonObject, "code"));
                item.setId(JsonHelper.getString(jsonObject, "id"));
                String image = JsonHelper.getString(jsonObject, "image");
				// Empty image values stay as they are; otherwise the prefix is joined on directly,
				// so prefix "img/" and "a.png" give "img/a.png".
				if(!TextUtils.isEmpty(image)) {
					image = imageUrlPrefix + image;
				}
				item.setImage(image);
                item.setTitle(JsonHelper.getString(jsonObject, "title"));
                item.setType(JsonHelper.getInt(jsonObject, "type"));
								
				des.add(item);
			}
		}
		return des;
	}
}
