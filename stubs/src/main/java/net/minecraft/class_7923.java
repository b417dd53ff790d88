// Stand-in for Minecraft's Registries (class_7923): the block and item registries.
package net.minecraft;

public final class class_7923 {
    static final class_2348<class_2248> BLOCKS = new class_2348<>("minecraft:air", class_2248::create);
    static final class_2348<class_1792> ITEMS = new class_2348<>("minecraft:air", class_1792::create);

    public static final class_7922<class_2248> field_41175 = BLOCKS;
    public static final class_7922<class_1792> field_41178 = ITEMS;

    private class_7923() {}
}
