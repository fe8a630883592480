package scoreserver;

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

/**
 * Stand-in for the game's score server, which cannot be had here. It keeps everything in memory
 * and answers the four requests Network sends, in the forms Network parses: register.php and
 * update_nick.php answer "ok", highscore.php "ok;<rank>", receiveScores.php
 * "ok|<score>:<nick>|...|<your rank>|<your score>" or "noscore". It keeps the best score per
 * phone, world and mode: fewer deaths are better for darky=0, more points for darky=1.
 *
 * Start: java -cp target/classes scoreserver.ScoreServer [port] (8080 unless given), then point
 * the game at it with -Dtapncrash.server=http://127.0.0.1:<port>/
 */
public class ScoreServer {
	private final Map<Long, String> nicks = new HashMap<Long, String>();
	/** best score per phone, under "<world>/<darky>" */
	private final Map<String, Map<Long, Integer>> best = new HashMap<String, Map<Long, Integer>>();

	public static void main(String[] args) throws IOException {
		HttpServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
		System.out.println("score server at http://127.0.0.1:" + server.getAddress().getPort() + "/");
	}

	/** Starts a server on the loopback address; port 0 takes a free one. */
	public static HttpServer start(int port) throws IOException {
		final ScoreServer scores = new ScoreServer();
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", exchange -> scores.handle(exchange));
		server.start();
		return server;
	}

	private synchronized void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		Map<String, String> q = query(exchange.getRequestURI().getRawQuery());
		String answer;
		try {
			long pid = Long.parseLong(q.get("pid"));
			if (path.endsWith("/register.php")) {
				if (!nicks.containsKey(pid)) {
					String digits = String.valueOf(pid);
					nicks.put(pid, "unnamed-" + digits.substring(Math.max(0, digits.length() - 5)));
				}
				answer = "ok";
			} else if (path.endsWith("/update_nick.php")) {
				nicks.put(pid, q.get("nick"));
				answer = "ok";
			} else if (path.endsWith("/highscore.php")) {
				int darky = Integer.parseInt(q.get("darky"));
				Map<Long, Integer> board = board(q.get("world"), darky);
				int score = Integer.parseInt(q.get("score"));
				Integer old = board.get(pid);
				if (old == null || better(score, old, darky)) board.put(pid, score);
				answer = "ok;" + rank(board, pid, darky);
			} else if (path.endsWith("/receiveScores.php")) {
				int darky = Integer.parseInt(q.get("darky"));
				answer = list(board(q.get("world"), darky), pid, darky, Integer.parseInt(q.get("limit")));
			} else {
				answer = "error";
			}
		} catch (RuntimeException e) {
			answer = "error";
		}
		byte[] body = (answer + "\n").getBytes(StandardCharsets.UTF_8);
		exchange.sendResponseHeaders(200, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	private Map<Long, Integer> board(String world, int darky) {
		return best.computeIfAbsent(world + "/" + darky, k -> new HashMap<Long, Integer>());
	}

	private static boolean better(int a, int b, int darky) {
		return darky == 0 ? a < b : a > b;
	}

	private static List<Map.Entry<Long, Integer>> sorted(Map<Long, Integer> board, int darky) {
		List<Map.Entry<Long, Integer>> entries = new ArrayList<Map.Entry<Long, Integer>>(board.entrySet());
		entries.sort((a, b) -> darky == 0 ? a.getValue() - b.getValue() : b.getValue() - a.getValue());
		return entries;
	}

	/** 1 + the phones with a better score; 0 for a phone with none */
	private static int rank(Map<Long, Integer> board, long pid, int darky) {
		Integer mine = board.get(pid);
		if (mine == null) return 0;
		int rank = 1;
		for (int score : board.values()) if (better(score, mine, darky)) rank++;
		return rank;
	}

	private String list(Map<Long, Integer> board, long pid, int darky, int limit) {
		if (board.isEmpty()) return "noscore";
		StringBuilder answer = new StringBuilder("ok");
		List<Map.Entry<Long, Integer>> entries = sorted(board, darky);
		for (Map.Entry<Long, Integer> e : entries.subList(0, Math.min(limit, entries.size()))) {
			answer.append('|').append(e.getValue()).append(':').append(nicks.getOrDefault(e.getKey(), "unnamed"));
		}
		Integer mine = board.get(pid);
		return answer.append('|').append(rank(board, pid, darky)).append('|').append(mine == null ? 0 : mine).toString();
	}

	private static Map<String, String> query(String raw) {
		Map<String, String> q = new HashMap<String, String>();
		if (raw == null) return q;
		for (String pair : raw.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) q.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
		}
		return q;
	}
}
