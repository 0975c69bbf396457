/*
 * Sends verification requests through one shared Volley queue and turns every outcome into an
 * InAppResponse for the listener passed with the request. submitServerRequest reads the platform
 * from the request. For an "unknown" platform it returns a locally built failure; otherwise it
 * builds the URL from the environment and either reports URL and body to a unit test listener or
 * queues a JSON POST with an authorization header. The queue, context and finished listener are
 * static, so a newer submission replaces the listener that callbacks of in-flight requests will
 * use.
 */
package com.evtetec.di.iap.network;

import android.content.Context;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.evtetec.di.Logger;
import com.evtetec.di.iap.receiptverify.InAppClientCodes;
import com.evtetec.di.iap.receiptverify.InAppResponse;
import com.evtetec.di.iap.receiptverify.UnitTestListener;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class NetworkRequestQueue {
	
	private final static String TAG = "DMO_IAP";
	/**
	 * Name and code of the status object built locally when Volley fails without any server
	 * response.
	 */
	public static String VOLLEY_ERROR_NAME = "VOLLEY.ERROR";
	public static int VOLLEY_ERROR_CODE = -1;
	
	private static NetworkRequestQueue networkQueueInstance = null;
    private static RequestQueue reqQueue;
    /**
     * Overwritten on every submit; pending responses go to whichever listener was set last.
     */
    private static NetworkRequestFinishedListener networkRequestFinishedListener;
    /**
     * When set, submissions are reported to it instead of going over the network.
     */
    private UnitTestListener unitTestListener;
    private static Context mContext;
	
	// constructor
    private NetworkRequestQueue(Context context) {
        mContext = context;
        reqQueue = Volley.newRequestQueue(mContext);
    }

    // used to get the singleton instance of this class
    public static NetworkRequestQueue getInstance(Context context) {
    	// The context from the first call creates the Volley queue; contexts passed later are
    	// ignored.
    	if (networkQueueInstance == null) {
    		networkQueueInstance = new NetworkRequestQueue(context);
    	} 
        return networkQueueInstance;
    } 
	
	public void setUnitTestListener(UnitTestListener listener) {
		unitTestListener = listener;
	}
	
    public void submitServerRequest(ServerRequest serverRequest, NetworkRequestFinishedListener listener, Environment env) {
    	networkRequestFinishedListener = listener;
    	
    	Logger.d(TAG, "Server Request: \n" + serverRequest.printMe());
    	
    	// get correct platform
    	String inAppPlatform = serverRequest.getPlatform();
    	
    	if (inAppPlatform.equals("unknown")) {
    		Logger.d(TAG,"\nPlatform is unknown\n");
			JSONObject failedStatus = new JSONObject();
        	try{
        		// Uses the same code, name and message fields as the other locally built failures.
        		// It returns without building a URL or contacting the server.
        		failedStatus.put("code", InAppClientCodes.INAPP_PLATFORM_UNSUPPORTED_CODE);
        		failedStatus.put("name", "INAPP_PLATFORM_UNSUPPORTED");
        		failedStatus.put("message", "Platform is UNKNOWN. Request can not be completed at this time.");        		
	        } catch (JSONException jex) {
	        	Logger.e(TAG, "Platform is UNKNOWN. Request can not be completed at this time." + jex.getMessage());  
	        }
        	networkRequestFinishedListener.onNetworkResponse(new InAppResponse(failedStatus));
            return;
    	}
    	
    	// For example, a host of "H/" and platform "amazon" give "H/amazon/verifyPurchase".
    	String url = ServerConfig.getUrl(env, inAppPlatform);
    	Logger.d(TAG, "url: " + url);
        JSONObject jsonPayload = serverRequest.getPostJSONObject();
        
        if (unitTestListener != null) {
        	// we are inside Junit test environment - do not make server calls.
        	unitTestListener.utPostNetworkUrl(url);
        	unitTestListener.utPostJSONRequest(jsonPayload);
        } else {	        	
            // With a non-null body, Volley sends this as a POST; the success callback wraps the
            // server's JSON unchanged.
            JsonObjectRequest req = new JsonObjectRequest(url, jsonPayload,
                      new Response.Listener<JSONObject>() {
                           @Override
                              public void onResponse(JSONObject response) {
                    		Logger.d(TAG, "Response.Listener.onReponse called");

                    		networkRequestFinishedListener.onNetworkResponse(new InAppResponse(response));
                       }
                      }, 
                      new Response.ErrorListener() {
                           @Override
                           public void onErrorResponse(VolleyError error) {
                               Logger.d(TAG, "Response.Listener.onErrorResponse called");
                               JSONObject returnedObject = new JSONObject();
                               
							try {
								NetworkResponse response = error.networkResponse;
								// An HTTP error status carries the server's body, decoded with the
								// charset from its headers and parsed as the status. Failures with
								// no response, such as no connection, get a status built here.
								if (response != null) {
									// check for json here
									Logger.d(TAG, "VolleyError.networkResponse is NOT null");
									String returnedJSON = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
									returnedObject = new JSONObject(returnedJSON);
								} else {
									// no network response, so build the error object here
									Logger.d(TAG, "VolleyError.networkResponse is null");
									returnedObject.put("code", VOLLEY_ERROR_CODE);
			                		returnedObject.put("name", VOLLEY_ERROR_NAME);
			                		returnedObject.put("message", error.getMessage());
								}
							} catch (UnsupportedEncodingException uee) {
		                       // couldn't decode the array of bytes returned...
		                       Logger.e(TAG, "Failed network request: " + uee.getMessage());
		                       // Returning here still runs finally, so the listener gets
		                       // returnedObject as it stood, which is empty if parsing failed.
		                       return;
		                   }catch (JSONException jex){
		                	   Logger.e(TAG, "Failed network request: " + jex.getMessage());
		                	   return;
		                   } finally {
		                	   // the listener is always notified
		                	   Logger.d(TAG, "No exceptions were thrown while reading the Volley networkResponse");
		                	   networkRequestFinishedListener.onNetworkResponse(new InAppResponse(returnedObject));
		                   }
							
	                   }
                      }){
                    
                    /* Adds the authorization header */
                   @Override
                   public Map<String, String> getHeaders() throws AuthFailureError {
                	   Map<String, String>  headerParams = new HashMap<String, String>();
                	   // Sends "FD " followed by the username:password string from ServerConfig.
                	   headerParams.put("Authorization", "FD " + ServerConfig.getAuthHeader());
                       return headerParams;
                   }
              };
                     
              // Queued asynchronously, so submitServerRequest returns before either callback runs.
              reqQueue.add(req);
		} 
    }
}
