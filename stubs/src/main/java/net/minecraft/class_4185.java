// Stand-in for Minecraft's ButtonWidget (class_4185): a button that runs its press action; built with a builder.
package net.minecraft;

public class class_4185 extends class_339 {
    private final class_4241 onPress;

    protected class_4185(int x, int y, int width, int height, class_2561 message, class_4241 onPress) {
        super(x, y, width, height, message);
        this.onPress = onPress;
    }

    public static class_7840 method_46430(class_2561 message, class_4241 onPress) {
        return new class_7840(message, onPress);
    }

    /** Presses the button. */
    public void method_25306() { onPress.onPress(this); }

    @Override void onClick() { method_25306(); }

    @Override void renderWidget(class_332 context) {
        context.record("button", message.getString(), x, y, width, height, field_22763 ? 0xFFFFFF : 0xA0A0A0);
    }

    public interface class_4241 {
        void onPress(class_4185 button);
    }

    public static class class_7840 {
        private final class_2561 message;
        private final class_4241 onPress;
        private int x, y, width = 150, height = 20;

        class_7840(class_2561 message, class_4241 onPress) {
            this.message = message;
            this.onPress = onPress;
        }

        public class_7840 method_46433(int x, int y) {
            this.x = x;
            this.y = y;
            return this;
        }

        public class_7840 method_46437(int width, int height) {
            this.width = width;
            this.height = height;
            return this;
        }

        public class_7840 method_46434(int x, int y, int width, int height) {
            return method_46433(x, y).method_46437(width, height);
        }

        /**
         * Builds with no tooltip or narration; the game's builder also passes a narration supplier
         * and sets the tooltip.
         */
        public class_4185 method_46431() { return new class_4185(x, y, width, height, message, onPress); }
    }
}
