// Stand-in for Minecraft's GameOptions (class_315): GUI scale, view distance, the use key.
package net.minecraft;

public class class_315 {
    /** GUI scale (0 = auto); this player's saved value is 3, i.e. 640x360 on the 1920x1080 window. */
    public final class_7172<Integer> field_1868 = new class_7172<>(3);
    public final class_7172<Integer> viewDistance = new class_7172<>(12);
    /** The use-item key (right mouse button). */
    public final class_304 field_1904 = new class_304("key.use", class_3675.class_307.field_1672, 1, "key.categories.gameplay");

    public int method_38521() { return viewDistance.method_41753(); }
}
