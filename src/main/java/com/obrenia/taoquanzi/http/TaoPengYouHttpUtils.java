/*
 * Turns a request's parameters and token into the encrypted string that is sent as the data field.
 * Each entry's key and value are joined, Base64-encoded and appended in iteration order. The
 * lowercase MD5 of the token is appended last, and the whole text is DES-encrypted with key.
 * getInstance shares one instance.
 */
package com.obrenia.taoquanzi.http;

import android.text.TextUtils;

import com.android.util.Base64;
import com.android.util.DesEncryptUtils;
import com.android.util.EncryptUtils;
import com.google.gson.Gson;

import java.util.Iterator;
import java.util.Locale;
import java.util.Map;

public class TaoPengYouHttpUtils
{
	public static final String key = "";
	public static Gson gson = new Gson();

	private static volatile TaoPengYouHttpUtils instance;

	private TaoPengYouHttpUtils()
	{
	}

	public static TaoPengYouHttpUtils getInstance()
	{
		if (instance == null)
		{
			synchronized (TaoPengYouHttpUtils.class)
			{

				if (instance == null)
				{

					instance = new TaoPengYouHttpUtils();

				}

			}

		}

		return instance;

	}

	public String getHttpContent(Map<String, Object> params, String tocken)
	{
		// A null map returns null, and an exception while the text is built is printed and also
		// ends in null, so no data value is sent.
		if (params == null)
		{
			return null;
		}

		String content = null;
		try
		{
			content = getParamsContentDecrypt(params, tocken);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

		return DesAndBase64Content(content);

	}

	private String getParamsContentDecrypt(Map<String, Object> params, String tocken) throws Exception
	{
		String srcContent = "";

		Iterator<Map.Entry<String, Object>> iterator = params.entrySet().iterator();
		while (iterator.hasNext())
		{
			Map.Entry<String, Object> entry = iterator.next();

			String mkey = entry.getKey();
			Object mvalue = entry.getValue();

			// For example, key page with value 2 encodes the bytes of "page2"; the order follows
			// the map's iterator, so a HashMap gives no fixed order.
			String item = Base64.encode((mkey + "" + mvalue).getBytes("UTF-8"));

			srcContent += item + "";
		}

		srcContent += EncryptUtils.toMD5(tocken).toLowerCase(Locale.getDefault());

		return srcContent;
	}

	private String DesAndBase64Content(String content)
	{
		if (TextUtils.isEmpty(content))
		{
			return null;
		}

		return DesEncryptUtils.desEncrypt(key, content);
	}
}
