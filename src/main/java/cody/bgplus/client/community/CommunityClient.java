package cody.bgplus.client.community;

import cody.bgplus.BlockgamePlus;
import cody.bgplus.client.features.BootyStateManager;
import cody.bgplus.client.stats.LootRecord;
import cody.bgplus.client.stats.SupplyDropTracker;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.BiConsumer;
import java.util.function.Consumer;
import java.util.function.Function;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

/** Client side of the community backend (the "Community Sheet" web app).
 *  Every call is one JSON POST to the configured endpoint URL naming its
 *  {@code action}, with the token and username where the caller has them.
 *  The web app answers with a redirect to its result, which the JDK
 *  HttpClient follows.
 *
 *  Calls run one after another on a background thread and never block the
 *  caller. Callbacks fire on that thread, also when the request fails:
 *  with false, an empty list, or null for the Stats screen's fetches.
 */
@Environment(EnvType.CLIENT)
public final class CommunityClient {

    private CommunityClient() {}

    private static final Gson GSON = new Gson();

    /**
     * Redirects must be followed because the web app's result is only reachable through the
     * redirect it answers with. NORMAL follows redirects except from HTTPS to HTTP.
     */
    private static final HttpClient HTTP = HttpClient.newBuilder()
            .followRedirects(HttpClient.Redirect.NORMAL)
            .connectTimeout(Duration.ofSeconds(10))
            .build();

