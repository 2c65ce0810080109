/*
 * Posts encrypted requests to the server named by the server string resource, fetching and caching
 * a token first when none is stored. post reads the saved token and calls getData with it. With no
 * token, getTocken logs in with the stored account and password, or with the device UUID, saves
 * the returned key and then calls getData. getData packs params through TaoPengYouHttpUtils into
 * one data field and parses the JSON reply into the requested type; a token error status clears
 * the token and runs post again. The five-argument post also arms a timeout on the caller's
 * Handler, and overlapping requests on one helper share isOutTime, mHandler and runnable.
 */
package com.obrenia.taoquanzi.http;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import com.android.util.DeviceUtils;
import com.androidquery.callback.AjaxStatus;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.obrenia.http.HttpHelper;
import com.obrenia.http.OnErrorListener;
import com.obrenia.http.OnGetDataListener;
import com.obrenia.taoquanzi.R;
import com.obrenia.taoquanzi.data.KeyStatus;
import com.obrenia.taoquanzi.utils.SharePreferenceUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.StringEscapeUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class TaoPengYouHttpHelper
{
	protected Gson gson;
	/**
	 * Set only by the five-argument post; reply handlers use it to cancel myRunnable once an
	 * answer or error arrives.
	 */
	protected Handler mHandler;

	/**
	 * The caller's timeout callback, posted on mHandler when OutTime passes, and also after a
	 * network error or an unreadable reply in getData.
	 */
	protected Runnable runnable;
	public HttpHelper httpHelper;
	private final String DEFAULT_TOKEN = "YOUR_DEFAULT_TOKEN";

	/**
	 * normal is a sentinel for "no status read"; of these codes only tokenError changes the flow,
	 * by forcing a token refresh.
	 */
	public static final int normal = -1234;
	public static final int tokenError = -99;
	public static final int userError = -98;
	public static final int dataPageError = -100;

	private static Context mContext;

	public static void setmContext(Context mContext)
	{
		TaoPengYouHttpHelper.mContext = mContext;
	}

	/**
	 * Creates the JSON parser and an HttpHelper whose URL comes from the server string resource of
	 * the context passed in.
	 */
	public TaoPengYouHttpHelper(Context context)
	{
		if (null != mContext)
		{
			this.context = mContext;
		}

		this.context = context;

		gson = new Gson();
		httpHelper = new HttpHelper(this.context);
		httpHelper.setUrl(this.context.getString(R.string.server));
	}

	private Context context;
	/**
	 * When set, getData URL-decodes and/or HTML-unescapes the whole reply text before parsing;
	 * MyReleaseHttphelper applies them to single fields instead.
	 */
	protected boolean isNeedUrlDec = false;
	protected boolean isHtmlDec = false;

	/**
	 * Timeout in milliseconds, 10 seconds by default, read only when the five-argument post arms
	 * myRunnable; setOutTime has to come before that call.
	 */
	private long OutTime = 10000;
	/**
	 * Set by myRunnable when the timeout fires. Every reply callback checks it and drops late
	 * replies, and each post resets it.
	 */
	protected boolean isOutTime = false;

	public void setOutTime(long outTime)
	{
		OutTime = outTime;
	}

	public void setIsNeedUrlDec(boolean isNeedUrlDec)
	{
		this.isNeedUrlDec = isNeedUrlDec;
	}

	public void setIsNeedHtmlDec(boolean isNeedHtmlDec)
	{
		this.isHtmlDec = isNeedHtmlDec;
	}

	/**
	 * Resets the timeout flag but arms no timer, and leaves mHandler and runnable from an earlier
	 * call in place; getData uses it to retry after a token error.
	 */
	public <T> void post(final Map<String, Object> params, Class<T> type, final TaoPengYouListener<T> listener)
	{
		this.isOutTime = false;

		String tocken = SharePreferenceUtils.getInstance().getToken();
		if (!TextUtils.isEmpty(tocken))
		{
			getData(tocken, params, type, listener);
		}
		else
		{
			HashMap<String, Object> newparams = new HashMap<String, Object>();
			newparams.put("", "get_token");

			// The login uses account and password only if both are non-empty; otherwise the device
			// UUID identifies the caller.
			if (!TextUtils.isEmpty(SharePreferenceUtils.getInstance().getAccount()) && !TextUtils.isEmpty(SharePreferenceUtils.getInstance().getPasswd()))
			{
				newparams.put("username", SharePreferenceUtils.getInstance().getAccount());
				newparams.put("password", SharePreferenceUtils.getInstance().getPasswd());
			}
			else
			{
				newparams.put("machine", DeviceUtils.getUUID(context));
			}

			getTocken(newparams, params, type, listener);
		}
	}


	/**
	 * Same flow as the three-argument post, but it first stores the handler and callback and
	 * schedules myRunnable after OutTime; a null handler arms no timeout. With the default 10000
	 * ms, a reply that arrives at 12 s is ignored, and runnable has already run.
	 */
	public <T> void post(final Map<String, Object> params, Class<T> type, final TaoPengYouListener<T> listener, Handler mHandler, Runnable runnable)
	{
		this.mHandler = mHandler;
		this.runnable = runnable;

		this.isOutTime = false;

		if (this.mHandler != null)
		{
			this.mHandler.postDelayed(myRunnable, OutTime);
		}

		String tocken = SharePreferenceUtils.getInstance().getToken();
		if (!TextUtils.isEmpty(tocken))
		{
			getData(tocken, params, type, listener);
		}
		else
		{
			HashMap<String, Object> newparams = new HashMap<String, Object>();
			newparams.put("", "get_token");

			if (!TextUtils.isEmpty(SharePreferenceUtils.getInstance().getAccount()) && !TextUtils.isEmpty(SharePreferenceUtils.getInstance().getPasswd()))
			{
				newparams.put("username", SharePreferenceUtils.getInstance().getAccount());
				newparams.put("password", SharePreferenceUtils.getInstance().getPasswd());
			}
			else
			{
				newparams.put("machine", DeviceUtils.getUUID(context));
			}

			getTocken(newparams, params, type, listener);
		}
	}

	// Fires after OutTime: runs the caller's timeout callback and ignores later responses
	Runnable myRunnable = new Runnable()
	{

		@Override
		public void run()
		{
			// isOutTime is set only when there is a callback to run, so with a null runnable late
			// replies are still delivered.
			if (mHandler != null && runnable != null)
			{
				mHandler.post(runnable);
				isOutTime = true;
			}
		}
	};


	/**
	 * Encrypts the login params with DEFAULT_TOKEN, then carries the original request, srcparams,
	 * into getData once a key arrives.
	 */
	private <T> void getTocken(HashMap<String, Object> params, final Map<String, Object> srcparams, final Class<T> type, final TaoPengYouListener<T> listener)
	{
		HashMap<String, Object> desParams = new HashMap<String, Object>();
		String content = TaoPengYouHttpUtils.getInstance().getHttpContent(params, DEFAULT_TOKEN);
		desParams.put("data", content);
		httpHelper.post(0, desParams, KeyStatus.class,
			new OnGetDataListener<KeyStatus>()
			{

				@Override
				public void onGetData(int requestId, KeyStatus object)
				{
					if (!isOutTime)
					{
						// Status 1 is accepted whatever the key; status 2 is accepted only with a
						// non-empty key. The key is saved before getData, so later posts skip this
						// step.
						if (object.getStatus() == 1 || (object.getStatus() == 2 && !TextUtils.isEmpty(object.getKey())))
						{
							SharePreferenceUtils.getInstance().SaveToken(object.getKey());
							getData(object.getKey(), srcparams, type, listener);
						}
						else
						{
							if (listener != null)
							{
								// Any other status reports an error with request id 2, code 2 and
								// an empty message.
								listener.onError(2, 2, "");
							}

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
	 * The reply is fetched as JSONObject so that its status can be read before it is mapped to
	 * type.
	 */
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
							// Clearing the token sends post through getTocken again before it
							// resends the same params; the armed timeout keeps running across the
							// retry.
							SharePreferenceUtils.getInstance().SaveToken(null);
							post(params, type, listener);
						}
						else
						{
							if (listener != null)
							{

								try
								{
									String s;
									// Decoding runs over the whole JSON text, so an encoded quote
									// in a value becomes a real quote before Gson parses it, and
									// any '+' becomes a space.
									if (isNeedUrlDec)
									{
										s = URLDecoder.decode(object.toString(), "UTF-8");
									}
									else
									{
										s = object.toString();
									}

									if (isHtmlDec)
									{
										s = StringEscapeUtils.unescapeHtml4(s);
									}

									T temp = gson.fromJson(s, type);
									listener.onGetData(requestId, temp);

								}
								catch (UnsupportedEncodingException e)
								{
									// Reached only if UTF-8 is rejected; malformed % escapes throw
									// IllegalArgumentException and land in the next branch.
									listener.onGetData(requestId, null);
								}
								catch (JsonParseException | IllegalArgumentException e)
								{
									// A reply that can't be read as type fails as a network error does
									listener.onError(requestId, AjaxStatus.TRANSFORM_ERROR, e.getMessage());

									// The caller's timeout callback also runs here, as it does
									// after a network error, while isOutTime stays false.
									if (mHandler != null && runnable != null)
									{
										mHandler.post(runnable);
									}
								}

							}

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

						// The timeout callback is posted at once, so it runs both when the timer
						// fires and when the request fails.
						if (mHandler != null && runnable != null)
						{
							mHandler.post(runnable);
							isOutTime = false;
						}
					}
				}
			});
	}
}
