// Stand-in for Minecraft's ClickEvent (class_2558): an action and its value.
package net.minecraft;

public class class_2558 {
    /**
     * Both arguments are discarded here, unlike Minecraft, which keeps the action and value.
     */
    public class_2558(class_2559 action, String value) {
    }

    public enum class_2559 {
        field_11750 // RUN_COMMAND
    }
}
