// Stand-in for Minecraft's ClientWorld (class_638): the world the client shows, with its players.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public class class_638 extends class_1937 {
    private final class_631 chunkManager = new class_631(this);
    private final List<class_742> players = new ArrayList<>();

    public class_638(class_5321<class_1937> registryKey) {
        super(registryKey);
    }

    public class_631 method_2935() { return chunkManager; }

    public List<class_742> method_18456() { return players; }
}
