// Stand-in for Minecraft's DataComponentTypes (class_9334): custom name and lore.
package net.minecraft;

public final class class_9334 {
    /**
     * Unlike Minecraft's, these keys are not registered anywhere.
     */
    public static final class_9331<class_2561> field_49631 = new class_9331<>() {}; // CUSTOM_NAME
    public static final class_9331<class_9290> field_49632 = new class_9331<>() {}; // LORE

    private class_9334() {}
}
