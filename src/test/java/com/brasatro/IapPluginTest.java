package com.brasatro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.evtetec.di.iap.network.Environment;
import com.evtetec.di.iap.receiptverify.InAppStatus;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubserver.VerificationServer;

@RunWith(RobolectricTestRunner.class)
public class IapPluginTest {

	@Test
	public void statusReachesTheGameObjectOnlyAfterInitAndForJsonText() throws Exception {
		VerificationServer server = new VerificationServer(0);
		// Environment.getHost reads this property on each call, so setting it here points later
		// requests at the stub's port.
		System.setProperty(Environment.HOST_PROPERTY, "http://localhost:" + server.getPort() + "/");
		List<InAppStatus> heard = new ArrayList<>();
		IapPlugin.instance().setListener(heard::add);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		PrintStream stdout = System.out;
		// Autoflush, so each println is already in out when the loop checks it.
		System.setOut(new PrintStream(out, true));
		try {
			String receipt = "{\"platform\":\"amazon\",\"purchase-token\":\"t1\",\"userId\":\"u1\"}";
			IapPlugin.instance().dmoVerifyReceipt(receipt);
			Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
			IapPlugin.instance().init(activity, "IapReceiver");
			IapPlugin.instance().dmoVerifyReceipt("not json");
			IapPlugin.instance().dmoVerifyReceipt(receipt);
			// Responses arrive on the main looper; a printed closing brace marks a full JSON
			// message, and 100 rounds of 100 ms cap the wait near ten seconds.
			for (int i = 0; i < 100 && !out.toString().contains("}"); i++) {
				shadowOf(Looper.getMainLooper()).idle();
				Thread.sleep(100);
			}
			// One more idle, so that any message still queued is printed before the lines are
			// counted.
			shadowOf(Looper.getMainLooper()).idle();
		} finally {
			// Restored in finally so stdout and the server's port are released even when the wait
			// throws.
			System.setOut(stdout);
			server.stop();
		}
		String[] lines = out.toString().trim().split("\n");
		assertEquals(1, lines.length);
		assertTrue(lines[0], lines[0].startsWith("IapReceiver responseFromLibrary {"));
		// The stub answers code 1 PURCHASE.UNPAID for any receipt that markPaid has not named.
		assertTrue(lines[0], lines[0].contains("\"code\":1,\"name\":\"PURCHASE.UNPAID\""));
		assertEquals(1, heard.size());
		assertEquals("PURCHASE.UNPAID", heard.get(0).getName());
	}
}
