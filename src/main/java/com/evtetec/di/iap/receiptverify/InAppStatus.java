/*
 * Holds a status code, name and message read from a JSON object, and reports success when the code
 * is 0. A missing code becomes INVALID_STATUS_CODE, while a missing name or message keeps its
 * prior value.
 */
package com.evtetec.di.iap.receiptverify;

import org.json.JSONException;
import org.json.JSONObject;

public class InAppStatus {
	
	public static final Integer STATUS_SUCCESS = 0;
	
	public static final String STATUS_CODE = "code";
	public static final String STATUS_MESSAGE = "message";
	public static final String STATUS_NAME = "name";
	
	private Integer code;
	private String message;
	private String name;
	
	public void create(JSONObject status) {
		try {
			if (status.has(STATUS_CODE)) {
				code = status.getInt(STATUS_CODE);
			} else {
				code = InAppClientCodes.INVALID_STATUS_CODE;
			}
			if (status.has(STATUS_NAME)) {
				name = status.getString(STATUS_NAME);
			}
			if (status.has(STATUS_MESSAGE)) {
				message = status.getString(STATUS_MESSAGE);
			}
		} catch (JSONException e) {
			code = InAppClientCodes.INVALID_SERVER_RESPONSE_CODE;
			name = "SERVICE.ERROR";
			message = "INVALID_SERVER_RESPONSE";
		}
	}
	
	public boolean isOK() {
		// Requires code to be set first, by create or setCode.
		return code.equals(STATUS_SUCCESS);
	}

	public Integer getCode() {
		return code;
	}

	public void setCode(Integer code) {
		this.code = code;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}
}
