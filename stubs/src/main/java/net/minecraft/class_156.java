// Stand-in for Minecraft's Util (class_156): the operating system, which opens links (recorded in `opened`).
package net.minecraft;

import java.net.URI;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class class_156 {
    /** Every URI the game was asked to open, in order. */
    public static final List<URI> opened = new CopyOnWriteArrayList<>();

    private class_156() {}

    public static class_158 method_668() { return class_158.CURRENT; }

    public enum class_158 {
        CURRENT;

        /** Opens the URI in the system's browser; here it is recorded instead. */
        public void method_673(URI uri) { opened.add(uri); }
    }
}
