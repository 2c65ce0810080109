/*
 * Base data provider that fetches text through an HTTP client set beforehand. Each getData call
 * starts a fresh error code at Integer.MIN_VALUE and hands it to the subclass fetch. The code is
 * kept, so getErrorCode reports on the last call.
 */
package com.android.util.provider.httpdata;

import com.android.util.http.client.BaseHttpClient;
import com.android.util.provider.IDataProvider;
import com.android.util.service.ServiceErrorCode;

public abstract class BaseHttpData<T extends BaseHttpClient> implements IDataProvider {
	
	private T mClient = null;
	private ServiceErrorCode retCode = null;
	
	public void setHttpClient(BaseHttpClient client) {
		mClient = (T)client;
	}
	
	public T getHttpClient() {
		return mClient;
	}
	
	@Override
	public Object getData() {
		retCode = new ServiceErrorCode(Integer.MIN_VALUE);
		return getHttpData(retCode);
	}
	
	@Override
	public boolean removeData() {
		return false;
	}
	
	public ServiceErrorCode getErrorCode() {
		return retCode;
	}

	protected abstract String getHttpData(ServiceErrorCode code);
}
