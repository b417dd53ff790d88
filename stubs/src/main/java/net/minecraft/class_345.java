// Stand-in for Minecraft's ClientBossBar (class_345): a boss bar's name and fill.
package net.minecraft;

import java.util.UUID;

public class class_345 {
    private class_2561 name;
    private float percent;

    public class_345(UUID uuid, class_2561 name, float percent) {
        this.name = name;
        this.percent = percent;
    }

    public class_2561 method_5414() { return name; }

    public float method_5412() { return percent; }

    public void method_5408(float percent) { this.percent = percent; }
}
