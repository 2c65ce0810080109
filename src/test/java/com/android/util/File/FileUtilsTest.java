/*
 * Robolectric tests of FileUtils and ImageUtils on real files in the app cache folder. The first
 * test follows one text file through folder creation, copy, rename, read, ageing and a bulk
 * delete. The second writes a 400 by 200 PNG and a file that is not an image, then checks cache
 * validity, the cache-first download and scaled loading.
 */
package com.android.util.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FileUtilsTest {

	private final String dir = RuntimeEnvironment.getApplication().getCacheDir().getPath();

	private static void write(String path, byte[] data) throws Exception {
		FileOutputStream out = new FileOutputStream(path);
		out.write(data);
		out.close();
	}

	@Test
	public void fileUtilsMakeCopyReadRenameAgeAndDelete() throws Exception {
		String src = dir + "/a/b/src.txt";
		// makeDirs is given a file path and creates its parent folders a/b, so the write that
		// follows can open the file.
		FileUtils.makeDirs(src);
		write(src, "陶朋友".getBytes("UTF-8"));
		FileUtils.copyfile(src, dir + "/a/copy.txt");
		FileUtils.renameFile(dir + "/a/copy.txt", dir + "/a/renamed.txt");
		assertFalse(FileUtils.isExist(dir + "/a/copy.txt"));
		assertEquals("陶朋友", FileUtils.readFileString(new File(dir + "/a/renamed.txt")));
		assertNull(FileUtils.readFileString(new File(dir + "/none.txt")));

		// A file just written is within 3600; once its modification time is set two hours back, it
		// counts as out of date.
		assertFalse(FileUtils.isOutDate(src, 3600));
		new File(src).setLastModified(System.currentTimeMillis() - 7200 * 1000L);
		assertTrue(FileUtils.isOutDate(src, 3600));

		FileUtils.deleteAllFiles(dir + "/a");
		assertFalse(FileUtils.isExist(src));
		assertFalse(FileUtils.isExist(dir + "/a/renamed.txt"));
		// deleteAllFiles removes the files under a but keeps the folders.
		assertTrue(new File(dir + "/a/b").isDirectory());
	}

	@Test
	public void imageUtilsCheckCachesAndLoadScaled() throws Exception {
		String png = dir + "/img.png";
		FileOutputStream out = new FileOutputStream(png);
		Bitmap.createBitmap(400, 200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		String txt = dir + "/img.txt";
		write(txt, "no image".getBytes("UTF-8"));

		assertTrue(ImageUtils.isValidCache(png));
		assertFalse(ImageUtils.isValidCache(txt));
		assertFalse(ImageUtils.isValidCache(dir + "/none.png"));
		assertTrue(ImageUtils.isValidCache(png, 3600));
		// a valid cache is kept: nothing is fetched from the (unreachable) address
		assertTrue(ImageUtils.syncDownloadImage("http://127.0.0.1:9/img.png", png, null, null));

		// Scaled by 1/4, the 400 by 200 picture fits the 100 by 100 box at 100 by 50; AUTO keeps
		// its own width of 400, and a file that is not an image loads as null.
		Bitmap fit = ImageUtils.LoadImage(png, 100, 100, ImageUtils.LoadType.FIT_WIDTH_HEIGHT);
		assertEquals(100, fit.getWidth());
		assertEquals(50, fit.getHeight());
		assertEquals(400, ImageUtils.LoadImage(png, 100, 100, ImageUtils.LoadType.AUTO).getWidth());
		assertNull(ImageUtils.LoadImage(txt, 100, 100, ImageUtils.LoadType.FIT_WIDTH));

		new File(png).setLastModified(System.currentTimeMillis() - 7200 * 1000L);
		assertFalse(ImageUtils.isValidCache(png, 3600));
	}
}
