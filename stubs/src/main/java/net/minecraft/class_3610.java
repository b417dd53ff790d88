// Stand-in for Minecraft's FluidState (class_3610): the fluid in a block, if any.
package net.minecraft;

public final class class_3610 {
    final class_3611 fluid;

    class_3610(class_3611 fluid) {
        this.fluid = fluid;
    }

    /**
     * A null fluid means empty here; the game's FluidState always holds a fluid, empty or not.
     */
    public boolean method_15769() { return fluid == null; }

    public boolean method_15767(class_6862<class_3611> tag) { return fluid != null && tag.members.contains(fluid.id); }
}
