package cody.bgplus.client.features;

import cody.bgplus.BlockgamePlus;
import cody.bgplus.client.ActionBarTracker;
import cody.bgplus.client.ContainerGuard;
import cody.bgplus.client.PartyTracker;
import cody.bgplus.client.ProfessionTracker;
import cody.bgplus.client.ProfileTracker;
import cody.bgplus.client.ServerGuard;
import cody.bgplus.client.community.PartyRelayClient;
import cody.bgplus.client.config.ModConfig;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.client.rendering.v1.HudRenderCallback;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_1657;
import net.minecraft.class_1799;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_4587;
import net.minecraft.class_7923;
import net.minecraft.class_9290;
import net.minecraft.class_9334;

/**
 * Party HUD: the roster of the current party with faces, health bars and buff icons,
 * glow for members, and death / low-health alerts.
 *
 * <p>The roster comes from {@code /p}, read silently (PartyContainerMixin consumes the screen).
 * Reading of the party screen: every player head whose lore has a {@code Rank: <rank>} line is
 * a member — the name is the head's item name, the rank is the text after {@code Rank:}. The
 * screen's title is the party's name, which is also the relay channel.
 *
 * <p>Health comes from the relay when connected (members self-report), else from the member's
 * player entity while it is loaded. The local player's own health is the last action-bar ❤
 * ({@code ❤ 120/150}) seen on this server, else the player entity's.
 */
@Environment(EnvType.CLIENT)
public class PartyFeature {

    /** A member head's rank line. */
    private static final Pattern RANK_LINE = Pattern.compile("^Rank:\\s*(.+)$");
    /** The local player's health in the action bar. */
    private static final Pattern HEART = Pattern.compile("❤\\s*([\\d,]+)\\s*/\\s*([\\d,]+)");

    private static final long JOIN_READ_DELAY_MS = 3_000;   // first /p read after joining
    private static final long REFRESH_DELAY_MS   = 1_000;   // after a party join/leave line
    private static final long REFRESH_MS         = 60_000;  // periodic re-read while in a party
    private static final long READ_TIMEOUT_MS    = 5_000;   // give up on a /p that opened nothing

    private static final int DEFAULT_GLOW = 0x55AAFF;

    private static final int ROW_H   = 18;
    private static final int FACE_SZ = 16;
    private static final int GAP     = 4;
    private static final int BAR_W   = 60;
    private static final int BAR_H   = 3;
    private static final int BUFF_SZ = 9;

    /** Members (lowercase) last seen alive / dead, for the death alert. */
    private final Map<String, Boolean> wasAlive = new HashMap<>();
    /** Members (lowercase) whose low-health alert has played; re-armed above the threshold. */
    private final Set<String> lowAlerted = new HashSet<>();
    private boolean selfLowAlerted = false;

    /** The last action-bar ❤ reading on this server, or null; the action bar counts from heartSinceMs. */
    private static int[] lastHeart = null;
    /**
     * It starts at 0, so any action-bar text counts until the first disconnect.
     */
    private static long heartSinceMs = 0;

    /**
     * -1 and "" never equal a real reading (the buffs string is at least "[]"), so the first
     * connected tick sends both.
     */
    private int lastSentHp = -1, lastSentMax = -1;
    private String lastSentBuffs = "";

