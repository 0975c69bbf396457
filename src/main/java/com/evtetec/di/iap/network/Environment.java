package com.evtetec.di.iap.network;

/**
 * The verification server's environments. The host is read from the system property "iap.host"
 * and defaults to the stand-in server on this machine.
 */
public enum Environment {
	PROD;

	public static final String HOST_PROPERTY = "iap.host";

	/**
	 * Ends with "/", since ServerConfig appends the platform directly.
	 */
	public String getHost() {
		return System.getProperty(HOST_PROPERTY, "http://localhost:8089/");
	}
}
