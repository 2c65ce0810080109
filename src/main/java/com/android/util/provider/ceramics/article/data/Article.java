/*
 * Holds one article record as parsed by Gson, with plain accessors and a clone that copies every
 * field into a new instance.
 */
package com.android.util.provider.ceramics.article.data;

import com.android.util.provider.data.BaseData;
import com.google.gson.annotations.SerializedName;

/**
 * 专题文章; the JSON key of smallImage is small_image.
 */
public class Article implements BaseData {
	private String id;
	private String title;
	private String content;
	private String image;
	/**
	 * Gson reads and writes this field under the key small_image, so the Java name can change
	 * without touching the JSON.
	 */
	@SerializedName(value = "small_image")
	private String smallImage;
	private String time;
	private String url;

	public void setId(String id) {
		this.id = id;
	}

	public String getId() {
		return id;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getTitle() {
		return title;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getContent() {
		return content;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public String getImage() {
		return image;
	}

	public void setSmallImage(String smallImage) {
		this.smallImage = smallImage;
	}

	public String getSmallImage() {
		return smallImage;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getTime() {
		return time;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getUrl() {
		return url;
	}

	/**
	 * All fields are strings, which are immutable, so copying the references already gives a fully
	 * independent object.
	 */
	@Override
	public Object clone() {
		// The copy is built through the setters rather than Object.clone, so the class needs no
		// Cloneable.
		Article dest = new Article();
		dest.setId(id);
		dest.setTitle(title);
		dest.setContent(content);
		dest.setImage(image);
		dest.setSmallImage(smallImage);
		dest.setTime(time);
		dest.setUrl(url);
		return dest;
	}
}
