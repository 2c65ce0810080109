/*
 * Plain holder for one video's ID, path, title, duration and size.
 */
package com.obrenia.taoquanzi.video.utils;

public class VideoEntity {
	public int ID;
	public String filePath;
	public String title;
	public int duration;
	public int size;
}
