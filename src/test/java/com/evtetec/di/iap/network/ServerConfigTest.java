/*
 * Checks ServerConfig's url building from the iap.host property, its per-platform version strings
 * and its auth header's shape.
 */
package com.evtetec.di.iap.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class ServerConfigTest {

	@Test
	public void urlComesFromTheHostSetting() {
		// Cleared first so the default host applies, since other tests set this process-wide
		// property.
		System.clearProperty(Environment.HOST_PROPERTY);
		assertEquals("http://localhost:8089/amazon/verifyPurchase", ServerConfig.getUrl(Environment.PROD, "amazon"));
		System.setProperty(Environment.HOST_PROPERTY, "http://localhost:9000/");
		assertEquals("http://localhost:9000/googlePlayV3/verifyPurchase", ServerConfig.getUrl(Environment.PROD, "googlePlayV3"));
		// Cleared again so later tests in this JVM get the default host.
		System.clearProperty(Environment.HOST_PROPERTY);
	}

	@Test
	public void platformVersionAndAuthHeader() {
		assertEquals("v3", ServerConfig.getPlatformVersion("googlePlayV3"));
		assertEquals("2.0", ServerConfig.getPlatformVersion("amazon"));
		assertEquals("", ServerConfig.getPlatformVersion("ios"));
		// The pattern only asks for a colon with text on both sides.
		assertTrue(ServerConfig.getAuthHeader().matches("[^:]+:.+"));
	}
}
