package cody.bgplus.client.mixin;

import cody.bgplus.client.PartyTracker;
import cody.bgplus.client.ServerGuard;
import cody.bgplus.client.config.ModConfig;
import cody.bgplus.client.features.PartyFeature;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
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
 * Reads party data from server-sent party menus.
 *
 * Every {@code OpenScreen} packet's id and title are remembered. While
 * {@link PartyTracker#pendingPartyRead} is set, the next opened screen is consumed: it is closed
 * right away, never shown, and its contents are parsed by {@link PartyFeature}.
 *
 * Container content for that consumed screen is parsed and dropped. Otherwise, with the party HUD
 * on, content for the last opened screen that looks like a party container is parsed as well and
 * still applied normally.
 */
@Environment(EnvType.CLIENT)
@Mixin(class_634.class)
public class PartyContainerMixin {

    /**
     * The party, professions and proficiencies mixins all inject at HEAD of this same method. This
     * one records lastOpenId and lastOpenTitle for every screen, before any pending check.
     */
    @Inject(method = "method_17587", at = @At("HEAD"), cancellable = true)
    private void bgplus$onPartyOpenScreen(class_3944 packet, CallbackInfo ci) {
        // Remember the most recent open (cheap; used to scope container content packets).
        PartyTracker.lastOpenId = packet.method_17592();
        PartyTracker.lastOpenTitle = packet.method_17594().getString();

        if (!PartyTracker.pendingPartyRead) {
            return;
        }
        // Consume the requested party read.
        PartyTracker.pendingPartyRead = false;

        // The pending flag is cleared whatever the title is, so the very next screen is consumed
        // even if it is not a party menu. This path checks neither partyHudEnabled nor
        // ServerGuard.
        PartyTracker.pendingContainerId = packet.method_17592();
        PartyTracker.pendingTitle = packet.method_17594().getString();
        class_310 mc = class_310.method_1551();
        if (mc.field_1724 != null) {
            // The close packet carries the same id, asking the server to close the menu the client
            // never showed.
            mc.field_1724.field_3944.method_52787(new class_2815(packet.method_17592()));
        }
        ci.cancel();
    }

    @Inject(method = "method_11153", at = @At("HEAD"), cancellable = true)
    private void bgplus$onPartyContainerContent(class_2649 packet, CallbackInfo ci) {
        // Only our own requested party container packets get consumed as party data.
        if (PartyTracker.pendingContainerId >= 0 && packet.method_11440() == PartyTracker.pendingContainerId) {
            PartyFeature.parseContainer(packet.method_11441(), PartyTracker.pendingTitle);
            // -1 means nothing is pending. It is reset after one content packet, so a later screen
            // reusing the id is not swallowed.
            PartyTracker.pendingContainerId = -1;
            ci.cancel();
            return;
        }
        // Content for the last opened screen: read it if it looks like a party container,
        // but let it through.
        if (!ModConfig.get().partyHudEnabled || !ServerGuard.isAllowed()) return;
        // Only the last opened id counts, so content for an older screen is ignored even if it
        // looks like a party menu. Nothing is cancelled on this path.
        if (packet.method_11440() == PartyTracker.lastOpenId
                && PartyFeature.looksLikePartyContainer(packet.method_11441())) {
            PartyFeature.parseContainer(packet.method_11441(), PartyTracker.lastOpenTitle);
        }
    }
}
