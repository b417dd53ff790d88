// Stand-in for the running game: loads the mods as Fabric does, then plays the server's and the player's part one console action at a time.
package net.minecraft.client.main;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.authlib.GameProfile;
import com.terraformersmc.modmenu.api.ModMenuApi;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.impl.command.client.ClientCommandInternals;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_156;
import net.minecraft.class_1536;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1937;
import net.minecraft.class_2248;
import net.minecraft.class_2338;
import net.minecraft.class_2535;
import net.minecraft.class_2561;
import net.minecraft.class_2649;
import net.minecraft.class_2960;
import net.minecraft.class_304;
import net.minecraft.class_310;
import net.minecraft.class_320;
import net.minecraft.class_332;
import net.minecraft.class_342;
import net.minecraft.class_345;
import net.minecraft.class_3944;
import net.minecraft.class_408;
import net.minecraft.class_437;
import net.minecraft.class_5321;
import net.minecraft.class_638;
import net.minecraft.class_746;
import net.minecraft.class_7439;
import net.minecraft.class_9290;
import net.minecraft.class_9334;
import net.minecraft.class_9779;

/**
 * The game the mod runs in. {@link #start()} loads the mods once (the Mixin agent is already in from
 * {@code -javaagent}): the {@code main}, then the {@code client} entrypoints. {@link #act(String)} runs one action
 * and returns (and prints) the tagged lines it produced, followed by whatever the player got since the last
 * action: screen opened or closed, action bar, chat lines, what was sent to the server, sounds, clipboard,
 * links opened. Formatting codes are left out, as the player sees colours, not codes.
 *
 * <p>The actions, one a line: {@code join <address>}, {@code leave}, {@code chat <text>}, {@code actionbar <text>},
 * {@code bossbar <percent> <title>}, {@code open <json>}, {@code player <json>}, {@code block <x> <y> <z> <id>},
 * {@code /<command>}, {@code key <name>}, {@code use [n]}, {@code tick [n]}, {@code hud}, {@code screen},
 * {@code click <label>}, {@code drag <label> <dx> <dy>}, {@code type <n> <text>}, {@code scroll <n>}, {@code esc},
 * {@code modmenu}, {@code quit}.
 */
public final class ConsoleGame {
    /** A line that is no action, or an action that cannot be done now; the game goes on. */
    public static final class BadAction extends IllegalArgumentException {
        BadAction(String message) { super(message); }
    }

    private static ConsoleGame instance;

    private final class_310 mc = class_310.method_1551();
    private final Map<String, Integer> keyCodes = new HashMap<>();
    private long lastTick;
    private int syncId;
    private double mouseX, mouseY;
    private class_437 seenScreen;
    private class_2561 seenOverlay;
    private int seenChat, seenSent, seenSounds, seenOpened;
    private class_2535 seenConnection;
    private String seenClipboard;

    private ConsoleGame() {
        seenClipboard = mc.field_1774.clipboard;
    }

    /** The game with the mods loaded; the first call loads them. */
    public static synchronized ConsoleGame start() {
        if (instance == null) {
            ConsoleGame game = new ConsoleGame();
            FabricLoader loader = FabricLoader.getInstance();
            for (ModInitializer mod : loader.getEntrypoints("main", ModInitializer.class)) mod.onInitialize();
            for (ClientModInitializer mod : loader.getEntrypoints("client", ClientModInitializer.class)) mod.onInitializeClient();
            instance = game;
        }
        return instance;
    }

