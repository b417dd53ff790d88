// Stand-in for Minecraft's GenericContainerScreenHandler (class_1707): rows of 9 slots above the player inventory.
package net.minecraft;

public class class_1707 extends class_1703 {
    public class_1707(int syncId, int rows) {
        super(syncId);
        for (int i = 0; i < rows * 9; i++) field_7761.add(new class_1735(8 + (i % 9) * 18, 18 + (i / 9) * 18));
        addPlayerSlots(rows * 18 + 31);
    }
}
