/*
 * Static holder for the verification URL pattern, per-platform version strings, the selected
 * environment and the credentials. setEnvironment and getEnvironment share one stored value, while
 * getUrl takes its environment as an argument instead.
 */
package com.evtetec.di.iap.network;

/**
 * Builds the verification url and the authorization header.
 *
 */

public class ServerConfig {

	
	private static String host;
	private static String url;
	private static Environment environment;
	
	private static String authUsername = "AUTH_USERNAME_PLACEHOLDER";
	private static String authPassword = "AUTH_PASSWORD_PLACEHOLDER";

	
	public static String getUrl(Environment env, String inAppPlatform) {
		url = env.getHost() + inAppPlatform + "/verifyPurchase";
		return url;
	}
	
	public static String getPlatformVersion(String inAppPlatform) {
		String version = "";
		// Any platform other than these two yields an empty string.
		if (inAppPlatform.equals("googlePlayV3")) {
			version = "v3";
		} else if (inAppPlatform.equals("amazon")) {
			version = "2.0";
		}
		return version;
	}	
	
	public static Environment getEnvironment() {
		return environment;
	}

	public static void setEnvironment(Environment environment) {
		ServerConfig.environment = environment;
	}
	
	public static String getAuthHeader() {
		return authUsername + ":" + authPassword;
	}
}
