/*
 * Sends a request with extra plain form fields: the imageurl map is added next to the encrypted
 * data field, and the reply is parsed straight into type by HttpHelper.
 */
package com.obrenia.taoquanzi.http;

import android.content.Context;

import com.obrenia.http.OnErrorListener;
import com.obrenia.http.OnGetDataListener;

import java.util.HashMap;
import java.util.Map;

public class TaoPengYouPictureHttpHelper extends TaoPengYouHttpHelper
{
	private Map<String, Object> imageurl;

	public TaoPengYouPictureHttpHelper(Context context)
	{
		super(context);
	}

	/**
	 * imageurl has to be stored before super.post, because getData reads it either at once or
	 * after getTocken returns; an entry named data would replace the encrypted content, since
	 * putAll runs after it.
	 */
	public <T> void post(final Map<String, Object> params, Map<String, Object> imageurl, Class<T> type, final TaoPengYouListener<T> listener)
	{
		this.imageurl = imageurl;
		super.post(params, type, listener);
	}

	@Override
	public <T> void getData(String tocken, final Map<String, Object> params, final Class<T> type, final TaoPengYouListener<T> listener)
	{
		HashMap<String, Object> desParams = new HashMap<String, Object>();
		String content = TaoPengYouHttpUtils.getInstance().getHttpContent(params, tocken);

		desParams.put("data", content);
		desParams.putAll(imageurl);

		httpHelper.post(0, desParams, type,
			new OnGetDataListener<T>()
			{

				@Override
				public void onGetData(int requestId, T object)
				{
					if (listener != null)
					{
						listener.onGetData(requestId, object);
					}

				}
			},
			new OnErrorListener()
			{

				@Override
				public void onError(int requestId, int ajaxStatusCode, String error)
				{
					if (listener != null)
					{
						listener.onError(requestId, ajaxStatusCode, error);
					}
				}
			});
	}
}
