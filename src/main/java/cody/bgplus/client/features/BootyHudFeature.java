/*
 * Draws a translucent box on the HUD that shows the chest and structure totals from
 * BootyStateManager. The box is placed at configured fractions of the screen size and scaled by a
 * configured factor. register hooks the HUD callback and draws only when there is a player, the
 * tracker and widget are enabled, at least one counter is on and ServerGuard allows it.
 * renderWidget lays out and draws the box, and getWidgetBounds repeats the same layout in screen
 * pixels so callers can hit-test the widget.
 */
package cody.bgplus.client.features;

import cody.bgplus.client.ServerGuard;
import cody.bgplus.client.config.ModConfig;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.rendering.v1.HudRenderCallback;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_4587;

/**
 * Draws the booty chest/structure counter widget on the HUD.
 */
@Environment(EnvType.CLIENT)
public class BootyHudFeature {

    public void register() {
        HudRenderCallback.EVENT.register((guiGraphics, delta) -> {
            class_310 mc = class_310.method_1551();
            // Each guard returns before any layout work; with both counters off there would be no
            // lines to draw.
            if (mc.field_1724 == null) return;

            ModConfig config = ModConfig.get();
            if (!config.bootyTrackerEnabled) return;
            if (!config.bootyWidgetEnabled) return;
            if (!config.showChestCounter && !config.showStructureCounter) return;
            if (!ServerGuard.isAllowed()) return;

            renderWidget(guiGraphics, mc, config);
        });
    }

    public static void renderWidget(class_332 ctx, class_310 mc, ModConfig config) {
        int screenW = mc.method_22683().method_4486();
        int screenH = mc.method_22683().method_4502();

        // bootyWidgetX and bootyWidgetY are fractions of the screen size, so 0.5 on a 480-wide
        // screen gives x = 240, and the cast truncates toward zero.
        int x     = (int)(config.bootyWidgetX * screenW);
        int y     = (int)(config.bootyWidgetY * screenH);
        float scale = config.bootyWidgetScale;

        BootyStateManager btm = BootyStateManager.get();

        String chestLine  = config.showChestCounter     ? "Chests: "     + btm.getTotalChests()     : null;
        String markerLine = config.showStructureCounter ? "Structures: " + btm.getTotalStructures() : null;

        // font line height plus spacing
        int lineH = 9 + 2;
        int maxW  = 0;
        if (chestLine  != null) maxW = Math.max(maxW, mc.field_1772.method_1727(chestLine));
        if (markerLine != null) maxW = Math.max(maxW, mc.field_1772.method_1727(markerLine));
        // lines counts only the enabled counters, and every size below is in unscaled units.
        int lines = (chestLine != null ? 1 : 0) + (markerLine != null ? 1 : 0);

        // One line gives bgH = 1 * 11 + 2 = 13 and two lines give 24; the text width plus 4 leaves
        // a margin on the right.
        int bgW = maxW + 4;
        int bgH = lines * lineH + 2;

        class_4587 matrices = ctx.method_51448();
        // The push must be matched by the pop at the end, or the translate and scale would carry
        // into later HUD drawing. Translating before scaling keeps x and y in screen pixels while
        // the box scales from that corner; the z of 200 lifts it in depth.
        matrices.method_22903();
        matrices.method_46416(x, y, 200.0F);
        matrices.method_22905(scale, scale, 1.0F);

        // Background
        ctx.method_25294(-2, -2, bgW, bgH, 0x60000000);

        int lx = 0;
        int ly = 0;
        // ly advances only after a chest line is drawn, so the structure line sits at row 0 when
        // chests are hidden.
        if (chestLine  != null) { ctx.method_51433(mc.field_1772, chestLine,  lx, ly, 0xFFFFFFFF, true); ly += lineH; }
        if (markerLine != null)   ctx.method_51433(mc.field_1772, markerLine,  lx, ly, 0xFFFFD700, true);

        matrices.method_22909();
    }

    /** Returns {x, y, widthCovered, heightCovered} in screen pixels for hit-testing. */
    public static int[] getWidgetBounds(class_310 mc, ModConfig config) {
        int screenW = mc.method_22683().method_4486();
        int screenH = mc.method_22683().method_4502();
        int bx = (int)(config.bootyWidgetX * screenW);
        int by = (int)(config.bootyWidgetY * screenH);
        float scale = config.bootyWidgetScale;
        BootyStateManager btm = BootyStateManager.get();
        String l1 = "Chests: " + btm.getTotalChests();
        String l2 = "Structures: " + btm.getTotalStructures();
        int maxW = (int)(Math.max(config.showChestCounter ? mc.field_1772.method_1727(l1) : 0,
                config.showStructureCounter ? mc.field_1772.method_1727(l2) : 0) * scale);
        // Here each size is multiplied by scale and truncated term by term, whereas renderWidget
        // scales the whole drawing. At scale 1.5, lineH = (int) 16.5 = 16, so two lines give bh =
        // 32 + 3 = 35. The box also starts at bx, by without the -2 offset used by the background
        // fill.
        int lineH = (int)((9 + 2) * scale);
        int lines = (config.showChestCounter ? 1 : 0) + (config.showStructureCounter ? 1 : 0);
        int bh = lines * lineH + (int)(2 * scale);
        return new int[]{bx, by, maxW + (int)(4 * scale), bh};
    }

}
