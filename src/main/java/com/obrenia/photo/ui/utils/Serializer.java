/*
 * Stores and reads Java-serialized objects in the app's cache directory, one file per key, named
 * by EncryptUtils.toMD5 of the key (or class name) plus the token from SharePreferenceUtils.
 * Writes append by default, so one file can hold a sequence of objects; loadAllLocalData reads
 * them all at once, while loadLocalData keeps one input stream open and returns the next object on
 * each call. The input and output streams are shared across calls, and opening a writer closes the
 * reader. init closes both streams and sets isFirst to true.
 */
package com.obrenia.photo.ui.utils;

import android.content.Context;

import com.android.util.EncryptUtils;
import com.obrenia.taoquanzi.utils.SharePreferenceUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * 
 * 序列化帮助方法
 *
 */
public class Serializer {
	
	private ObjectOutputStream out;
	private ObjectInputStream in;
	private String outName, inName;
	private Context context;
	/**
	 * Checked by the loadLocalDataOnlyFirst methods; true at construction and after init.
	 */
	private boolean isFirst = true;

	public Serializer(Context context){
		this.context = context;
	}
	
	/**
	 * Closes both shared streams, so the next read or write opens its file anew and the next read
	 * starts at the first object.
	 */
	public void init() {
		isFirst = true;
		if (in != null) {
			try {
				in.close();
				in = null;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		if (out != null) {
			try {
				out.close();
				out = null;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * 只在第一次时读取本地缓存数据
	 */
	public <T> T loadLocalDataOnlyFirst(Class<T> cl) {
		if (isFirst) {
			// A null key makes the file name come from the class name.
			return loadLocalDataOnlyFirst(cl, null);
		}
		return null;
	}

	/**
	 * 只在第一次时读取本地缓存数据
	 */
	public <T> T loadLocalDataOnlyFirst(Class<T> cl, String keyName) {
		if (isFirst) {
			return loadLocalData(cl, keyName);
		}
		return null;
	}

	/**
	 * 本地缓存
	 */
	public <T> T loadLocalData(Class<T> cl) {
		return loadLocalData(cl, null);
	}

	/**
	 * 本地缓存
	 */
	public <T> T loadLocalData(Class<T> cl, String keyName) {
		try {
			String userId = SharePreferenceUtils.getInstance().getToken();
			File file = context.getCacheDir();
			
			String fileName;
			// The token is part of the hashed name, so each token gets its own cache files; a null
			// key uses the class's full name.
			if (keyName == null) {
				fileName = EncryptUtils.toMD5(cl.getName() + userId);
			} else
				fileName = EncryptUtils.toMD5(keyName + userId);
			// The open stream is kept while the key or class stays; another one opens its own file.
			if (in == null || !fileName.equals(inName)) {
				in = new ObjectInputStream(new FileInputStream(file
						+ File.separator + fileName));
				inName = fileName;
			}
			// Each call returns the next object of the open stream, so repeated calls with one key
			// walk the file in write order; past the end readObject throws and null is returned.
			try {
				return (T)in.readObject();
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	public <T> void serializeData(T object) {
		serializeData(object, null, false);
	}
	
	public <T> void serializeData(T object,boolean isRefresh) {
		serializeData(object, null, isRefresh);
	}

	public <T> void serializeData(T object, String keyName) {
		serializeData(object, keyName, false);
	}
	
	public <T> void serializeData(T object, String keyName,boolean isRefresh) {
		try {
			String userId = SharePreferenceUtils.getInstance().getToken();
			File file = context.getCacheDir();
		
			String fileName = "";
			if (keyName == null) {
				fileName = EncryptUtils.toMD5(object.getClass().getName() + userId);
			} else
				fileName = EncryptUtils.toMD5(keyName + userId);
			// A new stream opens when none is open, on refresh, or when the target file changes;
			// otherwise the object joins the current stream.
			if (out == null || isRefresh || !fileName.equals(outName)) {
				// Refresh truncates the file and writes a new stream header.
				if(isRefresh){
					out = new ObjectOutputStream(new FileOutputStream(
							file + File.separator + fileName));
				}else{
					final File cache = new File(file + File.separator + fileName);
					// Objects appended to a file that has data continue its stream, which keeps
					// its one header; the reset starts the reader's references afresh.
					out = new ObjectOutputStream(new FileOutputStream(cache, true)) {
						@Override
						protected void writeStreamHeader() throws IOException {
							if (cache.length() > 0) {
								reset();
							} else {
								super.writeStreamHeader();
							}
						}
					};
				}
				outName = fileName;
				// Closing the reader makes the next load reopen the file and read from its first
				// object.
				if (in != null) {
					in.close();// 读写不能同时进行,切换一下。
					in = null;
				}
			}
			out.writeObject(object);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public <T> List<T> loadAllLocalData(Class<T> cl, String keyName) {

		List<T> ret = new ArrayList<T>();
		try {
			String userId = SharePreferenceUtils.getInstance().getToken();
			File file = context.getCacheDir();
			
			String fileName;
			if (keyName == null) {
				fileName = EncryptUtils.toMD5(cl.getName() + userId);
			} else
				fileName = EncryptUtils.toMD5(keyName + userId);
			// Uses its own stream, apart from the shared reader, and reads until readObject
			// returns null or throws; the end-of-file exception lands in the outer catch, which
			// still returns the objects read so far.
			ObjectInputStream in = new ObjectInputStream(new FileInputStream(
					file + File.separator + fileName));
			try {
				Object obj = in.readObject();
				while (obj != null) {
					ret.add((T)obj);
					obj = in.readObject();
				}
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		return ret;
	}

	public <T> List<T> loadAllLocalData(Class<T> cl) {
		return loadAllLocalData(cl, null);

	}
	
	/**
	 * Closes any stream still open when this object is collected.
	 */
	@Override
	protected void finalize() throws Throwable {
		if (in != null) {
			try {
				in.close();
				in = null;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		if (out != null) {
			try {
				out.close();
				out = null;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		super.finalize();
	}
}
