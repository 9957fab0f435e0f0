/*
 * Stand-in for the SDK's game server, which can't be had here: a small HTTP server on 127.0.0.1
 * that answers the token check, the order and the role info from what it is sent. Start it, and
 * put its address() into the system property msdk.server.
 */
package com.belvazo.msdk.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONException;
import org.json.JSONObject;

public class SdkServerStandIn implements HttpHandler {
	private final HttpServer server;
	private final AtomicInteger orders = new AtomicInteger();
	/** The game currency named in each order's data; null leaves it out. */
	public volatile String gamebiname = "元宝";
	public volatile int exchangeratio = 10;
	public volatile String lastOrderId;
	public volatile String lastRoleInfo;

	public SdkServerStandIn() throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/", this);
		server.start();
	}

	public String address() {
		return "http://127.0.0.1:" + server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		HashMap<String, String> form = readForm(exchange.getRequestBody());
		String path = exchange.getRequestURI().getPath();
		JSONObject answer = new JSONObject();
		int status = 200;
		try {
			if (path.equals("/token")) {
				String ptoken = form.get("ptoken");
				if (ptoken == null || ptoken.isEmpty()) {
					status = 400;
				} else {
					String uid = new JSONObject(form.get("pdata")).getString("puid");
					answer.put("uid", uid);
					answer.put("token", uid + "-" + UUID.randomUUID());
				}
			} else if (path.equals("/order")) {
				lastOrderId = "MO" + System.currentTimeMillis() + "-" + orders.incrementAndGet();
				JSONObject data = new JSONObject();
				data.put("gamebiname", gamebiname);
				data.put("exchangeratio", exchangeratio);
				answer.put("moid", lastOrderId);
				answer.put("data", data.toString());
			} else if (path.equals("/role")) {
				lastRoleInfo = form.get("roleinfo");
			} else {
				status = 404;
			}
		} catch (JSONException e) {
			status = 400;
		}
		byte[] body = answer.toString().getBytes("UTF-8");
		exchange.sendResponseHeaders(status, body.length);
		exchange.getResponseBody().write(body);
		exchange.close();
	}

	private static HashMap<String, String> readForm(InputStream in) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		for (int n; (n = in.read(buf)) != -1;) {
			bytes.write(buf, 0, n);
		}
		HashMap<String, String> form = new HashMap<String, String>();
		for (String pair : bytes.toString("UTF-8").split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				form.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
			}
		}
		return form;
	}
}
