// Stand-in for Minecraft's ClickableWidget (class_339): a widget with position, size, message and active flag.
package net.minecraft;

public abstract class class_339 implements class_4068, class_364, class_6379 {
    public int x, y, width, height;
    protected class_2561 message;
    public boolean field_22763 = true;
    protected boolean focused;

    protected class_339(int x, int y, int width, int height, class_2561 message) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        this.message = message;
    }

    /**
     * Mouse position and delta are ignored in this stub; Minecraft's widget also updates its
     * hovered state from them before drawing.
     */
    @Override public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
        renderWidget(context);
    }

    abstract void renderWidget(class_332 context);

    @Override public boolean method_25405(double mouseX, double mouseY) {
        return mouseX >= x && mouseY >= y && mouseX < x + width && mouseY < y + height;
    }

    @Override public boolean method_25402(double mouseX, double mouseY, int button) {
        if (!field_22763 || button != 0 || !method_25405(mouseX, mouseY)) return false;
        playDownSound();
        onClick();
        return true;
    }

    void playDownSound() {
        class_310.method_1551().method_1483().method_4873(new class_1109(
                class_3414.method_47908(class_2960.method_60654("ui.button.click")), class_3419.field_15250,
                0.25f, 1f, class_5819.method_43047(), 0, 0, 0));
    }

    void onClick() {}

    @Override public void method_25365(boolean focused) { this.focused = focused; }
}
