// Stand-in for Minecraft's Screen (class_437): a titled screen holding widgets, drawn and clicked through.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

public class class_437 implements class_4068, class_364 {
    /** Called after a screen's init (where Fabric API's screen events hook in). */
    public static final List<Consumer<class_437>> afterInitHooks = new CopyOnWriteArrayList<>();

    protected final class_2561 field_22785;
    protected class_310 field_22787;
    public int field_22789;
    public int field_22790;
    protected class_327 field_22793;
    private final List<class_364> children = new ArrayList<>();
    private final List<class_4068> drawables = new ArrayList<>();
    private class_364 focused;
    private boolean dragging;

    protected class_437(class_2561 title) {
        this.field_22785 = title;
    }

    public class_2561 method_25440() { return field_22785; }

    /** Opens on the client at the given size: (re)builds the widgets. */
    public final void method_25423(class_310 client, int width, int height) {
        this.field_22787 = client;
        this.field_22793 = client.field_1772;
        this.field_22789 = width;
        this.field_22790 = height;
        method_37067();
        method_25426();
        for (Consumer<class_437> hook : afterInitHooks) hook.accept(this);
    }

    protected void method_25426() {}

    /** Called when the screen is replaced. */
    public void method_25432() {}

    public void method_25419() { field_22787.method_1507(null); }

    public boolean method_25421() { return true; }

    public boolean method_25422() { return true; }

    protected <T extends class_364 & class_4068 & class_6379> T method_37063(T widget) {
        drawables.add(widget);
        children.add(widget);
        return widget;
    }

    protected void method_37067() {
        drawables.clear();
        children.clear();
        focused = null;
    }

    protected void method_48265(class_364 element) { setFocused(element); }

    public List<class_364> method_25396() { return children; }

    private void setFocused(class_364 element) {
        if (focused != null) focused.method_25365(false);
        focused = element;
        if (element != null) element.method_25365(true);
    }

    /** The background, then the widgets (as the game's 1.21.2–1.21.4 screens draw). */
    @Override public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
        method_25420(context, mouseX, mouseY, delta);
        for (class_4068 d : drawables) d.method_25394(context, mouseX, mouseY, delta);
    }

    /** Darkens the world behind the screen. */
    public void method_25420(class_332 context, int mouseX, int mouseY, float delta) {
        context.method_25294(0, 0, field_22789, field_22790, 0xC0101010);
    }

    @Override public boolean method_25402(double mouseX, double mouseY, int button) {
        // Iterates a copy and focuses the child only if it is still listed, whereas the game's
        // screens focus the clicking child unconditionally.
        for (class_364 child : List.copyOf(children)) {
            if (child.method_25402(mouseX, mouseY, button)) {
                if (children.contains(child)) setFocused(child);
                dragging = button == 0;
                return true;
            }
        }
        return false;
    }

    @Override public boolean method_25406(double mouseX, double mouseY, int button) {
        dragging = false;
        return focused != null && focused.method_25406(mouseX, mouseY, button);
    }

    @Override public boolean method_25403(double mouseX, double mouseY, int button, double deltaX, double deltaY) {
        return focused != null && dragging && button == 0 && focused.method_25403(mouseX, mouseY, button, deltaX, deltaY);
    }

    @Override public boolean method_25401(double mouseX, double mouseY, double horizontalAmount, double verticalAmount) {
        // Each hovered child is tried in turn until one handles the scroll, whereas the game
        // offers it only to the first hovered child.
        for (class_364 child : List.copyOf(children)) {
            if (child.method_25405(mouseX, mouseY) && child.method_25401(mouseX, mouseY, horizontalAmount, verticalAmount)) return true;
        }
        return false;
    }

    @Override public boolean method_25404(int keyCode, int scanCode, int modifiers) {
        if (keyCode == 256 && method_25422()) {
            method_25419();
            return true;
        }
        // No Tab or arrow-key focus navigation here, unlike the game, which moves focus when the
        // focused widget does not take those keys.
        return focused != null && focused.method_25404(keyCode, scanCode, modifiers);
    }
}
