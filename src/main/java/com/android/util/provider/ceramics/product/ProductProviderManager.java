/*
 * Gives one shared provider manager for product services, whose settings come from
 * "providers_product.json". The integer constants are service ids numbered in sequence from 3000.
 */
package com.android.util.provider.ceramics.product;

import com.android.util.provider.CachedHttpDataProviderManager;

/**
 * 1.定义一组服务提供id常量
 * 2.定义一个provider的获取类
 *
 */

public class ProductProviderManager extends CachedHttpDataProviderManager {
	//服务id定义，
	public static final int PROVIDER_ID_PRODUCT_CATEGORY = 3000;
	public static final int PROVIDER_ID_PRODUCT_LIST = 3001;
	public static final int PROVIDER_ID_GET_SEARCHPRODUCTRESULT = 3002;
	public static final int PROVIDER_ID_GET_CONLLECTIONLIST = 3003;
	public static final int PROVIDER_ID_SCAN_PRODUCT = 3004;
	public static final int PROVIDER_ID_SET_AD = 3005;
	public static final int PROVIDER_ID_GET_ARTICLELIST = 3006;
	public static final int PROVIDER_ID_INFOUPDATA = 3007;

	private static ProductProviderManager mInstance = null;
    private ProductProviderManager() {
        // Do nothing
    }

    /**
     * The outer null test skips the lock once the instance exists. The inner test stops two
     * threads that both saw null from each building an instance.
     */
    public static ProductProviderManager getInstance() {
        if (mInstance == null) {
            synchronized(ProductProviderManager.class) { 
                if (mInstance == null) { 
                	mInstance = new ProductProviderManager();
                }
            }
        }
        return mInstance;
    }

    /**
     * Names the settings file this manager uses instead of the base class's default.
     */
    @Override
    protected String getProviderSettingFile() {
        return "providers_product.json";
    }
}
