// Stand-in for Minecraft's Heightmap (class_2902): its types.
package net.minecraft;

public final class class_2902 {
    private class_2902() {}

    public enum class_2903 {
        field_13202 // WORLD_SURFACE: the highest non-air block
    }
}
