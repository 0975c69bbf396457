/*
 * Turns a JSON status reply into an InAppStatus, either from a given object or from a code, name
 * and message packed into a new one. An empty object yields a default client error status and
 * leaves the stored JSON null, so toJSON then returns null.
 */
package com.evtetec.di.iap.receiptverify;

import org.json.JSONException;
import org.json.JSONObject;

public class InAppResponse {
	
	private InAppStatus status;
	private JSONObject json;
	
	public InAppResponse(JSONObject response) {
		createDMOInAppStatus(response);
	}
	
	public InAppResponse(Integer code, String name, String message) {
		JSONObject response = new JSONObject();
		try {
			response.put("code", code);
			response.put("name", name);
			response.put("message", message);
			createDMOInAppStatus(response);
			
		} catch (JSONException e) {
			createDefaultClientErrorResponse();
		}
	}
	
	private void createDMOInAppStatus(JSONObject response) {
		// Empty input stores no JSON and falls back to the default error status.
		if(response.length() < 1) {
			createDefaultClientErrorResponse();
			return;
		}
		
		status = new InAppStatus();
		json = response;
		if (json instanceof JSONObject) {
			status.create(json);	
		} else {
			createDefaultClientErrorResponse();
		}
	}
	
	/**
	 * Reuses any existing status, overwriting only its three fields.
	 */
	private void createDefaultClientErrorResponse() {
		if(status == null)
			status = new InAppStatus();
		status.setCode(InAppClientCodes.INVALID_STATUS_CODE);
		status.setName("SERVICE.ERROR");
		status.setMessage("MISSING_STATUS_DATA");
	}
	
	public JSONObject toJSON() {
		return json;
	}
	
	public void setStatus(InAppStatus status) {
		this.status = status;
	}

	public InAppStatus getStatus() {
		return status;
	}
}
