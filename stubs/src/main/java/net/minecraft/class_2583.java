// Stand-in for Minecraft's Style (class_2583): colour, underline, click and hover events of a text.
package net.minecraft;

public final class class_2583 {
    public static final class_2583 field_24360 = new class_2583(null);

    /** RGB colour, or null for the default. */
    public final Integer color;

    private class_2583(Integer color) {
        this.color = color;
    }

    public class_2583 method_10977(class_124 formatting) {
        return new class_2583(formatting.rgb);
    }

    public class_2583 method_30938(boolean underline) {
        return this;
    }

    public class_2583 method_10958(class_2558 event) {
        return this;
    }

    public class_2583 method_10949(class_2568 event) {
        return this;
    }
}
