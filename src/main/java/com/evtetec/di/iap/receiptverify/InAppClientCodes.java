/*
 * Holds the status codes the client builds itself, as boxed Integers numbered 100 through 108,
 * each with its own value.
 */
package com.evtetec.di.iap.receiptverify;

/**
 * Status codes made by the client itself; none is 0 (InAppStatus.STATUS_SUCCESS) or -1
 * (NetworkRequestQueue.VOLLEY_ERROR_CODE).
 */
public class InAppClientCodes {

	public static final Integer INVALID_STATUS_CODE = 100;
	public static final Integer INVALID_SERVER_RESPONSE_CODE = 101;
	public static final Integer INAPP_PLATFORM_UNSUPPORTED_CODE = 102;
	public static final Integer INVALID_PLATFORM_CODE = 103;
	/**
	 * The test-mode tests expect this code for a googlePlayV3 receipt whose appId is missing or
	 * empty.
	 */
	public static final Integer INVALID_REQUEST_FORMAT_CODE = 104;
	public static final Integer INVALID_SIGNED_DATA_CODE = 105;
	public static final Integer INVALID_SIGNATURE_CODE = 106;
	public static final Integer INVALID_PURCHASE_TOKEN_CODE = 107;
	public static final Integer INVALID_USERID_CODE = 108;
}
