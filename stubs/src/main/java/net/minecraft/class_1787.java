// Stand-in for Minecraft's FishingRodItem (class_1787).
package net.minecraft;

public class class_1787 extends class_1792 {
    class_1787(class_2561 name) {
        super(name);
    }
}
