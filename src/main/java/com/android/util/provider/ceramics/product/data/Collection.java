/*
 * Has no fields; clone returns a fresh empty instance, which is all the BaseData contract needs.
 */
package com.android.util.provider.ceramics.product.data;

import com.android.util.provider.data.BaseData;

/**
 * 收藏 (an element of CollectionList).
 */
public class Collection implements BaseData {

	@Override
	public Object clone() {
		Collection dest = new Collection();
		return dest;
	}
}
