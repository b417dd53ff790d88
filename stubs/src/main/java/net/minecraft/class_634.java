// Stand-in for Minecraft's ClientPlayNetworkHandler (class_634): handles server packets, sends the client's.
package net.minecraft;

public class class_634 {
    private final class_310 client;
    private final class_2535 connection;

    public class_634(class_310 client, class_2535 connection) {
        this.client = client;
        this.connection = connection;
    }

    public class_2535 method_48296() { return connection; }

    public void method_52787(class_2596 packet) { connection.method_10743(packet); }

    public void method_45730(String command) { connection.sent.add("/" + command); }

    /** A system message: the action bar when it is an overlay, else chat. */
    public void method_43596(class_7439 packet) {
        if (packet.comp_906()) client.field_1705.method_1758(packet.comp_763(), false);
        else client.field_1705.method_1743().method_1812(packet.comp_763());
    }

    /** The server opens a container: its handler becomes the player's and its screen opens. */
    public void method_17587(class_3944 packet) {
        class_1707 handler = new class_1707(packet.method_17592(), packet.rows());
        client.field_1724.field_7512 = handler;
        client.method_1507(new class_476(handler, packet.method_17594()));
    }

    /** Slot contents for the player's inventory (id 0) or the open container. */
    public void method_11153(class_2649 packet) {
        class_746 player = client.field_1724;
        if (packet.method_11440() == 0) player.field_7498.updateSlotStacks(packet.method_11441());
        else if (packet.method_11440() == player.field_7512.field_7763) player.field_7512.updateSlotStacks(packet.method_11441());
    }
}
