// Stand-in for Minecraft's TextFieldWidget (class_342): an editable line of text.
package net.minecraft;

import java.util.function.Consumer;
import java.util.function.Predicate;

public class class_342 extends class_339 {
    private String text = "";
    private int maxLength = 32;
    private class_2561 placeholder;
    private Consumer<String> changedListener;
    private Predicate<String> textPredicate = s -> true;
    private int editableColor = 0xE0E0E0;

    /**
     * The text renderer is ignored in this stub, unlike Minecraft's field, which keeps it for
     * drawing.
     */
    public class_342(class_327 textRenderer, int x, int y, int width, int height, class_2561 text) {
        super(x, y, width, height, text);
    }

    public void method_1880(int maxLength) {
        this.maxLength = maxLength;
        if (text.length() > maxLength) setTextRaw(text.substring(0, maxLength));
    }

    public void method_47404(class_2561 placeholder) { this.placeholder = placeholder; }

    /** Sets the text if the predicate allows it (cut to the max length). */
    public void method_1852(String text) {
        if (textPredicate.test(text)) setTextRaw(text.length() > maxLength ? text.substring(0, maxLength) : text);
    }

    public String method_1882() { return text; }

    public void method_1863(Consumer<String> listener) { this.changedListener = listener; }

    public void method_1890(Predicate<String> predicate) { this.textPredicate = predicate; }

    public void method_1868(int color) { this.editableColor = color; }

    private void setTextRaw(String text) {
        this.text = text;
        if (changedListener != null) changedListener.accept(text);
    }

    @Override void playDownSound() {}

    @Override void onClick() { focused = true; }

    /**
     * Only backspace is handled here, dropping the last character; Minecraft's field edits at the
     * cursor and handles many more keys.
     */
    @Override public boolean method_25404(int keyCode, int scanCode, int modifiers) {
        if (!focused || keyCode != 259 || text.isEmpty()) return false; // backspace
        setTextRaw(text.substring(0, text.length() - 1));
        return true;
    }

    @Override void renderWidget(class_332 context) {
        boolean empty = text.isEmpty() && placeholder != null;
        context.record("field", empty ? placeholder.getString() : text, x, y, width, height,
                empty ? 0x707070 : editableColor);
    }
}
