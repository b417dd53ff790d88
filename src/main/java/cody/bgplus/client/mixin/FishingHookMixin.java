package cody.bgplus.client.mixin;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

/** Placeholder class; holds no injections. */
@Environment(EnvType.CLIENT)
final class FishingHookMixin {
    private FishingHookMixin() {}
}
