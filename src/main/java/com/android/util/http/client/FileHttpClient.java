/*
 * Saves an HTTP response body to disk through BaseHttpClient's hooks. Bytes are written into the
 * target path plus ".tmp" with a RandomAccessFile positioned at the range start. Only after the
 * stream ends is the temp file renamed to the target, so an interrupted download leaves its bytes
 * in the .tmp file for a later resume.
 */
package com.android.util.http.client;

import android.text.TextUtils;

import com.android.util.File.FileUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * 通过类<br>
 * 支持文件下载
 * 
 * @see BaseHttpClient
 * @see OnDownloadingListener
 */
public class FileHttpClient extends BaseHttpClient {
	private String m_targetPath = null;
	private RandomAccessFile oFile = null;
	/**
	 * getDownloadRange always returns these values, so BaseHttpClient always sends a Range header,
	 * "bytes=0-" by default.
	 */
	private long mStart = 0;
	private long mEnd = -1;

	/**
	 * 存放路径
	 * 
	 * @param path
	 */
	public void setTargetPath(String path) {
		m_targetPath = path;
	}

	public void setDownloadRange(long start, long end) {
		mStart = start;
		mEnd = end;
	}

	/**
	 * Returns null for an empty path; "a/b.zip" gives "a/b.zip.tmp".
	 */
	public static String getTempFilePath(String targetFilePath) {
		String tempFilePath = null;
		if (!TextUtils.isEmpty(targetFilePath)) {
			tempFilePath = targetFilePath + ".tmp";
		}
		return tempFilePath;
	}

	@Override
	protected int startSaveInputStream(long startPosition, long endPosition,
			long fileLen) {
		// Holds the failure code until the file is open and positioned.
		int curRetCode = 2147483645;
		FileUtils.makeDirs(m_targetPath);
		File t_oFile = new File(getTempFilePath(m_targetPath));

		// A start of 0 means a fresh download, so an old .tmp is emptied by deleting and
		// recreating it. A non-zero start keeps the file and writes from that offset; "rw" creates
		// the file when it does not exist.
		if (0 == startPosition) {
			if (t_oFile.exists()) {
				t_oFile.delete();
				try {
					t_oFile.createNewFile();
				} catch (IOException e) {
					e.printStackTrace();
					return curRetCode;
				}
			}
		}
		// 开始下载
		try {
			oFile = new RandomAccessFile(t_oFile, "rw");
			oFile.seek(startPosition);
			curRetCode = 0;
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
			closeFile();
		}
		return curRetCode;
	}

	@Override
	protected int onSaveData(byte[] buf, int len, long startPosition,
			long endPosition, long fileLen, long lastWrotePosition) {
		int curRetCode = 0;
		if (null != oFile) {
			try {
				oFile.write(buf, 0, len);
			} catch (IOException e) {
				e.printStackTrace();
				closeFile();
				return 2147483645;
			}
		}
		return curRetCode;
	}

	private int closeFile() {
		int curRetCode;
		try {
			oFile.close();
			oFile = null;
			curRetCode = 0;
		} catch (IOException e1) {
			e1.printStackTrace();
			curRetCode = 2147483645;
		}
		return curRetCode;
	}

	/**
	 * Closes the temp file, then renames it to the target.
	 */
	@Override
	protected int onFinishSaveInputStream(long startPosition,
			long endPosition, long fileLen, long lastWrotePosition) {
		int curRetCode = 0;
		if (null != oFile) {
			curRetCode = closeFile();
		}
		FileUtils.renameFile(getTempFilePath(m_targetPath), m_targetPath);
		return curRetCode;
	}

	@Override
	public File getResult() {
		return new File(m_targetPath);
	}

	@Override
	protected long[] getDownloadRange() {
		return new long[] { mStart, mEnd };
	}
}
