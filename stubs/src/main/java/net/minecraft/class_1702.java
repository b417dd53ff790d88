// Stand-in for Minecraft's HungerManager (class_1702): food level and saturation.
package net.minecraft;

public class class_1702 {
    public int foodLevel = 20;
    public float saturationLevel = 5f;

    public float method_7589() { return saturationLevel; }
}
