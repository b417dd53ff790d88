/*
 * Draws a HUD list of the cooldowns CooldownTracker reports as active: one 20 px row per entry
 * with the item icon, its name in gold and the remaining time coloured by urgency. The anchor is a
 * fraction of the screen size, and the list can grow upward from it. getWidgetBounds repeats the
 * same width measurement to report the drawn box in screen pixels, with a fixed 110 by 22 box,
 * scaled, when nothing is active.
 */
package cody.bgplus.client.features;

import cody.bgplus.client.CooldownTracker;
import cody.bgplus.client.ServerGuard;
import cody.bgplus.client.config.ModConfig;

import java.util.List;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.rendering.v1.HudRenderCallback;
import net.minecraft.class_1799;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_4587;

@Environment(EnvType.CLIENT)
public class CooldownFeature {

    public void register() {
        HudRenderCallback.EVENT.register((g, delta) -> {
            class_310 mc = class_310.method_1551();
            if (mc.field_1724 == null) return;
            ModConfig config = ModConfig.get();
            if (!config.cooldownWidgetEnabled) return;
            if (!ServerGuard.isAllowed()) return;
            renderWidget(g, mc, config);
        });
    }

    // ---- Rendering ----------------------------------------------------------------

    public static void renderWidget(class_332 g, class_310 mc, ModConfig config) {
        List<CooldownTracker.Entry> actives = CooldownTracker.activeEntries();
        if (actives.isEmpty()) return;

        int screenW = mc.method_22683().method_4486();
        int screenH = mc.method_22683().method_4502();
        int baseX   = (int)(config.cooldownWidgetX * screenW);
        int baseY   = (int)(config.cooldownWidgetY * screenH);
        float scale = config.cooldownWidgetScale;

        final int ROW_H   = 20;
        final int ICON_SZ = 16;
        final int GAP     = 4;

        int maxW = 0;
        for (CooldownTracker.Entry entry : actives) {
            // An empty stack is labelled "Item"; the width includes the two-space separator drawn
            // between name and time.
            String name    = entry.item.method_7960() ? "Item" : entry.item.method_7964().getString();
            String timeStr = formatTime(entry.remaining());
            int w = ICON_SZ + GAP + mc.field_1772.method_1727(name + "  " + timeStr);
            if (w > maxW) maxW = w;
        }
        int totalH = ROW_H * actives.size();

        // When stacking up, the list is shifted up by its scaled height so it grows upward from
        // the anchor. Example: 3 rows at scale 1.5 start 90 px above baseY.
        float renderY = config.cooldownStackUp ? baseY - totalH * scale : baseY;

        class_4587 pose = g.method_51448();
        pose.method_22903();
        pose.method_46416(baseX, renderY, 200f);
        pose.method_22905(scale, scale, 1.0f);

        // Widget background in scaled space
        g.method_25294(-2, -2, maxW + 4, totalH + 2, 0x60000000);

        for (int i = 0; i < actives.size(); i++) {
            CooldownTracker.Entry entry = actives.get(i);
            float remaining = entry.remaining();
            class_1799 item  = entry.item;

            String name    = item.method_7960() ? "Item" : item.method_7964().getString();
            String timeStr = formatTime(remaining);
            // Time colour: white above 5 s, orange above 2 s up to 5 s, red at 2 s or less.
            int timeColor  = remaining > 5  ? 0xFFFFFFFF
                           : remaining > 2  ? 0xFFFFAA00
                           :                  0xFFFF5555;

            int rowY  = i * ROW_H;
            // Centres the text vertically in its 20 px row; the icon below is centred the same
            // way, at (20 - 16) / 2 = 2 px.
            int textY = rowY + (ROW_H - mc.field_1772.field_2000) / 2;
            int nameW = mc.field_1772.method_1727(name + "  ");

            if (!item.method_7960()) g.method_51427(item, 0, rowY + (ROW_H - ICON_SZ) / 2);
            int tx = ICON_SZ + GAP;
            g.method_51433(mc.field_1772, name + "  ", tx, textY, 0xFFFFD700, true);
            g.method_51433(mc.field_1772, timeStr, tx + nameW, textY, timeColor, true);
        }

        pose.method_22909();
    }

    /**
     * Returns the bounding box of the cooldown widget in scaled GUI coordinates.
     */
    public static int[] getWidgetBounds(class_310 mc, ModConfig config) {
        int screenW = mc.method_22683().method_4486();
        int screenH = mc.method_22683().method_4502();
        int bx = (int)(config.cooldownWidgetX * screenW);
        int by = (int)(config.cooldownWidgetY * screenH);
        float scale = config.cooldownWidgetScale;

        List<CooldownTracker.Entry> actives = CooldownTracker.activeEntries();
        if (actives.isEmpty()) {
            // A placeholder size lets the box still be reported when no cooldowns are active.
            int ph = (int)(22 * scale);
            int topY = config.cooldownStackUp ? by - ph : by;
            return new int[]{ bx, topY, (int)(110 * scale), ph };
        }

        final int ROW_H   = 20;
        final int ICON_SZ = 16;
        final int GAP     = 4;
        int maxW = 0;
        for (CooldownTracker.Entry entry : actives) {
            String name    = entry.item.method_7960() ? "Item" : entry.item.method_7964().getString();
            String timeStr = formatTime(entry.remaining());
            int w = ICON_SZ + GAP + mc.field_1772.method_1727(name + "  " + timeStr);
            if (w > maxW) maxW = w;
        }
        int totalH = ROW_H * actives.size();
        // The +6 and +4 match the drawn background, which spans -2 to maxW+4 in width and -2 to
        // totalH+2 in height.
        int wPx = (int)((maxW + 6) * scale);
        int hPx = (int)((totalH + 4) * scale);
        int topY = config.cooldownStackUp ? by - hPx : by;
        return new int[]{ bx, topY, wPx, hPx };
    }

    public static String formatTime(float secs) {
        // Examples: 7.3 gives "7.3s", 42.9 is truncated to "42s", and 125 gives "2m 05s"; zero or
        // negative values show "0.0s".
        if (secs <= 0)  return "0.0s";
        if (secs < 10)  return String.format("%.1f", secs) + "s";
        if (secs < 60)  return (int) secs + "s";
        int m = (int)(secs / 60);
        int s = (int)(secs % 60);
        return m + "m " + String.format("%02d", s) + "s";
    }
}
