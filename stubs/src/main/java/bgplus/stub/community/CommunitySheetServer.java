// Stand-in for the Google Apps Script "Community Sheet" web app (the community backend CommunityClient talks to).
package bgplus.stub.community;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Answers the web app's JSON POSTs ({@code {"action": ..., "token": ..., ...}}) from what it has stored,
 * the way Apps Script does: the POST is answered with a 302 to a one-time {@code /echo?id=} URL that
 * returns the JSON result. State lives in memory.
 *
 * <p>Run by hand: {@code java -cp <stubs jar + gson> bgplus.stub.community.CommunitySheetServer [port]}
 * and set the mod's Community endpoint URL to the printed address.
 */
public final class CommunitySheetServer {

    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    private static final String MYRK_DIM = "minecraft:resource";

    /** Everything the sheet holds. */
    static final class State {
        /** lowercase username -> user */
        Map<String, User> users = new LinkedHashMap<>();
        List<JsonObject> supplyDrops = new ArrayList<>();
        List<JsonObject> lootRecords = new ArrayList<>();
        List<JsonObject> fishingCatches = new ArrayList<>();
        /** lowercase username -> latest stats snapshot */
        Map<String, JsonObject> playerStats = new LinkedHashMap<>();
    }

    static final class User {
        String username;
        String role = "player";
        boolean approved;
        String token;
    }

    private final HttpServer http;
    private final State state = new State();
    /** Results waiting to be fetched through the redirect. */
    private final Map<String, String> echoes = new ConcurrentHashMap<>();

    private CommunitySheetServer(HttpServer http) {
        this.http = http;
    }

    /** Starts on 127.0.0.1:{@code port} (0 = any free port). */
    public static CommunitySheetServer start(int port) throws IOException {
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        CommunitySheetServer s = new CommunitySheetServer(http);
        http.createContext("/", s::serve);
        http.start();
        return s;
    }

    /** The endpoint URL to put into the mod's settings. */
    public String url() {
        // Gives a plain-http loopback address. A deployed Apps Script web app is instead reached
        // at an https script.google.com URL that also ends in /exec.
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/exec";
    }

    public void stop() {
        http.stop(0);
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8790;
        CommunitySheetServer s = start(port);
        System.out.println("Community Sheet stand-in listening on " + s.url());
    }

    // --- HTTP ---

    private void serve(HttpExchange ex) throws IOException {
        try (ex) {
            String path = ex.getRequestURI().getPath();
            if ("POST".equals(ex.getRequestMethod()) && path.equals("/exec")) {
                String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
                JsonObject answer;
                try {
                    answer = handle(GSON.fromJson(body, JsonObject.class));
                } catch (RuntimeException e) {
                    answer = error("bad request: " + e.getMessage());
                }
                String id = UUID.randomUUID().toString();
                echoes.put(id, GSON.toJson(answer));
                ex.getResponseHeaders().set("Location", "/echo?id=" + id);
                // The Location here is a relative path on this same server. Apps Script instead
                // redirects to an absolute URL on a separate script.googleusercontent.com host.
                ex.sendResponseHeaders(302, -1);
            } else if ("GET".equals(ex.getRequestMethod()) && path.equals("/echo")) {
                String query = ex.getRequestURI().getQuery();
                String json = query != null && query.startsWith("id=") ? echoes.remove(query.substring(3)) : null;
                if (json == null) {
                    ex.sendResponseHeaders(404, -1);
                    return;
                }
                byte[] out = json.getBytes(StandardCharsets.UTF_8);
                ex.getResponseHeaders().set("Content-Type", "application/json");
                ex.sendResponseHeaders(200, out.length);
                try (OutputStream os = ex.getResponseBody()) { os.write(out); }
            } else {
                ex.sendResponseHeaders(404, -1);
            }
        }
    }

    // --- actions ---

