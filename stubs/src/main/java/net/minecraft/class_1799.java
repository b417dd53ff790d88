// Stand-in for Minecraft's ItemStack (class_1799): an item, a count and its data components (name, lore).
package net.minecraft;

import java.util.HashMap;
import java.util.Map;

public final class class_1799 {
    public static final class_1799 field_8037 = new class_1799(null, 0);

    private final class_1792 item;
    private final int count;
    private final Map<class_9331<?>, Object> components = new HashMap<>();

    public class_1799(class_1792 item, int count) {
        this.item = item;
        this.count = count;
    }

    public boolean method_7960() { return item == null || item.isAir() || count <= 0; }

    public class_1792 method_7909() { return method_7960() ? class_1792.forId("minecraft:air") : item; }

    public int method_7947() { return method_7960() ? 0 : count; }

    /** The custom name if set, else the item's name. */
    public class_2561 method_7964() {
        class_2561 custom = method_57824(class_9334.field_49631);
        return custom != null ? custom : method_7909().name;
    }

    /**
     * Only components set on this stack are found; the game's ItemStack also falls back to the
     * item's default components.
     */
    @SuppressWarnings("unchecked")
    public <T> T method_57824(class_9331<? extends T> type) { return (T) components.get(type); }

    public <T> void method_57379(class_9331<? super T> type, T value) { components.put(type, value); }

    public class_1799 method_7972() {
        if (method_7960()) return field_8037;
        class_1799 copy = new class_1799(item, count);
        copy.components.putAll(components);
        return copy;
    }
}
