package com.cyvaza.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the pay server (the billing service itself is not rebuilt). A small HTTP server on
 * 127.0.0.1 that answers the SDK's status query index.php?action=api&display=json&ids=a,b with
 * {"result":[{"id":..,"status":..,"prompt":..}]} for each id asked, and serves a plain pay page for
 * index.php?action=pay. Every order is finished and unpaid (status 2), except an id that a test's
 * own call to markPaid has marked paid (status 1).
 */
public class PayServer {
	private final HttpServer server;
	private final Set<String> paid = ConcurrentHashMap.newKeySet();

	public PayServer() throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", this::handle);
		server.start();
	}

	/** The base address for the SDK's pay server setting. */
	public String url() {
		return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
	}

	/** For tests only: the order is reported paid from now on. */
	public void markPaid(String orderId) {
		paid.add(orderId);
	}

	public void stop() {
		server.stop(0);
	}

	private void handle(HttpExchange exchange) throws IOException {
		Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
		String body;
		if ("api".equals(query.get("action"))) {
			StringBuilder sb = new StringBuilder("{\"result\":[");
			for (String id : query.getOrDefault("ids", "").split(",")) {
				boolean isPaid = paid.contains(id);
				sb.append(sb.charAt(sb.length() - 1) == '[' ? "" : ",")
						.append("{\"id\":\"").append(id.replace("\"", ""))
						.append("\",\"status\":\"").append(isPaid ? 1 : 2)
						.append("\",\"prompt\":\"").append(isPaid ? "paid" : "not paid").append("\"}");
			}
			body = sb.append("]}").toString();
			exchange.getResponseHeaders().set("Content-Type", "application/json");
		} else {
			body = "<html><body><h1>Pay stand-in</h1><p>Order " + query.get("id") + ", price "
					+ query.get("price") + ". This stand-in takes no payment.</p></body></html>";
			exchange.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
		}
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		exchange.sendResponseHeaders(200, bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}

	private static Map<String, String> query(String raw) {
		Map<String, String> map = new HashMap<>();
		if (raw != null) {
			for (String pair : raw.split("&")) {
				int eq = pair.indexOf('=');
				if (eq > 0) {
					map.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
				}
			}
		}
		return map;
	}
}
