// Stand-in for the Blockgame+ party relay (WebSocket /party) and the team map server (HTTP /map).
package bgplus.stub.relay;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.stream.Stream;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;

/**
 * The relay at {@code ws://127.0.0.1:<wsPort>/party}: a {@code hello} (token, username, channel)
 * joins a channel and is answered with a snapshot of the others' health, pings and buffs;
 * {@code health}, {@code ping} and {@code buffs} are stored and passed to the others in the
 * channel with the sender's username; a closed socket sends {@code leave}.
 *
 * <p>The map server at {@code http://127.0.0.1:<httpPort>}: {@code POST /map/tile?dim=&rx=&rz=&token=}
 * stores the PNG body as {@code <dir>/<dim>/<rx>_<rz>.png}; {@code GET /map} lists the stored tiles
 * (one {@code <dim> <rx> <rz>} line each, with an image); {@code GET /map/tile?dim=&rx=&rz=} serves one.
 *
 * <p>Run: {@code RelayServer [wsPort] [httpPort] [tileDir]} (0 = any free port).
 */
public final class RelayServer {

    private static final Gson GSON = new Gson();

    private final Relay relay;
    private final HttpServer http;
    private final Path tileDir;

    private RelayServer(Relay relay, HttpServer http, Path tileDir) {
        this.relay = relay;
        this.http = http;
        this.tileDir = tileDir;
    }

    public static void main(String[] args) throws Exception {
        int wsPort = args.length > 0 ? Integer.parseInt(args[0]) : 0;
        int httpPort = args.length > 1 ? Integer.parseInt(args[1]) : 0;
        Path dir = args.length > 2 ? Path.of(args[2]) : Files.createTempDirectory("bgplus-map");
        RelayServer server = start(wsPort, httpPort, dir);
        System.out.println("party relay " + server.relayUrl());
        System.out.println("map server " + server.mapUrl() + " (tiles in " + dir + ")");
    }

    /** Starts both servers on loopback and returns once they listen. */
    public static RelayServer start(int wsPort, int httpPort, Path tileDir) throws Exception {
        Relay relay = new Relay(new InetSocketAddress("127.0.0.1", wsPort));
        relay.setReuseAddr(true);
        relay.start();
        relay.started.await();

        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", httpPort), 0);
        RelayServer server = new RelayServer(relay, http, tileDir);
        http.createContext("/map", server::handleMap);
        http.start();
        return server;
    }

    /** The {@code partyRelayUrl} to point the mod at. */
    public String relayUrl() {
        return "ws://127.0.0.1:" + relay.getPort() + "/party";
    }

    /** The {@code mapServerUrl} to point the mod at. */
    public String mapUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    public void stop() throws InterruptedException {
        http.stop(0);
        relay.stop(1000);
    }

    // ---- Map server -----------------------------------------------------------------

