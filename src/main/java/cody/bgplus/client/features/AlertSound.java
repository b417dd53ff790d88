package cody.bgplus.client.features;

import cody.bgplus.client.config.ModConfig;

import java.nio.file.Path;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_1109;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_3414;
import net.minecraft.class_3419;
import net.minecraft.class_5819;

/**
 * Feature-agnostic alert-sound player: either a vanilla sound event (by id) or a
 * file from an alerts folder. Volume is 0..1; volume 0 plays nothing.
 */
@Environment(EnvType.CLIENT)
public final class AlertSound {
    private AlertSound() {}

    /** Play an alert. {@code vanillaId} is a sound event id; {@code folder}
     *  is the alerts-folder sub-dir (under the game dir); {@code file} is the sound file name. */
    public static void play(ModConfig.SoundSource source, String vanillaId, String folder,
                            String file, float volume) {
        // Volume 0 or below plays nothing for either source.
        if (volume <= 0f) return;   // user muted this alert
        class_310 mc = class_310.method_1551();
        if (source == ModConfig.SoundSource.VANILLA) {
            try {
                // An invalid id throws and is caught, so the alert stays silent.
                class_2960 id = class_2960.method_60654(vanillaId);
                class_3414 ev = class_3414.method_47908(id);
                mc.method_1483().method_4873(new class_1109(ev, class_3419.field_15250, volume, 1f,
                        class_5819.method_43047(), 0.0, 0.0, 0.0));
            } catch (Exception ignored) { /* bad id — stay silent */ }
        } else {
            // The folder is resolved relative to the game directory.
            Path f = FabricLoader.getInstance()
                    .getGameDir().resolve(folder);
            CustomSoundPlayer.play(f, file, volume);
        }
    }

    /** Test-button convenience: plays the chosen sound at a nonzero floor so preview always
     *  makes noise even when the live volume slider sits at 0. */
    public static void test(ModConfig.SoundSource source, String vanillaId, String folder,
                            String file, int volumePct) {
        // Floors at 0.4: 0% plays at 0.4, 75% at 0.75, and negative values are treated as 0.
        float vol = Math.max(0.4f, Math.max(0, volumePct) / 100f);
        play(source, vanillaId, folder, file, vol);
    }
}
