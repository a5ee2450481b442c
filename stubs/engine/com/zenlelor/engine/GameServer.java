// Stand-in for the game's server (Api/getAvailableGift, Other/checkVersion) and its push server
// (register/{gameId}, open/{gameId}): an HTTP server on 127.0.0.1, on a free port, that answers the
// game's requests (a form field json=<JSON>) from its own state. A player is given a gift once a
// day; the version check answers with the latest version put in for the store the game names; the
// push server keeps each game's registered devices by token (a registration with an old token
// replaces that device) and the messages reported opened. The game reaches it through the
// addresses the engine hands to NwUtilityLib.initEnvironmentParams and initPushNotificationData.
package com.zenlelor.engine;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GameServer implements HttpHandler {

	private static final long GIFT_INTERVAL_SEC = 24 * 3600;
	/** The latest version for each store, by store name: "version", "platform", "OS", "text", "link". */
	public final Map<String, JSONObject> versions = new HashMap<String, JSONObject>();
	/** When set, every request is answered with this body instead (a server in trouble). */
	public volatile String brokenAnswer;
	/** When set, every request is answered with this HTTP error status. */
	public volatile int errorStatus;

	private final HttpServer server;
	private final List<String> requests = new ArrayList<String>();
	/** Per player: the gifts given so far and when the last was given (ms). */
	private final Map<String, long[]> gifts = new HashMap<String, long[]>();
	/** Each game's registered devices: what each last sent, by its token. */
	private final Map<String, Map<String, JSONObject>> devices = new HashMap<String, Map<String, JSONObject>>();
	private final List<String> opens = new ArrayList<String>();

	public GameServer() throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", this);
		server.start();
	}

	public String address() {
		return "http://127.0.0.1:" + server.getAddress().getPort();
	}

	/** Each request as "path body", oldest first. */
	public synchronized List<String> requests() {
		return new ArrayList<String>(requests);
	}

	/** The devices registered for a game: what each last sent, by its token. */
	public synchronized Map<String, JSONObject> devices(String gameId) {
		return new HashMap<String, JSONObject>(devices.get(gameId));
	}

	/** The messages reported opened, as "gameId mid", oldest first. */
	public synchronized List<String> opens() {
		return new ArrayList<String>(opens);
	}

	public void stop() {
		server.stop(0);
	}

	@Override
	public synchronized void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		String body = new String(FileServer.readAll(exchange.getRequestBody()), "UTF-8");
		requests.add(path + " " + body);
		String answer;
		try {
			JSONObject request = new JSONObject(body.substring(body.indexOf('=') + 1));
			answer = brokenAnswer != null ? brokenAnswer : answer(path, request);
		} catch (Exception e) {
			answer = null;
		}
		int status = errorStatus != 0 ? errorStatus : answer == null ? 404 : 200;
		byte[] bytes = (status != 200 ? "error " + status : answer).getBytes("UTF-8");
		exchange.sendResponseHeaders(status, bytes.length);
		OutputStream out = exchange.getResponseBody();
		out.write(bytes);
		out.close();
	}

	private String answer(String path, JSONObject request) throws Exception {
		if (path.equals("/Api/getAvailableGift")) {
			long[] given = gifts.get(request.getString("pid"));
			if (given == null) {
				given = new long[] { 0, 0 };
				gifts.put(request.getString("pid"), given);
			}
			long now = System.currentTimeMillis();
			long secLeft = given[0] == 0 ? 0 : Math.max(0, GIFT_INTERVAL_SEC - (now - given[1]) / 1000);
			JSONObject data = new JSONObject().put("gift", secLeft == 0 ? 1 : 0).put("prevgifts", given[0]);
			if (secLeft == 0) {
				given[0]++;
				given[1] = now;
				secLeft = GIFT_INTERVAL_SEC;
			}
			return new JSONObject().put("data", data.put("secleft", secLeft)).toString();
		}
		if (path.equals("/Other/checkVersion")) {
			JSONObject latest = versions.get(request.getString("platform"));
			return new JSONObject().put("data", latest == null ? new JSONObject() : latest).toString();
		}
		if (path.startsWith("/register/")) {
			String game = path.substring("/register/".length());
			if (!devices.containsKey(game)) {
				devices.put(game, new HashMap<String, JSONObject>());
			}
			devices.get(game).remove(request.optString("old_token"));
			devices.get(game).put(request.getString("token"), request);
			return "{\"status\":1}";
		}
		if (path.startsWith("/open/")) {
			opens.add(path.substring("/open/".length()) + " " + request.getLong("mid"));
			return "{\"status\":1}";
		}
		return null;
	}
}
