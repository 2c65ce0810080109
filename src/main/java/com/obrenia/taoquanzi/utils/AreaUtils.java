/*
 * Loads the area list from the bundled b2b_area.json asset into AreaData objects and serves it as
 * top-level areas and their children. Call init(Context) on the shared instance first. It reads
 * the asset into areaObject and parses it at once. After that, getData, getParentCity and
 * getChildCity reuse the cached lists instead of parsing again.
 */
package com.obrenia.taoquanzi.utils;

import android.content.Context;

import com.android.util.data.JsonHelper;
import com.obrenia.taoquanzi.data.AreaData;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 *<Br> 类型： AreaUtils
 *<Br> 功能描述：解析常用城市assets工具数据
 */
public class AreaUtils {

    private static AreaUtils Instance = null;
    private List<AreaData> area;
    private JSONObject areaObject;
    
	public static AreaUtils getInstance() {

		if (Instance == null) {
			
			synchronized (AreaUtils.class) {
				
				if (Instance == null) {
					
					Instance = new AreaUtils();
				}
			}
		}

		return Instance;
	}
	
	/**
	 * On an IOException the stack trace is printed, and parsing still runs against whatever
	 * areaObject held before.
	 */
	public void init(Context context){
		
		try {
			
			InputStream is = context.getAssets().open("b2b_area.json");
			areaObject = JsonHelper.getJsonObjectFromInputStreamOnce(is);
			
		} catch (IOException e) {
			
			e.printStackTrace();
		}
		
		getData();
	}

	/**
	 * Parses the "area" array once and returns a non-empty cached list as is. If the array is
	 * missing or empty, area is returned unchanged, so it stays null when nothing was parsed
	 * before.
	 */
	private List<AreaData> getData() {
		
		if (area != null && area.size() > 0) {
			
			return area;
		}
		
		JSONArray array = JsonHelper.getJSONArray(areaObject, "area");
		
		if (array == null || array.length() <= 0) return area;

		AreaData item = null;
		JSONObject jsonitem = null;
		area = new ArrayList<AreaData>(array.length());

		for (int i = 0; i < array.length(); i++) {

			try{
			
				jsonitem = array.getJSONObject(i);
			}catch (JSONException e) {
				
				e.printStackTrace();
			}
			item = new AreaData();
			
			item.setAreaid(JsonHelper.getInt(jsonitem, "areaid"));
			item.setAreaname(JsonHelper.getString(jsonitem, "areaname"));
			item.setParentid(JsonHelper.getInt(jsonitem, "parentid"));
			item.setArrparentid(JsonHelper.getInt(jsonitem, "arrparentid"));
			item.setChildid(JsonHelper.getInt(jsonitem, "child"));
			item.setArrchildid(JsonHelper.getString(jsonitem, "arrchildid"));
			item.setListorder(JsonHelper.getInt(jsonitem, "listorder"));
			
			area.add(item);
		}
		
		return area;		
	}
	
	ArrayList<AreaData> parent;
	
	
	/**
	 * Collects entries from the front of the list while parentid is 0 and stops at the first other
	 * entry, so top-level areas must come first in the JSON. The result is cached the same way
	 * area is.
	 */
	public List<AreaData> getParentCity(){
		
		if (parent != null && parent.size() > 0) {
			
			return parent;
		}
		
		parent = new ArrayList<AreaData>();
		List<AreaData> allcity = getData();
		
		for (int i = 0; i < allcity.size(); i++) {
			
			if (allcity.get(i).getParentid() == 0) {
				
				parent.add(allcity.get(i));
			}else{
				
				break;
			}
		}
			
		return parent;
	}
	
	
	/**
	 * arrchildid is a comma list whose first id is the area itself, so the loop starts at index 1.
	 * Each later id is read as a one-based list position, so "3,7,9" yields the items at indexes 6
	 * and 8.
	 */
	public List<AreaData> getChildCity(AreaData item){
		
		String[] childids = item.getArrchildid().split(",");
		ArrayList<AreaData> childCitys = new ArrayList<AreaData>();
			
		for (int i = 1; i < childids.length; i++) {
			
			//因为第一个是父节点的自身id
			int position = Integer.parseInt(childids[i]) -1 ;
			childCitys.add(getData().get(position));
		}
		
		return childCitys;
	}
}
