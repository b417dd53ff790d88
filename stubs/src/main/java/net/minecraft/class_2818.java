// Stand-in for Minecraft's WorldChunk (class_2818): a 16x16 column of its world.
package net.minecraft;

public class class_2818 {
    private final class_1937 world;
    private final int chunkX, chunkZ;

    class_2818(class_1937 world, int chunkX, int chunkZ) {
        this.world = world;
        this.chunkX = chunkX;
        this.chunkZ = chunkZ;
    }

    /** The y of the highest block in the column at chunk-local x/z. */
    public int method_12005(class_2902.class_2903 type, int x, int z) {
        // The heightmap type is ignored here; the game reads the heightmap of that type.
        return world.highestBlockY(chunkX * 16 + (x & 15), chunkZ * 16 + (z & 15));
    }

    public class_2680 method_8320(class_2338 pos) { return world.method_8320(pos); }
}