    public void register() {
        Path folder = FabricLoader.getInstance().getGameDir().resolve("party-sounds");
        try {
            Files.createDirectories(folder);
        } catch (IOException e) {
            BlockgamePlus.LOGGER.warn("[Blockgame+] Could not create party-sounds folder: {}", e.getMessage());
        }

        ClientPlayConnectionEvents.JOIN.register((handler, sender, client) -> {
            if (!ServerGuard.isAllowed()) return;
            // This only schedules the read; tickPartyRead sends it once it is due.
            PartyTracker.refreshDueMs = System.currentTimeMillis() + JOIN_READ_DELAY_MS;
        });

        ClientPlayConnectionEvents.DISCONNECT.register((h, c) -> {
            PartyTracker.clear();
            PartyTracker.pendingPartyRead = false;
            PartyTracker.pendingContainerId = -1;
            PartyTracker.refreshDueMs = 0;
            PartyRelayClient.disconnect();
            lastHeart = null;
            // Moving the cutoff to now means action-bar text from the server just left is never
            // read as this player's health.
            heartSinceMs = System.currentTimeMillis();
            wasAlive.clear();
            lowAlerted.clear();
        });

        ClientTickEvents.END_CLIENT_TICK.register(this::onTick);

        HudRenderCallback.EVENT.register((g, delta) -> {
            class_310 mc = class_310.method_1551();
            if (mc.field_1724 == null) return;
            ModConfig config = ModConfig.get();
            if (!config.partyHudEnabled) return;
            if (!ServerGuard.isAllowed()) return;
            renderWidget(g, mc, config);
        });
    }

    // ---- Party reads --------------------------------------------------------------

    /** Asks for a silent {@code /p} read shortly (party join/leave lines; any thread). */
    public static void requestRefresh() {
        PartyTracker.refreshDueMs = System.currentTimeMillis() + REFRESH_DELAY_MS;
    }

    /** True when a player head with a rank line is among the items. */
    public static boolean looksLikePartyContainer(List<class_1799> items) {
        for (class_1799 stack : items) {
            if (rankOf(stack) != null) return true;
        }
        return false;
    }

    /** Fills the roster from a party screen's items; the title is the party's name. */
    public static void parseContainer(List<class_1799> items, String title) {
        List<PartyTracker.Member> members = new ArrayList<>();
        for (class_1799 stack : items) {
            String rank = rankOf(stack);
            if (rank == null) continue;
            members.add(new PartyTracker.Member(stack.method_7964().getString(), rank, stack.method_7972()));
        }
        long now = System.currentTimeMillis();
        // A new list replaces the old one rather than changing it, so code still iterating the old
        // roster keeps a consistent list.
        PartyTracker.members    = members;
        PartyTracker.partyName  = title;
        // A screen with no member heads means no party. A refreshDueMs of 0 then stops the
        // periodic re-read.
        PartyTracker.inParty    = !members.isEmpty();
        PartyTracker.lastReadMs = now;
        PartyTracker.refreshDueMs = PartyTracker.inParty ? now + REFRESH_MS : 0;
    }

    /** The rank of a member head, or null if the item is not one. */
    private static String rankOf(class_1799 stack) {
        if (stack.method_7960()) return null;
        // The item is compared by its registry id as a string.
        if (!"minecraft:player_head".equals(class_7923.field_41178.method_10221(stack.method_7909()).toString())) return null;
        class_9290 lore = stack.method_57824(class_9334.field_49632);
        if (lore == null) return null;
        for (class_2561 line : lore.comp_2400()) {
            // Lines are trimmed first, and the first matching lore line gives the rank, e.g.
            // "Rank: Leader" gives "Leader".
            Matcher m = RANK_LINE.matcher(line.getString().trim());
            if (m.find()) return m.group(1).trim();
        }
        return null;
    }

    // ---- Glow (EntityGlowColorMixin; render thread) -------------------------------

    public static boolean isGlowTarget(String name) {
        if (!PartyTracker.inParty || !ModConfig.get().partyGlowEnabled) return false;
        for (PartyTracker.Member m : PartyTracker.members) {
            if (m.name.equalsIgnoreCase(name)) return true;
        }
        return false;
    }

    /** partyGlowColor (RRGGBB) as an RGB int; the default light blue if it does not parse. */
    public static int glowColorRgb() {
        try {
            // The mask drops any bits above RRGGBB, e.g. "7F55AAFF" gives 0x55AAFF. A null, empty
            // or non-hex value falls back to the default. So do 8 digits above 7FFFFFFF, which
            // overflow int.
            return Integer.parseInt(ModConfig.get().partyGlowColor.trim(), 16) & 0xFFFFFF;
        } catch (Exception e) {
            return DEFAULT_GLOW;
        }
    }

