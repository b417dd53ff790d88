/*
 * Makes players whom PartyFeature names as glow targets render with an outline in the party color.
 * Both hooks use the same test: one forces the glow flag on, the other replaces the glow color;
 * other entities keep their normal values.
 */
package cody.bgplus.client.mixin;

import cody.bgplus.client.features.PartyFeature;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1297;
import net.minecraft.class_1657;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/** Makes party members outline-glow in the configured color. */
@Environment(EnvType.CLIENT)
@Mixin(class_1297.class)
public class EntityGlowColorMixin {

    @Inject(method = "method_5851", at = @At("HEAD"), cancellable = true)
    private void bgplus$partyGlow(CallbackInfoReturnable<Boolean> cir) {
        // The cast to Object lets instanceof compile against class_1657, since the mixin class is
        // unrelated to it; matching is by profile name.
        if ((Object) this instanceof class_1657 p
                && PartyFeature.isGlowTarget(p.method_7334().getName())) {
            cir.setReturnValue(true);
        }
    }

    @Inject(method = "method_22861", at = @At("HEAD"), cancellable = true)
    private void bgplus$partyGlowColor(CallbackInfoReturnable<Integer> cir) {
        if ((Object) this instanceof class_1657 p
                && PartyFeature.isGlowTarget(p.method_7334().getName())) {
            cir.setReturnValue(PartyFeature.glowColorRgb());
        }
    }
}
