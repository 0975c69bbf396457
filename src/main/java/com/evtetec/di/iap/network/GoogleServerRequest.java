/*
 * Builds the POST body for the "googlePlayV3" platform: receipt, client timestamp, and an
 * extraParams object holding the app id. createServerRequest must run before getPostJSONObject or
 * printMe, which otherwise see an empty object.
 */
package com.evtetec.di.iap.network;

import com.evtetec.di.Logger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * {
 *	receipt: the purchase receipt,
 *	timestamp: a time stamp generated on the client,
 *	extraParams: {
 *		appId: the app id
 *	}
 *}
 *
 */

public class GoogleServerRequest extends ServerRequest {

	private String TAG = this.getClass().getSimpleName();
	
	private String receipt = null;
	private String googleAppId = null;
	
	public GoogleServerRequest(String appId, String receipt) {
		this.receipt = receipt;
		googleAppId = appId;
		requestPostParams = new JSONObject();
		purchaseData = new JSONObject();
	}
	
	@Override
	public JSONObject getPostJSONObject() {
		return requestPostParams;
	}
		
	public void createServerRequest() throws JSONException {
		//remove nulls
		if (receipt == null) {
			Logger.e(TAG, "Invalid receipt");
			return;
		}
		
		// purchaseData is the object nested as extraParams in the body.
		purchaseData.put("appId", googleAppId);
		requestPostParams.put("timestamp", super.getTimeStamp());
		requestPostParams.put("receipt", receipt);
		requestPostParams.put("extraParams", purchaseData);
	}
	
	public String getPlatform() {
		return "googlePlayV3";
	}
	
	public String printMe() {
		String jPOP = requestPostParams.toString();
		Logger.d(TAG, jPOP);
		return jPOP;
	}
}
