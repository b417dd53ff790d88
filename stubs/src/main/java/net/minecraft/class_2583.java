// Stand-in for Minecraft's Style (class_2583): colour, underline, click and hover events of a text.
package net.minecraft;

public final class class_2583 {
    public static final class_2583 field_24360 = new class_2583(null, false, null, null);

    /** RGB colour, or null for the default. */
    public final Integer color;
    public final boolean underlined;
    public final class_2558 clickEvent;
    public final class_2568 hoverEvent;

    private class_2583(Integer color, boolean underlined, class_2558 clickEvent, class_2568 hoverEvent) {
        this.color = color;
        this.underlined = underlined;
        this.clickEvent = clickEvent;
        this.hoverEvent = hoverEvent;
    }

    public class_2583 method_10977(class_124 formatting) {
        return new class_2583(formatting.rgb, underlined, clickEvent, hoverEvent);
    }

    public class_2583 method_30938(boolean underline) {
        return new class_2583(color, underline, clickEvent, hoverEvent);
    }

    public class_2583 method_10958(class_2558 event) {
        return new class_2583(color, underlined, event, hoverEvent);
    }

    public class_2583 method_10949(class_2568 event) {
        return new class_2583(color, underlined, clickEvent, event);
    }
}
