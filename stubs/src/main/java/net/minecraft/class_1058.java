// Stand-in for Minecraft's Sprite (class_1058): a texture on the atlas.
package net.minecraft;

public class class_1058 {
    private final class_7764 contents;

    public class_1058(class_7764 contents) {
        this.contents = contents;
    }

    public class_7764 method_45851() { return contents; }
}
