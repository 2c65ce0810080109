/*
 * Checks ServiceErrorCode's predicates: a new instance counts as internet success but not data
 * success, setting SERVICE_ERROR_DATA_SUCCESS reverses both, and SERVICE_ERROR_STOP_BY_CALLER is
 * ignorable while SERVICE_ERROR_DATA_FAIL is not.
 */
package com.android.util.service;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class ServiceErrorCodeTest {

	@Test
	public void networkDataAndIgnoredCodesAreTold() {
		ServiceErrorCode code = new ServiceErrorCode();
		assertTrue(code.isInternetSuccess());
		assertFalse(code.isDataSuccess());

		code.setCode(ServiceErrorCode.SERVICE_ERROR_DATA_SUCCESS);
		assertTrue(code.isDataSuccess());
		assertFalse(code.isInternetSuccess());

		code.setCode(ServiceErrorCode.SERVICE_ERROR_STOP_BY_CALLER);
		assertTrue(code.isIgnoreErrorCode());
		assertFalse(code.isDataSuccess());
		assertFalse(new ServiceErrorCode(ServiceErrorCode.SERVICE_ERROR_DATA_FAIL).isIgnoreErrorCode());
	}
}
