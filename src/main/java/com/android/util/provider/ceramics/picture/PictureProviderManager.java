/*
 * Singleton provider manager for picture data, whose provider settings are read from
 * providers_picture.json.
 */
package com.android.util.provider.ceramics.picture;

import com.android.util.provider.CachedHttpDataProviderManager;

public class PictureProviderManager extends CachedHttpDataProviderManager {
	private static PictureProviderManager mInstance = null;
	
	public static final int PROVIDER_ID_PICTURE_CATEGORY = 3100;
	public static final int PROVIDER_ID_PICTURE_LIST = 3100 + 1;
	
	private PictureProviderManager(){};
	
	public static PictureProviderManager getInstance()
	{
		// The field is checked once without the lock and again inside it, so concurrent first
		// calls construct only one instance.
		if (mInstance == null) 
		{
			synchronized (PictureProviderManager.class) 
			{
				if(mInstance == null) 
				{
					mInstance = new PictureProviderManager();
				}
			}
		}
		
		return mInstance;
	}

	@Override
	protected String getProviderSettingFile() {
		return "providers_picture.json";
	}
}
