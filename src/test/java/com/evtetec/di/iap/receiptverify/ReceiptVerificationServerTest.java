/*
 * Runs ReceiptVerificationApi against one VerificationServer shared by the whole class and waits
 * on the main looper for the listener's status. The cases are an unpaid Google receipt, an Amazon
 * receipt marked paid, an HTTP 400 whose JSON body still reaches the listener, and a stopped
 * server that yields the Volley error status.
 */
package com.evtetec.di.iap.receiptverify;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.evtetec.di.iap.network.Environment;
import com.evtetec.di.iap.network.NetworkRequestQueue;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.VerificationServer;

@RunWith(RobolectricTestRunner.class)
public class ReceiptVerificationServerTest {

	private static VerificationServer server;
	private final List<InAppStatus> statuses = new ArrayList<>();
	private ReceiptVerificationApi api;

	@BeforeClass
	public static void startServer() throws Exception {
		server = new VerificationServer(0);
	}

	@AfterClass
	public static void stopServer() {
		server.stop();
	}

	@Before
	public void setUp() {
		// Set again before each test, since serverDownGivesVolleyError points the host at a dead
		// port.
		System.setProperty(Environment.HOST_PROPERTY, "http://localhost:" + server.getPort() + "/");
		// The listener passed here is null; the next line sets the one the tests read.
		api = ReceiptVerificationApi.getInstance(RuntimeEnvironment.getApplication(), null);
		api.setDMOReceiptVerificationCompletionListener(statuses::add);
	}

	private InAppStatus verify(String receipt) throws Exception {
		api.verifyReceipt(new JSONObject(receipt));
		// Waits up to about ten seconds for a status; the assert then fails if none arrived or if
		// more than one did.
		for (int i = 0; i < 100 && statuses.isEmpty(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(100);
		}
		assertEquals(1, statuses.size());
		return statuses.get(0);
	}

	@Test
	public void googleReceiptGetsTheServersAnswer() throws Exception {
		InAppStatus status = verify("{\"platform\":\"googlePlayV3\",\"signedData\":\"{}\",\"signature\":\"s\",\"appId\":\"a.b\",\"environment\":\"PROD\"}");
		assertEquals("PURCHASE.UNPAID", status.getName());
		assertEquals(false, status.isOK());
	}

	@Test
	public void amazonReceiptMarkedPaidIsOK() throws Exception {
		// paidReceipts is static, so this token stays paid for the rest of the process.
		VerificationServer.markPaid("paid-token");
		InAppStatus status = verify("{\"platform\":\"amazon\",\"purchase-token\":\"paid-token\",\"userId\":\"u\"}");
		assertEquals(true, status.isOK());
	}

	@Test
	public void httpErrorWithJsonBodyReachesTheListener() throws Exception {
		// An empty token gets past the client, and the stub answers HTTP 400 with code 2
		// REQUEST.INVALID, which the test expects as the status.
		InAppStatus status = verify("{\"platform\":\"amazon\",\"purchase-token\":\"\",\"userId\":\"u\"}");
		assertEquals(Integer.valueOf(2), status.getCode());
		assertEquals("REQUEST.INVALID", status.getName());
	}

	@Test
	public void serverDownGivesVolleyError() throws Exception {
		// Starting and then stopping a server gives a port that nothing listens on.
		VerificationServer down = new VerificationServer(0);
		down.stop();
		System.setProperty(Environment.HOST_PROPERTY, "http://localhost:" + down.getPort() + "/");
		InAppStatus status = verify("{\"platform\":\"amazon\",\"purchase-token\":\"t\",\"userId\":\"u\"}");
		assertEquals(Integer.valueOf(NetworkRequestQueue.VOLLEY_ERROR_CODE), status.getCode());
		assertEquals(NetworkRequestQueue.VOLLEY_ERROR_NAME, status.getName());
	}
}
