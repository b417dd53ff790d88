// Stand-in for Minecraft's Formatting (class_124): the chat colours the mod uses.
package net.minecraft;

public enum class_124 {
    field_1054(0xFFFF55), // YELLOW
    field_1061(0xFF5555), // RED
    field_1068(0xFFFFFF); // WHITE

    public final int rgb;

    class_124(int rgb) {
        this.rgb = rgb;
    }
}
