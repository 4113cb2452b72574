// Replacement of the app's web API, which can't be had here: a small working server with one in-memory store.
// It takes POSTs with a JSON body as a proxy gets them (the full URL in the request line), answers in the app's
// envelope {"responseCode": "200", "responseMessage": ...}, and serves uploaded images back on the host the request named.
package com.evvirio.free.server;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

public class ApiServer {

	/** One endpoint: takes the request body and the exchange's host, fills the answer. */
	public interface Endpoint {
		void answer(JsonObject request, JsonObject response, Store store, String host);
	}

	/** An endpoint's refusal: answered in the envelope with the given code and message. */
	public static class Refusal extends RuntimeException {
		final String code;

		public Refusal(String code, String message) {
			super(message);
			this.code = code;
		}
	}

	public final Store store = new Store();
	private final Map<String, Endpoint> endpoints = new HashMap<String, Endpoint>();
	private final HttpServer server;

	public ApiServer(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", this::handle);
		Endpoints.register(endpoints);
	}

	public ApiServer start() {
		server.start();
		return this;
	}

	public int port() {
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	/** Points the app's HTTP at this server, as a device's proxy setting does. */
	public void setAsProxy() {
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", "" + port());
	}

	private void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		String host = exchange.getRequestURI().getHost() != null ? exchange.getRequestURI().getHost()
				: exchange.getRequestHeaders().getFirst("Host");
		try {
			if (path.startsWith(Store.IMAGE_PATH)) {
				byte[] image = store.image(path.substring(Store.IMAGE_PATH.length()));
				send(exchange, image == null ? 404 : 200, image == null ? new byte[0] : image, "image/jpeg");
				return;
			}
			Endpoint endpoint = endpoints.get(path.substring(path.lastIndexOf('/') + 1));
			if (endpoint == null || !"POST".equals(exchange.getRequestMethod())) {
				send(exchange, 404, new byte[0], "text/plain");
				return;
			}
			JsonObject request = parse(read(exchange.getRequestBody()));
			JsonObject response = new JsonObject();
			response.addProperty("responseCode", "200");
			response.addProperty("responseMessage", "Success");
			synchronized (store) {
				try {
					endpoint.answer(request, response, store, host);
				} catch (Refusal refusal) {
					response.addProperty("responseCode", refusal.code);
					response.addProperty("responseMessage", refusal.getMessage());
				}
			}
			send(exchange, 200, new Gson().toJson(response).getBytes(StandardCharsets.UTF_8), "application/json");
		} catch (RuntimeException e) {
			e.printStackTrace();
			send(exchange, 500, new byte[0], "text/plain");
		}
	}

	private static JsonObject parse(String body) {
		JsonElement element = body.trim().isEmpty() ? null : new JsonParser().parse(body);
		return element != null && element.isJsonObject() ? element.getAsJsonObject() : new JsonObject();
	}

	private static String read(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		for (int n; (n = in.read(buffer)) > 0;) {
			out.write(buffer, 0, n);
		}
		return out.toString("UTF-8");
	}

	private static void send(HttpExchange exchange, int status, byte[] body, String type) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	/** Runs the server alone: java ... com.evvirio.free.server.ApiServer [port] */
	public static void main(String[] args) throws IOException {
		ApiServer api = new ApiServer(args.length > 0 ? Integer.parseInt(args[0]) : 8080).start();
		System.out.println("API server on 127.0.0.1:" + api.port());
	}
}
