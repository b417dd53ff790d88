// Stand-in for Minecraft's HoverEvent (class_2568): an action and its contents.
package net.minecraft;

public class class_2568 {
    /**
     * Both arguments are dropped here, unlike the game's HoverEvent, which keeps them.
     */
    public <T> class_2568(class_5247<T> action, T contents) {
    }

    public static final class class_5247<T> {
        /** SHOW_TEXT */
        public static final class_5247<class_2561> field_24342 = new class_5247<>();
    }
}
