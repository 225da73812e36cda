/*
 * Stand-in for the ad server that the ad SDK (com.teltelin.adsdk) calls under "ads/" of the one
 * server setting. Plain rules, read from stubs/server/data/ads.json (directory: system property
 * "dailyscoop.standin.data", default stubs/server/data):
 *
 * POST /ads/token   {publisherId, apiKey, memberId, deviceUid, appId, platform, osVersion,
 *                    deviceModel, location, appVersion, inApp, testMode}
 *   A publisherId + apiKey pair listed in "publishers" and a non-empty memberId: 200
 *   {"token": "<new token>"}; the token stands for that member. Missing memberId: 400; a pair
 *   not listed: 403 (both {"error": "..."}).
 * POST /ads/ad      {token, winner, data}
 *   Unknown token: 401 {"error": "..."}. Otherwise 200
 *   {"ads": [{id, url, duration, ac}], "data": "...", "hitDailyLimit": b, "scoringRequired": b}:
 *   - no ad ("ads": [], data "", both flags false) when the data string contains "nofill" or the
 *     inventory ("ads") is empty;
 *   - the daily limit ("ads": [], "hitDailyLimit": true, data passed back as sent) when the member
 *     has been served "dailyCap" ads today ("winnerDailyCap" when winner is true); the day is the
 *     calendar day in America/Los_Angeles;
 *   - else the inventory ad after the one named in data ("last=<id>"; the first when none), with
 *     data "last=<id>" and that ad's scoringRequired; it counts toward the member's cap, unless
 *     the token was issued with testMode or the call came through the sandbox.
 * GET  /ads/page?id=<id>   the ad's page: its title and text on its colour.
 * The same calls under /ads/sandbox/ are the sandbox: served ads count toward no cap.
 */
