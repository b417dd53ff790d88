/*
 * Watches the client's open screen on each tick and plays one sound when a container whose title
 * contains the configured loot chest name holds an item on the watch list. A screen change resets
 * both session flags, and a session ends once it pings, finds items without a match, or has an
 * empty watch list. Watch-list entries join an item's registry id and display name, and
 * addItemInHand adds the main-hand item's entry and saves the config. The sound is either a game
 * sound id or a file in the loot-pings folder under the game directory, which register creates
 * before hooking the tick event.
 */
package cody.bgplus.client.features;

import cody.bgplus.BlockgamePlus;
import cody.bgplus.client.ServerGuard;
import cody.bgplus.client.config.ModConfig;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;

import me.shedaniel.autoconfig.AutoConfig;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_1109;
import net.minecraft.class_1703;
import net.minecraft.class_1799;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_3414;
import net.minecraft.class_3419;
import net.minecraft.class_437;
import net.minecraft.class_5819;
import net.minecraft.class_7923;

@Environment(EnvType.CLIENT)
public class LootPingFeature {

    /**
     * Screen seen on the previous tick, compared by reference, so any new screen object starts a
     * fresh session even if its title is unchanged.
     */
    private class_437 lastScreen = null;
    /** True while the open screen's title contains the configured loot chest name. */
    private boolean inBootySession  = false;
    /** True once we've decided whether to ping for the current session. */
    private boolean pingedThisSession = false;

    public void register() {
        Path folder = FabricLoader.getInstance().getGameDir().resolve("loot-pings");
        try {
            Files.createDirectories(folder);
        } catch (IOException e) {
            // A failed folder creation is only logged, and the tick handler is still registered.
            BlockgamePlus.LOGGER.warn("[Blockgame+] Could not create loot-pings folder: {}", e.getMessage());
        }
        ClientTickEvents.END_CLIENT_TICK.register(this::onTick);
    }

    private void onTick(class_310 client) {
        if (client.field_1724 == null) return;
        ModConfig config = ModConfig.get();
        if (!config.lootPingEnabled) return;
        // These checks return before screen tracking, so while the feature is off lastScreen is
        // not updated, and a screen already open when it is turned back on counts as new.
        if (!ServerGuard.isAllowed()) return;

        // Detect screen transitions
        if (client.field_1755 != lastScreen) {
            lastScreen = client.field_1755;
            pingedThisSession = false;
            inBootySession    = false;

            if (client.field_1755 != null) {
                String title = client.field_1755.method_25440().getString();
                inBootySession = title.contains(config.lootChestName);
            }
        }

        if (!inBootySession || pingedThisSession) return;

        class_1703 handler = client.field_1724.field_7512;
        // The container's handler is not open yet
        if (handler == client.field_1724.field_7498) return;

        // Nothing on the watch list, so nothing to ping for this session.
        if (config.watchedItems == null || config.watchedItems.isEmpty()) {
            // An empty or missing watch list ends the session at once instead of scanning slots
            // every tick.
            pingedThisSession = true;
            return;
        }

        // Chest container slots = total slots minus the 36 player inventory slots.
        int chestSlots = Math.max(0, handler.field_7761.size() - 36);

        // Slots are ordered container first, so a 63-slot handler gives 27 container slots,
        // indices 0 to 26. An all-empty container leaves the session open, so later ticks re-scan
        // once the slots fill.
        boolean hasAnyItem = false;
        for (int i = 0; i < chestSlots; i++) {
            class_1799 stack = handler.field_7761.get(i).method_7677();
            if (stack.method_7960()) continue;
            hasAnyItem = true;
            String key = itemKey(stack);
            // The id and the display name must both match, so a renamed copy of a watched item
            // gives a different key and does not ping.
            if (config.watchedItems.contains(key)) {
                playPing(client, config);
                pingedThisSession = true;
                return;
            }
        }

        // If we saw items but no match, mark done so we do not re-check.
        if (hasAnyItem) pingedThisSession = true;
    }

    // Composite key: "namespace:path|Custom Name".
    private static String itemKey(class_1799 stack) {
        // The display name comes from the stack, so custom names become part of the key.
        String id   = class_7923.field_41178.method_10221(stack.method_7909()).toString();
        String name = stack.method_7964().getString();
        return id + "|" + name;
    }

    // Adds the item in the player's main hand to the loot ping watch list.
    public static void addItemInHand(class_310 client) {
        if (client.field_1724 == null) return;
        class_1799 held = client.field_1724.method_6047();
        if (held.method_7960()) {
            client.field_1724.method_7353(class_2561.method_43470("§c[Blockgame+] Hold an item to add it to the loot ping list."), false);
            return;
        }
        ModConfig config = ModConfig.get();
        // The list is created on first use, so the contains check below cannot hit null.
        if (config.watchedItems == null) config.watchedItems = new ArrayList<>();
        String key         = itemKey(held);
        String displayName = held.method_7964().getString();
        if (config.watchedItems.contains(key)) {
            client.field_1724.method_7353(class_2561.method_43470("§e[Blockgame+] " + displayName + " is already being tracked."), false);
        } else {
            config.watchedItems.add(key);
            // The config is saved only when a new key is added; a duplicate only triggers the chat
            // message.
            AutoConfig.getConfigHolder(ModConfig.class).save();
            client.field_1724.method_7353(class_2561.method_43470("§a[Blockgame+] Now pinging for: " + displayName), false);
        }
    }

    private void playPing(class_310 client, ModConfig config) {
        // Volume is stored as a percentage; 75 becomes 0.75.
        float volume = config.lootPingVolume / 100f;
        // Every source other than VANILLA is read as a custom file.
        if (config.lootPingSoundSource == ModConfig.SoundSource.VANILLA) {
            playVanillaSound(client, config.lootPingVanillaSoundId, volume);
        } else {
            playCustomSound(config.lootPingCustomSoundFile, volume);
        }
    }

    private void playVanillaSound(class_310 client, String soundId, float volume) {
        try {
            class_2960 id = class_2960.method_60654(soundId);
            class_3414 event = class_3414.method_47908(id);
            client.method_1483().method_4873(new class_1109(
                    event, class_3419.field_15250, volume, 1.0f,
                    class_5819.method_43047(), 0.0, 0.0, 0.0));
        } catch (Exception e) {
            // A bad id is logged, not thrown, and the caller has already chosen to end the
            // session, so there is no retry.
            BlockgamePlus.LOGGER.warn("[Blockgame+] Invalid loot ping sound ID '{}': {}", soundId, e.getMessage());
        }
    }

    private void playCustomSound(String filename, float volume) {
        // Same folder that register creates.
        Path soundsFolder = FabricLoader.getInstance().getGameDir().resolve("loot-pings");
        CustomSoundPlayer.play(soundsFolder, filename, volume);
    }
}
