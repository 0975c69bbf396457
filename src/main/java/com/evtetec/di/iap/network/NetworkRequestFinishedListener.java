/*
 * Single-method callback that takes the InAppResponse it is given.
 */
package com.evtetec.di.iap.network;

import com.evtetec.di.iap.receiptverify.InAppResponse;

public interface NetworkRequestFinishedListener {

	void onNetworkResponse(InAppResponse inAppResponse);
}