    // ---- Tick ---------------------------------------------------------------------

    private void onTick(class_310 client) {
        if (client.field_1724 == null) return;
        if (!ServerGuard.isAllowed()) return;
        ModConfig config = ModConfig.get();
        long now = System.currentTimeMillis();

        // This runs whether or not the HUD is enabled and whether or not there is a party.
        checkSelfHealth(client, config);

        if (config.partyHudEnabled) tickPartyRead(client, now);

        String self = client.field_1724.method_7334().getName();
        // The channel is null when not in a party.
        PartyRelayClient.update(PartyTracker.inParty ? PartyTracker.partyName : null, config.communityToken, self);
        if (PartyRelayClient.isConnected()) {
            sendOwnState(client, now);
        } else {
            // Resetting to the sentinels makes the next connected tick send health and buffs
            // again.
            lastSentHp = -1; // re-send everything once connected again
            lastSentBuffs = "";
        }

        if (PartyTracker.inParty) checkMembers(client, config, self);
    }

    private void tickPartyRead(class_310 client, long now) {
        // While a read is outstanding, no new /p goes out. After READ_TIMEOUT_MS the wait ends,
        // and if still in a party the next read is set REFRESH_MS away.
        if (PartyTracker.pendingPartyRead) {
            // No party screen came back (e.g. not in a party): stop waiting, retry later if in one.
            if (now >= PartyTracker.readTimeoutMs) {
                PartyTracker.pendingPartyRead = false;
                if (PartyTracker.inParty) PartyTracker.refreshDueMs = now + REFRESH_MS;
            }
            return;
        }
        // A refreshDueMs of 0 means no read is scheduled.
        if (PartyTracker.refreshDueMs == 0 || now < PartyTracker.refreshDueMs) return;
        // The read is only sent with no screen open and when ContainerGuard allows a background
        // command. Otherwise it is retried next tick with the due time unchanged.
        if (client.field_1755 != null || !ContainerGuard.canSendBackgroundCommand()) return;
        // PartyContainerMixin takes the next screen that opens: wait for the other silent reads.
        if (ProfessionTracker.pendingAutoClose || ProfessionTracker.pendingProficiencyClose
                || ProfessionTracker.pendingReputationClose || ProfileTracker.pendingAutoClose) return;
        // The flags are set before the command goes out, so the party screen that answers already
        // finds pendingPartyRead true. Setting refreshDueMs to 0 keeps this branch from firing
        // again in the meantime.
        PartyTracker.refreshDueMs = 0;
        PartyTracker.pendingPartyRead = true;
        PartyTracker.readTimeoutMs = now + READ_TIMEOUT_MS;
        client.field_1724.field_3944.method_45730("p");
    }

    /** Our health and buffs to the relay, when changed. */
    private void sendOwnState(class_310 client, long now) {
        int[] hp = selfHealth(client);
        JsonArray items = buffItems(now);
        String buffs = items.toString();
        if (hp[0] != lastSentHp || hp[1] != lastSentMax) {
            PartyRelayClient.sendHealth(hp[0], hp[1], hp[0] > 0);
            lastSentHp = hp[0];
            lastSentMax = hp[1];
        }
        if (!buffs.equals(lastSentBuffs)) {
            PartyRelayClient.sendBuffs(items);
            lastSentBuffs = buffs;
        }
    }

