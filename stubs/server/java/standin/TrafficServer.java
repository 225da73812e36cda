/*
 * Stand-in for the traffic (IVT) check server that the app reaches through TrafficApiServices
 * (ApmConstants.BASE_URL_TRAFFIC, under /traffic/). It is plain:
 *
 *   GET /traffic/getReqSc?h=..&u=..   issues a check session for member u (h is the traffic
 *                                     setting the app sends) and answers {"url": <check page>};
 *                                     without a member it answers {"url": "Error"}.
 *   GET /traffic/check?sid=..         the check page: marks the session visited and sends the
 *                                     browser on to the finishing address.
 *   GET /traffic/done?sid=..          the finishing page (TrafficWebFragment.FINISH_PATH).
 *   GET /traffic/getScores?h=..&u=..  scores the member's latest session under h:
 *                                     {"s": 1} when its page was visited, {"s": -1} otherwise.
 *
 * A test may queue the next answer of an endpoint (answerNext), for example a 500 or an empty
 * body, to reach the app's error rules.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.Queue;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;

public final class TrafficServer {

    public static final String BASE_PATH = "/traffic/";

    private static final class Session {
        final String h;
        final String u;
        volatile boolean visited;

        Session(String h, String u) {
            this.h = h;
            this.u = u;
        }
    }

    private static final Map<String, Session> SESSIONS = new ConcurrentHashMap<>();
    private static final Map<String, String> LATEST = new ConcurrentHashMap<>();
    /** Queued answers ({status, body}) live in the system properties, where every class loader's copy finds them. */
    private static final String QUEUED_KEY = "dailyscoop.standin.traffic.queued";

    private TrafficServer() {
    }

    public static void register(HttpServer server) {
        server.createContext(BASE_PATH, TrafficServer::handle);
    }

    /**
     * Queues the next answer of an endpoint ("getReqSc" or "getScores"); an empty body is sent
     * with no content at all.
     */
    public static void answerNext(String endpoint, int status, String body) {
        queued().computeIfAbsent(endpoint, k -> new ConcurrentLinkedQueue<>()).add(new String[]{String.valueOf(status), body});
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Queue<String[]>> queued() {
        return (Map<String, Queue<String[]>>) System.getProperties()
                .computeIfAbsent(QUEUED_KEY, key -> new ConcurrentHashMap<String, Queue<String[]>>());
    }

    /** Whether the member's latest check page under h has been visited. */
    public static boolean isVisited(String h, String u) {
        String sid = LATEST.get(key(h, u));
        Session session = sid == null ? null : SESSIONS.get(sid);
        return session != null && session.visited;
    }

    private static void handle(HttpExchange exchange) throws IOException {
        try {
            URI uri = exchange.getRequestURI();
            String endpoint = uri.getPath().substring(BASE_PATH.length());
            Map<String, String> query = query(uri.getRawQuery());
            Queue<String[]> queued = queued().get(endpoint);
            String[] next = queued == null ? null : queued.poll();
            if (next != null) {
                send(exchange, Integer.parseInt(next[0]), "application/json", next[1]);
                return;
            }
            switch (endpoint) {
                case "getReqSc":
                    requestCheck(exchange, query);
                    break;
                case "check":
                    checkPage(exchange, query);
                    break;
                case "done":
                    send(exchange, 200, "text/html", "<html><body><p>Check complete.</p></body></html>");
                    break;
                case "getScores":
                    score(exchange, query);
                    break;
                default:
                    send(exchange, 404, "text/plain", "Not found");
            }
        } finally {
            exchange.close();
        }
    }

    private static void requestCheck(HttpExchange exchange, Map<String, String> query) throws IOException {
        String h = query.getOrDefault("h", "");
        String u = query.getOrDefault("u", "");
        if (u.isEmpty()) {
            send(exchange, 200, "application/json", "{\"url\":\"Error\"}");
            return;
        }
        String sid = UUID.randomUUID().toString();
        SESSIONS.put(sid, new Session(h, u));
        LATEST.put(key(h, u), sid);
        String host = exchange.getRequestHeaders().getFirst("Host");
        String url = "http://" + host + BASE_PATH + "check?sid=" + sid;
        send(exchange, 200, "application/json", "{\"url\":\"" + url + "\"}");
    }

    private static void checkPage(HttpExchange exchange, Map<String, String> query) throws IOException {
        String sid = query.getOrDefault("sid", "");
        Session session = SESSIONS.get(sid);
        if (session == null) {
            send(exchange, 404, "text/plain", "Unknown session");
            return;
        }
        session.visited = true;
        String done = "done?sid=" + sid;
        send(exchange, 200, "text/html", "<html><head>"
                + "<meta http-equiv=\"refresh\" content=\"1;url=" + done + "\">"
                + "</head><body><p>Checking your connection…</p>"
                + "<script>setTimeout(function(){location.replace('" + done + "');},1000);</script>"
                + "</body></html>");
    }

    private static void score(HttpExchange exchange, Map<String, String> query) throws IOException {
        String h = query.getOrDefault("h", "");
        String u = query.getOrDefault("u", "");
        int s = isVisited(h, u) ? 1 : -1;
        send(exchange, 200, "application/json", "{\"s\":" + s + "}");
    }

    private static String key(String h, String u) {
        return h + "\n" + u;
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> values = new ConcurrentHashMap<>();
        if (raw == null || raw.isEmpty()) return values;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String name = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            values.put(URLDecoder.decode(name, StandardCharsets.UTF_8),
                    URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return values;
    }

    private static void send(HttpExchange exchange, int status, String type, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", type + "; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        if (bytes.length > 0) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        }
    }
}
