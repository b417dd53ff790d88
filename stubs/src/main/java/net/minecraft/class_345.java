// Stand-in for Minecraft's ClientBossBar (class_345): a boss bar's name and fill.
package net.minecraft;

import java.util.UUID;

public class class_345 {
    private final UUID uuid;
    private class_2561 name;
    private float percent;

    public class_345(UUID uuid, class_2561 name, float percent) {
        this.uuid = uuid;
        this.name = name;
        this.percent = percent;
    }

    public UUID method_5407() { return uuid; }

    public class_2561 method_5414() { return name; }

    public void method_5413(class_2561 name) { this.name = name; }

    public float method_5412() { return percent; }

    public void method_5408(float percent) { this.percent = percent; }
}
