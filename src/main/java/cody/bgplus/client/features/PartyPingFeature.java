/*
 * Lets the player mark a block for the party and shows the party's marks on the HUD. register
 * hooks a per-tick handler and a HUD draw callback, while tryPing is static and runs on demand.
 * Both hooks and tryPing read the same relay data through PartyRelayClient. They do nothing unless
 * the player exists, pings are enabled in ModConfig, and PartyTracker reports a party; the hooks
 * also need ServerGuard to allow it. The static ownPingMs is set by tryPing and cleared by onTick,
 * which is how a sent ping is later withdrawn.
 */
package cody.bgplus.client.features;

import cody.bgplus.client.PartyTracker;
import cody.bgplus.client.ServerGuard;
import cody.bgplus.client.community.PartyRelayClient;
import cody.bgplus.client.config.ModConfig;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.rendering.v1.HudRenderCallback;
import net.minecraft.class_2338;
import net.minecraft.class_239;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_3965;
import net.minecraft.class_7923;

/**
 * Party pings: the {@code party_ping} key sends the looked-at block to the party over the relay;
 * the party's pings are listed at the top of the screen with their distance for
 * {@code partyPingDurationSeconds} after they were last seen. New ones are looked for every
 * {@code partyPingPollSeconds} and announced with the ping sound.
 * Our own ping is withdrawn from the relay once its duration is over.
 */
@Environment(EnvType.CLIENT)
public class PartyPingFeature {

    /**
     * Reach of the look ray passed to method_5745, in blocks; nothing farther away can be pinged.
     */
    private static final double PING_RANGE = 128.0D;
    /** The default ping sound (Ping Sound Source = Vanilla). */
    private static final String PING_SOUND = "minecraft:block.note_block.bell";

    /** When our own ping was sent; 0 = none live. */
    private static long ownPingMs = 0;
    /** Pings already announced: lowercase username -> the ping's receive time. */
    private final Map<String, Long> announced = new HashMap<>();
    /**
     * Starting at 0 makes the first allowed tick poll at once instead of waiting a full poll
     * interval.
     */
    private long lastPollMs = 0;

    public void register() {
        ClientTickEvents.END_CLIENT_TICK.register(this::onTick);

        // The HUD callback uses the same gates as onTick, so pings are drawn only while the tick
        // handler is also tracking them.
        HudRenderCallback.EVENT.register((g, delta) -> {
            class_310 mc = class_310.method_1551();
            if (mc.field_1724 == null) return;
            ModConfig config = ModConfig.get();
            if (!config.partyPingEnabled || !PartyTracker.inParty) return;
            if (!ServerGuard.isAllowed()) return;
            renderPings(g, mc, config);
        });
    }

    /** Pings the block under the crosshair to the party. */
    public static void tryPing(class_310 client) {
        // The world is needed as well as the player, because the block's state is read from it to
        // name the pinged block.
        if (client.field_1724 == null || client.field_1687 == null) return;
        ModConfig config = ModConfig.get();
        if (!config.partyPingEnabled) {
            client.field_1724.method_7353(class_2561.method_43470("§e[Blockgame+] Party pings are off (Party HUD settings)."), true);
            return;
        }
        if (!PartyTracker.inParty) {
            client.field_1724.method_7353(class_2561.method_43470("§e[Blockgame+] Join a party to ping."), true);
            return;
        }
        if (!PartyRelayClient.isConnected()) {
            client.field_1724.method_7353(class_2561.method_43470("§c[Blockgame+] Not connected to the party relay (needs a community token and Party link on)."), true);
            return;
        }
        class_239 hit = client.field_1724.method_5745(PING_RANGE, 0.0F, false);
        // The pattern match binds bhr for the block position below. The result must also report
        // the field_1332 type, or the player only gets the "look at a block" hint.
        if (!(hit instanceof class_3965 bhr) || hit.method_17783() != class_239.class_240.field_1332) {
            client.field_1724.method_7353(class_2561.method_43470("§e[Blockgame+] Look at a block to ping it."), true);
            return;
        }
        class_2338 pos = bhr.method_17777();
        // The dimension is sent as an id string so receivers can compare it with their own in
        // distanceText.
        String dim   = client.field_1724.method_37908().method_27983().method_29177().toString();
        String block = class_7923.field_41175.method_10221(client.field_1687.method_8320(pos).method_26204()).toString();
        // The final true marks a live ping; onTick sends false with zeros and nulls to withdraw
        // it.
        PartyRelayClient.sendPing(pos.method_10263(), pos.method_10264(), pos.method_10260(), dim, block, true);
        // Pinging again restarts this clock, so the withdrawal comes one full duration after the
        // latest ping, not the first.
        ownPingMs = System.currentTimeMillis();
        if (config.partyPingSound) playPingSound(config);
        client.field_1724.method_7353(class_2561.method_43470("§a[Blockgame+] Pinged §f" + shortId(block)
                + " §7(" + pos.method_10263() + ", " + pos.method_10264() + ", " + pos.method_10260() + ")"), true);
    }

