// Stand-in for Minecraft's NativeImage (class_1011): ARGB pixels.
package net.minecraft;

public class class_1011 {
    private final int width, height;
    private final int[] pixels;

    public class_1011(int width, int height) {
        this.width = width;
        this.height = height;
        this.pixels = new int[width * height];
    }

    public int method_4307() { return width; }

    public int method_4323() { return height; }

    /**
     * An out-of-range x wraps into the next row instead of throwing, as Minecraft's bounds check
     * does.
     */
    public int method_61940(int x, int y) { return pixels[y * width + x]; }
}
