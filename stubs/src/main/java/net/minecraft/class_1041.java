// Stand-in for Minecraft's Window (class_1041): a 1920x1080 framebuffer and its GUI scale.
package net.minecraft;

public class class_1041 {
    private final int framebufferWidth = 1920;
    private final int framebufferHeight = 1080;
    private int scaleFactor = 1;

    /** The GUI scale for an option value, at most the largest that keeps 320x240 (which 0, auto, takes). */
    public int method_4476(int guiScale, boolean forceUnicodeFont) {
        int largest = Math.max(1, Math.min(framebufferWidth / 320, framebufferHeight / 240));
        int scale = guiScale > 0 ? Math.min(guiScale, largest) : largest;
        return forceUnicodeFont && scale % 2 != 0 ? scale + 1 : scale;
    }

    public void method_15997(double scaleFactor) { this.scaleFactor = (int) scaleFactor; }

    public int method_4486() { return (int) Math.ceil(framebufferWidth / (double) scaleFactor); }

    public int method_4502() { return (int) Math.ceil(framebufferHeight / (double) scaleFactor); }

    /** The native window handle; there is no native window here. */
    public long method_4490() { return 0L; }
}
