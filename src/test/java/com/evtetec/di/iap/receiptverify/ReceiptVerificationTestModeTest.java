/*
 * Runs ReceiptVerificationApi in test mode, where the url and JSON body of each request go to a
 * UnitTestListener, and checks what is built for Google and Amazon receipts. Malformed receipts
 * must each get exactly one client status, and none may produce a url. The listener given to
 * getInstance is replaced through setDMOReceiptVerificationCompletionListener, and the replaced
 * one must receive nothing.
 */
package com.evtetec.di.iap.receiptverify;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.evtetec.di.iap.network.Environment;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ReceiptVerificationTestModeTest {

	/**
	 * Static, so it collects across every test in the class and must stay empty throughout.
	 */
	private static final List<InAppStatus> firstListener = new ArrayList<>();
	private final List<InAppStatus> statuses = new ArrayList<>();
	private final List<String> urls = new ArrayList<>();
	private final List<JSONObject> bodies = new ArrayList<>();
	/**
	 * Its package name is the appId expected when a receipt carries appContext but no appId.
	 */
	private final Context context = RuntimeEnvironment.getApplication();
	private ReceiptVerificationApi api;

	@Before
	public void setUp() {
		api = ReceiptVerificationApi.getInstance(context, firstListener::add);
		api.setDMOReceiptVerificationCompletionListener(statuses::add);
		api.setTestModeOn(true);
		api.setUnitTestListener(new UnitTestListener() {
			public void utPostNetworkUrl(String networkURL) {
				urls.add(networkURL);
			}

			public void utPostJSONRequest(JSONObject jsonRequestObject) {
				bodies.add(jsonRequestObject);
			}
		});
	}

	@Test
	public void googleRequestTakesAppIdFromContextOrReceipt() throws Exception {
		JSONObject receipt = new JSONObject("{\"platform\":\"googlePlayV3\",\"signedData\":\"d\",\"signature\":\"s\"}");
		// JSONObject.put returns the same object, so the second call sends this receipt with
		// appContext still in it and appId added; the second body's appId shows that appId wins
		// when both are present.
		api.verifyReceipt(receipt.put("appContext", context));
		api.verifyReceipt(receipt.put("appId", "com.example.game"));

		assertEquals(Environment.PROD.getHost() + "googlePlayV3/verifyPurchase", urls.get(0));
		JSONObject body = bodies.get(0);
		// The receipt field is a JSON string holding only signedData and signature, not the whole
		// receipt.
		assertEquals("{\"signedData\":\"d\",\"signature\":\"s\"}", body.getString("receipt"));
		assertTrue(body.getLong("timestamp") > 0);
		assertEquals(context.getPackageName(), body.getJSONObject("extraParams").getString("appId"));
		assertEquals("com.example.game", bodies.get(1).getJSONObject("extraParams").getString("appId"));
		// In test mode a well-formed request gives the completion listener no status.
		assertTrue(statuses.isEmpty());
	}

	@Test
	public void amazonRequestCarriesTokenUserAndVersion() throws Exception {
		api.verifyReceipt(new JSONObject("{\"platform\":\"amazon\",\"purchase-token\":\"t\",\"userId\":\"u\"}"));

		assertEquals(Environment.PROD.getHost() + "amazon/verifyPurchase", urls.get(0));
		JSONObject body = bodies.get(0);
		assertEquals("t", body.getString("receipt"));
		assertEquals("u", body.getJSONObject("extraParams").getString("userId"));
		// The version 2.0 matches what ServerConfig.getPlatformVersion returns for amazon.
		assertEquals("2.0", body.getJSONObject("extraParams").getString("version"));
		assertTrue(body.has("timestamp"));
	}

	@Test
	public void malformedReceiptsAreRefusedBeforeAnyRequest() throws Exception {
		// Each row holds the receipt text, the expected code and the expected name. For example,
		// the fifth row has signedData and signature but neither appId nor appContext, so it gets
		// INVALID_REQUEST_FORMAT, and the sixth row shows that an empty appId is refused the same
		// way.
		Object[][] cases = {
				{"{}", InAppClientCodes.INVALID_PLATFORM_CODE, "INVALID_PLATFORM_NAME"},
				{"{\"platform\":\"ios\"}", InAppClientCodes.INAPP_PLATFORM_UNSUPPORTED_CODE, "INAPP_PLATFORM_UNSUPPORTED"},
				{"{\"platform\":\"googlePlayV3\",\"signature\":\"s\",\"appId\":\"a\"}", InAppClientCodes.INVALID_SIGNED_DATA_CODE, "INVALID_SIGNED_DATA"},
				{"{\"platform\":\"googlePlayV3\",\"signedData\":\"d\",\"appId\":\"a\"}", InAppClientCodes.INVALID_SIGNATURE_CODE, "INVALID_SIGNATURE"},
				{"{\"platform\":\"googlePlayV3\",\"signedData\":\"d\",\"signature\":\"s\"}", InAppClientCodes.INVALID_REQUEST_FORMAT_CODE, "INVALID_REQUEST_FORMAT"},
				{"{\"platform\":\"googlePlayV3\",\"signedData\":\"d\",\"signature\":\"s\",\"appId\":\"\"}", InAppClientCodes.INVALID_REQUEST_FORMAT_CODE, "INVALID_REQUEST_FORMAT"},
				{"{\"platform\":\"amazon\",\"userId\":\"u\"}", InAppClientCodes.INVALID_PURCHASE_TOKEN_CODE, "INVALID_PURCHASE_TOKEN"},
				{"{\"platform\":\"amazon\",\"purchase-token\":\"t\"}", InAppClientCodes.INVALID_USERID_CODE, "INVALID_USERID"},
		};
		for (Object[] c : cases) {
			// Cleared for each case, so the assert requires exactly one status per receipt.
			statuses.clear();
			api.verifyReceipt(new JSONObject((String) c[0]));
			assertEquals((String) c[0], 1, statuses.size());
			assertEquals((String) c[0], c[1], statuses.get(0).getCode());
			assertEquals((String) c[0], c[2], statuses.get(0).getName());
		}
		// No malformed receipt may get as far as building a url.
		assertTrue(urls.isEmpty());
		assertTrue("the replaced listener got a status", firstListener.isEmpty());
	}
}
