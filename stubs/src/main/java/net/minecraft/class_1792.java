// Stand-in for Minecraft's Item (class_1792): an item kind with its id and name, kept in the item registry.
package net.minecraft;

public class class_1792 {
    final class_2561 name;

    protected class_1792(class_2561 name) {
        this.name = name;
    }

    boolean isAir() { return this == forId("minecraft:air"); }

    /** The registered item with this id, registering it on first use (fishing rods as class_1787). */
    public static class_1792 forId(String id) {
        class_2960 key = class_2960.method_60654(id);
        return class_7923.ITEMS.getOrRegister(key, k -> {
            class_2561 name = class_2561.method_43471("item." + k.method_12836() + "." + k.method_12832().replace('/', '.'));
            return k.method_12832().equals("fishing_rod") ? new class_1787(name) : new class_1792(name);
        });
    }
}