    /** The profile buffs still running, one {@code {"name": …}} object each. */
    private static JsonArray buffItems(long now) {
        JsonArray items = new JsonArray();
        for (ProfileTracker.ActiveBuff buff : ProfileTracker.parsedBuffs) {
            // A buff with no effects counts as running; otherwise one effect with time left is
            // enough. Buffs with an empty name are never sent.
            boolean running = buff.effects.isEmpty();
            for (ProfileTracker.BuffEffect e : buff.effects) {
                if (e.remainingSecs(now, ProfileTracker.lastReadTime) > 0) running = true;
            }
            if (!running || buff.name.isEmpty()) continue;
            JsonObject o = new JsonObject();
            o.addProperty("name", buff.name);
            items.add(o);
        }
        return items;
    }

    private void checkSelfHealth(class_310 client, ModConfig config) {
        int[] hp = selfHealth(client);
        // Compared as hp*100 <= threshold*max, with no division. For example, 30/150 at 20% gives
        // 3000 <= 3000, which is low. Zero hp or zero max never counts as low.
        boolean low = hp[0] > 0 && hp[1] > 0 && hp[0] * 100 <= config.selfLowHealthThreshold * hp[1];
        if (low && !selfLowAlerted && config.selfLowHealthNotify) {
            AlertSound.play(config.selfLowHealthSoundSource, config.selfLowHealthVanillaSound, "party-sounds",
                    config.selfLowHealthSoundFile, config.selfLowHealthVolume / 100f);
        }
        // The alert is edge-triggered: it plays only on the step into low and is re-armed once
        // health is above the threshold. The flag is tracked even with notify off.
        selfLowAlerted = low;
    }

    private void checkMembers(class_310 client, ModConfig config, String self) {
        for (PartyTracker.Member m : PartyTracker.members) {
            if (m.name.equalsIgnoreCase(self)) continue;
            float[] h = memberHealth(client, m.name);
            if (h == null) continue; // not relayed and not loaded
            String key = m.name.toLowerCase();
            boolean alive = h[2] > 0f;
            // put returns the previous state. A member first seen dead (previous state null)
            // raises no alert; only the step from alive to dead does.
            Boolean was = wasAlive.put(key, alive);
            if (Boolean.TRUE.equals(was) && !alive && config.partyDeathNotify) {
                AlertSound.play(config.partyDeathSoundSource, config.partyDeathVanillaSound, "party-sounds",
                        config.partyDeathSoundFile, config.partyDeathVolume / 100f);
            }
            if (isLow(h, config.partyLowHealthThreshold)) {
                // add returns false when the member is already alerted, so the sound plays once
                // per dip. The key is recorded even with notify off, so turning notify on mid-dip
                // stays silent.
                if (lowAlerted.add(key) && config.partyLowHealthNotify) {
                    AlertSound.play(config.partyLowHealthSoundSource, config.partyLowHealthVanillaSound, "party-sounds",
                            config.partyLowHealthSoundFile, config.partyLowHealthVolume / 100f);
                }
            } else {
                lowAlerted.remove(key);
            }
        }
    }

    // ---- Health -------------------------------------------------------------------

    /** [hp, max] of the local player: the last action-bar ❤, else the player entity. */
    private static int[] selfHealth(class_310 mc) {
        Matcher m = HEART.matcher(ActionBarTracker.lastText);
        // Only action-bar text set at or after heartSinceMs counts. The last reading is kept even
        // after the ❤ leaves the action bar. Commas are dropped first, e.g. "❤ 1,200/1,500" gives
        // [1200, 1500].
        if (ActionBarTracker.lastSetMs >= heartSinceMs && m.find()) {
            lastHeart = new int[]{ Integer.parseInt(m.group(1).replace(",", "")),
                                   Integer.parseInt(m.group(2).replace(",", "")) };
        }
        // The cached array itself is returned, so callers must not write to it.
        if (lastHeart != null) return lastHeart;
        return new int[]{ Math.round(mc.field_1724.method_6032()), Math.round(mc.field_1724.method_6063()) };
    }

