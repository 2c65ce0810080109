/*
 * Turns a category response into a CategoryList. parse first stores the status in the error-code
 * object, then walks the "categories" array. The two readCategories overloads call each other: one
 * fills a list from an array, and the other opens a node's "children" array. Together they read
 * the whole tree depth first, and non-empty image names are prefixed with the base that
 * getUrlImage builds.
 */
package com.android.util.provider.ceramics.product.parser;

import android.text.TextUtils;

import com.android.util.data.JsonHelper;
import com.android.util.provider.ceramics.product.data.Category;
import com.android.util.provider.ceramics.product.data.CategoryList;
import com.android.util.provider.data.BaseData;
import com.android.util.provider.parser.BaseParser;
import com.android.util.service.ServiceErrorCode;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ParserCategory extends BaseParser {
	
	private String server = "m.tileshop.example";

	@Override
	public BaseData parse(String jsonString, ServiceErrorCode code) {
		CategoryList cl = null;
		JSONObject json = null;
		
		// An empty string, or text that is not a JSON object, leaves json null. In that case null
		// is returned and the error code is left untouched.
		if (!TextUtils.isEmpty(jsonString)) {
			try {
				json = new JSONObject(jsonString);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
		if (json != null) {
			code.setCode(JsonHelper.getInt(json, "status"));
			// Any other status is overwritten with the fixed code below, and no list is returned.
			if (code.isDataSuccess() || code.isIgnoreErrorCode()) {
				cl = new CategoryList();
				JSONArray jsCategories = JsonHelper.getJSONArray(json,
						"categories");
				List<Category> list = new ArrayList<Category>(
						jsCategories != null ? jsCategories.length() : 0);
				// The return value is not used; the list passed in is filled in place. On a
				// JSONException, the list keeps the entries read before the failing element.
				readCategories(list, jsCategories);
				cl.setList(list);
			} else {
				code.setCode(2147483642);
			}
		}
		
		return cl;
	}
	
	/**
	 * Wraps the server host in a scheme and a trailing slash, so that an image name can be
	 * appended directly after the slash.
	 */
	public String getUrlImage(){
	    String setUrl="http://" + server + "/";
	    return setUrl;
	}

	private List<Category> readCategories(List<Category> categories,
			JSONArray jsCategories) {
		if (categories != null && jsCategories != null) {
			try {
				for (int i = 0; i < jsCategories.length(); i++) {
					JSONObject jsCategory = jsCategories.getJSONObject(i);
					Category category = new Category();
					category.setId(JsonHelper.getString(jsCategory,
							"id"));
					category.setCode(JsonHelper.getString(jsCategory,
							"code"));
					category.setName(JsonHelper.getString(jsCategory,
							"name"));
					String image = JsonHelper.getString(jsCategory,
							"image");
					if (!TextUtils.isEmpty(image)) {
						image = getUrlImage() + image;
					}
					category.setImage(image);
					category.setOrder(JsonHelper.getInt(jsCategory,
							"order"));
					category.setChildren(readCategories(jsCategory,
							"children"));
					categories.add(category);
				}
			} catch (JSONException e) {
				e.printStackTrace();
				categories = null;
			}
		}
		return categories;
	}

	/**
	 * If a node has no "children" array, getJSONArray throws, and that category gets null children
	 * instead of an empty list.
	 */
	private List<Category> readCategories(JSONObject node,
			String categoryArray) {
		List<Category> categories = null;
		try {
			JSONArray jsCategories = node.getJSONArray(categoryArray);
			categories = new ArrayList<Category>(jsCategories.length());
			readCategories(categories, jsCategories);
		} catch (JSONException e) {
			e.printStackTrace();
			categories = null;
		}
		return categories;
	}
}
