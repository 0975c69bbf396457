/*
 * Checks how InAppResponse turns a JSON object into an InAppStatus, for a full status, a missing
 * code, a string code and an empty object.
 */
package com.evtetec.di.iap.receiptverify;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.json.JSONObject;
import org.junit.Test;

public class InAppResponseTest {

	/**
	 * Wraps the JSON text in an InAppResponse and returns the status it parsed.
	 */
	private static InAppStatus status(String json) throws Exception {
		return new InAppResponse(new JSONObject(json)).getStatus();
	}

	@Test
	public void readsTheServersStatus() throws Exception {
		InAppStatus ok = status("{\"code\":0,\"name\":\"OK\",\"message\":\"paid\"}");
		assertTrue(ok.isOK());
		assertEquals("OK", ok.getName());
		assertEquals("paid", ok.getMessage());
		// Code 1, the stub's unpaid answer, is not OK.
		assertFalse(status("{\"code\":1,\"name\":\"UNPAID\"}").isOK());
	}

	@Test
	public void missingCodeWrongTypeAndEmptyObject() throws Exception {
		InAppStatus missing = status("{\"name\":\"N\"}");
		// A missing code becomes INVALID_STATUS_CODE, but the name is kept.
		assertEquals(InAppClientCodes.INVALID_STATUS_CODE, missing.getCode());
		assertEquals("N", missing.getName());

		InAppStatus wrongType = status("{\"code\":\"zero\",\"name\":\"N\"}");
		// A non-numeric code sets both the code and the message to the invalid-server-response
		// values.
		assertEquals(InAppClientCodes.INVALID_SERVER_RESPONSE_CODE, wrongType.getCode());
		assertEquals("INVALID_SERVER_RESPONSE", wrongType.getMessage());

		InAppResponse empty = new InAppResponse(new JSONObject());
		assertEquals(InAppClientCodes.INVALID_STATUS_CODE, empty.getStatus().getCode());
		assertEquals("MISSING_STATUS_DATA", empty.getStatus().getMessage());
		// An empty object has no JSON form, so toJSON gives null.
		assertNull(empty.toJSON());
	}
}
