/*
 * Collects form fields and file parts for a request body and builds the Apache HttpEntity to send.
 * Text fields are kept in a list, so every repeated name is sent. Files are keyed by name in
 * insertion order, so adding a file under an existing name replaces the earlier one. getEntity
 * uses URL-encoded UTF-8 when there are no files, and otherwise a browser-compatible multipart
 * body with UTF-8 text parts. An empty instance yields an empty URL-encoded body.
 */
package com.obrenia.httpclient.http;

import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.message.BasicNameValuePair;

import java.io.File;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 请求体参数：只有文字时为表单编码，带文件时为 multipart
 */
public class RequestParams {
	private static final Charset UTF_8 = Charset.forName("UTF-8");
	private List<NameValuePair> bodyParams = new ArrayList<NameValuePair>();
	private Map<String, File> fileParams = new LinkedHashMap<String, File>();

	public void addBodyParameter(String name, String value) {
		bodyParams.add(new BasicNameValuePair(name, value));
	}

	public void addBodyParameter(String name, File file) {
		fileParams.put(name, file);
	}

	public HttpEntity getEntity() {
		if (fileParams.isEmpty()) {
			return new UrlEncodedFormEntity(bodyParams, UTF_8);
		}
		MultipartEntityBuilder builder = MultipartEntityBuilder.create()
				.setMode(HttpMultipartMode.BROWSER_COMPATIBLE).setCharset(UTF_8);
		ContentType text = ContentType.create("text/plain", UTF_8);
		for (NameValuePair pair : bodyParams) {
			builder.addTextBody(pair.getName(), pair.getValue(), text);
		}
		for (Map.Entry<String, File> entry : fileParams.entrySet()) {
			builder.addBinaryBody(entry.getKey(), entry.getValue());
		}
		return builder.build();
	}
}
