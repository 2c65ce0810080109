package com.android.util.provider;

import com.android.util.provider.parser.BaseParser;

/**
 * Adds a BaseParser to the cache-then-HTTP template, which subclasses use to turn fetched JSON
 * into objects.
 */
public abstract class JsonDataProvider extends BaseDataProvider {

	private BaseParser mParser = null;

	public void setParser(BaseParser parser) {

		mParser = parser;
	}

	public BaseParser getParser() {
		return mParser;
	}
}
