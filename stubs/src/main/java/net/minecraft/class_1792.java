// Stand-in for Minecraft's Item (class_1792): an item kind with its id and name, kept in the item registry.
package net.minecraft;

public class class_1792 {
    final class_2561 name;

    protected class_1792(class_2561 name) {
        this.name = name;
    }

    boolean isAir() { return this == forId("minecraft:air"); }

    /** The registered item with this id. */
    public static class_1792 forId(String id) {
        return class_7923.ITEMS.get(class_2960.method_60654(id));
    }

    /** A new item of this id (fishing rods as class_1787). */
    static class_1792 create(class_2960 k) {
        class_2561 name = class_2561.method_43471("item." + k.method_12836() + "." + k.method_12832().replace('/', '.'));
        return k.method_12832().equals("fishing_rod") ? new class_1787(name) : new class_1792(name);
    }
}
