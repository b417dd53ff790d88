/*
 * Drag-and-scroll editor for the HUD widget positions. targets() rebuilds the list of movable
 * pieces from the live ModConfig on every frame and every mouse event, so hit-boxes always follow
 * the latest values. Rendering first draws each feature's own preview through its renderWidget,
 * then outlines and labels the same targets. Mouse handlers write changes straight into the shared
 * config through each Target's move and rescale callbacks. Nothing is persisted until method_25419
 * saves through AutoConfig and reopens the parent screen.
 */
package cody.bgplus.client.gui;

import cody.bgplus.client.CoinTracker;
import cody.bgplus.client.config.ModConfig;
import cody.bgplus.client.features.ActionBarFeature;
import cody.bgplus.client.features.AirWidgetFeature;
import cody.bgplus.client.features.BootyHudFeature;
import cody.bgplus.client.features.CoinHudFeature;
import cody.bgplus.client.features.CooldownFeature;
import cody.bgplus.client.features.PartyFeature;
import cody.bgplus.client.features.ProfessionFeature;
import cody.bgplus.client.features.ProfileFeature;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.function.BiConsumer;
import java.util.function.Consumer;

import me.shedaniel.autoconfig.AutoConfig;
import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_4185;
import net.minecraft.class_437;
import net.minecraft.class_4587;

/**
 * HUD layout editor: draws a preview of every enabled HUD widget over the live
 * game. Drag a widget to move it, scroll over it to scale it. Positions are
 * stored as fractions of the screen (the *X/*Y settings); closing the editor
 * saves the config and returns to the parent screen.
 *
 * In Split action-bar mode every stat is its own target.
 */
@Environment(EnvType.CLIENT)
public class HudLayoutScreen extends class_437 {

    /**
     * The screen that is reopened when the editor closes.
     */
    private final class_437 parent;

    /**
     * Scale limits and the per-notch step used by method_25401. Every scale stays within 0.5 to
     * 3.0 in steps of 0.1.
     */
    private static final float MIN_SCALE = 0.5f;
    private static final float MAX_SCALE = 3.0f;
    private static final float SCALE_STEP = 0.1f;

    private static final int OUTLINE = 0x80FFFFFF;
    private static final int OUTLINE_HOVER = 0xFF55FFFF;

    /** One movable HUD piece: its hit-box [x, y, w, h], its stored position
     *  (screen fractions) and scale, and how to write them back. */
    @Environment(EnvType.CLIENT)
    private record Target(String id, String label, int[] bounds, float x, float y, float scale,
                          BiConsumer<Float, Float> move, Consumer<Float> rescale) {
        /**
         * Edges are inclusive, so a point exactly on the right or bottom edge still counts as
         * inside.
         */
        boolean contains(double mx, double my) {
            return mx >= bounds[0] && mx <= bounds[0] + bounds[2] && my >= bounds[1] && my <= bounds[1] + bounds[3];
        }
    }

    /** The target being dragged (as it was when grabbed) and where the mouse grabbed it. */
    private Target dragging = null;
    /**
     * Mouse position at grab time. Drags are measured from here against the snapshot in dragging,
     * not built up from per-event deltas.
     */
    private double grabX, grabY;

    public HudLayoutScreen(class_437 parent) {
        super(class_2561.method_43470("HUD Layout"));
        this.parent = parent;
    }

    @Override
    protected void method_25426() {
        // The Done button goes through method_25419, so it saves exactly as Esc does. The button
        // is 70 px wide and centred at y 18.
        method_37063(class_4185.method_46430(class_2561.method_43470("Done"), b -> this.method_25419())
                .method_46434(this.field_22789 / 2 - 35, 18, 70, 18).method_46431());
    }

    // ── Targets ─────────────────────────────────────────────────────────────────

