/*
 * Connects a caller, named by a game object, to the receipt verification API. init stores the
 * application context and a callback, dmoVerifyReceipt parses a JSON string and passes it on, and
 * results come back through dmoInAppReceiptVerificationStatus. The callback and listener are
 * static, so the latest init or setListener call replaces earlier ones. init must run before any
 * result arrives, because the status handler uses the callback without a null check.
 */
package com.brasatro;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.evtetec.di.iap.receiptverify.InAppStatus;
import com.evtetec.di.iap.receiptverify.ReceiptVerificationApi;
import com.evtetec.di.iap.receiptverify.ReceiptVerificationCompletionListener;

import org.json.JSONException;
import org.json.JSONObject;

public class IapPlugin implements ReceiptVerificationCompletionListener {
	private static final String iapTag = "DMOIAP";
	private static IapPluginCallback mCallback;
	private static ReceiptVerificationCompletionListener verificationListener;
	static IapPlugin instance = null;
	private static Context m_context;
	private ReceiptVerificationApi verificationInstance = null;
	
	private IapPlugin() {
	}

	public void init(Activity ctx, String gameObject) {
		m_context = ctx.getApplicationContext();
		mCallback = new IapPluginCallback(gameObject);
		
		if (verificationInstance == null) {
			// Created only on the first init; later calls swap the callback but keep this
			// instance, which reports back to this object.
			verificationInstance = ReceiptVerificationApi.getInstance(m_context, this);
		}
	}
	
	public void setListener(ReceiptVerificationCompletionListener l) {
		verificationListener = l;
	}
	
	public static IapPlugin instance() {
		if (instance == null) {
			instance = new IapPlugin();
		}
		return instance;
	}
	
	public void dmoVerifyReceipt(String purchaseDetails) {
		// Without a prior init nothing is sent and no result is ever reported; malformed JSON is
		// only logged.
		if (verificationInstance != null) {
			try {
				JSONObject jo = new JSONObject(purchaseDetails);
				verificationInstance.verifyReceipt(jo);
			} catch (JSONException je) {
				Log.e(iapTag, "dmoAnalyticsLogEventWithContext can't parse the JSONObject." + je.getMessage());
			}
		}
	}
	
	@Override
    public void dmoInAppReceiptVerificationStatus(InAppStatus status) {
		String response;
		JSONObject responseObj = new JSONObject();
		
		try {
			responseObj.put("code", status.getCode());
			responseObj.put("name", status.getName());
			responseObj.put("message", status.getMessage());
			response = responseObj.toString();
		} catch (JSONException je) {
			response = je.getMessage();
		}

		mCallback.responseFromLibrary(response);
		if (verificationListener != null) {
			verificationListener.dmoInAppReceiptVerificationStatus(status);
		}
    }
    
}
