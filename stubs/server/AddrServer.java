/*
 * Stand-in for the app's HTTP backend: a small in-memory server on the JDK's com.sun.net.httpserver.
 * Start it with: java stubs/server/AddrServer.java [port]   (default 8080, as ConstantsPub.SERVERURL)
 */
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class AddrServer {
	/** Each province: its Area_id and name, then its cities as Area_id, name pairs. */
	static final String[][] AREAS = {
		{"11", "北京", "1101", "东城区", "1102", "西城区"},
		{"31", "上海", "3101", "黄浦区", "3104", "徐汇区"},
		{"44", "广东", "4401", "广州", "4403", "深圳", "4406", "佛山"},
	};
	/** Each account's address, by Account_id, its fields keyed as in the answers. */
	public final Map<String, Map<String, String>> addrs = new ConcurrentHashMap<>();
	private int nextId = 1;
	private final HttpServer http;

	public AddrServer(int port) throws IOException {
		http = HttpServer.create(new InetSocketAddress(port), 0);
		http.createContext("/", this::handle);
		http.start();
	}

	public static void main(String[] args) throws IOException {
		AddrServer server = new AddrServer(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
		System.out.println("listening on port " + server.port());
	}

	public int port() {
		return http.getAddress().getPort();
	}

	public void stop() {
		http.stop(0);
	}

	private synchronized void handle(HttpExchange exchange) throws IOException {
		Map<String, String> in = new HashMap<>();
		for (String pair : new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&")) {
			String[] kv = pair.split("=", 2);
			if (kv.length == 2) in.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8), URLDecoder.decode(kv[1], StandardCharsets.UTF_8));
		}
		String out;
		try {
			out = answer(exchange.getRequestURI().getPath(), in);
		} catch (IllegalArgumentException refused) {
			out = json(Map.of("res", 0, "msg", refused.getMessage()));
		}
		byte[] body = out.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		exchange.sendResponseHeaders(200, body.length);
		exchange.getResponseBody().write(body);
		exchange.close();
	}

	/** The answer to one request; a refusal is thrown with its msg. */
	private String answer(String path, Map<String, String> in) {
		String account = in.getOrDefault("Account_id", "");
		Map<String, String> addr = addrs.get(account);
		switch (path) {
		case "/area/action/areaselect.ashx":
			return ok(Map.of("Elements", areas(in.get("Area_fid"))));
		case "/address/action/add.ashx":
			addr = fill(new HashMap<>(), in);
			addr.put("Address_id", String.valueOf(nextId++));
			addrs.put(account, addr);
			return ok(Map.of("Address_id", addr.get("Address_id")));
		case "/address/action/edit.ashx":
			if (addr == null) throw new IllegalArgumentException("暂无地址");
			return ok(Map.of("Address_id", fill(addr, in).get("Address_id")));
		case "/address/info/detail.ashx":
			if (addr == null) throw new IllegalArgumentException("暂无地址");
			return ok(addr);
		case "/address/action/delete.ashx":
			if (!addrs.values().removeIf(a -> a.get("Address_id").equals(in.get("Address_id"))))
				throw new IllegalArgumentException("地址不存在");
			return ok(Map.of());
		}
		throw new IllegalArgumentException("未知接口 " + path);
	}

	/** Checks the province and city ids, then stores the request's fields with their names. */
	private static Map<String, String> fill(Map<String, String> addr, Map<String, String> in) {
		String province = null, city = null;
		for (String[] p : AREAS)
			for (int i = 2; i < p.length; i += 2)
				if (p[0].equals(in.get("Province_id")) && p[i].equals(in.get("City_id"))) {
					province = p[1];
					city = p[i + 1];
				}
		if (city == null) throw new IllegalArgumentException("请选择正确的省市");
		for (String key : new String[] {"Name", "Phone", "Province_id", "City_id", "Detail", "Is_default"})
			addr.put(key, in.getOrDefault(key, ""));
		addr.put("Province", province);
		addr.put("City", city);
		return addr;
	}

	/** The provinces for Area_fid "0", else the cities of that province, as a JSON array. */
	private static String areas(String fid) {
		List<String> items = new ArrayList<>();
		for (String[] p : AREAS) {
			if ("0".equals(fid)) items.add(json(Map.of("Area_id", p[0], "Name", p[1])));
			else if (p[0].equals(fid))
				for (int i = 2; i < p.length; i += 2) items.add(json(Map.of("Area_id", p[i], "Name", p[i + 1])));
		}
		if (items.isEmpty()) throw new IllegalArgumentException("未知省份");
		return "[" + String.join(",", items) + "]";
	}

	private static String ok(Map<String, ?> fields) {
		Map<String, Object> all = new LinkedHashMap<>(fields);
		all.put("res", 1);
		return json(all);
	}

	/** A JSON object of numbers and strings. */
	private static String json(Map<String, ?> fields) {
		List<String> members = new ArrayList<>();
		fields.forEach((k, v) -> members.add(quote(k) + ":" + (v instanceof Integer ? v : quote((String) v))));
		return "{" + String.join(",", members) + "}";
	}

	private static String quote(String s) {
		return "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"").replace("\n", "\\n").replace("\r", "\\r") + "\"";
	}
}
