// Stand-in for Minecraft's BlockState (class_2680): a block's (default) state.
package net.minecraft;

public final class class_2680 {
    private final class_2248 block;

    class_2680(class_2248 block) {
        this.block = block;
    }

    public class_2248 method_26204() { return block; }

    public boolean method_26215() { return block.air; }

    public class_3610 method_26227() { return block.fluidState; }

    public class_3620 method_26205(class_1922 world, class_2338 pos) { return block.mapColor; }

    /**
     * Colour per block here; the game's can vary by state.
     */
    @Override public String toString() { return "Block{" + class_7923.field_41175.method_10221(block) + "}"; }
}
