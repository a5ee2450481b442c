// Stand-in for Facebook's Graph API: an HTTP server on 127.0.0.1, on a free port, that answers the
// Facebook SDK stand-in's Graph requests from the users, friends, page likes and app requests a
// test or run puts in it. It puts its address in the system property the SDK stand-in reads
// (facebook.graph.address). "me" is the user signed in with signIn; a request without an access
// token, or after the session was revoked, gets an OAuth error, as does an unknown path. Each user's
// picture is a small PNG in a colour worked out from the user's id.
package com.zenlelor.engine;

import com.facebook.GraphRequest;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

/**
 * The test-side setters and the HTTP handler share one set of maps, and every method holds this
 * object's lock. addUser must come before befriend, like or sendRequest for the ids they name,
 * since those methods look the ids up in maps that only addUser fills.
 */
public class GraphServer implements HttpHandler {

	private final HttpServer server;
	private final Map<String, JSONObject> users = new LinkedHashMap<String, JSONObject>();
	private final Map<String, List<String>> friends = new HashMap<String, List<String>>();
	private final Map<String, List<String>> likes = new HashMap<String, List<String>>();
	private final Map<String, JSONObject> requests = new LinkedHashMap<String, JSONObject>();
	private String me;
	private boolean revoked;
	private int requestCount;

	public GraphServer() throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", this);
		server.start();
		System.setProperty(GraphRequest.ADDRESS_PROPERTY, "http://127.0.0.1:" + server.getAddress().getPort());
	}

	public void stop() {
		server.stop(0);
		System.clearProperty(GraphRequest.ADDRESS_PROPERTY);
	}

	public synchronized void addUser(String id, String name, String gender, String email) throws JSONException {
		users.put(id, new JSONObject().put("id", id).put("name", name).put("gender", gender).put("email", email)
				.put("token_for_business", Integer.toHexString(("business:" + id).hashCode()))
				.put("picture", new JSONObject().put("data", new JSONObject().put("url",
						"http://127.0.0.1:" + server.getAddress().getPort() + "/" + id + "/picture"))));
		friends.put(id, new ArrayList<String>());
		likes.put(id, new ArrayList<String>());
	}

	public synchronized void signIn(String id) {
		me = id;
		revoked = false;
	}

	/** The session is invalidated: every request gets an OAuth error until the next signIn. */
	public synchronized void revoke() {
		revoked = true;
	}

	public synchronized void befriend(String id, String otherId) {
		friends.get(id).add(otherId);
		friends.get(otherId).add(id);
	}

	public synchronized void like(String id, String pageId) {
		likes.get(id).add(pageId);
	}

	/** Sends an app request from one user to another; returns its id. */
	public synchronized String sendRequest(String fromId, String toId, String message, String data) throws JSONException {
		String id = "req" + (++requestCount);
		JSONObject from = new JSONObject().put("id", fromId).put("name", users.get(fromId).getString("name"));
		requests.put(id, new JSONObject().put("id", id).put("from", from).put("to", toId).put("message", message).put("data", data));
		return id;
	}

	public synchronized boolean hasRequest(String id) {
		return requests.containsKey(id);
	}

	@Override
	public synchronized void handle(HttpExchange exchange) throws IOException {
		List<String> path = new ArrayList<String>(Arrays.asList(exchange.getRequestURI().getPath().substring(1).split("/")));
		Map<String, String> query = new HashMap<String, String>();
		if (exchange.getRequestURI().getRawQuery() != null) {
			for (String pair : exchange.getRequestURI().getRawQuery().split("&")) {
				String[] kv = pair.split("=", 2);
				query.put(URLDecoder.decode(kv[0], "UTF-8"), kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
			}
		}
		try {
			// A user's picture is served directly as a 16x16 single-colour PNG, with no token
			// needed. Graph's picture edge instead redirects to the real profile image.
			if (path.size() == 2 && path.get(1).equals("picture") && users.containsKey(path.get(0))) {
				send(exchange, 200, "image/png", picture(path.get(0)));
			} else if (!query.containsKey("access_token")) {
				error(exchange, 2500, "An active access token must be used to query information about the current user.");
			} else if (revoked || me == null) {
				error(exchange, 190, "Error validating access token: The session has been invalidated.");
			} else {
				if (path.get(0).equals("me")) {
					path.set(0, me);
				}
				JSONObject answer = answer(exchange.getRequestMethod(), path, query.get("fields"));
				if (answer == null) {
					error(exchange, 803, "Some of the aliases you requested do not exist: " + exchange.getRequestURI().getPath());
				} else {
					send(exchange, 200, "application/json", answer.toString().getBytes("UTF-8"));
				}
			}
		} catch (JSONException e) {
			throw new IOException(e);
		}
	}

	private JSONObject answer(String method, List<String> path, String fields) throws JSONException {
		String id = path.get(0);
		if (method.equals("DELETE")) {
			return path.size() == 1 && requests.containsKey(id) && requests.get(id).getString("to").equals(me)
					? new JSONObject().put("success", requests.remove(id) != null) : null;
		}
		if (!users.containsKey(id)) {
			return null;
		}
		String edge = path.size() > 1 ? path.get(1) : "";
		JSONArray data = new JSONArray();
		if (path.size() == 1) {
			return fields(users.get(id), fields);
		} else if (edge.equals("friends") && path.size() == 2) {
			for (String friend : friends.get(id)) {
				data.put(fields(users.get(friend), fields));
			}
			return new JSONObject().put("data", data);
		} else if (edge.equals("likes") && path.size() == 3) {
			if (likes.get(id).contains(path.get(2))) {
				data.put(new JSONObject().put("id", path.get(2)));
			}
			return new JSONObject().put("data", data);
		} else if (edge.equals("apprequests") && path.size() == 2) {
			for (JSONObject request : requests.values()) {
				if (request.getString("to").equals(id)) {
					data.put(fields(request, fields));
				}
			}
			return new JSONObject().put("data", data);
		}
		return null;
	}

	/** The object with only the fields asked for. */
	private static JSONObject fields(JSONObject object, String fields) throws JSONException {
		JSONObject answer = new JSONObject();
		for (String field : fields.split(",")) {
			if (object.has(field)) {
				answer.put(field, object.get(field));
			}
		}
		return answer;
	}

	private static byte[] picture(String id) throws IOException {
		BufferedImage image = new BufferedImage(16, 16, BufferedImage.TYPE_INT_RGB);
		for (int x = 0; x < 16; x++) {
			for (int y = 0; y < 16; y++) {
				image.setRGB(x, y, id.hashCode() & 0xffffff);
			}
		}
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		ImageIO.write(image, "png", png);
		return png.toByteArray();
	}

	private static void error(HttpExchange exchange, int code, String message) throws IOException, JSONException {
		JSONObject error = new JSONObject().put("message", message).put("type", "OAuthException").put("code", code);
		send(exchange, 400, "application/json", new JSONObject().put("error", error).toString().getBytes("UTF-8"));
	}

	private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
		exchange.getResponseHeaders().add("Content-Type", type);
		exchange.sendResponseHeaders(status, body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}
}
