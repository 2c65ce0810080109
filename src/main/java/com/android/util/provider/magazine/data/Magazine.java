/*
 * Holds one magazine record with plain accessors and a clone that copies every string field into a
 * new instance. Gson maps each field to a magazine_ key, so the Java names can change freely while
 * the annotations must keep matching the server's JSON.
 */
package com.android.util.provider.magazine.data;

import com.android.util.provider.data.BaseData;
import com.google.gson.annotations.SerializedName;

/**
 * 杂志; the JSON keys are magazine_ and the field name.
 */
public class Magazine implements BaseData {
	/**
	 * Gson writes these same keys when serializing, so a magazine written out reads back
	 * unchanged.
	 */
	@SerializedName(value = "magazine_id")
	private String id;
	@SerializedName(value = "magazine_name")
	private String name;
	@SerializedName(value = "magazine_description")
	private String description;
	@SerializedName(value = "magazine_time")
	private String time;
	@SerializedName(value = "magazine_image")
	private String image;
	@SerializedName(value = "magazine_file")
	private String file;

	public void setId(String id) {
		this.id = id;
	}

	public String getId() {
		return id;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getDescription() {
		return description;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getTime() {
		return time;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public String getImage() {
		return image;
	}

	public void setFile(String file) {
		this.file = file;
	}

	public String getFile() {
		return file;
	}

	/**
	 * Every field is a string, so copying the references yields a fully independent copy.
	 */
	@Override
	public Object clone() {
		Magazine dest = new Magazine();
		dest.setId(id);
		dest.setName(name);
		dest.setDescription(description);
		dest.setTime(time);
		dest.setImage(image);
		dest.setFile(file);
		return dest;
	}
}