    synchronized JsonObject handle(JsonObject req) {
        String action = str(req, "action");
        if (action == null) return error("missing action");
        if (action.equals("register")) return register(str(req, "username"));

        User me = userByToken(str(req, "token"));
        if (me == null) return error("invalid token");

        return switch (action) {
            case "submitSupplyDrop", "submitSupplyCollection" -> {
                JsonObject d = req.getAsJsonObject("drop");
                if (!action.equals("submitSupplyCollection") || !markCollected(d)) addDrop(d, me);
                yield ok();
            }
            case "bulkSubmitSupplyDrops" -> {
                JsonArray arr = req.getAsJsonArray("drops");
                int added = 0;
                for (JsonElement el : arr) if (addDrop(el.getAsJsonObject(), me)) added++;
                yield counts(added, arr.size());
            }
            case "fetchSupplyDrops" -> {
                long since = req.has("since") ? req.get("since").getAsLong() : 0L;
                JsonArray out = new JsonArray();
                for (JsonObject d : state.supplyDrops)
                    if (d.get("landedMs").getAsLong() >= since) out.add(d.deepCopy());
                JsonObject o = ok();
                o.add("drops", out);
                yield o;
            }
            case "submitLootRecord" -> {
                addLoot(req.getAsJsonObject("record"), me);
                yield ok();
            }
            case "bulkSubmitLootRecords" -> {
                JsonArray arr = req.getAsJsonArray("records");
                int added = 0;
                for (JsonElement el : arr) if (addLoot(el.getAsJsonObject(), me)) added++;
                yield counts(added, arr.size());
            }
            case "fetchBootyWaypoints" -> bootyWaypoints();
            case "submitFishingCatch" -> {
                JsonObject c = new JsonObject();
                c.addProperty("username", me.username);
                for (String k : new String[]{"ts", "name", "cm", "qualifier", "bigPb"})
                    if (req.has(k)) c.add(k, req.get(k));
                state.fishingCatches.add(c);
                yield ok();
            }
            case "fetchCommunityData" -> {
                JsonObject o = ok();
                o.add("lootSummary", lootSummary());
                o.add("fishingLeaderboard", fishingLeaderboard());
                yield o;
            }
            case "submitPlayerStats" -> {
                JsonObject p = new JsonObject();
                p.addProperty("username", me.username);
                p.add("classLevel", req.get("classLevel"));
                p.add("coins", req.get("coins"));
                p.add("skills", req.has("skills") ? req.get("skills") : new JsonArray());
                state.playerStats.put(key(me.username), p);
                yield ok();
            }
            case "fetchPlayerStats" -> {
                JsonArray out = new JsonArray();
                for (JsonObject p : state.playerStats.values()) out.add(p.deepCopy());
                JsonObject o = ok();
                o.add("players", out);
                yield o;
            }
            default -> me.role.equals("admin") ? admin(action, req)
                    : action.startsWith("admin") ? error("admin only") : error("unknown action: " + action);
        };
    }

    private JsonObject register(String username) {
        if (username == null || username.isBlank()) return error("username required");
        User u = state.users.get(key(username));
        if (u == null) {
            u = new User();
            u.username = username;
            if (state.users.isEmpty()) {        // the first user runs the sheet
                u.approved = true;
                u.role = "admin";
            }
            state.users.put(key(username), u);
        }
        if (!u.approved) {
            JsonObject o = error("awaiting approval by an admin");
            o.addProperty("status", "pending");
            return o;
        }
        if (u.token == null) u.token = UUID.randomUUID().toString();
        JsonObject o = ok();
        o.addProperty("status", "ok");
        o.addProperty("token", u.token);
        o.addProperty("role", u.role);
        return o;
    }

