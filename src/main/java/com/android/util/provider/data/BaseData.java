/*
 * Common type for provider data, which must offer a public clone.
 */
package com.android.util.provider.data;

public interface BaseData {

	public Object clone();
}
