package cody.bgplus.client.features;

import cody.bgplus.BlockgamePlus;
import cody.bgplus.client.ServerGuard;
import cody.bgplus.client.config.ModConfig;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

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

import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Fishing Utils — fires a configured sound when a fish bites, suppressing the vanilla
 * sound. Logic lives in the static {@link #handleFishingSound} method, which is
 * called from a mixin. The Fabric API tick event here only tracks when the hook is
 * cast so that method has the timing state it needs.
 */
@Environment(EnvType.CLIENT)
public class FishingUtilsFeature {

    /**
     * Resolved under the game directory; register and playCustomSound must use the same name.
     */
    private static final String SOUNDS_FOLDER = "fishing-sounds";

    /** Timestamp (ms) of the most recent cast, or -1 when idle. Read by handleFishingSound. */
    static long hookCastMs = -1;

    /**
     * Hook state from the previous tick, used to detect the tick the hook appears.
     */
    private static boolean wasHookActive = false;

    public void register() {
        Path folder = FabricLoader.getInstance().getGameDir().resolve(SOUNDS_FOLDER);
        try {
            // Does nothing if the folder exists. A failure is only logged, and a later custom
            // sound lookup just finds no file.
            Files.createDirectories(folder);
        } catch (IOException e) {
            BlockgamePlus.LOGGER.warn("[Blockgame+] Could not create {} folder: {}", SOUNDS_FOLDER, e.getMessage());
        }

        ClientTickEvents.END_CLIENT_TICK.register(client -> {
            // With no player, state is reset so a stale cast time can't carry into the next
            // session.
            if (client.field_1724 == null) {
                wasHookActive = false;
                hookCastMs = -1;
                return;
            }

            boolean hookActive = client.field_1724.field_7513 != null;

            // Only the appearing edge stamps the time. The hook has to vanish for a tick before a
            // new cast is timed again.
            if (hookActive && !wasHookActive) {
                hookCastMs = System.currentTimeMillis();
            } else if (!hookActive) {
                hookCastMs = -1;
            }

            wasHookActive = hookActive;
        });
    }

    /**
     * Called from a mixin. Cancels the vanilla sound and fires the configured
     * replacement if guards and config pass and at least two seconds have passed
     * since the cast.
     */
    public static void handleFishingSound(CallbackInfo ci) {
        class_310 mc = class_310.method_1551();
        if (mc.field_1724 == null) {
            return;
        }
        if (!ServerGuard.isAllowed()) {
            return;
        }

        ModConfig config = ModConfig.get();
        if (!config.fishingUtilsEnabled) {
            return;
        }
        if (!config.fishingBiteSoundEnabled) {
            return;
        }

        // Read once, so a tick update can't change the value between the check and the
        // subtraction.
        long castMs = hookCastMs;
        if (castMs < 0) {
            return;
        }
        long elapsed = System.currentTimeMillis() - castMs;
        // Within 2000 ms of the cast, the vanilla sound is left to play and is not cancelled.
        if (elapsed < 2000L) {
            return;
        }

        // The vanilla sound is cancelled even if the replacement below fails to play.
        ci.cancel();

        // Config volume is a percentage: 100 gives 1.0 and 150 gives 1.5.
        float volume = config.fishingBiteVolume / 100f;
        if (config.fishingBiteSoundSource == ModConfig.SoundSource.VANILLA) {
            playVanillaSound(mc, config.fishingBiteVanillaSoundId, volume);
        } else {
            playCustomSound(config.fishingBiteCustomSoundFile, volume);
        }
    }

    // ── Sound playback helpers ────────────────────────────────────────────────

    private static void playVanillaSound(class_310 mc, String soundId, float volume) {
        try {
            class_2960 id = class_2960.method_60654(soundId);
            class_3414 event = class_3414.method_47908(id);
            mc.method_1483().method_4873(
                    new class_1109(event, class_3419.field_15250, volume, 1.0f,
                            class_5819.method_43047(), 0.0, 0.0, 0.0)
            );
        } catch (Exception e) {
            BlockgamePlus.LOGGER.warn("[Blockgame+] Invalid fishing bite sound ID '{}': {}", soundId, e.getMessage());
        }
    }

    private static void playCustomSound(String filename, float volume) {
        Path folder = FabricLoader.getInstance().getGameDir().resolve(SOUNDS_FOLDER);
        CustomSoundPlayer.play(folder, filename, volume);
    }
}
