// Stand-in for Minecraft's ChatHud (class_338): the chat lines received.
package net.minecraft;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class class_338 {
    public final List<class_2561> messages = new CopyOnWriteArrayList<>();

    public void method_1812(class_2561 message) { messages.add(message); }
}
