// Stand-in for Minecraft's TextRenderer (class_327): a fixed-width font, 6 px a character, 9 px high.
package net.minecraft;

public class class_327 {
    public final int field_2000 = 9;

    /** Width in pixels; formatting codes (§x) take no room. */
    public int method_1727(String text) {
        String plain = text.replaceAll("§.", "");
        return plain.codePointCount(0, plain.length()) * 6;
    }
}
