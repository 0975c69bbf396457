package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the receipt verification server, a billing service that is not rebuilt here.
 * It serves POST <platform>/verifyPurchase for googlePlayV3 and amazon, and answers every receipt
 * unpaid unless a test in this process has called markPaid for it. A request without an
 * "Authorization: FD <user>:<password>" header gets HTTP 401, a body without a receipt HTTP 400.
 * Start it with: mvn -q compile exec:java [-Dexec.args=PORT]
 */
public class VerificationServer {

	private static final Set<String> paidReceipts = ConcurrentHashMap.newKeySet();
	private final HttpServer server;

	public VerificationServer(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
		server.createContext("/googlePlayV3/verifyPurchase", this::verify);
		server.createContext("/amazon/verifyPurchase", this::verify);
		server.start();
	}

	public int getPort() {
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	/**
	 * For tests only: the receipt, as the library sends it, is paid from now on.
	 */
	public static void markPaid(String receipt) {
		paidReceipts.add(receipt);
	}

	private void verify(HttpExchange exchange) throws IOException {
		String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		String receipt;
		try {
			receipt = new JSONObject(body).optString("receipt");
		} catch (JSONException je) {
			receipt = "";
		}
		int httpStatus = 200;
		String answer;
		String auth = exchange.getRequestHeaders().getFirst("Authorization");
		if (auth == null || !auth.matches("FD [^:]+:.+")) {
			httpStatus = 401;
			answer = status(3, "AUTH.FAILED", "Authorization: FD <user>:<password> is required");
		} else if (receipt.isEmpty()) {
			httpStatus = 400;
			answer = status(2, "REQUEST.INVALID", "receipt is missing");
		} else if (paidReceipts.contains(receipt)) {
			answer = status(0, "PURCHASE.VERIFIED", "receipt is paid");
		} else {
			answer = status(1, "PURCHASE.UNPAID", "no payment for this receipt");
		}
		byte[] out = answer.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		exchange.sendResponseHeaders(httpStatus, out.length);
		try (OutputStream os = exchange.getResponseBody()) {
			os.write(out);
		}
	}

	private static String status(int code, String name, String message) {
		return new JSONObject(Map.of("code", code, "name", name, "message", message)).toString();
	}

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8089;
		VerificationServer server = new VerificationServer(port);
		System.out.println("Verification server stand-in listening on http://localhost:" + server.getPort() + "/");
	}
}