    /** Runs one action; returns the lines it printed. */
    public List<String> act(String line) {
        String trimmed = line.strip();
        int space = trimmed.indexOf(' ');
        String action = space < 0 ? trimmed : trimmed.substring(0, space);
        String arg = space < 0 ? "" : trimmed.substring(space + 1).strip();
        List<String> out = new ArrayList<>();
        if (action.startsWith("/")) {
            command(trimmed.substring(1));
        } else {
            switch (action) {
                case "join" -> {
                    if (arg.isEmpty()) throw new BadAction("join <address>");
                    mc.disconnect();
                    mc.joinServer(arg);
                }
                case "leave", "quit" -> mc.disconnect();
                case "chat", "actionbar" -> {
                    connected();
                    mc.method_1562().method_43596(new class_7439(class_2561.method_43470(arg), action.equals("actionbar")));
                }
                case "bossbar" -> bossBar(arg);
                case "open" -> open(json(arg));
                case "player" -> reading(() -> player(json(arg)));
                case "block" -> block(arg);
                case "key" -> key(arg);
                case "use" -> use(arg.isEmpty() ? 1 : number(arg));
                case "tick" -> {
                    int n = arg.isEmpty() ? 1 : number(arg);
                    for (int i = 0; i < n; i++) tick();
                }
                case "hud" -> {
                    class_332 context = new class_332();
                    mc.field_1705.method_1753(context, new class_9779() {});
                    for (class_332.Drawn d : context.drawn) add(out, "[hud]", d.toString());
                }
                case "screen" -> screenDump(out);
                case "click" -> click(arg);
                case "drag" -> drag(arg);
                case "type" -> type(arg);
                case "scroll" -> {
                    double amount;
                    try {
                        amount = Double.parseDouble(arg);
                    } catch (NumberFormatException e) {
                        throw new BadAction("scroll <n>");
                    }
                    screen().method_25401(mouseX, mouseY, 0, amount);
                }
                case "esc" -> mc.field_1774.pressKey(256, 0, 0);
                case "modmenu" -> {
                    for (ModMenuApi api : FabricLoader.getInstance().getEntrypoints("modmenu", ModMenuApi.class)) {
                        mc.method_1507(api.getModConfigScreenFactory().create(mc.field_1755));
                    }
                }
                default -> throw new BadAction("unknown action: " + trimmed);
            }
        }
        news(out);
        for (String s : out) System.out.println(s);
        return out;
    }

    // ---- the server's part ----

    private void connected() {
        if (mc.method_1562() == null) throw new BadAction("not on a server (join <address> first)");
    }

    /** Adds a boss bar, or sets the fill of the one with this title. */
    private void bossBar(String arg) {
        connected();
        String[] p = arg.split(" ", 2);
        if (p.length < 2) throw new BadAction("bossbar <percent> <title>");
        float percent;
        try {
            percent = Float.parseFloat(p[0].replace("%", "")) / 100f;
        } catch (NumberFormatException e) {
            throw new BadAction("bossbar <percent> <title>");
        }
        Map<UUID, class_345> bars = mc.field_1705.method_1740().field_2060;
        for (class_345 bar : bars.values()) {
            if (bar.method_5414().getString().equals(p[1])) {
                bar.method_5408(percent);
                return;
            }
        }
        UUID id = UUID.nameUUIDFromBytes(p[1].getBytes(StandardCharsets.UTF_8));
        bars.put(id, new class_345(id, class_2561.method_43470(p[1]), percent));
    }

    /** The server opens a container (rows from "rows", else enough for the highest slot), then sends its slots. */
    private void open(JsonObject o) {
        connected();
        only(o, "title", "rows", "items");
        Map<Integer, class_1799> items = new HashMap<>();
        String[] title = {"Chest"};
        int[] rows = {1};
        reading(() -> {
            if (o.has("items")) {
                for (JsonElement e : o.getAsJsonArray("items")) {
                    JsonObject item = e.getAsJsonObject();
                    int slot = item.has("slot") ? item.get("slot").getAsInt() : 0;
                    items.put(slot, stack(item, "slot"));
                    rows[0] = Math.max(rows[0], Math.min(6, slot / 9 + 1));
                }
            }
            if (o.has("rows")) rows[0] = o.get("rows").getAsInt();
            if (o.has("title")) title[0] = o.get("title").getAsString();
        });
        if (rows[0] < 1 || rows[0] > 6) throw new BadAction("rows must be 1 to 6");
        List<class_1799> slots = new ArrayList<>(Collections.nCopies(rows[0] * 9 + 36, class_1799.field_8037));
        for (Map.Entry<Integer, class_1799> item : items.entrySet()) {
            if (item.getKey() < 0 || item.getKey() >= rows[0] * 9) throw new BadAction("slot " + item.getKey() + " is outside the " + rows[0] + " rows");
            slots.set(item.getKey(), item.getValue());
        }
        // Below the container the player's inventory: its three rows, then the hotbar.
        for (int i = 0; i < 36; i++) slots.set(rows[0] * 9 + i, mc.field_1724.method_31548().method_5438(i < 27 ? i + 9 : i - 27));

        syncId = syncId % 100 + 1;
        mc.method_1562().method_17587(new class_3944(syncId, rows[0], class_2561.method_43470(title[0])));
        mc.method_1562().method_11153(new class_2649(syncId, slots));
    }

