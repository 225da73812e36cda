/*
 * Stand-in for the ad server the ad SDK calls under "ads/" of the one server setting; plain rules
 * read from stubs/server/data/ads.json:
 * POST token {publisherId, apiKey, memberId, ...}: {"token"} for a listed publisher and key, else 403.
 * POST ad {token, winner, data}: unknown token 401; else {ads, data, hitDailyLimit, scoringRequired}:
 *   no ad when data says "nofill"; hitDailyLimit (data passed back) once the member was served
 *   dailyCap ads today (winnerDailyCap for a winner; the day in America/Los_Angeles); else the ad
 *   after the one data names ("last=<id>"), with its scoringRequired, counted toward the cap.
 * GET page?id=<id>: the ad's page, its title and text on its colour.
 */
package standin;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public final class AdServer {

    private static final Gson GSON = new Gson();
    /** token -> member it was issued for */
    private static final Map<String, String> TOKENS = new HashMap<>();
    /** member id and day -> ads served that day */
    private static final Map<String, Integer> SERVED = new HashMap<>();

    private AdServer() {
    }

    public static void register(HttpServer server) {
        server.createContext("/ads/", AdServer::handle);
    }

    private static synchronized void handle(HttpExchange exchange) throws IOException {
        try {
            JsonObject ads = GSON.fromJson(Files.readString(Paths.get(
                    System.getProperty("dailyscoop.standin.data", "stubs/server/data"), "ads.json")), JsonObject.class);
            JsonArray inventory = ads.getAsJsonArray("ads");
            String path = exchange.getRequestURI().getPath().substring("/ads/".length());
            if (path.equals("page")) {
                String id = exchange.getRequestURI().getQuery().replace("id=", "");
                for (JsonElement element : inventory) {
                    JsonObject ad = element.getAsJsonObject();
                    if (string(ad, "id").equals(id)) {
                        send(exchange, 200, "text/html; charset=utf-8", "<!DOCTYPE html><html><head><title>"
                                + string(ad, "title") + "</title></head><body style=\"background:" + string(ad, "color")
                                + ";color:#FFFFFF;text-align:center\"><h1>" + string(ad, "title") + "</h1><p>"
                                + string(ad, "text") + "</p></body></html>");
                        return;
                    }
                }
                send(exchange, 404, "text/plain", "No such ad");
                return;
            }
            JsonObject request = GSON.fromJson(new String(exchange.getRequestBody().readAllBytes(),
                    StandardCharsets.UTF_8), JsonObject.class);
            Map<String, Object> answer = new LinkedHashMap<>();
            if (path.equals("token")) {
                for (JsonElement publisher : ads.getAsJsonArray("publishers")) {
                    if (string(request, "publisherId").equals(string(publisher.getAsJsonObject(), "publisherId"))
                            && string(request, "apiKey").equals(string(publisher.getAsJsonObject(), "apiKey"))) {
                        String token = UUID.randomUUID().toString();
                        TOKENS.put(token, string(request, "memberId"));
                        answer.put("token", token);
                        send(exchange, 200, "application/json", GSON.toJson(answer));
                        return;
                    }
                }
                send(exchange, 403, "application/json", "{\"error\":\"Unknown publisher or api key\"}");
                return;
            }
            String member = TOKENS.get(string(request, "token"));
            if (!path.equals("ad") || member == null) {
                send(exchange, 401, "application/json", "{\"error\":\"Unknown token\"}");
                return;
            }
            String data = string(request, "data");
            String key = member + "|" + LocalDate.now(ZoneId.of("America/Los_Angeles"));
            int served = SERVED.getOrDefault(key, 0);
            boolean nofill = data.contains("nofill");
            boolean limit = served >= ads.get(request.get("winner").getAsBoolean() ? "winnerDailyCap" : "dailyCap").getAsInt();
            answer.put("ads", List.of());
            answer.put("data", nofill ? "" : data);
            answer.put("hitDailyLimit", !nofill && limit);
            answer.put("scoringRequired", false);
            if (!nofill && !limit) {
                int next = 0;
                for (int i = 0; i < inventory.size(); i++) {
                    if (data.equals("last=" + string(inventory.get(i).getAsJsonObject(), "id"))) {
                        next = (i + 1) % inventory.size();
                    }
                }
                JsonObject ad = inventory.get(next).getAsJsonObject();
                String id = string(ad, "id");
                answer.put("ads", List.of(Map.of("id", id, "duration", ad.get("duration").getAsInt(), "ac", string(ad, "ac"),
                        "url", System.getProperty("dailyscoop.server", "http://127.0.0.1:18080/") + "ads/page?id=" + id)));
                answer.put("data", "last=" + id);
                answer.put("scoringRequired", ad.get("scoringRequired").getAsBoolean());
                SERVED.put(key, served + 1);
            }
            send(exchange, 200, "application/json", GSON.toJson(answer));
        } finally {
            exchange.close();
        }
    }

    private static String string(JsonObject object, String name) {
        JsonElement value = object.get(name);
        return value == null || value.isJsonNull() ? "" : value.getAsString();
    }

    private static void send(HttpExchange exchange, int code, String type, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, bytes.length);
        exchange.getResponseBody().write(bytes);
    }
}
