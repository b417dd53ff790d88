// Stand-in for Minecraft's World (class_1937): a dimension's blocks by position, its loaded chunks and heightmap.
package net.minecraft;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class class_1937 implements class_1920 {
    public static final class_5321<class_1937> field_25179 = new class_5321<>(class_2960.method_60654("overworld"));

    private final class_5321<class_1937> registryKey;
    private final Map<Long, class_2680> blocks = new HashMap<>();
    private final Map<Long, Integer> topY = new HashMap<>();
    final Set<Long> loadedChunks = new HashSet<>();

    public class_1937(class_5321<class_1937> registryKey) {
        this.registryKey = registryKey;
    }

    public class_5321<class_1937> method_27983() { return registryKey; }

    /**
     * Fixed at -64 for every dimension; Minecraft takes the bottom from the dimension type, giving
     * 0 in the Nether.
     */
    public int method_31607() { return -64; }

    @Override public class_2680 method_8320(class_2338 pos) {
        class_2680 state = blocks.get(key(pos.method_10263(), pos.method_10264(), pos.method_10260()));
        return state != null ? state : class_2248.forId("minecraft:air").method_9564();
    }

    /** Sets a block; its chunk counts as loaded from then on. */
    public boolean method_8501(class_2338 pos, class_2680 state) {
        int x = pos.method_10263(), y = pos.method_10264(), z = pos.method_10260();
        if (state.method_26215()) blocks.remove(key(x, y, z));
        else blocks.put(key(x, y, z), state);
        loadedChunks.add(chunkKey(x >> 4, z >> 4));
        long column = key(x, 0, z);
        Integer top = topY.get(column);
        if (!state.method_26215() && (top == null || y > top)) topY.put(column, y);
        else if (state.method_26215() && top != null && y == top) {
            int t = y - 1;
            while (t >= method_31607() && !blocks.containsKey(key(x, t, z))) t--;
            if (t < method_31607()) topY.remove(column);
            else topY.put(column, t);
        }
        return true;
    }

    public class_2818 method_8497(int chunkX, int chunkZ) { return new class_2818(this, chunkX, chunkZ); }

    /** The y just above the highest block of the column (the bottom when its chunk is not loaded). */
    public int method_8624(class_2902.class_2903 type, int x, int z) {
        return loadedChunks.contains(chunkKey(x >> 4, z >> 4)) ? highestBlockY(x, z) + 1 : method_31607();
    }

    int highestBlockY(int x, int z) { return topY.getOrDefault(key(x, 0, z), method_31607() - 1); }

    static long chunkKey(int cx, int cz) { return ((long) cx << 32) ^ (cz & 0xFFFFFFFFL); }

    private static long key(int x, int y, int z) {
        return ((long) x & 0x3FFFFFF) << 38 | ((long) z & 0x3FFFFFF) << 12 | (y & 0xFFF);
    }
}