    /** [hp, max, alive(1/0)] of a member: relayed, else from the loaded entity, else null. */
    private static float[] memberHealth(class_310 mc, String name) {
        // The local player goes through selfHealth, so the action-bar reading is preferred over
        // the entity.
        if (name.equalsIgnoreCase(mc.field_1724.method_7334().getName())) {
            int[] hp = selfHealth(mc);
            return new float[]{ hp[0], hp[1], hp[0] > 0 ? 1f : 0f };
        }
        // Relayed health takes precedence over the loaded entity. A member who is neither relayed
        // nor in the world gives null.
        if (PartyRelayClient.isConnected()) {
            float[] h = PartyRelayClient.getHealth(name);
            if (h != null) return h;
        }
        if (mc.field_1687 == null) return null;
        for (class_1657 p : mc.field_1687.method_18456()) {
            if (p.method_7334().getName().equalsIgnoreCase(name)) {
                float hp = p.method_6032();
                return new float[]{ hp, p.method_6063(), hp > 0f ? 1f : 0f };
            }
        }
        return null;
    }

    /** Alive and at or below the threshold %. */
    private static boolean isLow(float[] h, int thresholdPct) {
        // A dead member, or a max of 0, never counts as low.
        return h[2] > 0f && h[1] > 0f && h[0] * 100f <= thresholdPct * h[1];
    }

    // ---- Rendering ----------------------------------------------------------------

    public static void renderWidget(class_332 g, class_310 mc, ModConfig config) {
        if (!PartyTracker.inParty) return;
        List<PartyTracker.Member> members = PartyTracker.members;
        if (members.isEmpty()) return;

        int screenW = mc.method_22683().method_4486();
        int screenH = mc.method_22683().method_4502();
        // The position is a fraction of the scaled screen size, e.g. 0.5 × 480 = 240.
        int baseX   = (int)(config.partyWidgetX * screenW);
        int baseY   = (int)(config.partyWidgetY * screenH);
        float scale = config.partyWidgetScale;
        int[] size  = contentSize(mc, config, members);

        class_4587 pose = g.method_51448();
        pose.method_22903();
        pose.method_46416(baseX, baseY, 200f);
        pose.method_22905(scale, scale, 1.0f);

        g.method_25294(-2, -2, size[0] + 2, size[1] + 2, 0x60000000);

        int y = 0;
        if (config.partyShowHeader) {
            g.method_51433(mc.field_1772, header(members), 0, 0, 0xFFFFD700, true);
            y += mc.field_1772.field_2000 + 2;
        }

        // This toggles every 250 ms: on for 0–249 ms, off for 250–499 ms, and so on.
        boolean flashOn = (System.currentTimeMillis() / 250) % 2 == 0;
        for (PartyTracker.Member m : members) {
            int x = 0;
            if (config.partyShowFace) {
                // This centres the 16 px face in the 18 px row with a 1 px offset.
                g.method_51427(m.head, 0, y + (ROW_H - FACE_SZ) / 2);
                x = FACE_SZ + GAP;
            }

            float[] h = memberHealth(mc, m.name);
            boolean dead = h != null && h[2] <= 0f;
            // The name flashes only with low-health alerts enabled. The health bar turns red
            // regardless.
            boolean low  = h != null && config.partyLowHealthNotify && isLow(h, config.partyLowHealthThreshold);
            int nameColor = dead ? 0xFF777777 : low && flashOn ? 0xFFFF5555 : 0xFFFFFFFF;
            g.method_51433(mc.field_1772, m.name, x, y + 1, nameColor, true);

            if (config.partyShowBuffs) {
                int bx = x + mc.field_1772.method_1727(m.name) + 3;
                for (String buff : buffNames(mc, m.name)) {
                    g.method_25294(bx, y + 1, bx + BUFF_SZ, y + 1 + BUFF_SZ, 0xA0553300);
                    // Names reaching here are never empty, because buffItems and buffNames skip
                    // empty ones, so substring(0, 1) always has a character.
                    g.method_51433(mc.field_1772, buff.substring(0, 1), bx + 2, y + 2, 0xFFFFD700, false);
                    bx += BUFF_SZ + 1;
                }
            }

            if (config.partyShowHealth) {
                int barY = y + 11;
                g.method_25294(x, barY, x + BAR_W, barY + BAR_H, 0xFF333333);
                if (h != null && h[1] > 0f && !dead) {
                    float frac = Math.max(0f, Math.min(1f, h[0] / h[1]));
                    int color = isLow(h, config.partyLowHealthThreshold) ? 0xFFFF5555
                              : frac > 0.5f ? 0xFF55FF55 : 0xFFFFAA00;
                    g.method_25294(x, barY, x + (int)(BAR_W * frac), barY + BAR_H, color);
                }
            }
            y += ROW_H;
        }

        pose.method_22909();
    }