    private void handleMap(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            Map<String, String> q = query(ex.getRequestURI().getRawQuery());
            String method = ex.getRequestMethod();
            if (path.equals("/map/tile") && method.equals("POST")) {
                String dim = q.get("dim");
                int rx = Integer.parseInt(q.get("rx"));
                int rz = Integer.parseInt(q.get("rz"));
                byte[] png = ex.getRequestBody().readAllBytes();
                Path f = tileDir.resolve(dim).resolve(rx + "_" + rz + ".png");
                Files.createDirectories(f.getParent());
                Files.write(f, png);
                System.out.println("[map] tile " + dim + " " + rx + " " + rz + " (" + png.length + " bytes)");
                reply(ex, 200, "text/plain", "ok");
            } else if (path.equals("/map/tile") && method.equals("GET")) {
                Path f = tileDir.resolve(q.get("dim")).resolve(q.get("rx") + "_" + q.get("rz") + ".png");
                if (!Files.isRegularFile(f)) {
                    reply(ex, 404, "text/plain", "no such tile");
                    return;
                }
                ex.getResponseHeaders().set("Content-Type", "image/png");
                byte[] png = Files.readAllBytes(f);
                ex.sendResponseHeaders(200, png.length);
                ex.getResponseBody().write(png);
            } else if (path.equals("/map") && method.equals("GET")) {
                StringBuilder sb = new StringBuilder("<!DOCTYPE html><title>Team map</title><h1>Team map</h1>\n");
                if (Files.isDirectory(tileDir)) {
                    try (Stream<Path> files = Files.walk(tileDir)) {
                        files.filter(p -> p.toString().endsWith(".png")).sorted().forEach(p -> {
                            String dim = p.getParent().getFileName().toString();
                            String[] rxz = p.getFileName().toString().replace(".png", "").split("_");
                            sb.append("<p>").append(dim).append(' ').append(rxz[0]).append(' ').append(rxz[1])
                              .append(" <img src=\"/map/tile?dim=").append(dim).append("&rx=").append(rxz[0])
                              .append("&rz=").append(rxz[1]).append("\" width=\"128\"></p>\n");
                        });
                    }
                }
                reply(ex, 200, "text/html; charset=utf-8", sb.toString());
            } else {
                reply(ex, 404, "text/plain", "not found");
            }
        } finally {
            ex.close();
        }
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> q = new HashMap<>();
        if (raw == null) return q;
        for (String kv : raw.split("&")) {
            int i = kv.indexOf('=');
            if (i < 0) continue;
            q.put(URLDecoder.decode(kv.substring(0, i), StandardCharsets.UTF_8),
                  URLDecoder.decode(kv.substring(i + 1), StandardCharsets.UTF_8));
        }
        return q;
    }

    private static void reply(HttpExchange ex, int code, String type, String body) throws IOException {
        byte[] b = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, b.length);
        try (OutputStream out = ex.getResponseBody()) { out.write(b); }
    }

    // ---- Party relay ----------------------------------------------------------------

    /** One member's place in a channel and what it last reported. */
    private static final class Member {
        final String username;
        final String channel;
        JsonObject health, ping, buffs;
        Member(String username, String channel) { this.username = username; this.channel = channel; }
    }

    private static final class Relay extends WebSocketServer {
        final CountDownLatch started = new CountDownLatch(1);
        /** Helloed sockets. */
        private final Map<WebSocket, Member> members = new LinkedHashMap<>();

        Relay(InetSocketAddress address) { super(address); }

        @Override public void onStart() { started.countDown(); }

        @Override
        public void onOpen(WebSocket conn, ClientHandshake handshake) {
            if (!handshake.getResourceDescriptor().equals("/party")) conn.close(1008, "not /party");
        }

        @Override
        public synchronized void onClose(WebSocket conn, int code, String reason, boolean remote) {
            Member m = members.remove(conn);
            if (m != null) leave(conn, m);
        }

        @Override
        public synchronized void onMessage(WebSocket conn, String message) {
            JsonObject o;
            try { o = GSON.fromJson(message, JsonObject.class); } catch (Exception e) { return; }
            if (o == null || !o.has("type")) return;
            String type = o.get("type").getAsString();
            if (type.equals("hello")) {
                hello(conn, o);
                return;
            }
            Member m = members.get(conn);
            if (m == null) return; // nothing before a hello
            JsonObject out = o.deepCopy();
            out.addProperty("username", m.username);
            switch (type) {
                case "health" -> m.health = o;
                case "ping" -> m.ping = o.has("active") && !o.get("active").getAsBoolean() ? null : o;
                case "buffs" -> m.buffs = o;
                default -> { return; }
            }
            toOthers(conn, m.channel, out);
        }

        private void hello(WebSocket conn, JsonObject o) {
            String token = o.has("token") ? o.get("token").getAsString() : "";
            String username = o.has("username") ? o.get("username").getAsString() : "";
            String channel = o.has("channel") ? o.get("channel").getAsString() : "";
            if (token.isBlank() || username.isBlank() || channel.isBlank()) {
                conn.close(1008, "hello needs token, username and channel");
                return;
            }
            Member old = members.remove(conn);
            if (old != null) leave(conn, old);
            members.put(conn, new Member(username, channel));

            JsonObject health = new JsonObject(), pings = new JsonObject(), buffs = new JsonObject();
            for (Map.Entry<WebSocket, Member> e : members.entrySet()) {
                Member other = e.getValue();
                if (e.getKey() == conn || !other.channel.equals(channel)) continue;
                if (other.health != null) health.add(other.username, other.health);
                if (other.ping != null) pings.add(other.username, other.ping);
                if (other.buffs != null) buffs.add(other.username, other.buffs);
            }
            JsonObject snap = new JsonObject();
            snap.addProperty("type", "snapshot");
            snap.add("health", health);
            snap.add("pings", pings);
            snap.add("buffs", buffs);
            conn.send(GSON.toJson(snap));
        }

        private void leave(WebSocket conn, Member m) {
            JsonObject out = new JsonObject();
            out.addProperty("type", "leave");
            out.addProperty("username", m.username);
            toOthers(conn, m.channel, out);
        }

        private void toOthers(WebSocket from, String channel, JsonObject msg) {
            String text = GSON.toJson(msg);
            for (Map.Entry<WebSocket, Member> e : members.entrySet()) {
                if (e.getKey() != from && e.getValue().channel.equals(channel) && e.getKey().isOpen()) {
                    e.getKey().send(text);
                }
            }
        }

        @Override public void onError(WebSocket conn, Exception ex) {
            if (conn == null) started.countDown(); // failed to bind: let start() go on
        }
    }
}
