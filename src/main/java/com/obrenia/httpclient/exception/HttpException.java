/*
 * Carries an HTTP status code along with its message. The Throwable constructor leaves the code at
 * 0, which is how HttpHandler reports wrapped IOExceptions.
 */
package com.obrenia.httpclient.exception;

/**
 * 请求失败：exceptionCode 为http状态码，没有收到响应时为 0
 */
public class HttpException extends Exception {
	private static final long serialVersionUID = 1L;
	private int exceptionCode;

	public HttpException(int exceptionCode, String msg) {
		super(msg);
		this.exceptionCode = exceptionCode;
	}

	public HttpException(Throwable cause) {
		super(cause);
	}

	public int getExceptionCode() {
		return exceptionCode;
	}
}