    /** Every enabled widget, in drawing order (the last one is on top). */
    private List<Target> targets() {
        // Bounds are asked of each feature anew on every call, so after a move or rescale the next
        // call already reflects the new box.
        class_310 mc = this.field_22787;
        ModConfig c = ModConfig.get();
        List<Target> out = new ArrayList<>();

        if (c.coinCounterEnabled) {
            // The coin widget writes to the shared widgetScale setting rather than a coin-specific
            // one.
            out.add(new Target("coin", "Coins", coinBounds(mc, c), c.balanceWidgetX, c.balanceWidgetY, c.widgetScale,
                    (x, y) -> { c.balanceWidgetX = x; c.balanceWidgetY = y; }, s -> c.widgetScale = s));
        }
        if (bootyVisible(c)) {
            out.add(new Target("booty", "Booty", BootyHudFeature.getWidgetBounds(mc, c), c.bootyWidgetX, c.bootyWidgetY, c.bootyWidgetScale,
                    (x, y) -> { c.bootyWidgetX = x; c.bootyWidgetY = y; }, s -> c.bootyWidgetScale = s));
        }
        if (c.cooldownWidgetEnabled) {
            out.add(new Target("cooldown", "Cooldowns", CooldownFeature.getWidgetBounds(mc, c), c.cooldownWidgetX, c.cooldownWidgetY, c.cooldownWidgetScale,
                    (x, y) -> { c.cooldownWidgetX = x; c.cooldownWidgetY = y; }, s -> c.cooldownWidgetScale = s));
        }
        if (c.partyHudEnabled) {
            out.add(new Target("party", "Party", PartyFeature.getWidgetBounds(mc, c), c.partyWidgetX, c.partyWidgetY, c.partyWidgetScale,
                    (x, y) -> { c.partyWidgetX = x; c.partyWidgetY = y; }, s -> c.partyWidgetScale = s));
        }
        if (c.profileBuffEnabled && c.profileWidgetEnabled) {
            out.add(new Target("profile", "Buffs", ProfileFeature.getWidgetBounds(mc, c), c.profileWidgetX, c.profileWidgetY, c.profileWidgetScale,
                    (x, y) -> { c.profileWidgetX = x; c.profileWidgetY = y; }, s -> c.profileWidgetScale = s));
        }
        if (c.xpTrackerEnabled && c.xpTrackerWidgetEnabled) {
            out.add(new Target("xp", "XP Tracker", ProfessionFeature.getWidgetBounds(mc, c), c.xpTrackerWidgetX, c.xpTrackerWidgetY, c.xpTrackerWidgetScale,
                    (x, y) -> { c.xpTrackerWidgetX = x; c.xpTrackerWidgetY = y; }, s -> c.xpTrackerWidgetScale = s));
        }
        if (airVisible(c)) {
            out.add(new Target("air", "Air", AirWidgetFeature.getWidgetBounds(mc, c), c.airWidgetX, c.airWidgetY, c.airWidgetScale,
                    (x, y) -> { c.airWidgetX = x; c.airWidgetY = y; }, s -> c.airWidgetScale = s));
        }
        if (c.actionBarEnabled) {
            if (c.actionBarMode == ModConfig.ActionBarMode.WHOLE) {
                out.add(new Target("actionbar", "Action Bar", ActionBarFeature.getWidgetBounds(mc, c), c.actionBarWidgetX, c.actionBarWidgetY, c.actionBarScale,
                        (x, y) -> { c.actionBarWidgetX = x; c.actionBarWidgetY = y; }, s -> c.actionBarScale = s));
            } else {
                // In split mode, each action-bar segment becomes its own target with the id "stat"
                // plus its index. ActionBarFeature reads and writes that segment's position and
                // scale by the same index.
                List<String> segs = ActionBarFeature.segmentsOrPlaceholder(c);
                for (int i = 0; i < segs.size(); i++) {
                    // A final copy of the loop index is needed because the lambdas capture it.
                    final int idx = i;
                    out.add(new Target("stat" + i, segs.get(i), ActionBarFeature.getStatBounds(mc, c, i, segs),
                            ActionBarFeature.statX(c, i), ActionBarFeature.statY(c, i), ActionBarFeature.statScale(c, i),
                            (x, y) -> ActionBarFeature.setStatPos(c, idx, x, y), s -> ActionBarFeature.setStatScale(c, idx, s)));
                }
            }
        }
        if (c.chatChannelEnabled) {
            out.add(new Target("channel", "Chat Channel", ActionBarFeature.getChannelBounds(mc, c), c.chatChannelX, c.chatChannelY, c.chatChannelScale,
                    (x, y) -> { c.chatChannelX = x; c.chatChannelY = y; }, s -> c.chatChannelScale = s));
        }
        return out;
    }

    private Target targetAt(double mx, double my) {
        List<Target> all = targets();
        // Scans from the end, so where boxes overlap, the widget drawn last (on top) wins.
        for (int i = all.size() - 1; i >= 0; i--) {
            if (all.get(i).contains(mx, my)) return all.get(i);
        }
        return null;
    }

