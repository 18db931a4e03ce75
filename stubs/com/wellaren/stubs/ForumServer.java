// Stand-in for the forum server, which can't be had here: a small HTTP server on 127.0.0.1 that answers
// what ForumManager asks. GET /config answers the flags of its data; GET /user answers the user whose
// API key (X-Api-Key) and cookie (Cookie) match the request's, else 401. Its data is JSON, as in
// stubs/forum-data.json: {"config": {flags}, "users": [{apiKey, cookie, userId, userName, avatarUrl}]}.
package com.wellaren.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

public final class ForumServer {
	private final HttpServer	server;
	private final JSONObject	data;

	/** Listens on the port (0 for a free one) once started. */
	public ForumServer(final int port, final String dataJson) throws IOException, JSONException {
		data = new JSONObject(dataJson);
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/config", exchange -> answer(exchange, 200, String.valueOf(data.optJSONObject("config"))));
		server.createContext("/user", exchange -> {
			final JSONObject user = findUser(exchange.getRequestHeaders().getFirst("X-Api-Key"),
					exchange.getRequestHeaders().getFirst("Cookie"));
			answer(exchange, user == null ? 401 : 200, user == null ? "{}" : user.toString());
		});
	}

	public final void start() {
		server.start();
	}

	public final void stop() {
		server.stop(0);
	}

	public final int getPort() {
		return server.getAddress().getPort();
	}

	private JSONObject findUser(final String apiKey, final String cookie) {
		final JSONArray users = data.optJSONArray("users");
		for (int i = 0; users != null && i < users.length(); i++) {
			final JSONObject user = users.optJSONObject(i);
			if (user.optString("apiKey").equals(apiKey) && user.optString("cookie").equals(cookie)) {
				return user;
			}
		}
		return null;
	}

	private static void answer(final HttpExchange exchange, final int code, final String body) throws IOException {
		final byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json");
		exchange.sendResponseHeaders(code, bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}
}
