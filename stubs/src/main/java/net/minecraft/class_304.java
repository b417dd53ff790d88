// Stand-in for Minecraft's KeyBinding (class_304): a named binding that counts presses.
package net.minecraft;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class class_304 {
    private static final Map<String, class_304> BY_ID = new ConcurrentHashMap<>();

    private final class_3675.class_307 type;
    private int boundCode;
    private int timesPressed;
    private boolean pressed;

    public class_304(String translationKey, class_3675.class_307 type, int code, String category) {
        this.type = type;
        this.boundCode = code;
        BY_ID.put(translationKey, this);
    }

    /** The binding with this translation key, or null. */
    public static class_304 byId(String translationKey) { return BY_ID.get(translationKey); }

    static void onKeyPressed(int code) {
        for (class_304 k : BY_ID.values()) if (k.method_1417(code, 0)) k.press();
    }

    public void press() { timesPressed++; }

    public void bind(int code) { boundCode = code; }

    /** Holds the binding down (or lets go). */
    public void method_23481(boolean pressed) { this.pressed = pressed; }

    public boolean method_1434() { return pressed; }

    /** Consumes one press. */
    public boolean method_1436() {
        if (timesPressed == 0) return false;
        timesPressed--;
        return true;
    }

    public boolean method_1417(int keyCode, int scanCode) {
        return keyCode != -1 && type == class_3675.class_307.field_1668 && keyCode == boundCode;
    }
}
