package cody.bgplus.client.mixin;

import cody.bgplus.client.features.ProfessionFeature;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_337;
import net.minecraft.class_345;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Redirect;

/**
 * Strips boss bars whose UUIDs are listed in
 * {@link ProfessionFeature#suppressedBossBarUuids} before they're handed to
 * vanilla's render code.
 */
@Environment(EnvType.CLIENT)
@Mixin(class_337.class)
public class BossBarSuppressMixin {

    /**
     * Wraps the {@code events.values()} call inside the render method so the
     * collection handed back to vanilla's iteration only contains events
     * whose UUIDs aren't suppressed.
     */
    @Redirect(method = "method_1796",
              at = @At(value = "INVOKE", target = "Ljava/util/Map;values()Ljava/util/Collection;"))
    private Collection<class_345> bgplus_filterSuppressed(
            Map<UUID, class_345> map) {
        // Nothing suppressed: the map's own values view is returned and no list is built.
        if (ProfessionFeature.suppressedBossBarUuids.isEmpty()) {
            return map.values();
        }
        // Rebuilt on every render call. Sized to the map, and keeps the map's iteration order.
        List<class_345> visible = new ArrayList<>(map.size());
        map.forEach((uuid, event) -> {
            // Only bars whose UUID is absent from the set go to the original loop. The map itself
            // is never changed.
            if (!ProfessionFeature.suppressedBossBarUuids.contains(uuid)) {
                visible.add(event);
            }
        });
        return visible;
    }
}
