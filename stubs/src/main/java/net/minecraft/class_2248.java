// Stand-in for Minecraft's Block (class_2248): a block kind with its map colour and fluid, kept in the block registry.
package net.minecraft;

public class class_2248 {
    final boolean air;
    final class_3620 mapColor;
    final class_3610 fluidState;
    private final class_2680 defaultState = new class_2680(this);

    class_2248(boolean air, class_3620 mapColor, class_3611 fluid) {
        this.air = air;
        this.mapColor = mapColor;
        this.fluidState = new class_3610(fluid);
    }

    public class_2680 method_9564() { return defaultState; }

    /** The registered block with this id. */
    public static class_2248 forId(String id) {
        return class_7923.BLOCKS.get(class_2960.method_60654(id));
    }

    /** A new block of this id, with the map colour its kind has. */
    static class_2248 create(class_2960 k) {
        String p = k.method_12832();
        boolean air = p.equals("air") || p.equals("cave_air") || p.equals("void_air");
        boolean fluid = p.equals("water") || p.equals("lava");
        return new class_2248(air, air ? class_3620.field_16008 : mapColorOf(p), fluid ? new class_3611(k) : null);
    }

    private static class_3620 mapColorOf(String path) {
        if (path.equals("water")) return new class_3620(12, 0x4040FF);
        if (path.equals("lava")) return new class_3620(4, 0xFF0000);
        if (path.equals("grass_block")) return new class_3620(1, 0x7FB238);
        if (path.equals("sand") || path.endsWith("sandstone")) return new class_3620(2, 0xF7E9A3);
        if (path.equals("dirt") || path.equals("farmland")) return new class_3620(10, 0x976D4D);
        if (path.endsWith("leaves")) return new class_3620(7, 0x007C00);
        if (path.endsWith("_log") || path.endsWith("_planks") || path.contains("chest")) return new class_3620(13, 0x8F7748);
        if (path.startsWith("snow")) return new class_3620(8, 0xFFFFFF);
        return new class_3620(11, 0x707070); // stone
    }
}
