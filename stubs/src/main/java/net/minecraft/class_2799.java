// Stand-in for Minecraft's ClientStatusC2SPacket (class_2799): e.g. the respawn request.
package net.minecraft;

public class class_2799 implements class_2596 {
    private final class_2800 mode;

    public class_2799(class_2800 mode) {
        this.mode = mode;
    }

    /**
     * The game's packet doesn't print this label.
     */
    @Override public String toString() { return "client_status " + mode.label; }

    public enum class_2800 {
        field_12774("perform_respawn");

        final String label;

        class_2800(String label) {
            this.label = label;
        }
    }
}
