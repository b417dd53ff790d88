/*
 * Turns a left click on the action-bar channel label into a chat-channel switch while the chat
 * screen is open. The click is claimed only when ActionBarFeature reports the pointer over the
 * label and the cycle succeeds; any other click falls through to the normal handler.
 */
package cody.bgplus.client.mixin;

import cody.bgplus.client.ServerGuard;
import cody.bgplus.client.config.ModConfig;
import cody.bgplus.client.features.ActionBarFeature;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_310;
import net.minecraft.class_408;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Lets a plain left-click on the action-bar channel label cycle the chat channel
 * while the chat screen is open.
 */
@Environment(EnvType.CLIENT)
@Mixin(class_408.class)
public class ChatScreenMixin {

    @Inject(method = "method_25402", at = @At("HEAD"), cancellable = true)
    private void bgplus_channelClick(double mouseX, double mouseY, int button,
                                     CallbackInfoReturnable<Boolean> cir) {
        if (button != 0) return;
        if (!ServerGuard.isAllowed()) return;
        ModConfig config = ModConfig.get();
        if (!config.chatChannelEnabled || !config.chatChannelClickSwap) return;
        class_310 mc = class_310.method_1551();
        if (ActionBarFeature.isOverChannel(mc, config, mouseX, mouseY)
                && ActionBarFeature.cycleChannel(mc, config)) {
            // Setting a return value cancels the rest of the handler and reports the click as
            // handled, so the chat screen does not also act on it.
            cir.setReturnValue(true);
        }
    }
}
