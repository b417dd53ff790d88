// Stand-in for Minecraft's PlayerInventory (class_1661): 36 main slots (0-8 the hotbar), armour, offhand; the selected hotbar slot.
package net.minecraft;

import java.util.Arrays;

public class class_1661 {
    private final class_1799[] stacks = new class_1799[41];
    public int field_7545;

    public class_1661() {
        Arrays.fill(stacks, class_1799.field_8037);
    }

    /**
     * A slot above 40 throws here; Minecraft's inventory returns the empty stack instead.
     */
    public class_1799 method_5438(int slot) { return stacks[slot]; }

    public void method_5447(int slot, class_1799 stack) { stacks[slot] = stack; }
}
