/*
 * Template for one synchronous service call. The constructor obtains the HTTP client from the
 * subclass. Callers then set the URL, method, parameters and listener before calling execute.
 * execute runs the request, parses the raw result with the subclass's parser only on network
 * success, and always reports the shared code and the data (possibly null) to the listener.
 */
package com.android.util.service;

import android.text.TextUtils;

import com.android.util.http.client.BaseHttpClient;
import com.android.util.provider.data.BaseData;
import com.android.util.provider.parser.BaseParser;

import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * 本类为服务框架的基类，提供了服务的执行接口和服务相关参数的传递。<br />
 * 其子类具体实现服务的请求和参数解析。<br />
 * <em>本类服务的结果通过回调的形式反馈给调用者</em>
 * 
 */
public abstract class BaseService {

	private BaseHttpClient client = null;
	private OnFinishServiceListener l = null;

	public BaseService() {
		// This overridable call runs before subclass fields are initialised, which is why
		// subclasses create their clients lazily and give the field no initial value.
		this.client = selfGetHttpClient();
	}

	/**
	 * 设置协议请求的URL
	 * 
	 * @param url
	 */
	public void setUrl(String url) {
		this.client.setUrl(url);
	}

	/**
	 * 设置协议请求的URL地址
	 * 
	 * @param server
	 * @param path
	 * @param page
	 * @param ext
	 */
	public void setUrl(String server, String path, String page, String ext) {
		this.client.setUrl(server, path, page, ext);
	}

	/**
	 * 添加请求的参数<br/>
	 * 再没有调用{@link #execute()}之前，可以多次调用此方法以添加多个请求参数
	 * 
	 * @param params
	 *            协议参数
	 */
	public void addParams(Map<String, String> params) {
		if (params != null) {
			Set<String> keys = params.keySet();
			Iterator<String> i = keys.iterator();
			String key = null;
			String val = null;
			while (i.hasNext()) {
				key = i.next();
				// Null or empty keys are dropped, and a null value is sent as an empty string.
				if (!TextUtils.isEmpty(key)) {
					val = params.get(key);
					if (val == null) {
						val = "";
					}
					this.client.addRequestData(key, val);
				}
			}
		}
	}

	/**
	 * 设置协议的请求方式<br/>
	 * 对请求方式的设置将改变请求参数的组织方式，请参考{@link #addParams(Map)}
	 * 
	 * @param method
	 */
	public void setHttpMethod(BaseHttpClient.Method method) {
		this.client.setMethod(method);
	}

	/**
	 * 设置请求完成后的事件监听器{@link OnFinishServiceListener l}
	 * 
	 * @param l
	 */
	public void setOnFinishServiceListener(OnFinishServiceListener l) {
		this.l = l;
	}

	/**
	 * 执行服务请求，获取数据并进行解析，通过服务请求完成监听器返回 结果参考<br/>
	 * {@link ServiceErrorCode code}<br/>
	 * {@link BaseData data}
	 */
	public void execute() {
		ServiceErrorCode code = client.execute();
		BaseData data = null;
		// Network success means code 0. Any other client code skips parsing and reaches the
		// listener with null data.
		if (code.isInternetSuccess()) {
			BaseParser parser = selfGetParser();
			String result = selfGetResult();
			if (parser != null) {
				if (result != null) {
					// The parser updates this same code object, for example to the server status
					// or to parse-fail, so the listener sees the parsed outcome.
					data = parser.parse(result, code);
				}
			}
		}
		// Without a listener the result of execute is discarded.
		if (this.l != null) {
			this.l.onFinishService(code, data);
		}
	}

	/**
	 * 获取服务请求客户端{@link BaseHttpClient client},为抽象方法，子类需要自己实现
	 * 
	 * @return
	 */
	protected abstract BaseHttpClient selfGetHttpClient();

	/**
	 * 获取数据解析器，为抽象方法，子类需要自己实现
	 * 
	 * @return
	 */
	protected abstract BaseParser selfGetParser();

	/**
	 * 获取服务器返回的数据，为抽象方法，子类需要自己实现
	 * 
	 * @return
	 */
	protected abstract String selfGetResult();

}
