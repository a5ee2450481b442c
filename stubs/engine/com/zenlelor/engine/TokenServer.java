// Stand-in for the game's token server (requestWallet.php, processOffer.php): a small HTTP server on
// 127.0.0.1 that keeps each user's token wallet. It checks each request's signature by computing it
// the way the game's code does, with the code's own digest and signing salt read at run time.
// Started by the tests and runs that need it; the engine stand-in gives its address to the game.
package com.zenlelor.engine;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.zenlelor.tokens.TokensBalanceWrapper;

import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class TokenServer {

	/** The system property that holds the server's address, with its trailing "/". */
	public static final String ADDRESS_PROPERTY = "tokens.server.address";

	/** The offer that takes the given amount of used tokens from the wallet. */
	private static final int USE_TOKENS_OFFER = 85;

	/** The parameters the signature covers, in their order; the secret follows them. */
	private static final String[] SIGNED = { "app_id", "app_id_type", "ext_user_id", "ext_user_id_type",
			"offer_id", "receipt", "amount", "sandbox" };

	/** Each user's token balance, by ext_user_id. */
	public final Map<String, Integer> wallets = new HashMap<String, Integer>();
	/** The tokens each offer gives (the gift offer 86 gives 10); an offer sent with an amount gives that amount. */
	public final Map<Integer, Integer> offerTokens = new HashMap<Integer, Integer>();
	/** The query of each request received, oldest first. */
	public final List<String> queries = new ArrayList<String>();
	/** The secret requests are signed with. */
	public String secret;

	private final HttpServer server;

	public static TokenServer start() throws Exception {
		return new TokenServer();
	}

	private TokenServer() throws Exception {
		Field salt = TokensBalanceWrapper.class.getDeclaredField("SALT");
		salt.setAccessible(true);
		secret = (String) salt.get(null);
		offerTokens.put(86, 10);
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/requestWallet.php", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				answer(exchange, false);
			}
		});
		server.createContext("/processOffer.php", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				answer(exchange, true);
			}
		});
		server.start();
		System.setProperty(ADDRESS_PROPERTY, "http://127.0.0.1:" + server.getAddress().getPort() + "/");
	}

	public void stop() {
		server.stop(0);
	}

	private synchronized void answer(HttpExchange exchange, boolean offer) throws IOException {
		String query = exchange.getRequestURI().getRawQuery();
		queries.add(query);
		Map<String, String> params = new HashMap<String, String>();
		for (String pair : query.split("&")) {
			int equal = pair.indexOf('=');
			params.put(URLDecoder.decode(pair.substring(0, equal), "UTF-8"), URLDecoder.decode(pair.substring(equal + 1), "UTF-8"));
		}
		StringBuilder signed = new StringBuilder();
		for (String name : SIGNED) {
			if (params.containsKey(name)) {
				signed.append(params.get(name));
			}
		}
		if (!TokensBalanceWrapper.md5(signed + secret).equals(params.get("sig"))) {
			send(exchange, 403, "{\"error\":\"bad signature\"}");
			return;
		}
		String user = params.get("ext_user_id");
		int balance = wallets.containsKey(user) ? wallets.get(user) : 0;
		if (offer) {
			int offerId = Integer.parseInt(params.get("offer_id"));
			Integer change = params.containsKey("amount") ? Integer.valueOf(params.get("amount")) : offerTokens.get(offerId);
			if (change == null) {
				send(exchange, 404, "{\"error\":\"unknown offer\"}");
				return;
			}
			balance += offerId == USE_TOKENS_OFFER ? -change : change;
		}
		wallets.put(user, balance);
		send(exchange, 200, "{\"balance\":" + balance + "}");
	}

	private static void send(HttpExchange exchange, int status, String body) throws IOException {
		byte[] bytes = body.getBytes("UTF-8");
		exchange.sendResponseHeaders(status, bytes.length);
		OutputStream out = exchange.getResponseBody();
		out.write(bytes);
		out.close();
	}
}
