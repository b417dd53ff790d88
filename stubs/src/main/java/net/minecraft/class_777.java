// Stand-in for Minecraft's BakedQuad (class_777): one textured face of a model.
package net.minecraft;

/**
 * Unlike Minecraft's BakedQuad, this stub keeps no vertex data: only sprite, face and tint index.
 */
public class class_777 {
    private final class_1058 sprite;
    private final class_2350 face;
    private final int tintIndex;

    public class_777(class_1058 sprite, class_2350 face, int tintIndex) {
        this.sprite = sprite;
        this.face = face;
        this.tintIndex = tintIndex;
    }

    public class_2350 method_3358() { return face; }

    public class_1058 method_35788() { return sprite; }

    public boolean method_3360() { return tintIndex != -1; }

    public int method_3359() { return tintIndex; }
}
