/*
 * Keeps one WebSocket connection to a party relay and caches what other party members share:
 * health, a ping location and buff items. Callers invoke update repeatedly; it decides whether to
 * connect, send a fresh hello on a channel change, or tear down, while connect finishes
 * asynchronously and sends the first hello itself. Outgoing messages pass through send, which
 * chains each text frame after the previous one. Incoming text is reassembled by Listener, parsed
 * by handle and written into three concurrent maps keyed by lowercase username. All state is
 * static and shared between the caller's thread and the WebSocket callback threads.
 */
package cody.bgplus.client.community;

import cody.bgplus.client.config.ModConfig;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.WebSocket;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CompletionStage;
import java.util.concurrent.ConcurrentHashMap;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

/** Client side of the party relay.
 *  Connects to the configured relay URL using the built-in JDK HttpClient
 *  WebSocket and sends a hello with channel, token and username. Receives
 *  health/ping/buffs snapshots and deltas and holds the latest values in
 *  thread-safe maps.
 *
 *  Lifecycle is driven by periodic calls to
 *    update(channel, token, username) — connect while enabled + channel and
 *    token set, disconnect otherwise. Reconnects with a 5s backoff.
 */
@Environment(EnvType.CLIENT)
public final class PartyRelayClient {

    private PartyRelayClient() {}

    private static final Gson GSON = new Gson();

    /**
     * Non-null only after buildAsync succeeds; disconnect, onClose and onError set it back to
     * null.
     */
    private static volatile WebSocket socket;
    private static volatile boolean connected = false;
    /**
     * True while buildAsync is pending, so update does not start a second attempt in that window.
     */
    private static volatile boolean connecting = false;
    /**
     * Starts at 0, so the first wanted update connects at once.
     */
    private static volatile long lastAttemptMs = 0L;
    /** Channel name we last hello'd for. */
    private static volatile String helloedChannel = null;

    /** username -> [hp, max, alive(1/0), receivedAt (ms since START_MS)] */
    private static final Map<String, float[]> health = new ConcurrentHashMap<>();
    /** Base of the received-at times: a float keeps ms since it to 8 ms over a day; epoch ms it rounds to ~2 min. */
    private static final long START_MS = System.currentTimeMillis();
    /** username -> latest ping (x,y,z,dim,block,ts) */
    @Environment(EnvType.CLIENT)
    public static final class PingMsg {
        /**
         * username keeps the sender's case, while the map key is lowercased; ts is the local
         * receive time in epoch ms, not a time sent by the peer.
         */
        public final String username;
        public final int x, y, z;
        public final String dim;
        public final String block;
        public final long ts;
        PingMsg(String username, int x, int y, int z, String dim, String block, long ts) {
            this.username = username; this.x = x; this.y = y; this.z = z;
            this.dim = dim; this.block = block; this.ts = ts;
        }
    }
    /**
     * Each incoming ping replaces the whole entry for its user.
     */
    private static final Map<String, PingMsg> pings = new ConcurrentHashMap<>();
    /** username -> list of raw JSON buff item strings */
    private static final Map<String, List<String>> buffs = new ConcurrentHashMap<>();

    public static boolean isConnected() { return connected; }

    /** Latest relayed health for a username (case-insensitive), or null. */
    public static float[] getHealth(String username) {
        // Index 3 is ms since START_MS, so a reading's age is currentTimeMillis() - START_MS -
        // arr[3].
        return health.get(username.toLowerCase());
    }

    /** Latest relayed pings keyed by lowercase username. */
    public static Map<String, PingMsg> pings() { return pings; }

    /** Relayed buff items (raw JSON objects) for a username. */
    public static List<String> getBuffs(String username) {
        List<String> b = buffs.get(username.toLowerCase());
        // Unknown users get an immutable empty list rather than null.
        return b != null ? b : List.of();
    }

    /** Connect while wanted, disconnect when not. */
    public static void update(String channel, String token, String username) {
        ModConfig c = ModConfig.get();
        // Channel only has to be non-null and may be blank, whereas the token must be non-blank;
        // username is not checked.
        boolean want = c.partyRelayEnabled
                && c.partyRelayUrl != null && !c.partyRelayUrl.isBlank()
                && channel != null && token != null && !token.isBlank();
        if (!want) {
            // Teardown runs only when something is open or pending, so repeated calls while
            // unwanted do nothing.
            if (socket != null || connected || connecting) disconnect();
            return;
        }
        if (connected) {
            // Channel changed: send a new hello.
            if (!channel.equals(helloedChannel)) {
                helloedChannel = channel;
                // Clearing before the new hello drops the previous channel's members, so none of
                // them linger into the new one.
                health.clear();
                pings.clear();
                buffs.clear();
                sendHello(channel, token, username);
            }
            return;
        }
        if (connecting) return;
        long now = System.currentTimeMillis();
        // lastAttemptMs is set even when the attempt fails, so an attempt at 10000 blocks retries
        // at 13000 and allows one at 15000.
        if (now - lastAttemptMs < 5000) return; // backoff
        lastAttemptMs = now;
        connect(c.partyRelayUrl, channel, token, username);
    }

