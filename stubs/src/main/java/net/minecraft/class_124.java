// Stand-in for Minecraft's Formatting (class_124): the chat colours the mod uses.
package net.minecraft;

public enum class_124 {
    field_1054('e', 0xFFFF55), // YELLOW
    field_1061('c', 0xFF5555), // RED
    field_1068('f', 0xFFFFFF); // WHITE

    public final char code;
    public final int rgb;

    class_124(char code, int rgb) {
        this.code = code;
        this.rgb = rgb;
    }
}
