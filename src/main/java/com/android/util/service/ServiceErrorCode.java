package com.android.util.service;

/**
 * 服务执行的错误码定义 <br/>
 * 错误码和错误的信息用来判断服务请求是否正确 <br/>
 * {@link ServiceErrorCode#SERVICE_ERROR_UNKNOWN}表示服务状态未知 <br/>
 * {@link ServiceErrorCode#SERVICE_ERROR_SUCCESS}表示服务无错误,服务请求成功有数据返回 <br/>
 * {@link ServiceErrorCode#SERVICE_ERROR_STOP_BY_CALLER}服务停止，如调用者主动终止服务<br/>
 * {@link ServiceErrorCode#SERVICE_ERROR_FILE_IO}
 * 表示服务请求正确，但是服务请求文件操作，服务请求返回的结果文件执行IO操作时错误 <br/>
 * {@link ServiceErrorCode#SERVICE_ERROR_INTERNET}表示服务请求正确，但是无网络连接 <br/>
 * {@link ServiceErrorCode#SERVICE_ERROR_INTERNET_IO}
 * 表示服务请求正确，但是网络IO操作时错误(服务器没有响应，服务器连接失败，连接超时等) <br/>
 * {@link ServiceErrorCode#SERVICE_ERROR_INTERNET_INVALID_PARAMS}
 * 表示无效参数错误，服务请求时未设置协议信息，或者协议信息不足，无法标示服务协议正确性<br/>
 * {@link #SERVICE_ERROR_PARSE_FAIL}表示服务器返回的数据解析错误(不是正确的服务器返回数据格式) <br/>
 * {@link #SERVICE_ERROR_DATA_SUCCESS}表示正确的数据返回码,由服务器返回 <br/>
 * {@link #SERVICE_ERROR_DATA_FAIL}表示错误的数据返回码,有服务器返回
 * 
 */
public class ServiceErrorCode {

	/**
	 * 未知状态码 <br/>
	 * 无论在什么情况下都不能返回该码
	 */
	public static final int SERVICE_ERROR_UNKNOWN = Integer.MIN_VALUE;

	/**
	 * 服务返回正确
	 */
	public static final int SERVICE_ERROR_SUCCESS = 0;

	/**
	 * 服务返回错误-网络错误 <br/>
	 * 此状态时不能够获取到网络信息
	 */
	public static final int SERVICE_ERROR_INTERNET = Integer.MAX_VALUE - 3;

	/**
	 * 网络IO错误
	 */
	public static final int SERVICE_ERROR_INTERNET_IO = Integer.MAX_VALUE - 4;

	/**
	 * 文件IO错误
	 */
	public static final int SERVICE_ERROR_FILE_IO = Integer.MAX_VALUE - 2;

	/**
	 * 忽略的错误码<br/>
	 * 调用者主动终止服务
	 */
	public static final int SERVICE_ERROR_STOP_BY_CALLER = Integer.MAX_VALUE - 1;

	/**
	 * 数据解析错误 <br/>
	 * 该错误一般为解析时接收到的数据不为服务器协议数据
	 */
	public static final int SERVICE_ERROR_PARSE_FAIL = Integer.MAX_VALUE - 5;

	/**
	 * 数据返回正确 <br/>
	 * 该码由服务器返回
	 */
	public static final int SERVICE_ERROR_DATA_SUCCESS = 1;

	/**
	 * 数据返回错误<br/>
	 * 该码由服务器返回
	 */
	public static final int SERVICE_ERROR_DATA_FAIL = -1;

	/**
	 * 无效的服务请求参数 <br/>
	 * 表示无法发送服务请求，因为一个或多个服务请求参数未设置
	 */
	public static final int SERVICE_ERROR_INTERNET_INVALID_PARAMS = Integer.MAX_VALUE;

	/**
	 * 服务状态码，用于标示服务执行的状态结果
	 * <p>
	 * {@value #SERVICE_ERROR_UNKNOWN} <em>表示服务状态未知或者服务未请求</em>
	 * <p>
	 * {@value #SERVICE_ERROR_SUCCESS} 表示服务成功获得所需的数据
	 * <p>
	 * {@value #SERVICE_ERROR_INTERNET} 表示意服务请求参数正确，但是无网络状态
	 * <p>
	 * {@value #SERVICE_ERROR_INTERNET_IO} 表示服务请求参数正确，但是网络无法连接
	 */
	private int code = SERVICE_ERROR_SUCCESS;

	/**
	 * The code starts at SERVICE_ERROR_SUCCESS, not SERVICE_ERROR_UNKNOWN. Local errors sit just
	 * below Integer.MAX_VALUE, for example PARSE_FAIL is 2147483647 - 5 = 2147483642, far from the
	 * server codes 1 and -1.
	 */
	public ServiceErrorCode() {
	}

	public ServiceErrorCode(int code) {
		this.code = code;
	}

	/**
	 * 设置服务执行的状态码
	 * 
	 * @param code
	 */
	public void setCode(int code) {
		this.code = code;
	}

	/**
	 * 获取服务执行的状态码
	 * 
	 * @return
	 */
	public int getCode() {
		return this.code;
	}

	/**
	 * 服务返回成功的信息 <br/>
	 * 如果网络返回服务器的错误信息，网络请求仍旧被认为是成功的，错误信息由服务器返回的code而定
	 * 
	 * @return 服务返回正确，返回true。其他情况返回false
	 */
	public boolean isInternetSuccess() {
		// True only for 0. Once a parser stores a server status, such as 1 for data success, this
		// returns false.
		return this.code == SERVICE_ERROR_SUCCESS;
	}

	/**
	 * 服务返回的数据正确 <br/>
	 * 该方法取决于服务器端返回的服务数据编码，具体数值以服务器返回为准
	 * 
	 * @return 数据成功，返回true，其他情况返回false
	 */
	public boolean isDataSuccess() {
		// Compares against the server's value 1, which differs from the network success value 0.
		return SERVICE_ERROR_DATA_SUCCESS == this.code;
	}

	/**
	 * 该值指明当前服务不需要去严格检查服务的错误信息
	 * 
	 * @return 该值若为true，那么表示调用时不需要严格检查状态码
	 */
	public boolean isIgnoreErrorCode() {
		// True only for STOP_BY_CALLER. ParserMagazine still builds its list in that case.
		return SERVICE_ERROR_STOP_BY_CALLER == this.code;
	}

}
