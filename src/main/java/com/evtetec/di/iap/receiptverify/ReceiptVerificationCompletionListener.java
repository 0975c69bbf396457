/*
 * Single-method callback that receives a receipt verification's InAppStatus.
 */
package com.evtetec.di.iap.receiptverify;

public interface ReceiptVerificationCompletionListener {

	void dmoInAppReceiptVerificationStatus(InAppStatus status);
}