    private void onTick(class_310 client) {
        if (client.field_1724 == null) return;
        ModConfig config = ModConfig.get();
        if (!config.partyPingEnabled || !PartyTracker.inParty) return;
        if (!ServerGuard.isAllowed()) return;
        long now = System.currentTimeMillis();

        // Our ping has run its time: the others drop it.
        if (ownPingMs != 0 && now - ownPingMs >= config.partyPingDurationSeconds * 1000L) {
            PartyRelayClient.sendPing(0, 0, 0, null, null, false);
            ownPingMs = 0;
        }

        // Throttles only the sound check: with a 2 s poll interval, the loop below runs at most
        // once per 2000 ms.
        if (now - lastPollMs < config.partyPingPollSeconds * 1000L) return;
        lastPollMs = now;
        boolean fresh = false;
        // The map is keyed by lowercase username, so each player keeps one entry that is
        // overwritten by their latest timestamp. A player counts as fresh only when they are new
        // or their timestamp changed. Entries are never removed here.
        for (PartyRelayClient.PingMsg p : PartyRelayClient.pings().values()) {
            Long seen = announced.put(p.username.toLowerCase(), p.ts);
            if (seen == null || seen != p.ts) fresh = true;
        }
        // Plays one sound per poll, however many pings are new.
        if (fresh && config.partyPingSound) playPingSound(config);
    }

    // ---- Rendering ----------------------------------------------------------------

    private static void renderPings(class_332 g, class_310 mc, ModConfig config) {
        long now = System.currentTimeMillis();
        long durationMs = config.partyPingDurationSeconds * 1000L;
        List<String> lines = new ArrayList<>();
        for (PartyRelayClient.PingMsg p : PartyRelayClient.pings().values()) {
            // Age comes from the ping's own timestamp, so each ping disappears from the HUD one
            // duration after it was received, even while it is still in the relay map.
            if (now - p.ts >= durationMs) continue;
            lines.add("⚑ " + p.username + ": " + shortId(p.block) + distanceText(mc, p));
        }
        if (lines.isEmpty()) return;

        int screenW = mc.method_22683().method_4486();
        int lineH = mc.field_1772.field_2000 + 2;
        // Lines start 30 px from the top and are stacked one font height plus 2 px apart, each
        // centred on its own width.
        int y = 30;
        for (String line : lines) {
            int w = mc.field_1772.method_1727(line);
            int x = (screenW - w) / 2;
            // A translucent box pads the text by 2 px on every side.
            g.method_25294(x - 2, y - 2, x + w + 2, y + lineH - 2, 0x60000000);
            g.method_51433(mc.field_1772, line, x, y, 0xFF55FFFF, true);
            y += lineH;
        }
    }

    /** " — 23m" in the same dimension, else the ping's dimension. */
    private static String distanceText(class_310 mc, PartyRelayClient.PingMsg p) {
        String dim = mc.field_1724.method_37908().method_27983().method_29177().toString();
        // In another dimension, the dimension's short id is shown instead of a distance.
        if (!dim.equals(p.dim)) return " — " + shortId(p.dim);
        class_2338 me = mc.field_1724.method_24515();
        // Distance is measured from the player's block position. For example, dx 3, dy 4, dz 12
        // gives sqrt(169), shown as " — 13m".
        double dx = p.x - me.method_10263(), dy = p.y - me.method_10264(), dz = p.z - me.method_10260();
        return " — " + Math.round(Math.sqrt(dx * dx + dy * dy + dz * dz)) + "m";
    }

    /** "minecraft:chest" -> "chest". */
    private static String shortId(String id) {
        // With no colon, indexOf gives -1, so substring(0) returns the whole id.
        return id.substring(id.indexOf(':') + 1);
    }

    private static void playPingSound(ModConfig config) {
        AlertSound.play(config.partyPingSoundSource, PING_SOUND, "party-sounds", config.partyPingSoundFile, 1.0f);
    }
}
