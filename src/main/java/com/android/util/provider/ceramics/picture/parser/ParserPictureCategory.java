/*
 * Turns a JSON category response into a CategoryList. parse writes the "status" value into the
 * caller's ServiceErrorCode, and only on success or an ignored error code builds the list from the
 * "categories" array. The two readCategories overloads call each other, so each category's
 * "children" array is read to any depth. Image paths are joined to the parser's image URL prefix.
 * A null result means there is no usable data, and serviceErrorCode holds the reason.
 */
package com.android.util.provider.ceramics.picture.parser;

import android.text.TextUtils;

import com.android.util.data.JsonHelper;
import com.android.util.provider.ceramics.picture.data.Category;
import com.android.util.provider.ceramics.picture.data.CategoryList;
import com.android.util.provider.data.BaseData;
import com.android.util.provider.parser.BaseParser;
import com.android.util.service.ServiceErrorCode;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ParserPictureCategory extends BaseParser{
	@Override
	public BaseData parse(String data, ServiceErrorCode serviceErrorCode) {
		CategoryList pList = null;
        JSONObject json = null;

        // Empty input and malformed JSON both leave json null, so both end in the else branch
        // below.
        if (!TextUtils.isEmpty(data)) {
            try {
                json = new JSONObject(data);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        if (json != null) {
            serviceErrorCode.setCode(JsonHelper.getInt(json, "status"));
            if (serviceErrorCode.isDataSuccess() || serviceErrorCode.isIgnoreErrorCode()) {
                pList = new CategoryList();
                JSONArray jsonArray = JsonHelper.getJSONArray(json, "categories");
                if (jsonArray != null) {
                	// The total counts only top-level categories: two roots with three children
                	// each give a total of 2.
                	pList.setTotal(jsonArray.length());
                	List<Category> list=new ArrayList<Category>(jsonArray.length());
                	readCategories(list, jsonArray);
                	// setList stores clones of these items, so the result does not hold this local
                	// list.
                	pList.setList(list);
                }
            }
        } else {
            // unparsable response
            serviceErrorCode.setCode(2147483642);
        }
		return pList;
	}

	 /**
	  * Appends one Category per array element to the given list and returns that list. It returns
	  * null if any element cannot be read as an object.
	  */
	 private List<Category> readCategories(List<Category> categories, JSONArray jsCategories) {
	        if (categories != null && jsCategories != null) {
	            try {
	                for (int i = 0; i < jsCategories.length(); i++) {
		               	JSONObject jsCategory = jsCategories.getJSONObject(i);
	               		Category category = new Category();
	                    category.setId(JsonHelper.getString(jsCategory, "id"));
	                    category.setCode(JsonHelper.getString(jsCategory, "code"));
	                    category.setName(JsonHelper.getString(jsCategory, "name"));
	                    String image = "";
	                    // A missing or empty "image" stays an empty string instead of becoming a
	                    // bare prefix.
	                    if (!TextUtils.isEmpty(JsonHelper.getString(jsCategory, "image"))) {
	                        image += getImageUrlPrefix() + JsonHelper.getString(jsCategory, "image");
	                    }
	                    category.setImage(image);
	                    String projectid = "";
	                    if (!TextUtils.isEmpty(JsonHelper.getString(jsCategory, "project_id"))) {
	                    	projectid += JsonHelper.getString(jsCategory, "project_id");
	                    }
	                    category.setProject_id(projectid);
	                    category.setOrder(JsonHelper.getString(jsCategory, "order"));
	                    // Recurses through the overload below; a category without a "children"
	                    // array gets null children, not an empty list.
	                    category.setChildren(readCategories(jsCategory, "children"));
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
	  * Reads the named array from node into a new list. A missing key makes getJSONArray throw;
	  * the exception is caught and null is returned.
	  */
	 private List<Category> readCategories(JSONObject node, String categoryArray) {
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