    private static boolean bootyVisible(ModConfig c) {
        // The booty widget counts as visible only when at least one of its two counters is turned
        // on.
        return c.bootyTrackerEnabled && c.bootyWidgetEnabled && (c.showChestCounter || c.showStructureCounter);
    }

    /** The air widget only shows while the vanilla hotbar overlays are hidden. */
    private static boolean airVisible(ModConfig c) {
        return c.airWidgetEnabled && c.actionBarHideHotbarOverlays;
    }

    // ── Coin widget preview (its HUD renderer is private to CoinHudFeature) ─────

    private static String balanceText() {
        // The coin box's width is measured from this same text, so the outline matches the drawn
        // balance line.
        return "Balance: " + CoinTracker.balance + "$";
    }

    private static int[] coinBounds(class_310 mc, ModConfig c) {
        int screenW = mc.method_22683().method_4486();
        int screenH = mc.method_22683().method_4502();
        // Bounds come from screen fractions times screen size. For example, balanceWidgetX 0.25 on
        // a 400 px wide screen gives x 100. The width is the text width times widgetScale, so the
        // "+N coin" sample lies outside the box.
        return new int[]{ (int) (c.balanceWidgetX * screenW), (int) (c.balanceWidgetY * screenH),
                (int) (mc.field_1772.method_1727(balanceText()) * c.widgetScale), (int) (mc.field_1772.field_2000 * c.widgetScale) };
    }

    /** The balance line, plus a sample "+N coin" on the side it appears on. */
    private static void renderCoinPreview(class_332 g, class_310 mc, ModConfig c) {
        int screenW = mc.method_22683().method_4486();
        int screenH = mc.method_22683().method_4502();
        String balText = balanceText();
        String coinText = "+5 coin";
        int balW = mc.field_1772.method_1727(balText);
        int coinW = mc.field_1772.method_1727(coinText);
        int lineH = mc.field_1772.field_2000;
        float[] rest = CoinHudFeature.restOffset(c, balW, lineH, coinW, lineH);

        class_4587 pose = g.method_51448();
        // The outer push places and scales the widget. The inner push adds the sample's offset
        // inside that scaled frame, so the offset is scaled too. The two pops must match the two
        // pushes.
        pose.method_22903();
        pose.method_46416(c.balanceWidgetX * screenW, c.balanceWidgetY * screenH, 200f);
        pose.method_22905(c.widgetScale, c.widgetScale, 1.0f);
        g.method_25294(-2, -2, balW + 2, lineH + 2, 0x60000000);
        g.method_51433(mc.field_1772, balText, 0, 0, 0xFFFFFFFF, true);
        pose.method_22903();
        pose.method_46416(rest[0], rest[1], 0f);
        g.method_25294(-2, -2, coinW + 2, lineH + 2, 0x60000000);
        g.method_51433(mc.field_1772, coinText, 0, 0, 0xFF55FF55, true);
        pose.method_22909();
        pose.method_22909();
    }

    // ── Rendering ───────────────────────────────────────────────────────────────

    /** No blur or dark backdrop: the live HUD stays visible behind the previews. */
    @Override
    public void method_25420(class_332 g, int mouseX, int mouseY, float delta) {
        // A faint full-screen tint replaces the usual backdrop.
        g.method_25294(0, 0, this.field_22789, this.field_22790, 0x30000000);
    }

