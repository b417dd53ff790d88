/*
 * Hides the reputations container while still reading its contents, using shared flags on
 * ProfessionTracker. When pendingReputationClose is set and the XP tracker is enabled, the
 * open-screen hook matches the title, stores the container id, sends a close for that id and
 * cancels handling. The content hook then takes only the packet for that stored id, resets the id
 * to -1 and passes the items to ProfessionFeature.parseSlots before cancelling.
 */
package cody.bgplus.client.mixin;

import cody.bgplus.client.ProfessionTracker;
import cody.bgplus.client.config.ModConfig;
import cody.bgplus.client.features.ProfessionFeature;

import java.util.List;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1799;
import net.minecraft.class_2649;
import net.minecraft.class_2815;
import net.minecraft.class_310;
import net.minecraft.class_3944;
import net.minecraft.class_634;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Invisible reputations fetch — same cancel-the-screen approach as ProfileContainerMixin.
 * Intercepts the open-screen packet before it renders, parses slots, closes immediately.
 */
@Environment(EnvType.CLIENT)
@Mixin(class_634.class)
public class ReputationContainerMixin {

    private static final String REPUTATIONS_TITLE = "Your Reputations";

    @Inject(method = "method_17587", at = @At("HEAD"), cancellable = true)
    private void bgplus$onReputationOpenScreen(class_3944 packet, CallbackInfo ci) {
        if (!ProfessionTracker.pendingReputationClose) return;
        if (!ModConfig.get().xpTrackerEnabled) return;
        // This is a substring match, so any title containing the phrase qualifies. A non-matching
        // screen returns early and leaves pendingReputationClose set for a later screen.
        if (!packet.method_17594().getString().contains(REPUTATIONS_TITLE)) return;

        ProfessionTracker.pendingReputationClose     = false;
        ProfessionTracker.pendingReputationContainerId = packet.method_17592();

        class_310 mc = class_310.method_1551();
        // With no player there is nowhere to send the close, but the packet is still cancelled.
        if (mc.field_1724 != null) {
            mc.field_1724.field_3944.method_52787(
                    new class_2815(packet.method_17592()));
        }
        ci.cancel();
    }

    @Inject(method = "method_11153", at = @At("HEAD"), cancellable = true)
    private void bgplus$onReputationContainerContent(class_2649 packet, CallbackInfo ci) {
        if (ProfessionTracker.pendingReputationContainerId < 0) return;
        if (packet.method_11440() != ProfessionTracker.pendingReputationContainerId) return;

        // The id is reset before parsing, so the hook runs only once even if parseSlots throws.
        ProfessionTracker.pendingReputationContainerId = -1;

        List<class_1799> items = packet.method_11441();
        ProfessionFeature.parseSlots(items);

        ci.cancel();
    }
}