    private static void connect(String url, String channel, String token, String username) {
        connecting = true;
        try {
            // A fresh HttpClient is built per attempt; whenComplete runs on a completion thread
            // once the handshake ends.
            HttpClient.newHttpClient().newWebSocketBuilder()
                    .buildAsync(URI.create(url), new Listener())
                    .whenComplete((ws, err) -> {
                        connecting = false;
                        if (err == null && ws != null) {
                            socket = ws;
                            connected = true;
                            // Set before sendHello so the next update sees the channel as already
                            // greeted and does not repeat the hello.
                            helloedChannel = channel;
                            sendHello(channel, token, username);
                        } else {
                            connected = false;
                            socket = null;
                            // backoff handled by the 5s attempt window
                        }
                    });
        } catch (Exception e) {
            connecting = false;
            connected = false;
        }
    }

    public static void disconnect() {
        // The socket is captured before it is nulled so the close goes to the old connection while
        // send, which reads socket, stops at once.
        WebSocket s = socket;
        socket = null;
        connected = false;
        connecting = false;
        helloedChannel = null;
        health.clear();
        pings.clear();
        buffs.clear();
        // A failing close is ignored; state and maps are already cleared by this point.
        if (s != null) try { s.sendClose(WebSocket.NORMAL_CLOSURE, "bye"); } catch (Exception ignored) {}
    }

    private static void sendHello(String channel, String token, String username) {
        JsonObject o = new JsonObject();
        o.addProperty("type", "hello");
        o.addProperty("token", token);
        o.addProperty("username", username);
        o.addProperty("channel", channel);
        send(o);
    }

    public static void sendHealth(int hp, int max, boolean alive) {
        // Calls made before the handshake completes are dropped, not queued.
        if (!connected) return;
        JsonObject o = new JsonObject();
        o.addProperty("type", "health");
        o.addProperty("hp", hp);
        o.addProperty("max", max);
        o.addProperty("alive", alive);
        send(o);
    }

    public static void sendPing(int x, int y, int z, String dim, String block, boolean active) {
        if (!connected) return;
        JsonObject o = new JsonObject();
        o.addProperty("type", "ping");
        // An inactive ping carries only type and active=false; on the receiving side handle
        // removes a user's ping when active is false.
        if (active) {
            o.addProperty("x", x); o.addProperty("y", y); o.addProperty("z", z);
            o.addProperty("dim", dim);
            // A null block is sent as an empty string.
            o.addProperty("block", block != null ? block : "");
            o.addProperty("active", true);
        } else {
            o.addProperty("active", false);
        }
        send(o);
    }

    public static void sendBuffs(JsonArray items) {
        if (!connected) return;
        JsonObject o = new JsonObject();
        o.addProperty("type", "buffs");
        o.add("items", items);
        send(o);
    }

    /** The last send: the WebSocket takes one message at a time, so each send waits for it. */
    private static CompletableFuture<?> lastSend = CompletableFuture.completedFuture(null);

    /**
     * Synchronized so two threads cannot chain onto the same lastSend and issue overlapping
     * sendText calls.
     */
    private static synchronized void send(JsonObject o) {
        WebSocket s = socket;
        if (s == null) return;
        String text = GSON.toJson(o);
        // handle turns a failed previous send into a normal completion, so one failure does not
        // cancel every later send; the captured socket is used even if it is replaced before the
        // chain runs.
        lastSend = lastSend.handle((r, e) -> null).thenCompose(v -> s.sendText(text, true));
    }

    // --- incoming snapshots / deltas ---

    /** Text may arrive in several parts: chunks are accumulated in `buf`
     *  and only parsed once `last` is true. */
    @Environment(EnvType.CLIENT)
    private static final class Listener implements WebSocket.Listener {
        /**
         * One Listener is created per connect, so a fragment buffer never carries over between
         * connections.
         */
        private final StringBuilder buf = new StringBuilder();

        /**
         * Requests the first message; without this demand the WebSocket delivers nothing.
         */
        @Override public void onOpen(WebSocket ws) { ws.request(1); }

