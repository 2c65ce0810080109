/*
 * Fetches the current user's released list and decodes each entry field by field, instead of
 * decoding the raw reply text. getData overrides the parent: it encrypts params with the token,
 * posts them as the single data field, and reads the reply's status. A token error clears the
 * saved token and restarts through the parent's post, which gets a new token first. Otherwise the
 * JSON is mapped to type, the decode flags are applied to every CollectData, and the listener is
 * called; replies that arrive after the parent's timeout has fired are dropped.
 */
package com.obrenia.taoquanzi.http;

import android.content.Context;
import android.text.TextUtils;

import com.androidquery.callback.AjaxStatus;
import com.google.gson.JsonParseException;
import com.obrenia.http.OnErrorListener;
import com.obrenia.http.OnGetDataListener;
import com.obrenia.taoquanzi.data.CollectData;
import com.obrenia.taoquanzi.data.MyReleaseList;
import com.obrenia.taoquanzi.utils.SharePreferenceUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.StringEscapeUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class MyReleaseHttphelper extends TaoPengYouHttpHelper
{

	public MyReleaseHttphelper(Context context)
	{
		super(context);

	}

	/**
	 * Whenever either decode flag is set, type must be MyReleaseList, because the parsed object is
	 * cast to it before decoding.
	 */
	@Override
	public <T> void getData(String tocken, final Map<String, Object> params, final Class<T> type, final TaoPengYouListener<T> listener)
	{
		HashMap<String, Object> desParams = new HashMap<String, Object>();
		String content = TaoPengYouHttpUtils.getInstance().getHttpContent(params, tocken);

		desParams.put("data", content);

		httpHelper.post(0, desParams, JSONObject.class,
			new OnGetDataListener<JSONObject>()
			{

				@Override
				public void onGetData(int requestId, JSONObject object)
				{
					if (!isOutTime)
					{
						// Starts at the sentinel normal, so a reply with no readable status int
						// falls through to the success branch.
						int status = normal;

						try
						{
							status = object.getInt("status");
						}
						catch (JSONException e)
						{
						}

						if (tokenError == status)
						{
							// With no token saved, the re-entered post fetches a new one before it
							// resends the same params; the pending timeout is not cancelled and
							// keeps running across the retry.
							SharePreferenceUtils.getInstance().SaveToken(null);
							post(params, type, listener);
						}
						else
						{
							if (listener != null)
							{
								try
								{
									String s = object.toString();
									T temp = gson.fromJson(s, type);
									
									// Decoding happens after parsing, so escapes inside values
									// cannot change the JSON structure; URL decoding runs before
									// HTML unescaping.
									if (isNeedUrlDec)
									{
										UrlDec((MyReleaseList) temp);
									}
									if (isHtmlDec)
									{
										HtmlDec((MyReleaseList) temp);
									}

									listener.onGetData(requestId, temp);
								}
								catch (UnsupportedEncodingException e)
								{
									// Reached only if the charset name is rejected, and the
									// listener then gets null rather than an error; malformed %
									// escapes throw IllegalArgumentException and go to the branch
									// below.
									listener.onGetData(requestId, null);
								}
								catch (JsonParseException | IllegalArgumentException e)
								{
									// A reply that can't be read as type fails as a network error does
									listener.onError(requestId, AjaxStatus.TRANSFORM_ERROR, e.getMessage());
								}
							}

							// Cancels the pending timeout, so the caller's timeout callback does
							// not run after an answer has been delivered.
							if (mHandler != null)
							{
								mHandler.removeCallbacks(myRunnable);
							}
						}
					}
				}
			},
			new OnErrorListener()
			{

				@Override
				public void onError(int requestId, int ajaxStatusCode, String error)
				{
					if (!isOutTime)
					{
						if (listener != null)
						{
							listener.onError(requestId, ajaxStatusCode, error);
						}

						if (mHandler != null)
						{
							mHandler.removeCallbacks(myRunnable);
						}
					}
				}
			});
	}


	
	/**
	 * Rewrites title, introduce, address and company of each item in place and skips null or empty
	 * fields; for example "a%20b" and "a+b" both become "a b". A null or empty list leaves the
	 * data unchanged.
	 */
	private void UrlDec(MyReleaseList data) throws UnsupportedEncodingException
	{
		if (data != null)
		{
			if (data.getList() != null && data.getList().size() > 0)
			{
				for (CollectData item : data.getList())
				{
					if (!TextUtils.isEmpty(item.getTitle()))
					{
						item.setTitle(URLDecoder.decode(item.getTitle(), "UTF-8"));
					}
					if (!TextUtils.isEmpty(item.getIntroduce()))
					{
						item.setIntroduce(URLDecoder.decode(item.getIntroduce(), "UTF-8"));
					}
					if (!TextUtils.isEmpty(item.getAddress()))
					{
						item.setAddress(URLDecoder.decode(item.getAddress(), "UTF-8"));
					}
					if (!TextUtils.isEmpty(item.getCompany()))
					{
						item.setCompany(URLDecoder.decode(item.getCompany(), "UTF-8"));
					}
				}
			}
		}
	}
	
	/**
	 * Walks the items the same way as UrlDec but unescapes HTML4 entities, so "&amp;lt;" becomes
	 * "&lt;" and "&amp;" becomes "&".
	 */
	private void HtmlDec(MyReleaseList data)
	{
		if (data != null)
		{
			if (data.getList() != null && data.getList().size() > 0)
			{
				for (CollectData item : data.getList())
				{
					if (!TextUtils.isEmpty(item.getTitle()))
					{
						item.setTitle(StringEscapeUtils.unescapeHtml4(item.getTitle()));
					}
					if (!TextUtils.isEmpty(item.getIntroduce()))
					{
						item.setIntroduce(StringEscapeUtils.unescapeHtml4(item.getIntroduce()));
					}
					if (!TextUtils.isEmpty(item.getAddress()))
					{
						item.setAddress(StringEscapeUtils.unescapeHtml4(item.getAddress()));
					}
					if (!TextUtils.isEmpty(item.getCompany()))
					{
						item.setCompany(StringEscapeUtils.unescapeHtml4(item.getCompany()));
					}

				}
			}

		}
	}
}
