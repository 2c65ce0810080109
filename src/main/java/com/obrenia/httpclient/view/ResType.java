/*
 * Sixteen plain constants with no fields or methods; any mapping to Resources getters is done
 * outside the enum.
 */
package com.obrenia.httpclient.view;

/**
 * {@link com.obrenia.httpclient.view.annotation.ResInject} 注入的资源类型，对应 Resources 的各 get 方法
 */
public enum ResType {
	Animation, Boolean, Color, ColorStateList, Dimension, DimensionPixelOffset, DimensionPixelSize, Drawable,
	Integer, IntArray, Movie, String, StringArray, Text, TextArray, Xml
}
