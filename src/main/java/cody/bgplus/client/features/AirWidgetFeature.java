package cody.bgplus.client.features;

import cody.bgplus.client.ServerGuard;
import cody.bgplus.client.config.ModConfig;
import cody.bgplus.client.gui.HudLayoutScreen;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.rendering.v1.HudRenderCallback;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_4587;

/**
 * Air-supply widget: draws a row of {@link #CELLS} square cells. Cells fill
 * left→right with the player's air supply relative to the maximum and drain
 * when submerged.
 *
 * <p>Visibility is bound to the hide-vanilla-HUD setting
 * ({@code actionBarHideHotbarOverlays}): the air widget only shows when that
 * suppression is on, otherwise vanilla's bubble row is used.
 */
@Environment(EnvType.CLIENT)
public class AirWidgetFeature {

    /** Number of cells drawn; air is mapped as a fraction of the maximum, so the
     *  row is a percentage indicator. */
    private static final int CELLS   = 10;
    /** Cell size and spacing. */
    private static final int CELL_W  = 6;
    private static final int CELL_H  = 6;
    private static final int GAP     = 1;

    private static final int FILL = 0xFF55C8FF;   // light blue
    private static final int EMPTY = 0xC0202A33;  // translucent dark blue-grey
    private static final int BORDER = 0x66000000; // dark outline

    public void register() {
        HudRenderCallback.EVENT.register((g, delta) -> {
            class_310 mc = class_310.method_1551();
            if (mc.field_1724 == null) return;
            if (!ServerGuard.isAllowed()) return;
            if (mc.field_1755 instanceof HudLayoutScreen) return;
            ModConfig config = ModConfig.get();
            if (!shouldShow(mc, config)) return;
            renderWidget(g, mc, config, false);
        });
    }

    /** Visibility: only paints when {@link ModConfig#airWidgetEnabled} is true AND
     *  the "hide vanilla HUD overlays" setting is active, and only while the
     *  player's air is below the maximum. */
    private static boolean shouldShow(class_310 mc, ModConfig config) {
        if (!config.airWidgetEnabled) return false;
        if (!config.actionBarHideHotbarOverlays) return false;
        // Hidden whenever air is at the maximum.
        return mc.field_1724.method_5669() < mc.field_1724.method_5748();
    }

    /** Renders the widget; in editor mode (preview=true) it draws regardless of
     *  submersion, with a sample fill so the editor doesn't show an empty row. */
    public static void renderWidget(class_332 g, class_310 mc, ModConfig config, boolean editorPreview) {
        // The preview samples 180 of 300, which fills 6 cells.
        int air = editorPreview ? 180 : mc.field_1724.method_5669();
        // A floor of 1 keeps the division below from dividing by zero.
        int max = editorPreview ? 300 : Math.max(1, mc.field_1724.method_5748());
        // Clamped so air outside 0..max still gives a fraction between 0 and 1.
        float frac = Math.max(0f, Math.min(1f, (float) air / max));
        // Rounds up, so any air left shows at least one cell. For example, 1/300 gives 0.33, which
        // becomes 1 cell.
        int fullCells = (int) Math.ceil(frac * CELLS);

        int screenW = mc.method_22683().method_4486();
        int screenH = mc.method_22683().method_4502();
        int baseX = (int) (config.airWidgetX * screenW);
        int baseY = (int) (config.airWidgetY * screenH);
        float scale = config.airWidgetScale;

        class_4587 pose = g.method_51448();
        pose.method_22903();
        pose.method_46416(baseX, baseY, 200);
        pose.method_22905(scale, scale, 1f);

        for (int i = 0; i < CELLS; i++) {
            // Cells sit 7 px apart: cell 3 starts at x = 21.
            int x = i * (CELL_W + GAP);
            // Outline first as a slightly larger rect, then the fill quad in the
            // cell interior.
            g.method_25294(x - 1, -1, x + CELL_W + 1, CELL_H + 1, BORDER);
            g.method_25294(x, 0, x + CELL_W, CELL_H, i < fullCells ? FILL : EMPTY);
        }
        pose.method_22909();
    }

    /** [x, y, w, h] of the air widget for the editor hit-target (always, in preview). */
    public static int[] getWidgetBounds(class_310 mc, ModConfig config) {
        int screenW = mc.method_22683().method_4486();
        int screenH = mc.method_22683().method_4502();
        float scale = config.airWidgetScale;
        // 10 × 7 = 70. This includes the trailing gap but not the 1 px outline.
        int w = CELLS * (CELL_W + GAP);
        int h = CELL_H;
        return new int[]{ (int) (config.airWidgetX * screenW), (int) (config.airWidgetY * screenH),
                (int) (w * scale), (int) (h * scale) };
    }
}
