// Stand-in for Minecraft's ClientPlayerEntity (class_746): the local player, with its network handler.
package net.minecraft;

import com.mojang.authlib.GameProfile;

public class class_746 extends class_742 {
    public final class_634 field_3944;
    private final class_310 client;

    public class_746(class_310 client, class_638 world, class_634 networkHandler, GameProfile profile) {
        super(world, profile);
        this.client = client;
        this.field_3944 = networkHandler;
    }

    /** Shows a message: on the action bar when {@code overlay}, else in chat. */
    public void method_7353(class_2561 message, boolean overlay) {
        if (overlay) client.field_1705.method_1758(message, false);
        else client.field_1705.method_1743().method_1812(message);
    }

    /** Closes the open container: tells the server, then returns to the player's own inventory. */
    public void method_7346() {
        field_3944.method_52787(new class_2815(field_7512.field_7763));
        field_7512 = field_7498;
        client.method_1507(null);
    }
}
