/*
 * Turns a product response into a ProductList. parse reads the status, the paging values and the
 * "products" array, and the static helpers build each Product together with its component list and
 * its two scene lists. Every image name the helpers read is prefixed only when it is non-empty.
 * Data is copied on the way in twice: each product's list setters clone their entries, and
 * ProductList.setList clones each product again.
 */
package com.android.util.provider.ceramics.product.parser;

import android.text.TextUtils;

import com.android.util.data.JsonHelper;
import com.android.util.provider.ceramics.product.data.Component;
import com.android.util.provider.ceramics.product.data.Product;
import com.android.util.provider.ceramics.product.data.ProductList;
import com.android.util.provider.ceramics.product.data.Scene;
import com.android.util.provider.data.BaseData;
import com.android.util.provider.parser.BaseParser;
import com.android.util.service.ServiceErrorCode;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ParserProduct extends BaseParser {

  @Override
  public BaseData parse(String jsonString, ServiceErrorCode code) {
    ProductList pl = null;
    JSONObject json = null;
    
    // Empty input, or text that fails to parse, leaves json null. In that case null is returned
    // and the error code is left as it was.
    if (!TextUtils.isEmpty(jsonString)) {
      try {
        json = new JSONObject(jsonString);
      } catch (JSONException e) {
        e.printStackTrace();
      }
    }
    
    if (json != null) {
      code.setCode(JsonHelper.getInt(json, "status"));
      // A status that is neither a data success nor marked as ignorable is replaced with the fixed
      // code below, and no list is returned.
      if (code.isDataSuccess() || code.isIgnoreErrorCode()) {
        pl = new ProductList();
        // When JsonHelper.getInt yields -1, the paging field is left at its default rather than
        // overwritten.
        if (JsonHelper.getInt(json, "total") != -1){
          pl.setTotal(JsonHelper.getInt(json, "total"));
        }
        if(JsonHelper.getInt(json, "pagenum") != -1){
          // The page number is stored one lower than sent, so a response with "pagenum" 1 gives
          // page 0 and "pagenum" 3 gives page 2.
          pl.setPageNum(JsonHelper.getInt(json, "pagenum")-1);
        }
        JSONArray jsProducts = JsonHelper.getJSONArray(json, "products");
        List<Product> products = new ArrayList<Product>(jsProducts != null ? jsProducts.length() : 0);
        // The helper fills the products list in place and returns that same object, so its result
        // is not needed here.
        getProductList(jsProducts, products, getImageUrlPrefix());
        pl.setList(products);
      } else {
        code.setCode(2147483642);
      }
    }
    
    return pl;
  }
  
  /**
   * Appends one Product per array element to the given list and returns that list. If either
   * argument is null, nothing is added and products is returned as passed in.
   */
  public static List<Product> getProductList(JSONArray jsProducts, List<Product> products, String imageUrlPrefix) {
    if (jsProducts != null && products != null) {
      for (int i = 0; i < jsProducts.length(); i++) {
        JSONObject jsProduct = JsonHelper.getJSONObject(jsProducts, i);
        Product product = new Product();
        product.setId(JsonHelper.getString(jsProduct, "id"));
        product.setCategory(JsonHelper.getString(jsProduct, "cateogy"));
        product.setCode(JsonHelper.getString(jsProduct, "code"));
        product.setName(JsonHelper.getString(jsProduct, "name"));
        product.setSize(JsonHelper.getString(jsProduct, "size"));
        product.setSpace(JsonHelper.getString(jsProduct, "space"));
        product.setHot(JsonHelper.getString(jsProduct, "hot"));
        product.setType(JsonHelper.getString(jsProduct, "type"));
        product.setNewProduct(JsonHelper.getString(jsProduct, "new"));
        String image = JsonHelper.getString(jsProduct, "image");
        // For example, an image "a.jpg" becomes the prefix followed by "a.jpg", while an empty
        // name stays empty.
        if (!TextUtils.isEmpty(image)) {
          image = imageUrlPrefix + image;
        }
        product.setImage(image);
        product.setCollection(JsonHelper.getString(jsProduct, "collection"));
        product.setDescription(JsonHelper.getString(jsProduct, "description"));
        
        // When JsonHelper.getJSONArray yields null, the helpers below return null, and the setters
        // then store null for that list.
        product.setComponents(getComponentList(JsonHelper.getJSONArray(jsProduct, "component"),
            imageUrlPrefix));
        product.setRealScenes(getSceneList(JsonHelper.getJSONArray(jsProduct, "realeffact"),
            imageUrlPrefix));
        product.setVirtualScenes(getSceneList(JsonHelper.getJSONArray(jsProduct, "virtualeffact"),
            imageUrlPrefix));
        
        products.add(product);
      }
    }
    return products;
  }


  /**
   * Returns null for a null array. Otherwise it returns one Component per element, with the image
   * name prefixed when it is not empty.
   */
  public static List<Component> getComponentList(JSONArray jsComponents, String urlHeader) {
    List<Component> components = null;
    if (jsComponents != null) {
      components = new ArrayList<Component>(jsComponents.length());
      for (int i = 0; i < jsComponents.length(); i++) {
        JSONObject jsComponent = JsonHelper.getJSONObject(jsComponents, i);
        Component component = new Component();
        component.setId(JsonHelper.getString(jsComponent, "id"));
        component.setCode(JsonHelper.getString(jsComponent, "code"));
        component.setName(JsonHelper.getString(jsComponent, "name"));
        component.setSize(JsonHelper.getString(jsComponent, "size"));
        String image = JsonHelper.getString(jsComponent, "image");
        if (!TextUtils.isEmpty(image)) {
          image = urlHeader + image;
        }
        component.setImage(image);
        components.add(component);
      }
    }
    return components;
  }

  /**
   * Unlike getComponentList, this reads elements with getJSONObject. If any element is not an
   * object, the JSONException makes the whole result null rather than a partial list.
   */
  public static List<Scene> getSceneList(JSONArray jsScenes, String urlHeader) {
    List<Scene> scenes = null;
    if (jsScenes != null) {
      try {
        scenes = new ArrayList<Scene>(jsScenes.length());
        for (int i = 0; i < jsScenes.length(); i++) {
          JSONObject jsScene =  jsScenes.getJSONObject(i);
          Scene scene = new Scene();
          scene.setId(JsonHelper.getString(jsScene, "id"));
          String image = JsonHelper.getString(jsScene, "image");
          if (!TextUtils.isEmpty(image)) {
            image = urlHeader + image;
          }
          scene.setImage(image);
          scenes.add(scene);
        }
      } catch (JSONException e) {
        e.printStackTrace();
        scenes = null;
      }
    }
    return scenes;
  }
}