    @Override
    public void method_25394(class_332 g, int mouseX, int mouseY, float delta) {
        // The superclass draws the Done button before the widget previews.
        super.method_25394(g, mouseX, mouseY, delta);

        class_310 mc = this.field_22787;
        ModConfig c = ModConfig.get();
        if (c.coinCounterEnabled)     renderCoinPreview(g, mc, c);
        if (bootyVisible(c))          BootyHudFeature.renderWidget(g, mc, c);
        if (c.cooldownWidgetEnabled)  CooldownFeature.renderWidget(g, mc, c);
        if (c.partyHudEnabled)        PartyFeature.renderWidget(g, mc, c);
        if (c.profileBuffEnabled && c.profileWidgetEnabled)  ProfileFeature.renderWidget(g, mc, c);
        if (c.xpTrackerEnabled && c.xpTrackerWidgetEnabled)  ProfessionFeature.renderWidget(g, mc, c);
        if (airVisible(c))            AirWidgetFeature.renderWidget(g, mc, c, true);
        if (c.actionBarEnabled)       ActionBarFeature.renderWidget(g, mc, c, true);
        if (c.chatChannelEnabled)     ActionBarFeature.renderChannel(g, mc, c, true);

        List<Target> all = targets();
        // A target being dragged stays highlighted even when the cursor runs ahead of its box.
        // Otherwise the top-most box under the cursor is highlighted, and the loop stops at the
        // first match.
        String activeId = dragging != null ? dragging.id() : null;
        for (int i = all.size() - 1; i >= 0 && activeId == null; i--) {
            if (all.get(i).contains(mouseX, mouseY)) activeId = all.get(i).id();
        }
        for (Target t : all) {
            int[] b = t.bounds();
            boolean active = t.id().equals(activeId);
            int color = active ? OUTLINE_HOVER : OUTLINE;
            // Four 1 px edges are drawn just outside the bounds: top, bottom, left, then right.
            g.method_25294(b[0] - 1, b[1] - 1, b[0] + b[2] + 1, b[1], color);
            g.method_25294(b[0] - 1, b[1] + b[3], b[0] + b[2] + 1, b[1] + b[3] + 1, color);
            g.method_25294(b[0] - 1, b[1], b[0], b[1] + b[3], color);
            g.method_25294(b[0] + b[2], b[1], b[0] + b[2] + 1, b[1] + b[3], color);
            // Only the active target's label shows its scale, e.g. "1.5x". Locale.US keeps a
            // decimal point regardless of the system locale.
            String label = active ? "§b" + t.label() + " §7" + String.format(Locale.US, "%.1fx", t.scale()) : "§7" + t.label();
            // Labels sit 11 px above their box.
            g.method_51433(this.field_22793, label, b[0], b[1] - 11, 0xFFFFFF, true);
        }

        g.method_25300(this.field_22793, "§bHUD Layout §7— drag to move, scroll to scale, Esc saves",
                this.field_22789 / 2, 6, 0xFFFFFF);
    }

    // ── Input ───────────────────────────────────────────────────────────────────

    @Override
    public boolean method_25402(double mouseX, double mouseY, int button) {
        // The superclass gets the click first, so pressing Done is not taken as grabbing a widget
        // underneath it.
        if (super.method_25402(mouseX, mouseY, button)) return true;
        if (button != 0) return false;
        dragging = targetAt(mouseX, mouseY);
        grabX = mouseX;
        grabY = mouseY;
        // Returns false when the click hits no widget, so the event is not consumed.
        return dragging != null;
    }

    @Override
    public boolean method_25403(double mouseX, double mouseY, int button, double deltaX, double deltaY) {
        if (dragging == null) return super.method_25403(mouseX, mouseY, button, deltaX, deltaY);
        class_310 mc = this.field_22787;
        // The new position is the grabbed position plus the total mouse offset since the grab,
        // divided by the screen size. For example, grabbed at 0.25 and moved 40 px on a 400 px
        // screen gives 0.35. Clamping to 0..1 keeps the top-left corner on screen, but the widget
        // can still extend past the right or bottom edge.
        float x = dragging.x() + (float) ((mouseX - grabX) / mc.method_22683().method_4486());
        float y = dragging.y() + (float) ((mouseY - grabY) / mc.method_22683().method_4502());
        dragging.move().accept(Math.max(0f, Math.min(1f, x)), Math.max(0f, Math.min(1f, y)));
        return true;
    }

    @Override
    public boolean method_25406(double mouseX, double mouseY, int button) {
        // Any button release ends the drag.
        dragging = null;
        return super.method_25406(mouseX, mouseY, button);
    }

    @Override
    public boolean method_25401(double mouseX, double mouseY, double horizontalAmount, double verticalAmount) {
        Target t = targetAt(mouseX, mouseY);
        if (t == null || verticalAmount == 0) return super.method_25401(mouseX, mouseY, horizontalAmount, verticalAmount);
        // One step per notch in the scroll direction, rounded to one decimal so float error cannot
        // accumulate. For example, 1.2 + 0.1 gives 1.3000001, stored as 1.3. A horizontal-only
        // scroll (vertical 0) passes to the superclass.
        float next = Math.round((t.scale() + SCALE_STEP * (float) Math.signum(verticalAmount)) * 10f) / 10f;
        t.rescale().accept(Math.max(MIN_SCALE, Math.min(MAX_SCALE, next)));
        return true;
    }

    /** Save the layout and go back. */
    @Override
    public void method_25419() {
        // Both Esc and Done end up here, so both persist the layout before switching screens.
        AutoConfig.getConfigHolder(ModConfig.class).save();
        this.field_22787.method_1507(parent);
    }

    @Override public boolean method_25421() { return false; }
}
