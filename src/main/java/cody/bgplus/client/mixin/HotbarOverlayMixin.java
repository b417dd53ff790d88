package cody.bgplus.client.mixin;

import cody.bgplus.client.ServerGuard;
import cody.bgplus.client.config.ModConfig;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_329;
import net.minecraft.class_332;
import net.minecraft.class_9779;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Cancels vanilla overlays rendered around the hotbar when the
 * {@code actionBarHideHotbarOverlays} option is on (and the server is allowed):
 *
 * <ul>
 *   <li>{@code method_1760} — player health.</li>
 *   <li>{@code method_1741} — vehicle health.</li>
 *   <li>{@code method_1754} — experience bar.</li>
 *   <li>{@code method_56136} — experience level.</li>
 * </ul>
 */
@Environment(EnvType.CLIENT)
@Mixin(class_329.class)
public class HotbarOverlayMixin {

    /**
     * Read on every call, so toggling the option takes effect on the next draw. The config flag is
     * tested before ServerGuard.
     */
    private boolean bgplus_hideOverlays() {
        ModConfig config = ModConfig.get();
        return config.actionBarHideHotbarOverlays
                && ServerGuard.isAllowed();
    }

    /**
     * Cancelling at HEAD skips the whole vanilla draw. The other three overlays follow the same
     * rule.
     */
    @Inject(method = "method_1760", at = @At("HEAD"), cancellable = true)
    private void bgplus_hideHealth(class_332 ctx, CallbackInfo ci) {
        if (bgplus_hideOverlays()) ci.cancel();
    }

    @Inject(method = "method_1741", at = @At("HEAD"), cancellable = true)
    private void bgplus_hideVehicleHealth(class_332 ctx, CallbackInfo ci) {
        if (bgplus_hideOverlays()) ci.cancel();
    }

    @Inject(method = "method_1754", at = @At("HEAD"), cancellable = true)
    private void bgplus_hideXpBar(class_332 ctx, int x, CallbackInfo ci) {
        if (bgplus_hideOverlays()) ci.cancel();
    }

    @Inject(method = "method_56136", at = @At("HEAD"), cancellable = true)
    private void bgplus_hideXpLevel(class_332 ctx, class_9779 tick, CallbackInfo ci) {
        if (bgplus_hideOverlays()) ci.cancel();
    }
}
