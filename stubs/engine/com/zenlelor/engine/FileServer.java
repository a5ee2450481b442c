// Stand-in for the game's file servers (the legal documents, the HTTP library's pages and its
// downloads): an HTTP server on 127.0.0.1, on a free port, that answers each path with the file put
// there for it and 404 otherwise. It keeps every request, and opens a session with a cookie for a
// request that carries none.
package com.zenlelor.engine;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FileServer implements HttpHandler {

	private final HttpServer server;
	private final Map<String, byte[]> files = new HashMap<String, byte[]>();
	private final List<String> requests = new ArrayList<String>();
	private int sessions = 0;

	public FileServer() throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", this);
		server.start();
	}

	public String url(String path) {
		return "http://127.0.0.1:" + server.getAddress().getPort() + path;
	}

	public synchronized void put(String path, byte[] content) {
		files.put(path, content);
	}

	/** Each request as "METHOD path [cookie] body", oldest first. */
	public synchronized List<String> requests() {
		return new ArrayList<String>(requests);
	}

	public void stop() {
		server.stop(0);
	}

	/** Answers one request at a time: whoever holds this server's lock holds its answers back. */
	@Override
	public synchronized void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		String cookie = exchange.getRequestHeaders().getFirst("Cookie");
		requests.add(exchange.getRequestMethod() + " " + path + " [" + (cookie == null ? "" : cookie) + "] "
				+ new String(readAll(exchange.getRequestBody()), "UTF-8"));
		if (cookie == null || cookie.isEmpty()) {
			exchange.getResponseHeaders().add("Set-Cookie", "session=" + (++sessions) + "; Path=/");
		}
		byte[] content = files.get(path);
		int status = content == null ? 404 : 200;
		if (content == null) {
			content = ("no file at " + path).getBytes("UTF-8");
		}
		exchange.sendResponseHeaders(status, content.length);
		OutputStream out = exchange.getResponseBody();
		out.write(content);
		out.close();
	}

	static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		int n;
		while ((n = in.read(buffer)) != -1) {
			bytes.write(buffer, 0, n);
		}
		return bytes.toByteArray();
	}
}
