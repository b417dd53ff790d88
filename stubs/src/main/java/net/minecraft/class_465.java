// Stand-in for Minecraft's HandledScreen (class_465): a screen showing a container's slots.
package net.minecraft;

public class class_465<T extends class_1703> extends class_437 {
    protected final T handler;

    public class_465(T handler, class_2561 title) {
        super(title);
        this.handler = handler;
    }

    public T method_17577() { return handler; }

    @Override public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
        super.method_25394(context, mouseX, mouseY, delta);
        int left = (field_22789 - 176) / 2;
        int top = (field_22790 - 166) / 2;
        context.method_51433(field_22793, field_22785.getString(), left + 8, top + 6, 0x404040, false);
        for (class_1735 slot : handler.field_7761) context.method_51427(slot.method_7677(), left + slot.x, top + slot.y);
    }

    /** Closing tells the server and goes back to the player's own inventory handler. */
    @Override public void method_25419() { field_22787.field_1724.method_7346(); }
}
