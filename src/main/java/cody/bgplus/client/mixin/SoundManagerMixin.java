package cody.bgplus.client.mixin;

import cody.bgplus.client.features.FishingUtilsFeature;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1113;
import net.minecraft.class_1144;
import net.minecraft.class_2960;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Intercepts fishing bobber splash sound play calls in Minecraft's sound manager
 * and hands them to the fishing helper, which may cancel the sound.
 */
@Environment(EnvType.CLIENT)
@Mixin(class_1144.class)
public class SoundManagerMixin {

    @Inject(method = "method_4873", at = @At("HEAD"), cancellable = true)
    private void bgplus_interceptFishingBite(class_1113 sound, CallbackInfo ci) {
        class_2960 loc = sound.method_4775();
        // Both namespace and path must match; the same path under another namespace plays
        // normally.
        if (!"minecraft".equals(loc.method_12836())) return;
        if (!"entity.fishing_bobber.splash".equals(loc.method_12832())) return;

        // Whether the sound is cancelled is left to handleFishingSound via ci; returning early
        // plays it as usual.
        FishingUtilsFeature.handleFishingSound(ci);
    }
}