    /**
     * One worker thread, so requests run strictly in submission order, and a slow one holds up
     * everything queued after it for up to the 30 s request timeout. The thread is a daemon, so
     * queued uploads never keep the game process alive at exit.
     */
    private static final ExecutorService POOL = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "bgplus-community");
        t.setDaemon(true);
        return t;
    });

    // --- results ---

    /** Outcome of {@link #register}: a token and role once approved, pending while
     *  an admin has not approved the username yet, otherwise an error. */
    @Environment(EnvType.CLIENT)
    public record RegisterResult(boolean isSuccess, boolean isPending, String token, String role, String error) {}

    /** One profession / proficiency / reputation level; kind is the lowercase category. */
    @Environment(EnvType.CLIENT)
    public record SkillLevel(String name, int level, String kind) {}

    /** A player's latest leaderboard snapshot. */
    @Environment(EnvType.CLIENT)
    public record PlayerStats(String username, int classLevel, long coins, List<SkillLevel> skills) {}

    /** Community rollup for the Stats screen: loot summary and fishing leaderboard. */
    @Environment(EnvType.CLIENT)
    public record CommunityData(CommunityLootSummary lootSummary, List<FishLeaderboardEntry> fishingLeaderboard) {}

    @Environment(EnvType.CLIENT)
    public record FishLeaderboardEntry(String username, int totalCatches, double biggestCm, int discoveries) {}

    @Environment(EnvType.CLIENT)
    public record CommunityLootSummary(int chestCount, List<CommunityLootItem> items) {}

    /** Per-item total over all community chests, and in how many chests it was found. */
    @Environment(EnvType.CLIENT)
    public record CommunityLootItem(String id, String displayName, int total, int chests) {}

    @Environment(EnvType.CLIENT)
    public record PlayerInfo(String username, String role) {}

    // --- registration ---

    /** Registers the username; the first user becomes admin, later ones wait for approval. */
    public static void register(String url, String username, Consumer<RegisterResult> callback) {
        // The body is built on the caller's thread; only the POST and the callback run on the
        // worker.
        JsonObject o = request("register", null, username);
        POOL.submit(() -> {
            JsonObject r = post(url, o);
            RegisterResult result;
            if (r == null) {
                result = new RegisterResult(false, false, null, null, "no response from the community endpoint");
            } else if (str(r, "token") != null) {
                result = new RegisterResult(true, false, str(r, "token"), str(r, "role"), null);
            } else if ("pending".equals(str(r, "status"))) {
                result = new RegisterResult(false, true, null, null, null);
            } else {
                result = new RegisterResult(false, false, null, null, str(r, "error"));
            }
            callback.accept(result);
        });
    }

    // --- supply drops ---

    public static void submitSupplyDrop(String url, String token, String username, SupplyDropTracker.SupplyDrop drop) {
        JsonObject o = request("submitSupplyDrop", token, username);
        o.add("drop", GSON.toJsonTree(drop));
        send(url, o);
    }

    public static void submitSupplyCollection(String url, String token, String username, SupplyDropTracker.SupplyDrop drop) {
        JsonObject o = request("submitSupplyCollection", token, username);
        o.add("drop", GSON.toJsonTree(drop));
        send(url, o);
    }

    /** Drops landed since {@code sinceMs}, marked as community drops with their reporter. */
    public static void fetchCommunityDrops(String url, String token, long sinceMs,
                                           Consumer<List<SupplyDropTracker.SupplyDrop>> callback) {
        JsonObject o = request("fetchSupplyDrops", token, null);
        o.addProperty("since", sinceMs);
        call(url, o, r -> {
            List<SupplyDropTracker.SupplyDrop> out = new ArrayList<>();
            for (JsonElement el : r.getAsJsonArray("drops")) {
                SupplyDropTracker.SupplyDrop d = GSON.fromJson(el, SupplyDropTracker.SupplyDrop.class);
                // The source is forced to COMMUNITY whatever the JSON held. submittedBy is read
                // from the raw element rather than through Gson.
                d.source = SupplyDropTracker.Source.COMMUNITY;
                d.submittedBy = str(el.getAsJsonObject(), "submittedBy");
                out.add(d);
            }
            return out;
        }, List.of(), callback);
    }

    /** Uploads many drops in one request; reports (added, sent) — duplicates are not added. */
    public static void bulkSubmitSupplyDrops(String url, String token, String username,
                                             List<SupplyDropTracker.SupplyDrop> drops,
                                             BiConsumer<Integer, Integer> callback) {
        JsonObject o = request("bulkSubmitSupplyDrops", token, username);
        o.add("drops", GSON.toJsonTree(drops));
        // On failure the callback still gets (0, drops.size()), so added is 0 both when the
        // request fails and when every drop was a duplicate.
        call(url, o, r -> r.get("added").getAsInt(), 0,
                added -> callback.accept(added, drops.size()));
    }

    // --- loot / booty ---

    public static void submitLootRecord(String url, String token, String username, LootRecord record) {
        JsonObject o = request("submitLootRecord", token, username);
        o.add("record", GSON.toJsonTree(record));
        send(url, o);
    }

    /** Uploads many loot records in one request; reports (added, sent). */
    public static void bulkSubmitLootRecords(String url, String token, String username,
                                             List<LootRecord> records,
                                             BiConsumer<Integer, Integer> callback) {
        JsonObject o = request("bulkSubmitLootRecords", token, username);
        o.add("records", GSON.toJsonTree(records));
        // Same reporting as bulkSubmitSupplyDrops: (0, records.size()) when the request fails.
        call(url, o, r -> r.get("added").getAsInt(), 0,
                added -> callback.accept(added, records.size()));
    }

    /** Myrk chest positions everyone has recorded. */
    public static void fetchBootyWaypoints(String url, String token,
                                           Consumer<List<BootyStateManager.CommunityWaypoint>> callback) {
        JsonObject o = request("fetchBootyWaypoints", token, null);
        call(url, o, r -> {
            List<BootyStateManager.CommunityWaypoint> out = new ArrayList<>();
            for (JsonElement el : r.getAsJsonArray("waypoints"))
                out.add(GSON.fromJson(el, BootyStateManager.CommunityWaypoint.class));
            return out;
        }, List.of(), callback);
    }

    // --- fishing ---

    public static void submitFishingCatch(String url, String token, String username, long tsMs,
                                          String name, double cm, String qualifier, boolean bigPb) {
        JsonObject o = request("submitFishingCatch", token, username);
        o.addProperty("ts", tsMs);
        o.addProperty("name", name);
        o.addProperty("cm", cm);
        o.addProperty("qualifier", qualifier);
        o.addProperty("bigPb", bigPb);
        send(url, o);
    }

    // --- leaderboards ---

    public static void submitPlayerStats(String url, String token, String username,
                                         int classLevel, long coins, List<SkillLevel> skills) {
        JsonObject o = request("submitPlayerStats", token, username);
        o.addProperty("classLevel", classLevel);
        o.addProperty("coins", coins);
        o.add("skills", GSON.toJsonTree(skills));
        send(url, o);
    }

    /** Loot summary and fishing leaderboard; null when the request fails. */
    public static void fetchCommunityData(String url, String token, Consumer<CommunityData> callback) {
        JsonObject o = request("fetchCommunityData", token, null);
        // The null fallback lets the Stats screen tell a failed fetch from an empty result.
        call(url, o, r -> GSON.fromJson(r, CommunityData.class), null, callback);
    }

    /** Every player's latest stats; null when the request fails. */
    public static void fetchPlayerStats(String url, String token, Consumer<List<PlayerStats>> callback) {
        JsonObject o = request("fetchPlayerStats", token, null);
        call(url, o, r -> {
            List<PlayerStats> out = new ArrayList<>();
            for (JsonElement el : r.getAsJsonArray("players"))
                out.add(GSON.fromJson(el, PlayerStats.class));
            // The fallback is null here, not an empty list as in the other list fetches.
            return out;
        }, null, callback);
    }

    // --- admin ---

    public static void adminFetchPending(String url, String token, Consumer<List<PlayerInfo>> callback) {
        // No username is sent here, unlike in adminFetchPlayers.
        call(url, request("adminFetchPending", token, null), CommunityClient::players, List.of(), callback);
    }

    public static void adminFetchPlayers(String url, String token, String username,
                                         Consumer<List<PlayerInfo>> callback) {
        call(url, request("adminFetchPlayers", token, username), CommunityClient::players, List.of(), callback);
    }

    public static void adminApprove(String url, String token, String username, String target,
                                    Consumer<Boolean> callback) {
        adminAction(url, request("adminApprove", token, username), target, callback);
    }

    public static void adminDeny(String url, String token, String username, String target,
                                 Consumer<Boolean> callback) {
        adminAction(url, request("adminDeny", token, username), target, callback);
    }

    public static void adminSetRole(String url, String token, String username, String target, String role,
                                    Consumer<Boolean> callback) {
        JsonObject o = request("adminSetRole", token, username);
        o.addProperty("role", role);
        adminAction(url, o, target, callback);
    }

    public static void adminRevoke(String url, String token, String username, String target,
                                   Consumer<Boolean> callback) {
        adminAction(url, request("adminRevoke", token, username), target, callback);
    }

    private static void adminAction(String url, JsonObject o, String target, Consumer<Boolean> callback) {
        o.addProperty("target", target);
        // Success means only that the answer had "ok": true; nothing else in it is read.
        call(url, o, r -> true, false, callback);
    }

    private static List<PlayerInfo> players(JsonObject r) {
        List<PlayerInfo> out = new ArrayList<>();
        for (JsonElement el : r.getAsJsonArray("players"))
            out.add(GSON.fromJson(el, PlayerInfo.class));
        return out;
    }

    // --- transport ---

    private static JsonObject request(String action, String token, String username) {
        JsonObject o = new JsonObject();
        o.addProperty("action", action);
        // A null token or username is left out of the body, not sent as JSON null.
        if (token != null) o.addProperty("token", token);
        if (username != null) o.addProperty("username", username);
        return o;
    }

    /** Fire-and-forget upload; failures are logged at debug level only. */
    private static void send(String url, JsonObject body) {
        POOL.submit(() -> {
            JsonObject r = post(url, body);
            // A missing or false "ok" is logged the same way as no response. Nothing is retried.
            if (r == null || !r.has("ok") || !r.get("ok").getAsBoolean()) {
                BlockgamePlus.LOGGER.debug("[Blockgame+] Community {} not accepted: {}",
                        body.get("action").getAsString(), r != null ? str(r, "error") : "no response");
            }
        });
    }

    /** Posts on the background thread and hands the parsed answer, or {@code fallback}
     *  when the request or the parse fails, to the callback. */
    private static <T> void call(String url, JsonObject body, Function<JsonObject, T> parse,
                                 T fallback, Consumer<T> callback) {
        POOL.submit(() -> {
            T result = fallback;
            JsonObject r = post(url, body);
            // The callback always fires exactly once. It gets the parsed value only when the
            // answer has "ok": true, and the fallback in every other case, including a missing
            // "ok".
            if (r != null && r.has("ok") && r.get("ok").getAsBoolean()) {
                try {
                    // A missing array or field makes parse throw, since a null array fails the
                    // for-each. The exception lands here and leaves the fallback in place.
                    result = parse.apply(r);
                } catch (Exception e) {
                    BlockgamePlus.LOGGER.debug("[Blockgame+] Community {} answer unreadable: {}",
                            body.get("action").getAsString(), e.getMessage());
                }
            }
            callback.accept(result);
        });
    }

    /** One JSON POST; the answer's JSON object, or null on any failure. */
    private static JsonObject post(String url, JsonObject body) {
        try {
            // A malformed url makes URI.create throw; that is caught below as well and turns into
            // null.
            HttpRequest req = HttpRequest.newBuilder(URI.create(url))
                    .timeout(Duration.ofSeconds(30))
                    .header("Content-Type", "application/json")
                    .POST(HttpRequest.BodyPublishers.ofString(GSON.toJson(body), StandardCharsets.UTF_8))
                    .build();
            HttpResponse<String> resp = HTTP.send(req, HttpResponse.BodyHandlers.ofString(StandardCharsets.UTF_8));
            // Only exactly 200 counts. Redirects are already followed at this point, so this is
            // the final page's status.
            if (resp.statusCode() != 200) {
                BlockgamePlus.LOGGER.debug("[Blockgame+] Community {} HTTP {}",
                        body.get("action").getAsString(), resp.statusCode());
                return null;
            }
            // An answer that is not a JSON object, including invalid JSON, throws into the catch
            // below and gives null.
            return GSON.fromJson(resp.body(), JsonObject.class);
        } catch (Exception e) {
            BlockgamePlus.LOGGER.debug("[Blockgame+] Community {} failed: {}",
                    body.get("action").getAsString(), e.getMessage());
            return null;
        }
    }

    private static String str(JsonObject o, String key) {
        // An absent key and a JSON null both read as null. A non-primitive value makes getAsString
        // throw.
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : null;
    }
}