        @Override
        public CompletionStage<?> onText(WebSocket ws, CharSequence data, boolean last) {
            buf.append(data);
            if (last) {
                String msg = buf.toString();
                buf.setLength(0);
                // A message split as a first fragment with last=false and a final fragment with
                // last=true is parsed once, from the joined text; parse errors are swallowed so
                // the listener keeps running.
                try { handle(msg); } catch (Exception ignored) {}
            }
            // Demand is renewed after every fragment, including partial ones.
            ws.request(1);
            return null;
        }

        @Override
        public CompletionStage<?> onClose(WebSocket ws, int statusCode, String reason) {
            // Unlike disconnect, the maps are kept; the next update sees connected false and
            // retries after the 5 s window.
            connected = false;
            socket = null;
            helloedChannel = null;
            return null;
        }

        @Override
        public void onError(WebSocket ws, Throwable error) {
            connected = false;
            socket = null;
            helloedChannel = null;
        }
    }

    private static void handle(String msg) {
        // A message that is not a JSON object makes Gson throw, and onText swallows it.
        JsonObject o = GSON.fromJson(msg, JsonObject.class);
        if (o == null || !o.has("type")) return;
        final long now = System.currentTimeMillis();
        // Unrecognized types fall through the switch and are ignored.
        switch (o.get("type").getAsString()) {
            case "health":
                if (o.has("username")) storeHealth(o.get("username").getAsString(), o, now);
                break;
            case "ping":
                if (o.has("username")) {
                    String u = o.get("username").getAsString();
                    // A ping with no active field is treated as active and stored.
                    if (o.has("active") && !o.get("active").getAsBoolean()) {
                        pings.remove(u.toLowerCase());
                    } else {
                        storePing(u, o, now);
                    }
                }
                break;
            case "buffs":
                if (o.has("username")) storeBuffs(o.get("username").getAsString(), o);
                break;
            // A snapshot only adds or overwrites entries; users already cached but missing from it
            // are kept.
            case "snapshot":
                if (o.has("health") && o.get("health").isJsonObject()) {
                    JsonObject hm = o.getAsJsonObject("health");
                    for (String user : hm.keySet()) storeHealth(user, hm.getAsJsonObject(user), now);
                }
                if (o.has("pings") && o.get("pings").isJsonObject()) {
                    JsonObject pm = o.getAsJsonObject("pings");
                    for (String user : pm.keySet()) storePing(user, pm.getAsJsonObject(user), now);
                }
                if (o.has("buffs") && o.get("buffs").isJsonObject()) {
                    JsonObject bm = o.getAsJsonObject("buffs");
                    for (String user : bm.keySet()) storeBuffs(user, bm.getAsJsonObject(user));
                }
                break;
            case "leave":
                if (o.has("username")) {
                    // A leave removes the user from all three maps.
                    String u = o.get("username").getAsString().toLowerCase();
                    health.remove(u);
                    pings.remove(u);
                    buffs.remove(u);
                }
                break;
        }
    }

    private static void storeBuffs(String user, JsonObject o) {
        List<String> list = new ArrayList<>();
        if (o.has("items") && o.get("items").isJsonArray()) {
            // Each item is kept as its JSON text; a missing or non-array items still stores an
            // empty list, replacing the old one.
            for (JsonElement el : o.getAsJsonArray("items")) list.add(el.toString());
        }
        buffs.put(user.toLowerCase(), list);
    }

    private static void storePing(String user, JsonObject o, long now) {
        // Missing coordinates default to 0, and a missing dim or block to an empty string.
        int x = o.has("x") ? o.get("x").getAsInt() : 0;
        int y = o.has("y") ? o.get("y").getAsInt() : 0;
        int z = o.has("z") ? o.get("z").getAsInt() : 0;
        String dim = o.has("dim") ? o.get("dim").getAsString() : "";
        String block = o.has("block") ? o.get("block").getAsString() : "";
        pings.put(user.toLowerCase(), new PingMsg(user, x, y, z, dim, block, now));
    }

    private static void storeHealth(String user, JsonObject h, long now) {
        float hp = h.has("hp") ? h.get("hp").getAsFloat() : 0f;
        float max = h.has("max") ? h.get("max").getAsFloat() : 0f;
        // A missing alive field counts as alive.
        boolean alive = !h.has("alive") || h.get("alive").getAsBoolean();
        // Example: hp 15, max 20, alive, received 90000 ms after START_MS gives [15, 20, 1,
        // 90000].
        health.put(user.toLowerCase(), new float[]{hp, max, alive ? 1f : 0f, now - START_MS});
    }
}
