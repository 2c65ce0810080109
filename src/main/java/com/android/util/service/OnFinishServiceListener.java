package com.android.util.service;

import com.android.util.provider.data.BaseData;

/**
 * 服务的处理结果通过此监听器回调提供 <br/>
 * 其中的数据在结果为成功时应该保持为非空，如果其值为空，请检查错误码返回的信息
 * 
 */
public interface OnFinishServiceListener<T extends BaseData> {

	/**
	 * 服务完成后的回调<br/>
	 * 错误码值当且仅当为{@link ServiceErrorCode SERVICE_ERROR_SUCCESS},且数据不为空时，表示服务无错返回<br/>
	 * 请参考{@link ServiceErrorCode}
	 * 
	 * @param code
	 *            错误码
	 * @param data
	 *            协议数据
	 */
	public void onFinishService(ServiceErrorCode code, T data);

}
