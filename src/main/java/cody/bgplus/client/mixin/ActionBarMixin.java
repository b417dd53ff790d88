package cody.bgplus.client.mixin;

import cody.bgplus.client.ActionBarTracker;
import cody.bgplus.client.ServerGuard;
import cody.bgplus.client.config.ModConfig;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_2561;
import net.minecraft.class_329;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Captures every action-bar / overlay message the server pushes to us and,
 * when the action bar feature and its "hide vanilla" toggle are on and
 * ServerGuard allows it, cancels the write so vanilla's rendering is skipped.
 */
@Environment(EnvType.CLIENT)
@Mixin(class_329.class)
public class ActionBarMixin {

    @Inject(method = "method_1758", at = @At("HEAD"), cancellable = true)
    private void onSetOverlayMessage(class_2561 pOverlayMessage, boolean pAnimateColor, CallbackInfo ci) {
        // The tracker is updated before any config check, so it records messages even when the
        // feature is off. Null gives empty text but a null component.
        ActionBarTracker.lastText = pOverlayMessage != null ? pOverlayMessage.getString() : "";
        ActionBarTracker.lastComponent = pOverlayMessage;
        // Wall-clock time of the latest message, whether or not it gets cancelled.
        ActionBarTracker.lastSetMs = System.currentTimeMillis();

        ModConfig config = ModConfig.get();
        // Cancelled only when all three conditions hold. Otherwise the original method runs as
        // usual.
        if (!config.actionBarEnabled) return;
        if (!config.actionBarHideVanilla) return;
        if (!ServerGuard.isAllowed()) return;

        ci.cancel();
    }
}
