/*
 * Has no fields; clone returns a fresh empty instance to satisfy the BaseData contract.
 */
package com.android.util.provider.ceramics.product.data;

import com.android.util.provider.data.BaseData;

/**
 * 广告 (an element of AdvertiseList).
 */
public class Advertisement implements BaseData {

	@Override
	public Object clone() {
		Advertisement dest = new Advertisement();
		return dest;
	}
}
