/*
 * Contract for Gson-based parsers: map JSON onto a BaseData subclass, report status through the
 * given ServiceErrorCode, and filter fields by a version number.
 */
package com.android.util.provider.parser;

import com.android.util.provider.data.BaseData;
import com.android.util.service.ServiceErrorCode;

public interface IGsonParser {

	public <T extends BaseData> BaseData parse(String json,
			ServiceErrorCode code, Class<T> cls,double version);

}
