package com.evtetec.di.iap.network;

import org.json.JSONObject;

/**
 * Base of the platform requests that NetworkRequestQueue posts to the verification server.
 */
public abstract class ServerRequest {

	protected JSONObject requestPostParams;
	protected JSONObject purchaseData;

	/**
	 * The client's time, sent as the request's "timestamp".
	 */
	public long getTimeStamp() {
		return System.currentTimeMillis();
	}

	public abstract JSONObject getPostJSONObject();

	public abstract String printMe();

	/**
	 * NetworkRequestQueue refuses "unknown" with INAPP_PLATFORM_UNSUPPORTED.
	 */
	public String getPlatform() {
		return "unknown";
	}
}
