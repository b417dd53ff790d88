// Stand-in for Minecraft's ClientConnection (class_2535): records what is sent to the server.
package net.minecraft;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class class_2535 {
    /** Everything sent, in order: packets by their description, commands as "/command". */
    public final List<String> sent = new CopyOnWriteArrayList<>();

    public void method_10743(class_2596 packet) { sent.add(packet.toString()); }

    /** Closes the connection: the client leaves the server. */
    public void method_10747(class_2561 reason) {
        class_310.method_1551().disconnect();
    }
}