package standin;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public final class AdServer {

    private static final String CONTEXT = "/ads/";
    private static final String SANDBOX = "sandbox/";
    private static final ZoneId DAY_ZONE = ZoneId.of("America/Los_Angeles");
    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    private static JsonObject inventory;
    /** token -> member it was issued for */
    private static final Map<String, Member> TOKENS = new HashMap<>();
    /** member id + day -> ads served that day */
    private static final Map<String, Integer> SERVED = new HashMap<>();

    private AdServer() {
    }

    private static final class Member {
        final String memberId;
        final boolean testMode;

        Member(String memberId, boolean testMode) {
            this.memberId = memberId;
            this.testMode = testMode;
        }
    }

    public static synchronized void register(HttpServer server) {
        if (inventory == null) {
            inventory = load();
        }
        server.createContext(CONTEXT, AdServer::handle);
    }

    private static JsonObject load() {
        String dir = System.getProperty("dailyscoop.standin.data", "stubs/server/data");
        Path file = Paths.get(dir, "ads.json");
        try {
            return new JsonParser().parse(new String(Files.readAllBytes(file), StandardCharsets.UTF_8))
                    .getAsJsonObject();
        } catch (IOException e) {
            throw new UncheckedIOException("Cannot read " + file.toAbsolutePath(), e);
        }
    }

    private static void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath().substring(CONTEXT.length());
            boolean sandbox = path.startsWith(SANDBOX);
            if (sandbox) {
                path = path.substring(SANDBOX.length());
            }
            String method = exchange.getRequestMethod();
            if ("token".equals(path) && "POST".equals(method)) {
                token(exchange, readJson(exchange));
            } else if ("ad".equals(path) && "POST".equals(method)) {
                ad(exchange, readJson(exchange), sandbox);
            } else if ("page".equals(path) && "GET".equals(method)) {
                page(exchange);
            } else {
                sendError(exchange, 404, "Not found");
            }
        } catch (RuntimeException e) {
            sendError(exchange, 400, "Bad request: " + e.getMessage());
        } finally {
            exchange.close();
        }
    }

    private static void token(HttpExchange exchange, JsonObject request) throws IOException {
        String publisherId = string(request, "publisherId");
        String apiKey = string(request, "apiKey");
        String memberId = string(request, "memberId");
        boolean known = false;
        for (JsonElement element : inventory.getAsJsonArray("publishers")) {
            JsonObject publisher = element.getAsJsonObject();
            if (publisherId.equals(string(publisher, "publisherId")) && apiKey.equals(string(publisher, "apiKey"))) {
                known = true;
                break;
            }
        }
        if (!known) {
            sendError(exchange, 403, "Unknown publisher or api key");
            return;
        }
        if (memberId.isEmpty()) {
            sendError(exchange, 400, "memberId is required");
            return;
        }
        String token = UUID.randomUUID().toString().replace("-", "");
        synchronized (AdServer.class) {
            TOKENS.put(token, new Member(memberId, bool(request, "testMode")));
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("token", token);
        send(exchange, 200, "application/json", GSON.toJson(answer));
    }

    private static void ad(HttpExchange exchange, JsonObject request, boolean sandbox) throws IOException {
        String data = string(request, "data");
        boolean winner = bool(request, "winner");
        JsonObject answer;
        synchronized (AdServer.class) {
            Member member = TOKENS.get(string(request, "token"));
            if (member == null) {
                sendError(exchange, 401, "Unknown token");
                return;
            }
            JsonArray ads = inventory.getAsJsonArray("ads");
            String servedKey = member.memberId + "|" + LocalDate.now(DAY_ZONE);
            int served = SERVED.getOrDefault(servedKey, 0);
            int cap = inventory.get(winner ? "winnerDailyCap" : "dailyCap").getAsInt();
            if (data.contains("nofill") || ads == null || ads.size() == 0) {
                answer = answer(null, "", false, false);
            } else if (served >= cap) {
                answer = answer(null, data, true, false);
            } else {
                JsonObject next = nextAd(ads, data);
                String id = string(next, "id");
                JsonObject ad = new JsonObject();
                ad.addProperty("id", id);
                ad.addProperty("url", baseAddress(exchange) + CONTEXT + "page?id=" + id);
                ad.addProperty("duration", next.get("duration").getAsInt());
                ad.addProperty("ac", string(next, "ac"));
                answer = answer(ad, "last=" + id, false, bool(next, "scoringRequired"));
                if (!sandbox && !member.testMode) {
                    SERVED.put(servedKey, served + 1);
                }
            }
        }
        send(exchange, 200, "application/json", GSON.toJson(answer));
    }

    private static JsonObject nextAd(JsonArray ads, String data) {
        String last = data.startsWith("last=") ? data.substring("last=".length()) : "";
        for (int i = 0; i < ads.size(); i++) {
            if (string(ads.get(i).getAsJsonObject(), "id").equals(last)) {
                return ads.get((i + 1) % ads.size()).getAsJsonObject();
            }
        }
        return ads.get(0).getAsJsonObject();
    }

    private static JsonObject answer(JsonObject ad, String data, boolean hitDailyLimit, boolean scoringRequired) {
        JsonObject answer = new JsonObject();
        JsonArray ads = new JsonArray();
        if (ad != null) {
            ads.add(ad);
        }
        answer.add("ads", ads);
        answer.addProperty("data", data);
        answer.addProperty("hitDailyLimit", hitDailyLimit);
        answer.addProperty("scoringRequired", scoringRequired);
        return answer;
    }

    private static void page(HttpExchange exchange) throws IOException {
        String id = query(exchange.getRequestURI(), "id");
        for (JsonElement element : inventory.getAsJsonArray("ads")) {
            JsonObject ad = element.getAsJsonObject();
            if (string(ad, "id").equals(id)) {
                String html = "<!DOCTYPE html><html><head><meta charset=\"utf-8\">"
                        + "<meta name=\"viewport\" content=\"width=device-width\">"
                        + "<title>" + escape(string(ad, "title")) + "</title></head>"
                        + "<body style=\"margin:0;background:" + escape(string(ad, "color"))
                        + ";color:#FFFFFF;font-family:sans-serif;text-align:center\">"
                        + "<h1 style=\"padding-top:30%\">" + escape(string(ad, "title")) + "</h1>"
                        + "<p>" + escape(string(ad, "text")) + "</p></body></html>";
                send(exchange, 200, "text/html; charset=utf-8", html);
                return;
            }
        }
        sendError(exchange, 404, "No such ad");
    }

    private static String baseAddress(HttpExchange exchange) {
        String host = exchange.getRequestHeaders().getFirst("Host");
        if (host == null || host.isEmpty()) {
            host = exchange.getLocalAddress().getHostString() + ":" + exchange.getLocalAddress().getPort();
        }
        return "http://" + host;
    }

    private static String query(URI uri, String name) {
        String raw = uri.getRawQuery();
        if (raw == null) {
            return "";
        }
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            if (key.equals(name)) {
                return eq < 0 ? "" : java.net.URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
            }
        }
        return "";
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static JsonObject readJson(HttpExchange exchange) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (InputStream in = exchange.getRequestBody()) {
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
        }
        String body = new String(out.toByteArray(), StandardCharsets.UTF_8);
        if (body.trim().isEmpty()) {
            return new JsonObject();
        }
        return new JsonParser().parse(body).getAsJsonObject();
    }

    private static String string(JsonObject object, String name) {
        JsonElement value = object.get(name);
        return value == null || value.isJsonNull() ? "" : value.getAsString();
    }

    private static boolean bool(JsonObject object, String name) {
        JsonElement value = object.get(name);
        return value != null && !value.isJsonNull() && value.getAsBoolean();
    }

    private static void sendError(HttpExchange exchange, int code, String message) throws IOException {
        JsonObject error = new JsonObject();
        error.addProperty("error", message);
        send(exchange, code, "application/json", GSON.toJson(error));
    }

    private static void send(HttpExchange exchange, int code, String contentType, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
