// Stand-in for Minecraft's LivingEntity (class_1309): health and the main-hand item.
package net.minecraft;

public class class_1309 extends class_1297 {
    public float health = 20f;
    public float maxHealth = 20f;

    public class_1309(class_1937 world) {
        super(world);
    }

    public class_1799 method_6047() { return class_1799.field_8037; }

    public float method_6032() { return health; }

    public float method_6063() { return maxHealth; }
}
