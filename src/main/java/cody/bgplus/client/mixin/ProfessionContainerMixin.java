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
 * Hijacks a server-pushed "Your Professions" container for profession-level tracking.
 *
 * While {@link ProfessionTracker#pendingAutoClose} is set, we consume the OpenScreen packet, ask
 * the server to close the new handler (so the player never sees the menu), and remember the
 * container id so the next content packet for that id is parsed and then cancelled.
 */
@Environment(EnvType.CLIENT)
@Mixin(class_634.class)
public class ProfessionContainerMixin {

    /**
     * Matched with contains, so extra text around the title still matches.
     */
    private static final String PROFESSIONS_TITLE = "Your Professions";

    @Inject(method = "method_17587", at = @At("HEAD"), cancellable = true)
    private void bgplus$onHandleOpenScreen(class_3944 packet, CallbackInfo ci) {
        // Both gates must pass. If either fails, or the title below differs, pendingAutoClose
        // stays set and waits for a later screen.
        if (!ProfessionTracker.pendingAutoClose) return;
        if (!ModConfig.get().xpTrackerEnabled) return;

        // Only consume the professions screen — other screens pass through untouched.
        String title = packet.method_17594().getString();
        if (!title.contains(PROFESSIONS_TITLE)) return;

        // Clear the flag so only this screen is consumed.
        ProfessionTracker.pendingAutoClose = false;
        // Stored before the cancel so the content packet that follows can be matched by id.
        ProfessionTracker.pendingContainerId = packet.method_17592();

        class_310 mc = class_310.method_1551();
        if (mc.field_1724 != null) {
            mc.field_1724.field_3944.method_52787(new class_2815(packet.method_17592()));
        }

        ci.cancel();
    }

    @Inject(method = "method_11153", at = @At("HEAD"), cancellable = true)
    private void bgplus$onHandleContainerContent(class_2649 packet, CallbackInfo ci) {
        // -1 means no professions read is pending.
        if (ProfessionTracker.pendingContainerId < 0) return;
        if (packet.method_11440() != ProfessionTracker.pendingContainerId) return;

        // Reset before parsing, so only one content packet per consumed screen is taken.
        ProfessionTracker.pendingContainerId = -1;

        List<class_1799> items = packet.method_11441();
        ProfessionFeature.parseSlots(items);

        ci.cancel(); // silently drop — matches the OpenScreen being cancelled
    }
}
