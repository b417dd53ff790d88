// Stand-in for Minecraft's ScreenHandler (class_1703): a container's slots and its sync id.
package net.minecraft;

import java.util.List;

public class class_1703 {
    public final class_2371<class_1735> field_7761 = new class_2371<>();
    public final int field_7763;

    protected class_1703(int syncId) {
        this.field_7763 = syncId;
    }

    /** Puts the 36 player inventory slots (3 rows, then the hotbar) below a container of the given height. */
    protected void addPlayerSlots(int top) {
        for (int row = 0; row < 3; row++)
            for (int col = 0; col < 9; col++) field_7761.add(new class_1735(8 + col * 18, top + row * 18));
        for (int col = 0; col < 9; col++) field_7761.add(new class_1735(8 + col * 18, top + 58));
    }

    /** Fills the slots from the server's inventory packet, in slot order. */
    public void updateSlotStacks(List<class_1799> stacks) {
        for (int i = 0; i < stacks.size() && i < field_7761.size(); i++) field_7761.get(i).method_7673(stacks.get(i));
    }
}
