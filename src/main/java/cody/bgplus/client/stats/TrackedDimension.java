package cody.bgplus.client.stats;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

/** A Minecraft dimension that is tracked. */
@Environment(EnvType.CLIENT)
public enum TrackedDimension {

    /**
     * A suffix match also maps any id ending in "minecraft:resource" to MYRK.
     */
    MYRK("minecraft:resource", "Myrk"),
    KROGNARS_BASTION("krognars_bastion", "Krognar's Bastion"),
    SUNKEN_CELLS("sunken_cells", "Sunken Cells");

    /** Dimension id or id suffix. */
    public final String id;
    /** Human-readable name. */
    public final String displayName;

    TrackedDimension(String id, String displayName) {
        this.id = id;
        this.displayName = displayName;
    }

    /**
     * Returns the TrackedDimension whose id matches {@code dimId} exactly,
     * or the one whose id {@code dimId} ends with (handles
     * {@code minecraft:krognars_bastion} from the raw resource key).
     *
     * @return null if {@code dimId} is not one of the tracked dimensions
     */
    public static TrackedDimension from(String dimId) {
        for (TrackedDimension d : values()) {
            // Checked in declaration order and the first match wins. A null dimId throws
            // NullPointerException.
            if (dimId.equals(d.id) || dimId.endsWith(d.id)) return d;
        }
        return null;
    }

    /** True when this entry is the Myrk dimension. */
    public boolean isMyrk() { return this == MYRK; }
}
