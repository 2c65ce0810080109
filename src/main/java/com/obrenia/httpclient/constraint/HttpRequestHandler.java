/*
 * A single hook that receives the request parameters and returns the map to send in their place.
 */
package com.obrenia.httpclient.constraint;

import java.util.HashMap;

/**
 * 请求发出前处理参数（如加密、加公共参数）
 */
public interface HttpRequestHandler {

	HashMap<String, Object> paramsToHttpRequest(HashMap<String, Object> params);
}
