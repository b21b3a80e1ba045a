// Stand-in for the app's "data-adder" server (dataadder/fb-adder.php): a small JDK HttpServer on
// 127.0.0.1 that stores each person it is sent. A person is a String[] {firstName, lastName, email}.
package dataadder;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DataAdderServer {
	public static final String PATH = "/dataadder/fb-adder.php";

	private final HttpServer server;
	private final List<String[]> people = new ArrayList<>();

	/** Starts serving on 127.0.0.1:port (0 = any free port). */
	public DataAdderServer(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", this::handle);
		server.start();
	}

	public int getPort() {
		return server.getAddress().getPort();
	}

	public String getUrl() {
		return "http://127.0.0.1:" + getPort() + PATH;
	}

	public void stop() {
		server.stop(0);
	}

	/** A copy of the people stored so far, each {firstName, lastName, email}, in arrival order. */
	public List<String[]> getPeople() {
		synchronized (people) {
			List<String[]> copy = new ArrayList<>();
			for (String[] p : people) {
				copy.add(p.clone());
			}
			return copy;
		}
	}

	private void handle(HttpExchange ex) throws IOException {
		try {
			if (!PATH.equals(ex.getRequestURI().getPath())) {
				reply(ex, 404, "not found");
				return;
			}
			Map<String, String> q = parseQuery(ex.getRequestURI().getRawQuery());
			String f = q.get("fname"), l = q.get("lname"), e = q.get("email");
			if (f == null || l == null || e == null) {
				reply(ex, 400, "missing fname, lname or email");
				return;
			}
			synchronized (people) {
				people.add(new String[] {f, l, e});
			}
			reply(ex, 200, "added");
		} catch (IllegalArgumentException bad) {
			reply(ex, 400, "bad query");
		}
	}

	private static Map<String, String> parseQuery(String raw) {
		Map<String, String> q = new HashMap<>();
		if (raw == null) {
			return q;
		}
		for (String pair : raw.split("&")) {
			int eq = pair.indexOf('=');
			String k = eq < 0 ? pair : pair.substring(0, eq);
			String v = eq < 0 ? "" : pair.substring(eq + 1);
			q.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
		}
		return q;
	}

	private static void reply(HttpExchange ex, int status, String body) throws IOException {
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
		ex.sendResponseHeaders(status, bytes.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(bytes);
		}
	}

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
		DataAdderServer s = new DataAdderServer(port);
		System.out.println(s.getUrl());
	}
}
