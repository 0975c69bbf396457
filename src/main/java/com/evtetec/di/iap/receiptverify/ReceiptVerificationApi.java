/*
 * Checks an in-app purchase receipt given as a JSONObject and sends it to a server for
 * verification, reporting each outcome as an InAppStatus to one completion listener. verifyReceipt
 * reads the platform field and hands the receipt to a Google or Amazon validator. The validator
 * pulls out the required fields and resolves an optional environment. If everything is present, it
 * builds a GoogleServerRequest or AmazonServerRequest and submits it to the shared
 * NetworkRequestQueue. Validation failures go straight to the listener, while server results come
 * back through onNetworkResponse, and in test mode the queue's URL and request-body callbacks are
 * passed on to a separate test listener.
 */
package com.evtetec.di.iap.receiptverify;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.evtetec.di.Logger;
import com.evtetec.di.iap.network.AmazonServerRequest;
import com.evtetec.di.iap.network.Environment;
import com.evtetec.di.iap.network.GoogleServerRequest;
import com.evtetec.di.iap.network.NetworkRequestFinishedListener;
import com.evtetec.di.iap.network.NetworkRequestQueue;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Public api class to validate the in-app purchase receipt received from the
 * Amazon or Google play services.
 */

public class ReceiptVerificationApi implements
        NetworkRequestFinishedListener, UnitTestListener {

    /**
     * Log tag, e.g. "DMO_IAPReceiptVerificationApi" for this class, since the simple class name is
     * appended to the prefix.
     */
    public String TAG = "DMO_IAP" + this.getClass().getSimpleName();
    /**
     * Static and assigned only in the constructor, so getInstance must run before setTestModeOn or
     * any request submission.
     */
    private static NetworkRequestQueue networkQueueInstance;
    private ReceiptVerificationCompletionListener verificationCompletionListener;
    private static ReceiptVerificationApi dmoReceiptVerification = null;
    /**
     * Google application id used for every GoogleServerRequest; the Google verify paths set it
     * before the request is built, and once set getAppIdForGooglePlay returns it instead of
     * querying the package manager.
     */
    private static String googleAppId = null;
    private static Context appContext = null;
    /**
     * Always this instance, so server results come back to onNetworkResponse.
     */
    private NetworkRequestFinishedListener networkListener = null;
    /**
     * Static, so the flag is shared across instances; it is read back only through getTestModeOn.
     */
    private static boolean testModeOn = false;

    private UnitTestListener unitTestListener;

    /**
     * Private, so instances come only from getInstance; the shared queue is fetched here from the
     * given context.
     */
    private ReceiptVerificationApi(Context context,
            ReceiptVerificationCompletionListener callback) {
        this.verificationCompletionListener = callback;
        networkListener = this;
        networkQueueInstance = NetworkRequestQueue.getInstance(context);

    }

    /**
     * Turning test mode on registers this object with the queue as its unit-test listener, so the
     * queue's callbacks reach utPostNetworkUrl and utPostJSONRequest; passing false only changes
     * the flag.
     */
    public void setTestModeOn(boolean flag) {
        testModeOn = flag;

        if (testModeOn) {
            networkQueueInstance.setUnitTestListener(this);
        }
    }

    public boolean getTestModeOn() {
        return testModeOn;
    }

    /**
     * Creates the single instance on the first call; on later calls the context and callback are
     * ignored, so a different listener must be set through
     * setDMOReceiptVerificationCompletionListener.
     */
    public static ReceiptVerificationApi getInstance(Context context,
            ReceiptVerificationCompletionListener callback) {

        if (dmoReceiptVerification == null) {
            dmoReceiptVerification = new ReceiptVerificationApi(context,
                    callback);
        }

        return dmoReceiptVerification;
    }

    /**
     * Replaces the listener that receives every status, both validation failures and server
     * results; with null, nothing is reported.
     */
    public void setDMOReceiptVerificationCompletionListener(
            ReceiptVerificationCompletionListener callback) {
        this.verificationCompletionListener = callback;
    }

    /**
     * Receives the test-mode callbacks forwarded from the queue; it is separate from the
     * completion listener.
     */
    public void setUnitTestListener(UnitTestListener utl) {
        this.unitTestListener = utl;
    }

    /**
     * Verify the purchased data in the receipt object with the hosted server.
     * 
     * @param receipt
     *            - Receipt object from either the Amazon or Google Play
     *            services.
     */
    public void verifyReceipt(JSONObject receipt) {

        // Dispatch on the exact, case-sensitive platform value: "googlePlayV3" goes to the Google
        // validator and "amazon" to the Amazon one. A JSONException thrown while reading any
        // field, here or inside either validator, lands in the catch below and is reported as
        // INVALID_REQUEST_FORMAT.
        try {

            if (receipt.has("platform")) {

                String platform = receipt.getString("platform");

                if (platform.equals("googlePlayV3")) {
                    validateAndVerifyGooglePurchaseReceipt(receipt);
                } else if (platform.equals("amazon")) {
                    validateAndVerifyAmazonPurchaseReceipt(receipt);
                } else {
                    // Any other platform value, e.g. "googlePlay" without the V3 suffix, is
                    // reported as INAPP_PLATFORM_UNSUPPORTED.
                    if (verificationCompletionListener != null) {
                        InAppResponse response = new InAppResponse(
                                InAppClientCodes.INAPP_PLATFORM_UNSUPPORTED_CODE,
                                "INAPP_PLATFORM_UNSUPPORTED",
                                "invalid platform: " + platform);

                        verificationCompletionListener
                                .dmoInAppReceiptVerificationStatus(response
                                        .getStatus());
                    }
                }
            } else {
                // A receipt with no platform key gets INVALID_PLATFORM_NAME instead.
                if (verificationCompletionListener != null) {
                    InAppResponse response = new InAppResponse(
                            InAppClientCodes.INVALID_PLATFORM_CODE,
                            "INVALID_PLATFORM_NAME",
                            "missing platform attribute");

                    verificationCompletionListener
                            .dmoInAppReceiptVerificationStatus(response
                                    .getStatus());
                }
            }
        } catch (JSONException jsonExe) {
            if (verificationCompletionListener != null) {
                InAppResponse response = new InAppResponse(
                        InAppClientCodes.INVALID_REQUEST_FORMAT_CODE,
                        "INVALID_REQUEST_FORMAT",
                        "Badly formatted request json structure");

                verificationCompletionListener
                        .dmoInAppReceiptVerificationStatus(response
                                .getStatus());
            }
        }
    }

    private void validateAndVerifyGooglePurchaseReceipt(JSONObject receipt)
            throws JSONException {

        String data = null;
        String sign = null;
        String id = null;
        Context context = null;
        Environment env = null;

        // Validate the incoming object

        boolean hasData = receipt.has("signedData");
        // The presence of each key is recorded before reading. signedData and signature are
        // required and checked in that order, so a receipt missing both reports only the
        // signed-data error.
        boolean hasSign = receipt.has("signature");
        boolean containsAppContext = receipt.has("appContext");
        boolean containsAppId = receipt.has("appId");
        boolean containsEnvironment = receipt.has("environment");

        // Check to see if valid values are present
        if (hasData) {
            data = receipt.getString("signedData");
        } else {
            if (verificationCompletionListener != null) {
                InAppResponse response = new InAppResponse(
                        InAppClientCodes.INVALID_SIGNED_DATA_CODE,
                        "INVALID_SIGNED_DATA",
                        "Missing receipt attribute");

                verificationCompletionListener
                        .dmoInAppReceiptVerificationStatus(response
                                .getStatus());
            }
            return;
        }

        // Reached only after signedData was read; a missing signature reports INVALID_SIGNATURE
        // and stops.
        if (hasSign) {
            sign = receipt.getString("signature");
        } else {
            if (verificationCompletionListener != null) {
                InAppResponse response = new InAppResponse(
                        InAppClientCodes.INVALID_SIGNATURE_CODE,
                        "INVALID_SIGNATURE",
                        "Missing signature attribute");

                verificationCompletionListener
                        .dmoInAppReceiptVerificationStatus(response
                                .getStatus());
            }
            return;
        }

        // appContext is expected to hold an Android Context object placed directly into the
        // JSONObject, since it is cast rather than parsed.
        if (containsAppContext) {
            context = (Context) receipt.get("appContext");
        }

        if (containsAppId) {
            id = receipt.getString("appId");
        }

        // The environment may be an Environment value or a String naming a constant exactly. For
        // example, "PROD" becomes Environment.PROD through the case-sensitive Enum.valueOf. An
        // unknown name or any other type is logged and leaves env null, which later means
        // production.
        if (containsEnvironment) {
            Object environment = receipt.get("environment");
            if (environment instanceof Environment) {
                env = (Environment) environment;

            } else if (environment instanceof String) {
                // Is the string of one of the enum types?
                String s = environment.toString();
                try {
                    env = Enum.valueOf(Environment.class, s);
                } catch (IllegalArgumentException ex) {
                    Logger.e(TAG, "No Environment avilable: " + s);
                }

            } else {
                Logger.d(TAG, "Didn't match environment: " + environment);
            }
        }

        if (data instanceof String && sign instanceof String) {

            // An appId takes precedence over appContext when both are present. id is declared as a
            // String, so this call resolves to the String overload that uses the id as given.
            if (containsAppId) {
                verifyGooglePurchase(id, data, sign, env);
            } else if (containsAppContext) {
                // Retrieve necessary data from the given context object
                verifyGooglePurchase(context, data, sign, env);
            } else {
                // Neither id source was supplied, so no request is built.
                if (verificationCompletionListener != null) {
                    InAppResponse response = new InAppResponse(
                            InAppClientCodes.INVALID_REQUEST_FORMAT_CODE,
                            "INVALID_REQUEST_FORMAT",
                            "appId or appContext is required.");

                    verificationCompletionListener
                            .dmoInAppReceiptVerificationStatus(response
                                    .getStatus());
                }
            }

        } else {
            // Invalid receipt used.
            Logger.d(TAG, "signedData or Signature is missing");
            if (verificationCompletionListener != null) {
                InAppResponse response = new InAppResponse(
                        InAppClientCodes.INVALID_REQUEST_FORMAT_CODE,
                        "INVALID_REQUEST_FORMAT",
                        "signedData or Signature is missing");

                verificationCompletionListener
                        .dmoInAppReceiptVerificationStatus(response
                                .getStatus());
            }
        }
    }

    private void validateAndVerifyAmazonPurchaseReceipt(JSONObject receipt)
            throws JSONException {

        String purchaseToken = null;
        String userId = null;
        Environment env = null;

        // Validate the incoming object

        boolean hasPurchaseToken = receipt.has("purchase-token");
        // purchase-token is checked before userId, and each missing field returns right after
        // reporting its own status code.
        boolean hasUserId = receipt.has("userId");
        boolean containsEnvironment = receipt.has("environment");

        // Check to see if valid values are present in the incoming receipt
        if (hasPurchaseToken) {
            purchaseToken = receipt.getString("purchase-token");
        } else {

            if (verificationCompletionListener != null) {
                InAppResponse response = new InAppResponse(
                        InAppClientCodes.INVALID_PURCHASE_TOKEN_CODE,
                        "INVALID_PURCHASE_TOKEN",
                        "Missing receipt(purchase token) attribute");

                verificationCompletionListener
                        .dmoInAppReceiptVerificationStatus(response
                                .getStatus());
            }
            return;
        }

        if (hasUserId) {
            userId = receipt.getString("userId");
        } else {
            if (verificationCompletionListener != null) {
                InAppResponse response = new InAppResponse(
                        InAppClientCodes.INVALID_USERID_CODE,
                        "INVALID_USERID",
                        "Missing userid attribute");

                verificationCompletionListener
                        .dmoInAppReceiptVerificationStatus(response
                                .getStatus());
            }
            return;
        }

        // Same environment rules as the Google path: an Environment or an exact constant name is
        // used, otherwise env stays null and the request defaults to production.
        if (containsEnvironment) {
            Object environment = receipt.get("environment");
            if (environment instanceof Environment) {
                env = (Environment) environment;

            } else if (environment instanceof String) {
                // Is the string of one of the enum types?
                String s = environment.toString();
                try {
                    env = Enum.valueOf(Environment.class, s);
                } catch (IllegalArgumentException ex) {
                    Logger.e(TAG, "No Environment avilable: " + s);
                }

            } else {
                Logger.d(TAG, "Didn't match environment: " + environment);
            }
        }

        // When both fields are missing, only the purchase-token error is reported, since that
        // field is checked first.
        if (purchaseToken instanceof String && userId instanceof String) {

            verifyAmazonPurchase(purchaseToken, userId, env);
        } else if (purchaseToken instanceof String) {

            // Invalid receipt userID
            Logger.d(TAG, "Invalid receipt userID");
            if (verificationCompletionListener != null) {
                InAppResponse response = new InAppResponse(
                        InAppClientCodes.INVALID_USERID_CODE,
                        "INVALID_USERID",
                        "Invalid receipt userID");

                verificationCompletionListener
                        .dmoInAppReceiptVerificationStatus(response
                                .getStatus());
            }

        } else {
            // Invalid receipt purchaseToken
            Logger.d(TAG, "Invalid receipt purchaseToken");
            if (verificationCompletionListener != null) {
                InAppResponse response = new InAppResponse(
                        InAppClientCodes.INVALID_PURCHASE_TOKEN_CODE,
                        "INVALID_PURCHASE_TOKEN",
                        "Invalid receipt purchaseToken");

                verificationCompletionListener
                        .dmoInAppReceiptVerificationStatus(response
                                .getStatus());
            }
        }
    }

    /**
     * Builds and submits the Google request. Callers must set googleAppId first, because it is
     * read here rather than passed in. The receipt sent is a new JSON string holding only
     * signedData and signature.
     */
    private void verifyGooglePurchase(String purchaseData,
            String signature, Environment env) {
        try {
            String purchaseReceipt = getManimalStyleGooglePurchaseReceipt(
                    purchaseData, signature);
            GoogleServerRequest vr = new GoogleServerRequest(googleAppId,
                    purchaseReceipt);
            // createServerRequest runs before submission. A JSONException from it or from building
            // the receipt is only logged, and the listener then receives no status.
            vr.createServerRequest();

            // Fall back to production when no environment was given
            if (env instanceof Environment) {
                networkQueueInstance.submitServerRequest(vr, networkListener,
                        env);
            } else {
                networkQueueInstance.submitServerRequest(vr, networkListener,
                        Environment.PROD);
            }
        } catch (JSONException e) {
            Logger.e(TAG, "JSON exception caught: " + e.toString());
        }
    }

    /**
     * Builds the Amazon request from the token and user id and submits it with the same production
     * fallback; the result arrives through onNetworkResponse.
     */
    private void verifyAmazonPurchase(String purchaseToken, String userId,
            Environment env) {
        try {
            AmazonServerRequest vr = new AmazonServerRequest(purchaseToken,
                    userId);
            vr.createServerRequest();

            // Fall back to production when no environment was given
            if (env instanceof Environment) {
                networkQueueInstance.submitServerRequest(vr, networkListener,
                        env);
            } else {
                networkQueueInstance.submitServerRequest(vr, networkListener,
                        Environment.PROD);
            }
        } catch (JSONException e) {
            Logger.e(TAG, "JSON exception caught: " + e.toString());
        }
    }

    /**
     * Resolves the id from an id cached by an earlier call or else from the context, and stores it
     * in googleAppId before delegating. A null id ends with INVALID_REQUEST_FORMAT and no request.
     */
    private void verifyGooglePurchase(Context context, String signedData,
            String signature, Environment env) {
        googleAppId = getAppIdForGooglePlay(context);
        if (googleAppId == null) {
            if (verificationCompletionListener != null) {
                InAppResponse response = new InAppResponse(
                        InAppClientCodes.INVALID_REQUEST_FORMAT_CODE,
                        "INVALID_REQUEST_FORMAT",
                        "appId or appContext is required.");

                verificationCompletionListener
                        .dmoInAppReceiptVerificationStatus(response
                                .getStatus());
            }
        } else {
            verifyGooglePurchase(signedData, signature, env);
        }

    }

    /**
     * The given id replaces any cached one, so later context-based Google receipts reuse this id
     * instead of the package name.
     */
    private void verifyGooglePurchase(String appId, String signedData,
            String signature, Environment env) {
        // We already have the Application ID
        googleAppId = appId;
        // An empty id fails the length check and is reported the same way as a missing one.
        if (googleAppId != null && googleAppId.length() >= 1) {
            verifyGooglePurchase(signedData, signature, env);
        } else {
            if (verificationCompletionListener != null) {
                InAppResponse response = new InAppResponse(
                        InAppClientCodes.INVALID_REQUEST_FORMAT_CODE,
                        "INVALID_REQUEST_FORMAT",
                        "appId or appContext is required.");

                verificationCompletionListener
                        .dmoInAppReceiptVerificationStatus(response
                                .getStatus());
            }
        }
    }

    /**
     * Returns the cached googleAppId when set; otherwise asks the PackageManager for this
     * context's package and uses its package name. A null context or any exception yields null,
     * which the caller turns into an error status.
     */
    private String getAppIdForGooglePlay(Context context) {
        String gAppId = null;

        if (googleAppId != null) {
            // We already have the Application ID
            gAppId = googleAppId;
        } else if (context instanceof Context) {
            try {
                // Use the package name as the application ID
                PackageManager manager = context.getPackageManager();
                PackageInfo info = manager.getPackageInfo(
                        context.getPackageName(), 0);
                gAppId = info.packageName;

            } catch (Exception ex) {
                Logger.e(TAG,
                        "Error while retreiving Package Name from manifest data.");
            }
        }

        return gAppId;
    }

    /**
     * Serializes just the two Google fields into a JSON string, the body that GoogleServerRequest
     * receives along with the app id.
     */
    private String getManimalStyleGooglePurchaseReceipt(String purchaseData,
            String signature) throws JSONException {
        JSONObject receiptObject = new JSONObject();
        receiptObject.put("signedData", purchaseData);
        receiptObject.put("signature", signature);
        return receiptObject.toString();
    }

    /**
     * Called by NetworkRequestQueue with the server's answer for a submitted request. Only its
     * status is passed on, to whichever listener is set when the answer arrives.
     */
    @Override
    public void onNetworkResponse(InAppResponse inAppResponse) {

        InAppStatus appStatus = inAppResponse.getStatus();

        Logger.d("ReceiptVerificationApi.onNetworkResponse()",
                "InAppResponse received from NetworkRequestQueue");

        if (verificationCompletionListener != null) {
            verificationCompletionListener
                    .dmoInAppReceiptVerificationStatus(appStatus);
        }
    }

    /**
     * Forwards the request URL reported by the queue in test mode to the test listener, if one is
     * set.
     */
    @Override
    public void utPostNetworkUrl(String networkURL) {
        if (unitTestListener != null) {
            unitTestListener.utPostNetworkUrl(networkURL);
        }
    }

    /**
     * Forwards the JSON request body the same way, so tests can inspect the request body.
     */
    @Override
    public void utPostJSONRequest(JSONObject jsonRequestObject) {
        if (unitTestListener != null) {
            unitTestListener.utPostJSONRequest(jsonRequestObject);
        }

    }
}