    private void player(JsonObject o) {
        connected();
        only(o, "name", "health", "maxHealth", "food", "air", "x", "y", "z", "dim", "slot", "hand", "fishing", "look");
        class_746 p = mc.field_1724;
        if (o.has("name")) {
            String name = o.get("name").getAsString();
            mc.session = new class_320(name);
            p.gameProfile = new GameProfile(UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8)), name);
        }
        if (o.has("health")) p.health = o.get("health").getAsFloat();
        if (o.has("maxHealth")) p.maxHealth = o.get("maxHealth").getAsFloat();
        if (o.has("food")) p.method_7344().foodLevel = o.get("food").getAsInt();
        if (o.has("air")) p.air = o.get("air").getAsInt();
        if (o.has("x")) p.x = o.get("x").getAsDouble();
        if (o.has("y")) p.y = o.get("y").getAsDouble();
        if (o.has("z")) p.z = o.get("z").getAsDouble();
        if (o.has("dim")) {
            class_5321<class_1937> dim = new class_5321<>(id(o.get("dim").getAsString()));
            if (!dim.equals(mc.field_1687.method_27983())) {
                class_638 world = new class_638(dim);
                world.method_18456().add(p);
                p.world = world;
                mc.field_1687 = world;
            }
        }
        if (o.has("slot")) {
            int slot = o.get("slot").getAsInt();
            if (slot < 0 || slot > 8) throw new BadAction("slot must be 0 to 8");
            p.method_31548().field_7545 = slot;
        }
        if (o.has("hand")) {
            JsonElement hand = o.get("hand");
            p.method_31548().method_5447(p.method_31548().field_7545, hand.isJsonNull() ? class_1799.field_8037 : stack(hand.getAsJsonObject()));
        }
        if (o.has("fishing")) {
            class_1536 hook = null;
            if (o.get("fishing").getAsBoolean()) {
                hook = new class_1536(p.world);
                hook.x = p.x;
                hook.y = p.y;
                hook.z = p.z;
            }
            p.field_7513 = hook;
        }
        if (o.has("look")) {
            JsonElement look = o.get("look");
            if (look.isJsonNull()) {
                p.lookingAt = null;
            } else {
                JsonArray a = look.getAsJsonArray();
                p.lookingAt = new class_2338(a.get(0).getAsInt(), a.get(1).getAsInt(), a.get(2).getAsInt());
            }
        }
    }

    private void block(String arg) {
        connected();
        String[] p = arg.split("\\s+");
        if (p.length != 4) throw new BadAction("block <x> <y> <z> <id>");
        id(p[3]);
        mc.field_1687.method_8501(new class_2338(number(p[0]), number(p[1]), number(p[2])), class_2248.forId(p[3]).method_9564());
    }

    // ---- the player's part ----

    /** A chat command: the client commands run, any other goes to the server. Like Enter, it closes the chat screen. */
    private void command(String command) {
        connected();
        if (!ClientCommandInternals.executeCommand(command)) mc.method_1562().method_45730(command);
        if (mc.field_1755 instanceof class_408) mc.method_1507(null);
    }

    /**
     * Presses the key of a mod binding (bound first, as the player would in Controls, to a key of its own from F13 on),
     * then a tick passes. With a screen open the screen gets the key, as in the game. {@code key chat} is the game's
     * chat key: it opens the chat screen.
     */
    private void key(String name) {
        if (name.equals("chat")) {
            if (mc.field_1755 == null) mc.method_1507(new class_408(""));
        } else {
            class_304 binding = class_304.byId("key.bgplus." + name);
            if (binding == null) throw new BadAction("no key binding key.bgplus." + name);
            int code = keyCodes.computeIfAbsent(name, n -> 302 + keyCodes.size());
            binding.bind(code);
            mc.field_1774.pressKey(code, 0, 0);
        }
        tick();
    }

    /** Holds the game's use key (the right mouse button) for n ticks, then lets go and one more tick passes. */
    private void use(int ticks) {
        class_304 use = mc.field_1690.field_1904;
        use.method_23481(true);
        for (int i = 0; i < ticks; i++) tick();
        use.method_23481(false);
        tick();
    }

    /** One client tick, at least 50 ms after the last one. */
    private void tick() {
        long wait = lastTick + 50_000_000L - System.nanoTime();
        if (lastTick != 0 && wait > 0) {
            try {
                Thread.sleep(wait / 1_000_000L, (int) (wait % 1_000_000L));
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        mc.method_1574();
        lastTick = System.nanoTime();
    }

    private class_437 screen() {
        if (mc.field_1755 == null) throw new BadAction("no screen open");
        return mc.field_1755;
    }

    private List<class_332.Drawn> drawScreen() {
        class_332 context = new class_332();
        screen().method_25394(context, (int) mouseX, (int) mouseY, 0f);
        return context.drawn;
    }

    /** The open screen: its class and title, then its text, widgets and items (text fields numbered for type). */
    private void screenDump(List<String> out) {
        if (mc.field_1755 == null) {
            out.add("[screen] none");
            return;
        }
        out.add("[screen] " + mc.field_1755.getClass().getSimpleName() + " \"" + strip(mc.field_1755.method_25440().getString()) + "\"");
        int field = 0;
        for (class_332.Drawn d : drawScreen()) {
            if (d.kind().equals("fill") || d.kind().equals("sprite")) continue;
            String s = d.toString();
            if (d.kind().equals("field")) s = "field " + field++ + s.substring(5);
            add(out, "[screen]", s);
        }
    }

    /** Clicks (press and release of the left button) at the middle of what shows the label. */
    private void click(String label) {
        class_437 screen = point(label, "click <label>");
        screen.method_25402(mouseX, mouseY, 0);
        screen.method_25406(mouseX, mouseY, 0);
    }

    /** Presses the left button on what shows the label, drags the mouse by dx, dy, and lets go. */
    private void drag(String arg) {
        String[] p = arg.split("\\s+");
        if (p.length < 3) throw new BadAction("drag <label> <dx> <dy>");
        int dx = number(p[p.length - 2]), dy = number(p[p.length - 1]);
        class_437 screen = point(String.join(" ", Arrays.copyOf(p, p.length - 2)), "drag <label> <dx> <dy>");
        screen.method_25402(mouseX, mouseY, 0);
        mouseX += dx;
        mouseY += dy;
        screen.method_25403(mouseX, mouseY, 0, dx, dy);
        screen.method_25406(mouseX, mouseY, 0);
    }

    /**
     * Moves the mouse to the middle of what shows the label: on the open screen first, then on the HUD beneath it.
     * The label matches whole, else the start, else any part (case and colours ignored). Returns the open screen.
     */
    private class_437 point(String label, String usage) {
        class_437 screen = screen();
        if (label.isEmpty()) throw new BadAction(usage);
        List<class_332.Drawn> shown = new ArrayList<>(drawScreen());
        class_332 hud = new class_332();
        mc.field_1705.method_1753(hud, new class_9779() {});
        shown.addAll(hud.drawn);
        String want = label.toLowerCase();
        class_332.Drawn hit = null;
        for (int level = 0; level < 3 && hit == null; level++) {
            for (class_332.Drawn d : shown) {
                if (d.text() == null || d.kind().equals("fill")) continue;
                String t = strip(d.text()).strip().toLowerCase();
                if (level == 0 ? t.equals(want) : level == 1 ? t.startsWith(want) : t.contains(want)) {
                    hit = d;
                    break;
                }
            }
        }
        if (hit == null) throw new BadAction("nothing shows \"" + label + "\"");
        mouseX = hit.x() + hit.w() / 2.0;
        mouseY = hit.y() + hit.h() / 2.0;
        return screen;
    }

    /** Sets the text of the n-th text field of the open screen (from 0, as screen numbers them). */
    private void type(String arg) {
        String[] p = arg.split(" ", 2);
        int n = number(p[0]);
        List<class_342> fields = new ArrayList<>();
        for (Object child : screen().method_25396()) if (child instanceof class_342 f) fields.add(f);
        if (n < 0 || n >= fields.size()) throw new BadAction("no text field " + n + " (the screen has " + fields.size() + ")");
        fields.get(n).method_1852(p.length > 1 ? p[1] : "");
    }

    // ---- what the player got since the last action ----

    private void news(List<String> out) {
        if (mc.field_1755 != seenScreen) {
            seenScreen = mc.field_1755;
            if (seenScreen == null) {
                out.add("[screen] closed");
            } else {
                mouseX = seenScreen.field_22789 / 2.0;
                mouseY = seenScreen.field_22790 / 2.0;
                out.add("[screen] opened " + seenScreen.getClass().getSimpleName() + " \"" + strip(seenScreen.method_25440().getString()) + "\"");
            }
        }
        if (mc.field_1705.overlayMessage != seenOverlay) {
            seenOverlay = mc.field_1705.overlayMessage;
            if (seenOverlay != null) add(out, "[overlay]", seenOverlay.getString());
        }
        List<class_2561> chat = mc.field_1705.method_1743().messages;
        for (; seenChat < chat.size(); seenChat++) add(out, "[chat]", chat.get(seenChat).getString());
        class_2535 connection = mc.method_1562() != null ? mc.method_1562().method_48296() : null;
        if (connection != seenConnection) {
            seenConnection = connection;
            seenSent = 0;
        }
        if (connection != null) for (; seenSent < connection.sent.size(); seenSent++) add(out, "[server]", connection.sent.get(seenSent));
        List<String> sounds = mc.method_1483().played;
        for (; seenSounds < sounds.size(); seenSounds++) add(out, "[sound]", sounds.get(seenSounds));
        if (!mc.field_1774.clipboard.equals(seenClipboard)) {
            seenClipboard = mc.field_1774.clipboard;
            add(out, "[clipboard]", seenClipboard);
        }
        for (; seenOpened < class_156.opened.size(); seenOpened++) add(out, "[open]", class_156.opened.get(seenOpened).toString());
    }

    // ---- helpers ----

    /** One output line per line of text, colour codes left out. */
    private static void add(List<String> out, String tag, String text) {
        for (String l : strip(text).split("\n", -1)) out.add(tag + " " + l);
    }

    private static String strip(String text) {
        return text.replaceAll("§.", "");
    }

    private static int number(String s) {
        try {
            return Integer.parseInt(s.strip());
        } catch (NumberFormatException e) {
            throw new BadAction("not a whole number: " + s);
        }
    }

    private static class_2960 id(String id) {
        try {
            return class_2960.method_60654(id);
        } catch (IllegalArgumentException e) {
            throw new BadAction(e.getMessage());
        }
    }

    /** Runs code that reads a JSON argument; a value of the wrong kind is a bad action. */
    private static void reading(Runnable read) {
        try {
            read.run();
        } catch (IllegalStateException | UnsupportedOperationException | NumberFormatException | IndexOutOfBoundsException e) {
            throw new BadAction("bad JSON value: " + e.getMessage());
        }
    }

    private static JsonObject json(String text) {
        try {
            return JsonParser.parseString(text).getAsJsonObject();
        } catch (RuntimeException e) {
            throw new BadAction("not a JSON object: " + text);
        }
    }

    private static void only(JsonObject o, String... keys) {
        for (String k : o.keySet()) {
            if (!Set.of(keys).contains(k)) throw new BadAction("unknown field \"" + k + "\" (known: " + String.join(", ", keys) + ")");
        }
    }

    /** An item: {"id":…,"count":…,"name":…,"lore":[…]} (and the names in {@code alsoAllowed}). */
    private static class_1799 stack(JsonObject o, String... alsoAllowed) {
        List<String> keys = new ArrayList<>(List.of("id", "count", "name", "lore"));
        keys.addAll(List.of(alsoAllowed));
        only(o, keys.toArray(new String[0]));
        if (!o.has("id")) throw new BadAction("an item needs an \"id\"");
        id(o.get("id").getAsString());
        class_1799 stack = new class_1799(class_1792.forId(o.get("id").getAsString()), o.has("count") ? o.get("count").getAsInt() : 1);
        if (o.has("name")) stack.method_57379(class_9334.field_49631, class_2561.method_43470(o.get("name").getAsString()));
        if (o.has("lore")) {
            List<class_2561> lore = new ArrayList<>();
            for (JsonElement l : o.getAsJsonArray("lore")) lore.add(class_2561.method_43470(l.getAsString()));
            stack.method_57379(class_9334.field_49632, new class_9290(lore));
        }
        return stack;
    }
}