    private JsonObject admin(String action, JsonObject req) {
        if (action.equals("adminFetchPending") || action.equals("adminFetchPlayers")) {
            boolean approved = action.equals("adminFetchPlayers");
            JsonArray out = new JsonArray();
            for (User u : state.users.values()) {
                if (u.approved != approved) continue;
                JsonObject p = new JsonObject();
                p.addProperty("username", u.username);
                p.addProperty("role", u.role);
                out.add(p);
            }
            JsonObject o = ok();
            o.add("players", out);
            return o;
        }
        String target = str(req, "target");
        if (target == null || target.isBlank()) return error("target required");
        User t = state.users.get(key(target));
        switch (action) {
            case "adminApprove" -> {
                if (t == null) {                      // approve ahead of their first connect
                    t = new User();
                    t.username = target;
                    state.users.put(key(target), t);
                }
                t.approved = true;
                return ok();
            }
            case "adminDeny" -> {
                if (t == null || t.approved) return error("no pending request for " + target);
                state.users.remove(key(target));
                return ok();
            }
            case "adminSetRole" -> {
                String role = str(req, "role");
                if (t == null || !t.approved) return error("not an approved player: " + target);
                t.role = role;
                return ok();
            }
            case "adminRevoke" -> {
                if (t == null || !t.approved) return error("not an approved player: " + target);
                state.users.remove(key(target));
                return ok();
            }
            default -> { return error("unknown action: " + action); }
        }
    }

    // --- supply drops ---

    /** Adds a landing unless one with the same coordinates and timestamp is stored. */
    private boolean addDrop(JsonObject d, User by) {
        for (JsonObject s : state.supplyDrops)
            if (sameInts(s, d, "landX", "landY", "landZ") && s.get("landedMs").getAsLong() == d.get("landedMs").getAsLong())
                return false;
        JsonObject row = d.deepCopy();
        row.remove("source");
        row.addProperty("submittedBy", by.username);
        state.supplyDrops.add(row);
        return true;
    }

    /** A collection closes every open drop at that X/Z and updates the stored copy of this one;
     *  false when none is stored (the collection is then kept as a drop of its own). */
    private boolean markCollected(JsonObject d) {
        boolean found = false;
        for (JsonObject s : state.supplyDrops) {
            if (!sameInts(s, d, "landX", "landZ")) continue;
            boolean open = !s.has("collected") || !s.get("collected").getAsBoolean();
            boolean same = s.get("landedMs").getAsLong() == d.get("landedMs").getAsLong();
            if (!open && !same) continue;
            for (String k : new String[]{"collected", "collectedBy", "collectedMs", "collectX", "collectY", "collectZ"})
                if (d.has(k)) s.add(k, d.get(k));
            found = true;
        }
        return found;
    }

    // --- loot ---

    /** Adds a loot record unless one with the same chest coordinates and timestamp is stored. */
    private boolean addLoot(JsonObject r, User by) {
        for (JsonObject s : state.lootRecords)
            if (sameInts(s, r, "chestX", "chestY", "chestZ") && s.get("timestamp").getAsLong() == r.get("timestamp").getAsLong())
                return false;
        JsonObject row = r.deepCopy();
        row.addProperty("submittedBy", by.username);
        state.lootRecords.add(row);
        return true;
    }

    /** One waypoint per Myrk chest anyone recorded, with the structure it was labelled as. */
    private JsonObject bootyWaypoints() {
        JsonArray out = new JsonArray();
        Set<String> seen = new HashSet<>();
        for (JsonObject r : state.lootRecords) {
            if (!MYRK_DIM.equals(str(r, "dimensionId"))) continue;
            int x = r.get("chestX").getAsInt(), y = r.get("chestY").getAsInt(), z = r.get("chestZ").getAsInt();
            if (!seen.add(x + ":" + y + ":" + z)) continue;
            JsonObject w = new JsonObject();
            w.addProperty("x", x);
            w.addProperty("y", y);
            w.addProperty("z", z);
            w.addProperty("structureName", str(r, "structureType"));
            w.addProperty("submittedBy", str(r, "submittedBy"));
            out.add(w);
        }
        JsonObject o = ok();
        o.add("waypoints", out);
        return o;
    }

