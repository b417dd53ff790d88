// Stand-in for Minecraft's Text (class_2561): literal or translatable content, a style and siblings.
package net.minecraft;

import java.util.List;

public interface class_2561 {
    /** Literal text. */
    static class_5250 method_43470(String text) { return new class_5250(text, null); }

    /** Translatable text: resolved from the en_us language files, else the key. */
    static class_5250 method_43471(String key) { return new class_5250(null, key); }

    /** Empty text. */
    static class_5250 method_43473() { return new class_5250("", null); }

    class_2583 method_10866();

    List<class_2561> method_10855();

    /** The whole text: content, then every sibling. */
    String getString();
}
