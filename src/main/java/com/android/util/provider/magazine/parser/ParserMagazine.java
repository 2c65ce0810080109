/*
 * Parses the magazine list response by hand with org.json. The server "status" is written into the
 * caller's ServiceErrorCode. A MagazineList is built only when that status equals the data-success
 * code (1) or the stop-by-caller code. Unparseable or empty input sets the parse-fail code and
 * returns null, as does any other status.
 */
package com.android.util.provider.magazine.parser;

import android.text.TextUtils;

import com.android.util.data.JsonHelper;
import com.android.util.provider.data.BaseData;
import com.android.util.provider.magazine.data.Magazine;
import com.android.util.provider.magazine.data.MagazineList;
import com.android.util.provider.parser.BaseParser;
import com.android.util.service.ServiceErrorCode;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ParserMagazine extends BaseParser {

	@Override
	public BaseData parse(String json, ServiceErrorCode code) {
		MagazineList ml = null;
		JSONObject jsData = null;
		// Null or empty JSON leaves jsData null, which the else branch reports as a parse failure.
		if (!TextUtils.isEmpty(json)) {
			try {
				jsData = new JSONObject(json);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		if (jsData != null) {
			code.setCode(JsonHelper.getInt(jsData, "status"));
			// 需要检查服务器端返回的服务状态码
			if (code.isDataSuccess() || code.isIgnoreErrorCode()) {
				int count = JsonHelper.getInt(jsData, "count");
				ml = new MagazineList();
				// One page holds everything: for count 3, pageNum 0, pageSize 3, total 3.
				ml.setPageNum(0);
				ml.setPageSize(count);
				ml.setTotal(count);
				// With count 0 or missing, no list is set, so getList returns null rather than an
				// empty list.
				if (count > 0) {
					List<Magazine> list = new ArrayList<Magazine>(count);
					// 杂志列表信息
					JSONArray jsMagazines = JsonHelper.getJSONArray(jsData,
							"magazinelist");
					// 解析杂志列表
					Magazine item = null;
					JSONObject jsItem = null;
					// The loop runs to "count", not to the array length. Entries for which
					// getJSONObject yields null are skipped, so the list can be shorter than
					// count.
					for (int i = 0; i < count; i++) {
						jsItem = JsonHelper.getJSONObject(jsMagazines, i);
						if (jsItem != null) {
							item = new Magazine();
							item.setId(JsonHelper
									.getString(jsItem, "magazine_id"));
							item.setName(JsonHelper.getString(jsItem,
									"magazine_name"));
							item.setDescription(JsonHelper.getString(jsItem,
									"magazine_description"));
							item.setTime(JsonHelper.getString(jsItem,
									"magazine_time"));
							item.setImage(JsonHelper.getString(jsItem,
									"magazine_image"));
							item.setFile(JsonHelper.getString(jsItem,
									"magazine_file"));
							list.add(item);
						}
					}
					// setList stores clones, so these freshly built items are copied once more.
					ml.setList(list);
				}
			}
		} else {
			code.setCode(ServiceErrorCode.SERVICE_ERROR_PARSE_FAIL);
		}
		return ml;
	}

}
