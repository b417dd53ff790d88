// Stand-in for Minecraft's Slot (class_1735): one item place of a container, at a position on its screen.
package net.minecraft;

public class class_1735 {
    public final int x;
    public final int y;
    private class_1799 stack = class_1799.field_8037;

    public class_1735(int x, int y) {
        this.x = x;
        this.y = y;
    }

    public class_1799 method_7677() { return stack; }

    public void method_7673(class_1799 stack) { this.stack = stack; }
}
