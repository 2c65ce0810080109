/*
 * Lazily creates the single magazine provider manager under a class lock, with a second null check
 * so concurrent first calls build only one instance. It supplies its settings file name to the
 * inherited manager.
 */
package com.android.util.provider.magazine;

import com.android.util.provider.CachedHttpDataProviderManager;

public class MagazineProviderManager extends CachedHttpDataProviderManager {

	public static final int PROVIDER_ID_MAGAZINE_LIST = 2001;

	private static MagazineProviderManager mInstance = null;
	private MagazineProviderManager() {
		
	}
	
	public static MagazineProviderManager getInstance() {
		if(mInstance == null) {
			synchronized(MagazineProviderManager.class) {
				if(mInstance == null) {
					mInstance = new MagazineProviderManager();
				}
			}
		}
		
		return mInstance;
	}

	@Override
	protected String getProviderSettingFile() {
		return "providers_magazine.json";
	}
}
