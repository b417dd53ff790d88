package cody.bgplus.client.mixin;

import cody.bgplus.client.ProfileTracker;
import cody.bgplus.client.config.ModConfig;
import cody.bgplus.client.features.ProfessionFeature;
import cody.bgplus.client.features.ProfileFeature;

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
 * Intercepts the profile container open-screen packet when pendingAutoClose is set.
 * Cancels the packet before the screen is created so no GUI flashes.
 * On the container content packet for that container, extracts slot items,
 * parses buffs, and cancels it as well.
 */
@Environment(EnvType.CLIENT)
@Mixin(class_634.class)
public class ProfileContainerMixin {

    // Intercept the open-screen packet before it renders
    @Inject(method = "method_17587", at = @At("HEAD"), cancellable = true)
    private void bgplus$onHandleOpenScreen(class_3944 packet, CallbackInfo ci) {
        // Only a fetch this mod asked for is hidden; any other screen the server opens passes
        // through untouched.
        if (!ProfileTracker.pendingAutoClose) return;

        ModConfig config = ModConfig.get();
        // With both features off the screen opens normally and pendingAutoClose is left set.
        if (!config.profileBuffEnabled && !config.xpTrackerEnabled) return;

        // Only intercept if it's the profile container
        if (!packet.method_17594().getString().contains(config.profileScreenTitle)) return;

        // The flag is cleared at once so a second open-screen packet is not swallowed too. The
        // container id is kept so the matching content packet can be found.
        ProfileTracker.pendingAutoClose = false;
        ProfileTracker.pendingProfileContainerId = packet.method_17592();

        // Close the container we're about to open
        class_310 mc = class_310.method_1551();
        // With no player there is nothing to send the close on, but the packet is still cancelled
        // below.
        if (mc.field_1724 != null) {
            mc.field_1724.field_3944.method_52787(
                    new class_2815(packet.method_17592()));
        }

        // Cancel the packet so the screen is never opened.
        ci.cancel();
    }

    // Read the items out of the container content packet
    @Inject(method = "method_11153", at = @At("HEAD"), cancellable = true)
    private void bgplus$onHandleContainerContent(class_2649 packet, CallbackInfo ci) {
        // A negative id means no profile fetch is pending; -1 is the reset value used below.
        if (ProfileTracker.pendingProfileContainerId < 0) return;
        // Content for any other container id is applied as usual.
        if (packet.method_11440() != ProfileTracker.pendingProfileContainerId) return;

        // Fewer than 54 items skips all parsing, but the pending id is still reset and the packet
        // still cancelled.
        List<class_1799> items = packet.method_11441();

        // The items arrive in the packet itself, no need to access the container menu
        if (items.size() >= 54) {
            ModConfig cfg = ModConfig.get();

            // Buff display — read bottom row slots 45-53
            if (cfg.profileBuffEnabled) {
                for (int i = 0; i < ProfileTracker.SLOT_COUNT; i++) {
                    // Only 54 items are guaranteed, so SLOT_COUNT must stay at most 9 or 45 + i
                    // runs past the last slot checked.
                    ProfileTracker.buffSlots[i] = items.get(45 + i).method_7972();
                }
                ProfileTracker.lastReadTime   = System.currentTimeMillis();
                ProfileTracker.parsedBuffs    = ProfileFeature.parseSlots();
            }

            // Fallback XP tracker — slot 13 holds class level + profession XP lore
            if (cfg.xpTrackerEnabled && items.size() > 13) {
                ProfessionFeature.parseClassLevelSlot(items.get(13));
            }
        }

        // Reset whether or not anything was parsed, so each fetch consumes exactly one content
        // packet.
        ProfileTracker.pendingProfileContainerId = -1;

        // Cancel so the container contents are never applied.
        ci.cancel();
    }
}
