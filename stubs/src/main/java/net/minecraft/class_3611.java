// Stand-in for Minecraft's Fluid (class_3611): a fluid kind by id.
package net.minecraft;

public class class_3611 {
    final class_2960 id;

    class_3611(class_2960 id) {
        this.id = id;
    }
}
