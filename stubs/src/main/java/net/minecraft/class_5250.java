// Stand-in for Minecraft's MutableText (class_5250): text that can be appended to and styled.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;
import java.util.function.UnaryOperator;

public class class_5250 implements class_2561 {
    private final String literal;
    private final String key;
    private final List<class_2561> siblings = new ArrayList<>();
    private class_2583 style = class_2583.field_24360;

    class_5250(String literal, String key) {
        this.literal = literal;
        this.key = key;
    }

    @Override public String getString() {
        StringBuilder sb = new StringBuilder(literal != null ? literal : class_2477.get(key));
        for (class_2561 s : siblings) sb.append(s.getString());
        return sb.toString();
    }

    @Override public class_2583 method_10866() { return style; }

    @Override public List<class_2561> method_10855() { return siblings; }

    /** Appends a sibling. */
    public class_5250 method_10852(class_2561 text) {
        siblings.add(text);
        return this;
    }

    /** Applies a formatting (colour). */
    public class_5250 method_27692(class_124 formatting) {
        style = style.method_10977(formatting);
        return this;
    }

    /** Changes the style. */
    public class_5250 method_27694(UnaryOperator<class_2583> styleUpdater) {
        style = styleUpdater.apply(style);
        return this;
    }

    /**
     * Gives the plain string, whereas the game's toString shows the content, siblings and style
     * for debugging.
     */
    @Override public String toString() { return getString(); }
}
