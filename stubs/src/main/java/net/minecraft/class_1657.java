// Stand-in for Minecraft's PlayerEntity (class_1657): profile, inventory, hunger, experience, screen handlers, fishing hook.
package net.minecraft;

import com.mojang.authlib.GameProfile;

public class class_1657 extends class_1309 {
    public GameProfile gameProfile;
    private final class_1661 inventory = new class_1661();
    private final class_1702 hungerManager = new class_1702();
    public int field_7520;
    public float field_7510;
    public final class_1723 field_7498 = new class_1723();
    public class_1703 field_7512 = field_7498;
    public class_1536 field_7513;

    public class_1657(class_1937 world, GameProfile profile) {
        super(world);
        this.gameProfile = profile;
    }

    public GameProfile method_7334() { return gameProfile; }

    public class_1661 method_31548() { return inventory; }

    /** The stack in the selected hotbar slot. */
    @Override public class_1799 method_6047() { return inventory.method_5438(inventory.field_7545); }

    public class_1702 method_7344() { return hungerManager; }
}
