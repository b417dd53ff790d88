/*
 * Watches a configured stat on a fixed interval and plays an alert sound when it falls to a
 * threshold. register creates the hunger-pings folder and adds an end-of-tick handler. Every
 * checkIntervalSeconds the handler reads the value, from the action bar through hydrationRegex if
 * that matches and otherwise from the player. It compares the value with thirstThreshold, and
 * REPEAT mode alerts on each low check. Any other mode alerts once per dip, using a latch that
 * re-arms when the value rises above the threshold. The alert plays either a vanilla sound ID or a
 * file from hunger-pings through CustomSoundPlayer.
 */
package cody.bgplus.client.features;

import cody.bgplus.BlockgamePlus;
import cody.bgplus.client.ActionBarTracker;
import cody.bgplus.client.ServerGuard;
import cody.bgplus.client.config.ModConfig;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_1109;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_3414;
import net.minecraft.class_3419;
import net.minecraft.class_5819;

@Environment(EnvType.CLIENT)
public class HungerAlertFeature {

    /**
     * Counts ticks since the last check. It is per instance, so register should run once on a
     * single instance.
     */
    private int tickCounter = 0;
    /**
     * Latch for the fire-once mode: true after alerting and until a check reads above the
     * threshold.
     */
    private boolean thirstAlertFired = false;

    public void register() {
        Path soundsFolder = FabricLoader.getInstance().getGameDir().resolve("hunger-pings");
        try {
            Files.createDirectories(soundsFolder);
        } catch (IOException e) {
            BlockgamePlus.LOGGER.warn("[Blockgame+] Could not create hunger-pings folder: {}", e.getMessage());
        }

        ClientTickEvents.END_CLIENT_TICK.register(client -> {
            // Without a player or world the tick returns before the counter moves, so the interval
            // resumes where it left off.
            if (client.field_1724 == null || client.field_1687 == null) {
                return;
            }
            ModConfig config = ModConfig.get();
            if (!config.hungerAlertEnabled) {
                return;
            }
            if (!ServerGuard.isAllowed()) {
                return;
            }

            tickCounter++;
            // Assumes 20 ticks per second, so 5 seconds gives 100 ticks. A value of zero or less
            // makes every tick a check, because the counter is already 1.
            int intervalTicks = config.checkIntervalSeconds * 20;
            if (tickCounter < intervalTicks) {
                return;
            }
            tickCounter = 0;

            float thirst = readThirst(config);
            // The comparison is inclusive, so a reading equal to the threshold counts as low.
            boolean thirstLow = thirst <= config.thirstThreshold;

            boolean shouldAlert = false;

            if (config.alertMode == ModConfig.AlertMode.REPEAT) {
                shouldAlert = thirstLow;
            } else {
                // Fire once when the level reaches the threshold, re-arm when above it
                if (thirstLow && !thirstAlertFired) {
                    thirstAlertFired = true;
                    shouldAlert = true;
                } else if (!thirstLow) {
                    thirstAlertFired = false;
                }
            }

            if (shouldAlert) {
                playAlert(client, config);
            }
        });
    }

    // ── Bar / stat reading ────────────────────────────────────────────────────

    /**
     * Reads thirst from the action bar if a regex is configured and matches; falls
     * back to the player's food level. Returns 0.0 if no player is present.
     */
    private float readThirst(ModConfig config) {
        // A blank regex skips the action bar entirely and goes straight to the fallback.
        String regex = config.hydrationRegex.trim();
        if (!regex.isEmpty()) {
            try {
                // The pattern is compiled on each check, so config edits take effect on the next
                // interval.
                Matcher m = Pattern.compile(regex).matcher(ActionBarTracker.lastText);
                if (m.find()) {
                    // The pattern needs a capturing group. With "Thirst: (\d+)" and text "Thirst:
                    // 12" this returns 12.0, while a missing group or a non-numeric capture throws
                    // and is caught below.
                    return Float.parseFloat(m.group(1));
                }
            } catch (Exception ignored) {
                // malformed regex or value — fall through to food level
            }
        }
        class_310 mc = class_310.method_1551();
        // If there is no player, 0 is returned. Since that is at or below a non-negative
        // threshold, it counts as low.
        return mc.field_1724 != null ? mc.field_1724.method_7344().method_7586() : 0f;
    }

    // ── Sound playback ────────────────────────────────────────────────────────

    private void playAlert(class_310 client, ModConfig config) {
        // Volume is stored as a percentage, so 75 becomes a gain of 0.75.
        float volume = config.volume / 100f;
        if (config.soundSource == ModConfig.SoundSource.VANILLA) {
            playVanillaSound(client, config.vanillaSoundId, volume);
        } else {
            playCustomSound(config.customSoundFile, volume);
        }
    }

    private void playVanillaSound(class_310 client, String soundId, float volume) {
        // Any failure to parse the ID or play the sound is logged and swallowed, so the tick
        // handler keeps running.
        try {
            class_2960 id = class_2960.method_60654(soundId);
            class_3414 event = class_3414.method_47908(id);
            client.method_1483().method_4873(
                    new class_1109(event, class_3419.field_15250, volume, 1.0f,
                            class_5819.method_43047(), 0.0, 0.0, 0.0)
            );
        } catch (Exception e) {
            BlockgamePlus.LOGGER.warn("[Blockgame+] Invalid vanilla sound ID '{}': {}", soundId, e.getMessage());
        }
    }

    private void playCustomSound(String filename, float volume) {
        // This is the same folder register creates, so a bare name like "ping" resolves to
        // hunger-pings/ping.ogg or ping.wav.
        Path soundsFolder = FabricLoader.getInstance().getGameDir().resolve("hunger-pings");
        CustomSoundPlayer.play(soundsFolder, filename, volume);
    }
}
