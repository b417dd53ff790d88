// Stand-in for Minecraft's BossBarHud (class_337): the boss bars shown at the top of the screen.
package net.minecraft;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

public class class_337 {
    private final class_310 client;
    public final Map<UUID, class_345> field_2060 = new LinkedHashMap<>();

    public class_337(class_310 client) {
        this.client = client;
    }

    /** Draws each bar (fill, then its name above it) down from the top, stopping at a third of the height. */
    public void method_1796(class_332 context) {
        if (field_2060.isEmpty()) return;
        int width = client.method_22683().method_4486();
        int y = 12;
        for (class_345 bar : field_2060.values()) {
            int x = width / 2 - 91;
            context.record("sprite", "boss_bar " + Math.round(bar.method_5412() * 100) + "%", x, y, 182, 5, 0xFF00FF);
            String name = bar.method_5414().getString();
            context.method_51433(client.field_1772, name, width / 2 - client.field_1772.method_1727(name) / 2, y - 9, 0xFFFFFF, true);
            y += 19;
            if (y >= client.method_22683().method_4502() / 3) break;
        }
    }
}
