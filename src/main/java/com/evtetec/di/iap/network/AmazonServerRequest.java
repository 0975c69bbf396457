/*
 * Builds the POST body for verifying an "amazon" receipt in the shape shown below. The constructor
 * stores the token and user id, createServerRequest fills the JSON, and getPostJSONObject and
 * printMe expose it. createServerRequest must be called before the body is read; until then the
 * body is an empty object.
 */
package com.evtetec.di.iap.network;

import com.evtetec.di.Logger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * {
 *	receipt : //amazon receipt,
 *	extraParams : {
 *		userId : //amazon user id,
 *		version : "2.0"
 *	},
 *	timestamp : //client time stamp
 *}
 *
 */

public class AmazonServerRequest extends ServerRequest {

	private String TAG = this.getClass().getSimpleName();
	
	private String purchaseToken = null;
	private String userId = null;
		
	public AmazonServerRequest(String pToken, String userId) {
		this.purchaseToken = pToken;
		this.userId = userId;
		requestPostParams = new JSONObject();
		purchaseData = new JSONObject();
	}
	
	@Override
	public JSONObject getPostJSONObject() {
		return requestPostParams;
	}
		
	public void createServerRequest() throws JSONException {
		//remove nulls
		if ((purchaseToken == null) || (userId == null)) {
			Logger.e(TAG, "Failed to create Server Request for user : " + userId);
			return;
		}
		
		JSONObject extraParams = new JSONObject();
		extraParams.put("userId", userId);
		extraParams.put("version","2.0");
		
		requestPostParams.put("receipt", purchaseToken);
		requestPostParams.put("extraParams", extraParams);
		requestPostParams.put("timestamp", super.getTimeStamp());
	}
	
	public String getPlatform() {
		return "amazon";
	}
	
	public String printMe() {
		String jPOP = requestPostParams.toString();
		Logger.d(TAG, jPOP);
		return jPOP;
	}
}
