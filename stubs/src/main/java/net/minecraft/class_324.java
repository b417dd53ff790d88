// Stand-in for Minecraft's BlockColors (class_324): tints of blocks; no tint providers are registered here.
package net.minecraft;

public class class_324 {
    /** The tint for a quad's tint index, or -1 when the block has no tint provider. */
    public int method_1697(class_2680 state, class_1920 world, class_2338 pos, int tintIndex) { return -1; }
}
