// Stand-in for Minecraft's FishingBobberEntity (class_1536): a cast fishing hook.
package net.minecraft;

public class class_1536 extends class_1297 {
    public class_1536(class_1937 world) {
        super(world);
    }
}
