// Stand-in for Minecraft's BiomeColors (class_1163): biome tints; the stand-in world is all one default biome.
package net.minecraft;

public final class class_1163 {
    private class_1163() {}

    /** Water colour of the biome at the position (the default biome's). */
    public static int method_4961(class_1920 world, class_2338 pos) { return 0x3F76E4; }
}
