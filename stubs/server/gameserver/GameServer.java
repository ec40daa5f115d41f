// Stand-in for the game's server (Bicing Joc backend), the version-control document and the rating document:
// a plain JDK HTTP server on 127.0.0.1 answering every request the app makes, from data.json beside it,
// keeping in memory what the app's jobs change (tokens, player, challenges, contests, purchases, points).
package gameserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves a loopback HTTP server whose replies all come from one JSONObject loaded from data.json,
 * which the handlers also change in place, so a test can set up state through data() and see what
 * the app's calls did. Login and refresh each mint a new UUID access token that replaces the
 * previous one, so only the newest token passes the Bearer check; a refresh token works once
 * because it is removed when used. For routing, a path with more than two parts after /api/v1/ has
 * its next-to-last part taken as the item id and replaced by *. Refusals and errors come back as a
 * quoted JSON string with their status.
 */
public class GameServer {

    private final HttpServer http;
    private final String base;
    private final JSONObject data;
    private final Map<String, String> refreshTokens = new HashMap<>();
    private String accessToken;

    public static void main(String[] args) throws Exception {
        GameServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8642);
        System.out.println("Game server stand-in on " + server.base);
    }

    public static GameServer start(int port) throws IOException {
        return new GameServer(port);
    }

    private GameServer(int port) throws IOException {
        try (InputStream in = GameServer.class.getResourceAsStream("data.json")) {
            data = new JSONObject(new String(readAll(in), StandardCharsets.UTF_8));
        } catch (JSONException e) {
            throw new IOException(e);
        }
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        base = "http://127.0.0.1:" + http.getAddress().getPort();
        http.createContext("/", this::handle);
        http.start();
    }

    /** The server's state, which a test may change before the app asks for it. */
    public JSONObject data() {
        return data;
    }

    public void stop() {
        http.stop(0);
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        String method = exchange.getRequestMethod();
        String path = exchange.getRequestURI().getPath();
        Map<String, String> query = new HashMap<>();
        String rawQuery = exchange.getRequestURI().getQuery();
        for (String pair : rawQuery != null ? rawQuery.split("&") : new String[0]) {
            String[] kv = pair.split("=", 2);
            query.put(kv[0], kv.length > 1 ? kv[1] : "");
        }
        int status = 200;
        Object reply;
        try {
            String text = new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8);
            JSONObject body = new JSONObject(text.isEmpty() ? "{}" : text);
            reply = route(method, path, query, body, exchange.getRequestHeaders().getFirst("Authorization"));
        } catch (Refused e) {
            status = e.status;
            reply = JSONObject.quote(e.getMessage());
        } catch (Exception e) {
            status = 500;
            reply = JSONObject.quote(e.toString());
        }
        byte[] bytes = reply instanceof byte[] ? (byte[]) reply : reply.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", reply instanceof byte[] ? "image/png" : "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static final class Refused extends Exception {
        final int status;

        Refused(int status, String message) {
            super(message);
            this.status = status;
        }
    }

    private Object route(String method, String path, Map<String, String> query, JSONObject body, String auth)
            throws Exception {
        String request = method + " " + path;
        if (request.equals("GET /version/android.json")) {
            return data.getJSONObject("version");
        } else if (request.equals("GET /rate/android.json")) {
            return data.getJSONObject("rate");
        } else if (path.startsWith("/images/")) {
            return Base64.getDecoder().decode(data.getString("image"));
        } else if (request.equals("GET /api/v1/app-config/android")) {
            JSONObject strings = data.getJSONObject("appConfig");
            return new JSONObject().put("strings", new JSONObject()
                    .put("es", strings.getJSONObject("es").toString()).put("ca", strings.getJSONObject("ca").toString()));
        } else if (request.equals("POST /api/v1/auth/login")) {
            JSONObject user = data.getJSONObject("user");
            if (!user.getString("username").equals(body.optString("username"))
                    || !user.getString("password").equals(body.optString("password"))) {
                throw new Refused(401, "wrong user name or password");
            }
            return newTokens(user.getString("username"));
        } else if (request.equals("POST /api/v1/auth/refresh")) {
            String user = refreshTokens.remove(body.optString("refresh_token"));
            if (user == null) {
                throw new Refused(401, "unknown refresh token");
            }
            return newTokens(user);
        }
        if (accessToken == null || !("Bearer " + accessToken).equals(auth)) {
            throw new Refused(401, "unknown access token");
        }
        JSONObject player = data.getJSONObject("player");
        // the id of an item is the next to last part of a path of three or four parts
        String[] parts = path.substring(Math.min(path.length(), "/api/v1/".length())).split("/");
        String id = parts.length > 2 ? parts[parts.length - 2] : null;
        if (id != null) {
            parts[parts.length - 2] = "*";
        }
        switch (method + " " + String.join("/", parts)) {
            case "GET player":
                return player;
            case "POST player":
                player.put("conditions_accepted", body.optBoolean("conditionsAccepted", player.getBoolean("conditions_accepted")));
                if (body.has("alias")) {
                    player.put("alias", body.getString("alias")).put("isPlaying", true);
                }
                return player;
            case "PUT player":
                return player.put("alias", body.getString("alias"));
            case "POST player/push-token":
                player.put("pushToken", body.optString("token"));
                return new JSONObject();
            case "GET player/pending-redemptions":
                return new JSONObject().put("pending", data.getJSONObject("pending"));
            case "GET player/points":
                return new JSONObject().put("breakdown", data.getJSONArray("breakdown"));
            case "GET challenges":
                return new JSONObject().put("challenges", withImages(data.getJSONArray("challenges")));
            case "POST challenges/*/join":
                JSONArray challenges = data.getJSONArray("challenges");
                for (int i = 0; i < challenges.length(); i++) {
                    JSONObject challenge = challenges.getJSONObject(i);
                    challenge.put("isUserPlaying", challenge.getString("id").equals(id));
                }
                return new JSONObject();
            case "POST challenges/*/redeem":
                JSONObject challenge = find(data.getJSONArray("challenges"), id);
                if (challenge.optDouble("progress") < 100 || challenge.has("redeemDate")) {
                    throw new Refused(409, "challenge not redeemable");
                }
                challenge.put("redeemDate", now());
                remove(data.getJSONObject("pending").getJSONArray("challenges"), id);
                return earn(player, challenge.getInt("points"));
            case "GET contests":
                return contestPage(Integer.parseInt(query.get("page")), Integer.parseInt(query.get("pageSize")));
            case "POST contests/*/redeem":
                JSONObject contest = find(data.getJSONArray("contests"), id);
                if (contest.optDouble("progress") < 100 || contest.has("redeemDate")) {
                    throw new Refused(409, "contest not redeemable");
                }
                contest.put("redeemDate", now());
                remove(data.getJSONObject("pending").getJSONArray("contests"), id);
                return earn(player, contest.getJSONArray("rewards").getJSONObject(0).getInt("amount"));
            case "POST mystation/*/redeem":
                JSONObject pending = data.getJSONObject("pending");
                if (pending.isNull("myStation")) {
                    throw new Refused(409, "no station to redeem");
                }
                pending.put("myStation", JSONObject.NULL);
                JSONObject station = player.getJSONObject("myStation");
                int bikes = station.getInt("playerBikes") + 1;
                station.put("playerBikes", bikes >= station.getInt("capacity") ? 0 : bikes); // a full station is collected
                return earn(player, data.getInt("myStationReward"));
            case "GET lastdock":
                return data.getJSONObject("lastDock");
            case "GET rankings":
                return new JSONObject().put("monthlyRankings", data.getJSONArray("rankings"));
            case "GET stats":
                return stats(query.get("from"), query.get("to"));
            case "GET shop/products":
                return new JSONObject().put("products", withImages(data.getJSONArray("products")));
            case "GET shop/tags":
                return new JSONObject().put("tags", data.getJSONArray("tags"));
            case "POST shop/products/*/buy":
                return buy(player, find(data.getJSONArray("products"), id));
            case "GET shop/purchases":
                return new JSONObject().put("purchases", withImages(data.getJSONArray("purchases")));
            default:
                throw new Refused(404, "no such call: " + request);
        }
    }

    private JSONObject newTokens(String user) throws JSONException {
        accessToken = UUID.randomUUID().toString();
        String refreshToken = UUID.randomUUID().toString();
        refreshTokens.put(refreshToken, user);
        return new JSONObject().put("access_token", accessToken).put("refresh_token", refreshToken).put("expires_in", 3600);
    }

    private static String now() {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.ENGLISH);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date());
    }

    private static JSONObject find(JSONArray items, String id) throws Exception {
        for (int i = 0; i < items.length(); i++) {
            if (items.getJSONObject(i).getString("id").equals(id)) {
                return items.getJSONObject(i);
            }
        }
        throw new Refused(404, "no item " + id);
    }

    private static void remove(JSONArray items, String id) throws JSONException {
        for (int i = items.length() - 1; i >= 0; i--) {
            if (items.getJSONObject(i).getString("id").equals(id)) {
                items.remove(i);
            }
        }
    }

    private static JSONObject earn(JSONObject player, int points) throws JSONException {
        player.put("points", player.getInt("points") + points);
        return new JSONObject().put("points", points);
    }

    /** A copy of the items with their image paths made into addresses of this server. */
    private JSONArray withImages(JSONArray items) throws JSONException {
        JSONArray copy = new JSONArray(items.toString());
        for (int i = 0; i < copy.length(); i++) {
            JSONObject item = copy.getJSONObject(i);
            if (item.optString("imageUrl").startsWith("/")) {
                item.put("imageUrl", base + item.getString("imageUrl"));
            }
        }
        return copy;
    }

    /** A page of the contests, those the player plays first (the profile reads the first one). */
    private JSONObject contestPage(int page, int pageSize) throws JSONException {
        JSONArray all = withImages(data.getJSONArray("contests"));
        JSONArray contests = new JSONArray();
        for (boolean playing : new boolean[]{true, false}) {
            for (int i = 0; i < all.length(); i++) {
                if (all.getJSONObject(i).optBoolean("isUserPlaying") == playing) {
                    contests.put(all.get(i));
                }
            }
        }
        JSONArray items = new JSONArray();
        for (int i = page * pageSize; i < Math.min(contests.length(), (page + 1) * pageSize); i++) {
            items.put(contests.get(i));
        }
        return new JSONObject().put("contests", items).put("page", page)
                .put("pageCount", (contests.length() + pageSize - 1) / pageSize).put("totalItemsCount", contests.length());
    }

    /** The daily entries between the two dates (data.json places them a number of days before today). */
    private JSONObject stats(String from, String to) throws JSONException {
        SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
        JSONObject stats = data.getJSONObject("stats");
        JSONArray entries = new JSONArray();
        JSONArray all = stats.getJSONArray("entries");
        for (int i = 0; i < all.length(); i++) {
            JSONObject entry = new JSONObject(all.getJSONObject(i).toString());
            String date = day.format(new Date(System.currentTimeMillis() - 86400000L * entry.getInt("daysAgo")));
            if (date.compareTo(from) >= 0 && date.compareTo(to) <= 0) {
                entries.put(entry.put("start_date", date));
            }
        }
        return new JSONObject().put("stats_entries", entries).put("most_used_route", stats.opt("most_used_route"))
                .put("best_ecoroute", stats.opt("best_ecoroute"));
    }

    private JSONObject buy(JSONObject player, JSONObject product) throws JSONException {
        int price = product.getInt("points");
        if (!product.getBoolean("enabled") || player.getInt("points") < price) {
            return new JSONObject().put("errorMessage", "No es pot comprar: " + product.getString("name"));
        }
        player.put("points", player.getInt("points") - price);
        JSONObject purchase = new JSONObject(product.toString()).put("purchaseDate", now())
                .put("redemptionCode", product.getString("id") + "-" + UUID.randomUUID().toString().substring(0, 4).toUpperCase());
        data.getJSONArray("purchases").put(purchase);
        data.getJSONArray("breakdown").put(new JSONObject().put("description", product.getString("name")).put("amount", -price));
        return new JSONObject().put("productId", product.getString("id")).put("currentPoints", player.getInt("points"))
                .put("purchasedDescription", product.getString("description"));
    }
}
