package com.evtetec.di.iap.receiptverify;

import org.json.JSONObject;

/**
 * Receives the url and body of a request that test mode keeps from the network.
 */
public interface UnitTestListener {

	void utPostNetworkUrl(String networkURL);

	void utPostJSONRequest(JSONObject jsonRequestObject);
}
