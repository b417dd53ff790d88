// Stand-in for Minecraft's FluidTags (class_3486).
package net.minecraft;

import java.util.Set;

/**
 * Members are fixed here; the game loads tag members from data.
 */
public final class class_3486 {
    /** LAVA */
    public static final class_6862<class_3611> field_15518 = new class_6862<>(
            Set.of(class_2960.method_60654("lava"), class_2960.method_60654("flowing_lava")));

    private class_3486() {}
}
