// Stand-in for Minecraft's ChatScreen (class_408): the chat input line.
package net.minecraft;

public class class_408 extends class_437 {
    protected class_342 field_2382;
    private final String originalChatText;

    public class_408(String originalChatText) {
        super(class_2561.method_43471("chat_screen.title"));
        this.originalChatText = originalChatText;
    }

    @Override protected void method_25426() {
        field_2382 = new class_342(field_22793, 4, field_22790 - 12, field_22789 - 4, 12, class_2561.method_43471("chat.editBox"));
        field_2382.method_1880(256);
        field_2382.method_1852(originalChatText);
        method_37063(field_2382);
        method_48265(field_2382);
    }

    /** The chat keeps the world in view: no background. */
    @Override public void method_25420(class_332 context, int mouseX, int mouseY, float delta) {}

    /**
     * Only passes clicks on to the widgets; the game's chat screen first handles command
     * suggestions and clicked chat lines.
     */
    @Override public boolean method_25402(double mouseX, double mouseY, int button) {
        return super.method_25402(mouseX, mouseY, button);
    }
}
