/*
 * Posts request parameters through an AQuery instance to the address given by setUrl, converts the
 * response into the requested type with the transformer from GsonTransformer.getInstance(), and
 * reports the outcome to listeners tagged with the caller's requestId. Both public post overloads
 * funnel into the private post, one of them first attaching a progress view by id. setUrl must be
 * called before posting, since the url field starts null.
 */
package com.obrenia.http;

import android.app.Activity;
import android.content.Context;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;

import java.util.Map;

public class HttpHelper {
	
	/**
	 * Built once in the constructor and reused for every post from this helper.
	 */
	private AQuery aq;
	private String url;
	
	public HttpHelper(Context context) {
		aq = new AQuery(context);
	}

	public HttpHelper(Activity act) {
		aq = new AQuery(act);
	}
	
	public void setUrl (String url){
		this.url = url;
	}

	public <T> void post(final int requestId, Map<String, Object> params,
			Class<T> type, final OnGetDataListener<T> l,
			final OnErrorListener lError) {
		post(requestId, aq, params, type, l, lError);
	}
	
	public <T> void post(final int requestId, Map<String, Object> params,
			Class<T> type, final OnGetDataListener<T> l,
			final OnErrorListener lError, int progressBarId) {
		// aq.progress attaches the view with this id as the progress indicator, then the same ajax
		// path is taken.
		post(requestId, aq.progress(progressBarId), params, type, l, lError);
	}

	private <T> void post(final int requestId, AQuery aq, Map<String, Object> params,
			Class<T> type, final OnGetDataListener<T> l,
			final OnErrorListener lError) {
		aq.transformer(GsonTransformer.getInstance()).ajax(url, params, type, new AjaxCallback<T>() {
			public void callback(String url, T object, AjaxStatus status) {
				// Any null result, whatever its cause, is treated as failure and reaches lError
				// with the AjaxStatus code and error text.
				if (object != null) {
					// Both listeners are optional; a null one simply drops that outcome.
					if(l!=null)
						l.onGetData(requestId, object);
				} else {
					if(lError!=null)
						lError.onError(requestId, status.getCode(), status.getError());
				}
			}
		});
	}

	// 暂时未用
	private <T> void postJson(final int requestId, AQuery aq, Map<String, Object> params,
			Class<T> type, final OnGetDataListener<T> l,
			final OnErrorListener lError) {
		aq.ajax(url, params, type, new AjaxCallback<T>() {
			public void callback(String url, T object,
					AjaxStatus status) {
				if (object != null) {
					if(l!=null)
						l.onGetData(requestId, object);
				} else {
					if(lError!=null)
						lError.onError(requestId, status.getCode(), status.getError());
				}
			}
		});
	}
	
}
