package com.android.util.File;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileUtils {
	
	
	
	
	/***
	 * ≈–∂œŒƒº˛ «∑Ò¥Ê‘⁄∏√≈Ã◊÷∑˚¥Æ
	 * 
	 * @param fileName
	 * @return
	 */
	public static boolean isExist(String fileName) {
		File f = new File(fileName);
		return f.exists();
	}
	/***
	 * ≈–∂œŒƒº˛ «∑Ò∫œ∑®
	 * @param fileName
	 * @param time
	 * @return
	 */
	public static boolean isOutDate(String fileName , long time){
		File f = new File(fileName);
		// The time is in seconds, so 3600 means older than one hour. A missing file has
		// lastModified 0 and so always counts as outdated.
		return System.currentTimeMillis() - f.lastModified() > time*1000;
	}

	/**
	 * ∞¥’’„≈Ã◊÷∑˚¥Æ «∑Ò≈–∂œ¥Ê‘⁄£¨»Áπ˚¥Ê‘⁄‘Ú…æ√˛
	 * 
	 * @param fileName
	 *            ∏√≈Ã◊÷∑˚¥ÆŒ™æ¯∂‘¬∑æ∂
	 * 
	 */
	public static void deleteFile(String fileName) {
		File f = new File(fileName);
		if (f.exists()) {
			// The delete result is ignored, and a missing file does nothing.
			f.delete();
		}
	}

	public static void deleteAllFiles(File file) {
		// Only regular files are removed; the directories themselves remain, empty.
		if (file.exists()) {
			if (file.isDirectory()) {
				File[] files = file.listFiles();
				for (File f : files) {
					deleteAllFiles(f);
				}
			} else if (file.isFile()) {
				file.delete();
			}
		}
	}

	public static void deleteAllFiles(String fileName) {
		File f = new File(fileName);
		deleteAllFiles(f);

	}

	/***
	 * ¥¥Ω®“ª∏ˆŒƒº˛º–
	 ***/
	public static void makeDirs(String fileName) {
		// Only the part before the last '/' is created, so "a/b/c.txt" makes "a/b". A name with no
		// '/' creates nothing.
		int indexDivider = fileName.lastIndexOf('/');
		if (indexDivider > -1) {
			String sFolder = fileName.substring(0, indexDivider);
			File f = new File(sFolder);
			if (!f.exists()) {
				f.mkdirs();
			}
		}
	}

	/***
	 * //πÈ¬“Õ¨“ª∏ˆŒƒº˛π‹¿Ìœ¬ µœ÷
	 * 
	 * @param f
	 * @param newName
	 */
	public static void renameFile(File f, String newName) {
		File newFile = new File(newName);
		// The renameTo result is ignored, so a failed rename is silent.
		f.renameTo(newFile);
	}

	/**
	 * 
	 * @param oldName
	 * @param newName
	 */
	public static void renameFile(String oldName, String newName) {
		File oldFile = new File(oldName);
		renameFile(oldFile, newName);
	}

	/***
	 * //∂¡»°Œƒº˛
	 * 
	 * @param f
	 * @return
	 */
	public static String readFileString(File f) {
		String s = null;
		StringBuffer sb = new StringBuffer();
		try {
			final int bufferLen = 1024 * 4;
			char[] buffer = new char[bufferLen];
			// FileReader decodes with the platform default charset. Failure returns null, and an
			// empty file returns "".
			FileReader reader = new FileReader(f);
			int len;
			while ((len = reader.read(buffer, 0, bufferLen)) != -1) {
				sb.append(buffer, 0, len);
			}
			reader.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return s;
		} catch (IOException e) {
			e.printStackTrace();
			return s;
		}

		s = new String(sb);

		return s;
	}

	/***
	 * ¥”ÕÍ»°InputStream÷–µƒÕÍµ◊ƒ⁄»›, ◊‘∂Øπÿ±’Ω” input ¡˜
	 * 
	 * @param is
	 * @return
	 */
	public static String readInputStreamString(InputStream is) {
		ByteArrayOutputStream sb = new ByteArrayOutputStream();
		int bufferLen;
		byte[] buffer = new byte[1024 * 4];
		try {
			while ((bufferLen = is.read(buffer, 0, buffer.length)) != -1) {
				// The bytes are decoded once, with the default charset, so a character split
				// between two reads stays whole; a read error returns null.
				sb.write(buffer, 0, bufferLen);
			}
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		} 
		
		return new String(sb.toByteArray());
	}

	/***
	 * πÈ¬◊‘¥Report  //οΩ±¥“ª∏ˆŒƒº˛µΩ¡ÌÕ‚“ª∏ˆŒƒº˛ µœ÷
	 * 
	 * @param src
	 * @param dst
	 */
	public static void copyfile(File src, File dst) {
		try {
			InputStream in = new FileInputStream(src);
			// dst is created or truncated. Any error is only printed.
			OutputStream out = new FileOutputStream(dst);

			// Transfer bytes from in to out
			byte[] buf = new byte[1024];
			int len;
			while ((len = in.read(buf)) > 0) {
				out.write(buf, 0, len);
			}
			in.close();
			out.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/***
	 * πÈ¬‘¥Report
	 * 
	 * @param srcfile
	 * @param dstfile
	 */
	public static void copyfile(String srcfile, String dstfile) {
		File src = new File(srcfile);
		File dst = new File(dstfile);
		copyfile(src, dst);
	}

}
