/*
 * Gives other client code read access to class_337's private boss bar map, keyed by UUID, through
 * bgplus_getEvents, which returns the field's map object.
 */
package cody.bgplus.client.mixin;

import java.util.Map;
import java.util.UUID;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_337;
import net.minecraft.class_345;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

/**
 * Exposes vanilla's private boss bar {@code events} map.
 */
@Environment(EnvType.CLIENT)
@Mixin(class_337.class)
public interface BossHealthOverlayAccessor {
    @Accessor("field_2060")
    Map<UUID, class_345> bgplus_getEvents();
}
