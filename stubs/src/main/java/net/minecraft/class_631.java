// Stand-in for Minecraft's ClientChunkManager (class_631): which chunks the client has.
package net.minecraft;

public class class_631 {
    private final class_1937 world;

    class_631(class_1937 world) {
        this.world = world;
    }

    public boolean method_12123(int chunkX, int chunkZ) {
        return world.loadedChunks.contains(class_1937.chunkKey(chunkX, chunkZ));
    }
}
