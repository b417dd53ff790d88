package cody.bgplus.client.stats;

import java.util.ArrayList;
import java.util.List;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

/**
 * Shared data classes for loot tracking.
 */
@Environment(EnvType.CLIENT)
public class LootRecord {
    public long   timestamp;
    public String dimensionId;     // e.g. "minecraft:overworld"
    public String structureType;   // may be null
    public int    chestX, chestY, chestZ;
    /**
     * Gson can leave this null for records read from file; computeItemStats still counts such
     * chests.
     */
    public List<ItemEntry> items = new ArrayList<>();

    @Environment(EnvType.CLIENT)
    public static class ItemEntry {
        public String id;              // "minecraft:bone"
        public String displayName;     // "Bone"
        /**
         * Summed per id across slots in computeItemStats.
         */
        public int    count;
    }
}
