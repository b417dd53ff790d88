// Stand-in for Minecraft's Registries (class_7923): the block and item registries.
package net.minecraft;

public final class class_7923 {
    static final class_2348<class_2248> BLOCKS = new class_2348<>("minecraft:air");
    static final class_2348<class_1792> ITEMS = new class_2348<>("minecraft:air");

    public static final class_7922<class_2248> field_41175 = BLOCKS;
    public static final class_7922<class_1792> field_41178 = ITEMS;

    static {
        class_2248.forId("minecraft:air");
        class_1792.forId("minecraft:air");
        // The game registers every block at bootstrap, so ids looked up before first use are known too.
        for (String id : new String[]{"mycelium", "brown_mushroom_block", "red_mushroom_block", "mushroom_stem",
                "brown_mushroom", "red_mushroom", "short_grass", "tall_grass", "fern", "large_fern"}) {
            class_2248.forId("minecraft:" + id);
        }
    }

    private class_7923() {}
}