    /**
     * Returns the bounding box of the party widget in scaled GUI coordinates.
     */
    public static int[] getWidgetBounds(class_310 mc, ModConfig config) {
        int screenW = mc.method_22683().method_4486();
        int screenH = mc.method_22683().method_4502();
        int bx = (int)(config.partyWidgetX * screenW);
        int by = (int)(config.partyWidgetY * screenH);
        float scale = config.partyWidgetScale;

        List<PartyTracker.Member> members = PartyTracker.members;
        if (!PartyTracker.inParty || members.isEmpty()) {
            // With no roster the box stays 110×22 (times scale), so the widget can still be
            // placed.
            return new int[]{ bx, by, (int)(110 * scale), (int)(22 * scale) };
        }
        int[] size = contentSize(mc, config, members);
        // The +4 covers the 2 px background margin drawn on each side.
        return new int[]{ bx, by, (int)((size[0] + 4) * scale), (int)((size[1] + 4) * scale) };
    }

    private static String header(List<PartyTracker.Member> members) {
        return PartyTracker.partyName + " (" + members.size() + ")";
    }

    /** {width, height} of the widget's content, unscaled. */
    private static int[] contentSize(class_310 mc, ModConfig config, List<PartyTracker.Member> members) {
        int w = 0;
        int h = 0;
        if (config.partyShowHeader) {
            w = mc.field_1772.method_1727(header(members));
            h = mc.field_1772.field_2000 + 2;
        }
        for (PartyTracker.Member m : members) {
            int rowW = mc.field_1772.method_1727(m.name);
            if (config.partyShowBuffs) {
                int n = buffNames(mc, m.name).size();
                // This matches the drawing: a 3 px gap after the name, then BUFF_SZ + 1 per icon.
                // For example, 2 buffs add 3 + 2 × 10 = 23.
                if (n > 0) rowW += 3 + n * (BUFF_SZ + 1);
            }
            // When shown, the health bar sets a minimum row width of BAR_W.
            if (config.partyShowHealth) rowW = Math.max(rowW, BAR_W);
            if (config.partyShowFace) rowW += FACE_SZ + GAP;
            w = Math.max(w, rowW);
        }
        h += ROW_H * members.size();
        return new int[]{ w, h };
    }

    /** A member's buff names: our own profile buffs, or what the relay passed on. */
    private static List<String> buffNames(class_310 mc, String name) {
        List<String> names = new ArrayList<>();
        if (name.equalsIgnoreCase(mc.field_1724.method_7334().getName())) {
            for (JsonElement el : buffItems(System.currentTimeMillis())) {
                names.add(el.getAsJsonObject().get("name").getAsString());
            }
            return names;
        }
        for (String raw : PartyRelayClient.getBuffs(name)) {
            try {
                JsonObject o = JsonParser.parseString(raw).getAsJsonObject();
                // Entries that fail to parse, or have no name or an empty one, are skipped.
                if (o.has("name") && !o.get("name").getAsString().isEmpty()) names.add(o.get("name").getAsString());
            } catch (Exception ignored) {}
        }
        return names;
    }
}
