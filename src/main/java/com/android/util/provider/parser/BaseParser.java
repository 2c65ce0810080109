package com.android.util.provider.parser;

import android.text.TextUtils;

import com.android.util.provider.data.BaseData;
import com.android.util.service.ServiceErrorCode;

/**
 * Subclasses implement parse and report the outcome by writing to the passed code.
 */
public abstract class BaseParser {

	/**
	 * 图片地址前缀
	 */
	private String sImageUrlPrefix = "";

	/**
	 * 设置图片前缀
	 * 
	 * @param url
	 *            图片前缀
	 */
	public void setImageUrlPrefix(String url) {
		// Null or empty input is stored as "", so getImageUrlPrefix() never returns null.
		if (!TextUtils.isEmpty(url)) {
			sImageUrlPrefix = url;
		} else {
			sImageUrlPrefix = "";
		}
	}

	/**
	 * 获取图片前缀
	 * 
	 * @return 图片前缀字符串
	 */
	public String getImageUrlPrefix() {
		return sImageUrlPrefix;
	}

	/**
	 * 需要根据具体情况扩展此方法，实现{@link BaseData data}的解析
	 * 
	 * @param json
	 *            待解析的数据
	 * @param code
	 *            服务请求错误码{@link ServiceErrorCode code}
	 * @return 返回解析后的{@link BaseData data}
	 */
	public abstract BaseData parse(String json, ServiceErrorCode code);

}
