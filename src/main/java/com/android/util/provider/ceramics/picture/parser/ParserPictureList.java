/*
 * Turns a JSON picture response into a PictureList. parse writes the "status" value into the
 * caller's ServiceErrorCode and, on success or an ignored error, fills total, a zero-based page
 * number and the list from the "pictures" array. getPictureList builds each Picture, prefixes its
 * image path with the given URL header, and hands its "products" array to ParserProduct. Being
 * static, getPictureList needs no parser instance.
 */
package com.android.util.provider.ceramics.picture.parser;

import android.text.TextUtils;

import com.android.util.data.JsonHelper;
import com.android.util.provider.ceramics.picture.data.Picture;
import com.android.util.provider.ceramics.picture.data.PictureList;
import com.android.util.provider.ceramics.product.data.Product;
import com.android.util.provider.ceramics.product.parser.ParserProduct;
import com.android.util.provider.data.BaseData;
import com.android.util.provider.parser.BaseParser;
import com.android.util.service.ServiceErrorCode;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ParserPictureList extends BaseParser {
	@Override
    public BaseData parse(String data, ServiceErrorCode serviceErrorCode) {
        PictureList pList = null;
        JSONObject json = null;

        if (!TextUtils.isEmpty(data)) {
            try {
                json = new JSONObject(data);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        
        // Unparsable input sets no error code here; it simply returns null.
        if (json != null) {
            serviceErrorCode.setCode(JsonHelper.getInt(json, "status"));
            if (serviceErrorCode.isDataSuccess() || serviceErrorCode.isIgnoreErrorCode()) {
                pList = new PictureList();
                pList.setTotal(JsonHelper.getInt(json, "total"));
                // The response counts pages from 1 and the list counts from 0, so "pagenum" 1
                // becomes page 0 and 3 becomes 2.
                pList.setPageNum(JsonHelper.getInt(json, "pagenum")-1);
                JSONArray jsonArray = JsonHelper.getJSONArray(json, "pictures");
                if (jsonArray != null) {
                	// Without a "pictures" array, total and page are still set and the list stays
                	// null.
                	pList.setList(getPictureList(jsonArray, getImageUrlPrefix()));
                }
            }
        }
        return pList;
    }
	
	/**
	 * Returns null only for a null array; otherwise it returns one Picture per element, in array
	 * order.
	 */
	public static List<Picture> getPictureList(JSONArray jsPictures,String urlHeader) {
		   List<Picture> pictures = null;
		   if (jsPictures != null) {
            pictures = new ArrayList<Picture>(jsPictures.length());
            JSONObject jsPicture = null;
            for (int i = 0; i < jsPictures.length(); i++) {
                try {
                	jsPicture = jsPictures.getJSONObject(i);
                  } catch (JSONException e) {
                    	e.printStackTrace();
                  }
                	Picture picture = new Picture();
                	picture.setId(JsonHelper.getString(jsPicture, "id"));
                	// The key is read exactly as spelled here, so the category is filled only when
                	// the response uses "cateogy".
                	picture.setCategory(JsonHelper.getString(jsPicture, "cateogy"));
                	picture.setCode(JsonHelper.getString(jsPicture, "code"));
                	picture.setTitle(JsonHelper.getString(jsPicture, "title"));
                	String image=JsonHelper.getString(jsPicture, "image");
                	// Only a non-empty path gets the header, so an empty image is not turned into
                	// a bare prefix.
                	if(!TextUtils.isEmpty(image)){
                 		image=urlHeader + image;
                 	}
                	picture.setImage(image);
                	picture.setCollection(JsonHelper.getString(jsPicture, "collection"));
                	
                	JSONArray jsonproducts=JsonHelper.getJSONArray(jsPicture, "products");
                	// Pictures with no "products" array skip setProducts.
                	if (jsonproducts != null) {
                	List<Product> products=new ArrayList<Product>(jsonproducts.length());
                	 picture.setProducts(ParserProduct.getProductList(jsonproducts, products, urlHeader));
                	}
                	 
                	 pictures.add(picture);
             }
		   }
		   return pictures;
		}
}
