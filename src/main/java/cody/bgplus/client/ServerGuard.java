package cody.bgplus.client;

import cody.bgplus.client.config.ModConfig;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_310;
import net.minecraft.class_642;

/**
 * Guards features that should only run on the configured server.
 * Call {@link #isAllowed()} before any server-specific logic.
 */
@Environment(EnvType.CLIENT)
public final class ServerGuard {

    private ServerGuard() {}

    /**
     * Returns {@code true} if the current server address contains the configured
     * {@code serverFilter} (or if the filter is blank, or there is no server info).
     */
    public static boolean isAllowed() {
        ModConfig config = ModConfig.get();
        // trim() requires serverFilter to be non-null.
        String filter = config.serverFilter.trim();
        if (filter.isEmpty()) return true;
        class_310 mc = class_310.method_1551();
        class_642 info = mc.method_1558();
        if (info == null) return true; // no server info yet — allow through
        // Case-insensitive substring match, so the filter matches any address containing it, not
        // only an exact host.
        return info.field_3761.toLowerCase().contains(filter.toLowerCase());
    }
}