    /** Chest count and, per item id, the total count and the number of chests holding it. */
    private JsonObject lootSummary() {
        Map<String, JsonObject> items = new LinkedHashMap<>();
        for (JsonObject r : state.lootRecords) {
            Set<String> inThisChest = new HashSet<>();
            if (!r.has("items")) continue;
            for (JsonElement el : r.getAsJsonArray("items")) {
                JsonObject it = el.getAsJsonObject();
                String id = str(it, "id");
                JsonObject agg = items.computeIfAbsent(id, k -> {
                    JsonObject a = new JsonObject();
                    a.addProperty("id", k);
                    a.addProperty("displayName", str(it, "displayName"));
                    a.addProperty("total", 0);
                    a.addProperty("chests", 0);
                    return a;
                });
                agg.addProperty("total", agg.get("total").getAsInt() + (it.has("count") ? it.get("count").getAsInt() : 0));
                if (inThisChest.add(id)) agg.addProperty("chests", agg.get("chests").getAsInt() + 1);
            }
        }
        List<JsonObject> sorted = new ArrayList<>(items.values());
        sorted.sort(Comparator.comparingInt((JsonObject a) -> a.get("total").getAsInt()).reversed());
        JsonArray arr = new JsonArray();
        sorted.forEach(arr::add);
        JsonObject o = new JsonObject();
        o.addProperty("chestCount", state.lootRecords.size());
        o.add("items", arr);
        return o;
    }

    /** Per player: catches, biggest size, and discoveries (distinct fish caught); most catches first. */
    private JsonArray fishingLeaderboard() {
        Map<String, JsonObject> byUser = new LinkedHashMap<>();
        Map<String, Set<String>> species = new LinkedHashMap<>();
        for (JsonObject c : state.fishingCatches) {
            String user = str(c, "username");
            JsonObject e = byUser.computeIfAbsent(key(user), k -> {
                JsonObject a = new JsonObject();
                a.addProperty("username", user);
                a.addProperty("totalCatches", 0);
                a.addProperty("biggestCm", 0.0);
                return a;
            });
            e.addProperty("totalCatches", e.get("totalCatches").getAsInt() + 1);
            double cm = c.has("cm") ? c.get("cm").getAsDouble() : 0.0;
            if (cm > e.get("biggestCm").getAsDouble()) e.addProperty("biggestCm", cm);
            species.computeIfAbsent(key(user), k -> new HashSet<>()).add(String.valueOf(str(c, "name")).toLowerCase());
        }
        List<JsonObject> sorted = new ArrayList<>(byUser.values());
        for (JsonObject e : sorted) e.addProperty("discoveries", species.get(key(str(e, "username"))).size());
        sorted.sort(Comparator.comparingInt((JsonObject a) -> a.get("totalCatches").getAsInt()).reversed());
        JsonArray arr = new JsonArray();
        sorted.forEach(arr::add);
        return arr;
    }

    // --- helpers ---

    private User userByToken(String token) {
        if (token == null || token.isBlank()) return null;
        for (User u : state.users.values())
            if (u.approved && token.equals(u.token)) return u;
        return null;
    }

    private static boolean sameInts(JsonObject a, JsonObject b, String... keys) {
        for (String k : keys) {
            int va = a.has(k) ? a.get(k).getAsInt() : 0, vb = b.has(k) ? b.get(k).getAsInt() : 0;
            if (va != vb) return false;
        }
        return true;
    }

    private static String key(String username) {
        return username.toLowerCase();
    }

    private static String str(JsonObject o, String k) {
        return o.has(k) && !o.get(k).isJsonNull() ? o.get(k).getAsString() : null;
    }

    private static JsonObject ok() {
        JsonObject o = new JsonObject();
        o.addProperty("ok", true);
        return o;
    }

    private static JsonObject error(String msg) {
        JsonObject o = new JsonObject();
        o.addProperty("ok", false);
        o.addProperty("error", msg);
        return o;
    }

    private static JsonObject counts(int added, int sent) {
        JsonObject o = ok();
        o.addProperty("added", added);
        o.addProperty("sent", sent);
        return o;
    }
}
