package com.android.util.http.client;

import java.io.ByteArrayOutputStream;

/**
 * http client 接收InputStream输出为String
 * 
 */
public class StringHttpClient extends BaseHttpClient {

	private int default_buffer_size = 512;

	private ByteArrayOutputStream sb = null;
	private String result = null;

	@Override
	protected int startSaveInputStream(long start, long end, long fileLen) {

		// A fresh buffer per transfer, so text from an earlier response on this client is never
		// carried into the next one.
		sb = new ByteArrayOutputStream(default_buffer_size);
		return 0;
	}

	@Override
	protected int onSaveData(byte[] data, int dataLen, long start, long end,
			long fileLen, long lastWrotePosition) {

		// The bytes are decoded once at the end, so a character split between two reads stays whole.
		sb.write(data, 0, dataLen);
		return 0;
	}

	@Override
	protected int onFinishSaveInputStream(long start, long end, long fileLen,
			long lastWrotePosition) {

		// Only the finished text is kept and the buffer is released; getResult returns null until
		// a transfer has finished.
		result = sb.toString();
		sb = null;
		return 0;
	}

	@Override
	public String getResult(){
		return result;
	}

	@Override
	protected long[] getDownloadRange() {
		// 不支持
		return null;
	}

}
