// Stand-in for Minecraft's MapColor (class_3620): a block's colour on maps, shaded by brightness.
package net.minecraft;

public final class class_3620 {
    public static final class_3620 field_16008 = new class_3620(0, 0); // NONE

    public final int field_16021;
    private final int color;

    public class_3620(int id, int color) {
        this.field_16021 = id;
        this.color = color;
    }

    /** The colour as ARGB, multiplied by the brightness. */
    public int method_15820(class_6594 brightness) {
        if (this == field_16008) return 0;
        int m = brightness.value;
        return 0xFF000000 | ((color >> 16 & 0xFF) * m / 255) << 16 | ((color >> 8 & 0xFF) * m / 255) << 8 | (color & 0xFF) * m / 255;
    }

    public enum class_6594 {
        field_34759(180), // LOW
        field_34760(220), // NORMAL
        field_34761(255), // HIGH
        field_34762(135); // LOWEST

        final int value;

        class_6594(int value) {
            this.value = value;
        }
    }
}
