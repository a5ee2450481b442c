// Stand-in for the carrier's (T-Mobile's) billing server for third-party games, on 127.0.0.1 with an
// ephemeral port: the validate, price, price_iap and purchase calls of TMobileIAPActivity. A request
// counts only when its sig is the md5 of its query and the salt the app holds (its placeholder).
// The carrier account owns nothing and no purchase is paid unless a test's own call says so.
// The device's network reaches it through route(): the proxy that the app's HTTP client is given.
package com.zenlelor.engine;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.http.HttpHost;

public class CarrierBillingServer {

	static final String SALT = "YOUR_SALT_HERE";

	/** Products on sale: id -> {title, price}. */
	public final Map<String, String[]> products = Collections.synchronizedMap(new LinkedHashMap<String, String[]>());
	public final Set<String> owned = Collections.synchronizedSet(new HashSet<String>());
	public volatile boolean paying = false;
	public final String description = "Every arcade game in one pack.";

	private final HttpServer server;

	public CarrierBillingServer() throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/", this::answer);
		server.start();
	}

	public HttpHost route() {
		return new HttpHost("127.0.0.1", server.getAddress().getPort());
	}

	public void stop() {
		server.stop(0);
	}

	private void answer(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		String query = exchange.getRequestURI().getRawQuery();
		Map<String, String> args = new LinkedHashMap<String, String>();
		for (String pair : query.split("&")) {
			args.put(pair.substring(0, pair.indexOf('=')), pair.substring(pair.indexOf('=') + 1));
		}
		int sig = query.indexOf("&sig=");
		String body;
		if (sig < 0 || !md5(query.substring(0, sig) + SALT).equals(args.get("sig"))) {
			body = "Failure:Bad signature";
		} else if (path.endsWith("/validate/")) {
			body = validate(args);
		} else if (path.endsWith("/price.php") || path.endsWith("/price_iap.php")) {
			body = prices(args, path.endsWith("/price.php"));
		} else if (path.endsWith("/purchase.php") && products.containsKey(args.get("iid"))) {
			if (paying) {
				owned.add(args.get("iid"));
			}
			body = paying ? "Success" : "Failure:Payment not authorised";
		} else {
			body = "Failure:Unknown request";
		}
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		exchange.sendResponseHeaders(200, bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}

	// One line per id asked (iid, iid1, iid2...): status=valid<n> when the account holds it.
	private String validate(Map<String, String> args) {
		StringBuilder body = new StringBuilder();
		int n = 0;
		for (Map.Entry<String, String> arg : args.entrySet()) {
			if (arg.getKey().startsWith("iid")) {
				body.append("status=").append(owned.contains(arg.getValue()) ? "valid" : "invalid").append(n > 0 ? "" + n : "").append('\n');
				++n;
			}
		}
		return body.toString();
	}

	// The subscription first, then the one-time products in the order asked. price.php: the game id,
	// each product's id and title, the prices, the game's description, the purchase addresses;
	// price_iap.php: each product's price and purchase address.
	private String prices(Map<String, String> args, boolean withDescription) {
		List<String> ids = new ArrayList<String>();
		for (Map.Entry<String, String> arg : args.entrySet()) {
			if (arg.getKey().startsWith("iid_mrc")) ids.add(0, arg.getValue());
			else if (arg.getKey().startsWith("iid_otp")) ids.add(arg.getValue());
		}
		StringBuilder head = new StringBuilder("game_id=" + args.get("game_id") + "\n"), prices = new StringBuilder(), urls = new StringBuilder();
		for (String id : ids) {
			String[] product = products.get(id);
			if (product == null) return "Failure:Unknown product " + id;
			String url = "url=http://127.0.0.1:" + server.getAddress().getPort() + "/qpassportal_tmobile/client/purchase.php\n";
			head.append("iid=").append(id).append('\n').append("title=").append(product[0]).append('\n');
			prices.append("price=").append(product[1]).append('\n');
			urls.append(url);
			if (!withDescription) prices.append(url);
		}
		return withDescription ? head.toString() + prices + "desc=" + description + "\n" + urls : prices.toString();
	}

	private static String md5(String s) {
		try {
			return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))));
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
