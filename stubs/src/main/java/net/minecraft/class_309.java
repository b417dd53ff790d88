// Stand-in for Minecraft's Keyboard (class_309): the clipboard and key presses.
package net.minecraft;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class class_309 {
    /** Called after a screen handled a key press (where Fabric API's screen keyboard events hook in). */
    public interface KeyHook { void afterKeyPress(class_437 screen, int key, int scancode, int modifiers); }

    public static final List<KeyHook> afterScreenKeyHooks = new CopyOnWriteArrayList<>();

    public String clipboard = "";

    /**
     * Only stores the text here; the game puts it on the system clipboard.
     */
    public void method_1455(String text) { clipboard = text; }

    /** A key goes down: the open screen gets it, else the key bindings bound to it. */
    public void pressKey(int key, int scancode, int modifiers) {
        class_437 screen = class_310.method_1551().field_1755;
        if (screen != null) {
            screen.method_25404(key, scancode, modifiers);
            for (KeyHook h : afterScreenKeyHooks) h.afterKeyPress(screen, key, scancode, modifiers);
        } else {
            class_304.onKeyPressed(key);
        }
    }
}
