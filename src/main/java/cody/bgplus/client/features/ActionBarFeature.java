package cody.bgplus.client.features;

import cody.bgplus.client.ActionBarTracker;
import cody.bgplus.client.ServerGuard;
import cody.bgplus.client.config.ModConfig;
import cody.bgplus.client.gui.HudLayoutScreen;
import cody.bgplus.client.mixin.ChatScreenAccessor;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.rendering.v1.HudRenderCallback;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_342;
import net.minecraft.class_408;
import net.minecraft.class_437;
import net.minecraft.class_4587;

/**
 * Action-bar stats widget, built from the live action bar captured by
 * ActionBarTracker (both the plain string and the Component siblings, so each
 * part keeps its own colour).
 *
 * • ModConfig.ActionBarMode chooses how stats move:
 *   - WHOLE  — stats joined by " | ", laid out in vertical rows OR one horizontal
 *     line, and the whole group is moved/scaled as one unit using
 *     actionBarWidgetX/Y and actionBarScale.
 *   - SPLIT — each stat is its own free-floating HUD piece (statX/statY/
 *     statScale, indexed left→right).
 *
 * It also runs the flash-on-change pulse, per-stat colour overrides and the
 * separate chat-channel indicator.
 */
@Environment(EnvType.CLIENT)
public class ActionBarFeature {

    /** One action-bar stat: the raw text (for colour matching / placeholder) plus
     *  its Component, which carries the stat's own colours. */
    @Environment(EnvType.CLIENT)
    public record Stat(class_2561 component, String text) {}

    /** First integer in a stat — the number compared to detect a heal/hurt change
     *  for the flash. Assumes the primary value comes first in the stat. */
    private static final Pattern FIRST_NUM = Pattern.compile("(\\d+)");

    /** Sample stats shown by the editor when there is no live action bar. */
    public static final String EDITOR_PLACEHOLDER = "❤ 20/20 | 🧪 11/20 | ⚔ 5";

    /** Translucent panel so the widget stands out on bright worlds. */
    private static final int PANEL_ARGB = 0x90000000;

    /**
     * Integer.MIN_VALUE means there is no reading yet. The first value seen is only stored and
     * never starts a flash. This state is static, so it is shared by every instance.
     */
    private static int lastFlashValue = Integer.MIN_VALUE;
    /**
     * The flash lasts while now - flashStartMs is under actionBarFlashSeconds. resolveColor checks
     * this on every draw.
     */
    private static long flashStartMs = 0;
    /**
     * 0 means no flash has started yet. resolveColor ignores the flash while this is 0.
     */
    private static int flashColorArgb = 0;
    /**
     * Starts at -1 so the first cycle lands on index 0.
     */
    private static int channelCycleIndex = -1; // -1 = never cycled

    public void register() {
        HudRenderCallback.EVENT.register((g, delta) -> {
            class_310 mc = class_310.method_1551();
            if (mc.field_1724 == null) return;
            if (!ServerGuard.isAllowed()) return;
            // The layout editor renders its own preview, so the live widget is skipped to avoid
            // drawing it twice.
            if (mc.field_1755 instanceof HudLayoutScreen) return;  // editor draws its own preview

            ModConfig config = ModConfig.get();
            if (config.actionBarEnabled) renderWidget(g, mc, config, false);
            if (config.chatChannelEnabled
                    && (!config.chatChannelOnlyWhenChatOpen || mc.field_1755 instanceof class_408)) {
                renderChannel(g, mc, config, false);
            }
        });

        // While chat is open, type in the current channel's colour — re-applied
        // every tick.
        ClientTickEvents.END_CLIENT_TICK.register(client -> {
            ModConfig config = ModConfig.get();
            // Runs every tick, so a channel change shows in the input colour within one tick.
            if (!config.chatChannelColorInput || !ServerGuard.isAllowed()) return;
            class_437 screen = client.field_1755;
            if (!(screen instanceof class_408 cs)) return;
            class_342 input = ((ChatScreenAccessor) cs).bgplus_getInput();
            // 0xE0E0E0 is used when no channel is matched or no colour entry matches it.
            if (input != null) input.method_1868(currentChannelColor(config, 0xE0E0E0));
        });

    }

    // ── Widget ──────────────────────────────────────────────────────────────────

    /** Render the widget (used live by the HUD and by the editor preview). */
    public static void renderWidget(class_332 g, class_310 mc, ModConfig config, boolean editorPreview) {
        int screenW = mc.method_22683().method_4486();
        int screenH = mc.method_22683().method_4502();
        float scale = config.actionBarScale;
        int lineH = mc.field_1772.field_2000;
        // Only live rendering feeds the flash, so the editor preview never changes lastFlashValue.
        if (!editorPreview) updateFlash(config);
        List<Stat> stats = editorPreview ? statsOrPlaceholder(config) : currentStats(config);
        // No stats means nothing is drawn, not even the background panel.
        if (stats.isEmpty()) return;

        if (config.actionBarMode == ModConfig.ActionBarMode.WHOLE) {
            // One group at (actionBarWidgetX/Y), scaled; stats joined by " | ",
            // vertical rows OR horizontal columns.
            int baseX = (int) (config.actionBarWidgetX * screenW);
            int baseY = (int) (config.actionBarWidgetY * screenH);
            // Must stay paired with pose.method_22909() at the end of this branch. An early return
            // in between would leave these pose changes applied.
            class_4587 pose = g.method_51448(); pose.method_22903();
            pose.method_46416(baseX, baseY, 200); pose.method_22905(scale, scale, 1f);
            if (config.actionBarVertical) {
                // Rows are as wide as the widest stat text and lineH apart.
                int w = 0; for (Stat s : stats) w = Math.max(w, mc.field_1772.method_1727(s.text()));
                // The panel extends 2 px past the content on the left, top and right, and 1 px
                // below.
                if (config.actionBarBackground) g.method_25294(-2, -2, w + 2, stats.size() * lineH + 1, PANEL_ARGB);
                for (int i = 0; i < stats.size(); i++) drawStat(g, mc, stats.get(i), 0, i * lineH, config);
            } else {
                int sepW = mc.field_1772.method_1727(" | ");
                int total = 0;
                // Stat widths plus one separator between each pair (n-1 in all). For example,
                // widths 30, 40 and 20 with a separator of 9 give 108.
                for (int i = 0; i < stats.size(); i++) {
                    total += mc.field_1772.method_1727(stats.get(i).text());
                    if (i < stats.size() - 1) total += sepW;
                }
                if (config.actionBarBackground) g.method_25294(-2, -2, total + 2, lineH + 1, PANEL_ARGB);
                int x = 0;
                for (int i = 0; i < stats.size(); i++) {
                    drawStat(g, mc, stats.get(i), x, 0, config);
                    // Advances by the plain text width even when the Component is drawn, so the
                    // text and Component must render the same width.
                    x += mc.field_1772.method_1727(stats.get(i).text());
                    if (i < stats.size() - 1) {
                        // Separators are always grey and never take flash or override colours.
                        g.method_51433(mc.field_1772, " | ", x, 0, 0xFFAAAAAA, true);
                        x += sepW;
                    }
                }
            }
            pose.method_22909();
        } else {
            // SPLIT: every stat is its own free-floating piece.
            for (int i = 0; i < stats.size(); i++) {
                // Positions are bound to the stat's index. If the number of stats changes, saved
                // spots apply to different stats.
                int x = (int) (statX(config, i) * screenW);
                int y = (int) (statY(config, i) * screenH);
                float sScale = statScale(config, i);
                class_4587 pose = g.method_51448(); pose.method_22903();
                pose.method_46416(x, y, 200); pose.method_22905(sScale, sScale, 1f);
                if (config.actionBarBackground) g.method_25294(-2, -2, mc.field_1772.method_1727(stats.get(i).text()) + 2, lineH + 1, PANEL_ARGB);
                drawStat(g, mc, stats.get(i), 0, 0, config);
                pose.method_22909();
            }
        }
    }

    /** Draw one stat: a flash or configured colour overrides the Component's own
     *  colours. */
    private static void drawStat(class_332 g, class_310 mc, Stat s, int x, int y, ModConfig config) {
        // 0 is the "no override" sentinel, so the stat keeps the Component's own colours.
        int color = resolveColor(s, config);
        if (color != 0) g.method_51433(mc.field_1772, s.text(), x, y, color, true);
        else            g.method_51439(mc.field_1772, s.component(), x, y, 0xFFFFFFFF, true);
    }

    /** Colour to draw a stat: active flash wins; then the first colour entry whose
     *  substring matches this stat's text; else 0 (use the Component's colours). */
    private static int resolveColor(Stat s, ModConfig config) {
        // Needs a non-blank match text and an unexpired flash window. Every stat containing the
        // match text flashes.
        if (config.actionBarFlashEnabled && flashColorArgb != 0
                && config.actionBarFlashMatch != null && !config.actionBarFlashMatch.isBlank()
                && s.text().contains(config.actionBarFlashMatch)
                && System.currentTimeMillis() - flashStartMs < config.actionBarFlashSeconds * 1000L) {
            return flashColorArgb;
        }
        // The first matching entry wins, so list order decides overlaps. Matching here is
        // case-sensitive.
        for (String entry : config.actionBarStatColors) {      // "substring=#RRGGBB"
            int eq = entry.indexOf('=');
            // Skips entries with no '=' or with an empty key before it.
            if (eq <= 0) continue;
            String match = entry.substring(0, eq).trim();
            // An unparsable colour gives 0, so that stat falls back to its Component colours.
            if (!match.isEmpty() && s.text().contains(match)) return parseColor(entry.substring(eq + 1), 0);
        }
        return 0;
    }

    /** The widget's current stats (text + Component) from the real action bar —
     *  its Component siblings when available, else the text split by the configured
     *  regex. Parts matching the exclude regex are skipped. */
    public static List<Stat> currentStats(ModConfig config) {
        List<Stat> out = new ArrayList<>();
        Pattern exclude = compileExclude(config);
        class_2561 root = ActionBarTracker.lastComponent;
        // Siblings are preferred. Splitting the text is used only when no sibling survives the
        // filters.
        if (root != null && !root.method_10855().isEmpty()) {
            for (class_2561 sib : root.method_10855()) {
                String t = sib.getString().trim();
                if (t.isEmpty() || isSeparator(t)) continue;
                if (exclude != null && exclude.matcher(t).find()) continue;
                out.add(new Stat(sib, t));
            }
            if (!out.isEmpty()) return out;
        }
        String text = ActionBarTracker.lastText;
        if (text == null || text.isBlank()) return out;
        String[] parts;
        // An invalid or null regex throws and is caught here, and the whole text becomes a single
        // stat.
        try { parts = text.trim().split(config.actionBarSplitRegex); }
        catch (Exception badRegex) { parts = new String[]{text.trim()}; }
        for (String p : parts) {
            String t = p.trim();
            if (t.isEmpty() || isSeparator(t)) continue;
            if (exclude != null && exclude.matcher(t).find()) continue;
            out.add(new Stat(class_2561.method_43470(t), t));
        }
        return out;
    }

    /** Live stats, else a placeholder (editor/settings preview). */
    public static List<Stat> statsOrPlaceholder(ModConfig config) {
        List<Stat> live = currentStats(config);
        if (!live.isEmpty()) return live;
        List<Stat> ph = new ArrayList<>();
        // Splits on "|" with any surrounding spaces, giving three sample stats.
        for (String s : EDITOR_PLACEHOLDER.split("\\s*\\|\\s*")) ph.add(new Stat(class_2561.method_43470(s), s));
        return ph;
    }

    /** Segment texts (for bounds + the per-stat editor). */
    public static List<String> segmentsOrPlaceholder(ModConfig config) {
        List<String> out = new ArrayList<>();
        for (Stat s : statsOrPlaceholder(config)) out.add(s.text());
        return out;
    }

    /** A segment made only of separator chars ("|" and/or whitespace). */
    private static boolean isSeparator(String trimmed) {
        // The whole string must be made of "|" and whitespace characters.
        return trimmed.matches("[|\\s]+");
    }

    // ── Distinct chat-channel indicator (own spot + scale, its own colour) ──────

    /**
     * The channel part of the action bar: the first part containing
     * chatChannelMatch. Returns null when no match text is configured or nothing
     * matches.
     */
    public static Stat currentChannel(ModConfig config) {
        String match = config.chatChannelMatch;
        // A blank match disables the indicator and the chat input colouring.
        if (match == null || match.isBlank()) return null;
        class_2561 root = ActionBarTracker.lastComponent;
        if (root != null && !root.method_10855().isEmpty()) {
            for (class_2561 sib : root.method_10855()) {
                String t = sib.getString().trim();
                // Case-sensitive match. Unlike currentStats, this applies no exclude or separator
                // filtering, and the first match wins.
                if (t.contains(match)) return new Stat(sib, t);
            }
        }
        String text = ActionBarTracker.lastText;
        if (text == null || text.isBlank()) return null;
        String[] parts;
        try { parts = text.trim().split(config.actionBarSplitRegex); }
        catch (Exception e) { parts = new String[]{text.trim()}; }
        for (String p : parts) {
            String t = p.trim();
            if (t.contains(match)) return new Stat(class_2561.method_43470(t), t);
        }
        return null;
    }

    /** Live channel, else a placeholder (settings/editor preview). */
    public static Stat channelOrPlaceholder(ModConfig config) {
        Stat live = currentChannel(config);
        return live != null ? live : new Stat(class_2561.method_43470("✉ general"), "✉ general");
    }

    /** Render the channel indicator (used live + by the settings/editor preview,
     *  where there may be no live match — then a placeholder shows). */
    public static void renderChannel(class_332 g, class_310 mc, ModConfig config, boolean editorPreview) {
        Stat ch = editorPreview ? channelOrPlaceholder(config) : currentChannel(config);
        // Live mode draws nothing until some part matches chatChannelMatch.
        if (ch == null) return;
        int screenW = mc.method_22683().method_4486();
        int screenH = mc.method_22683().method_4502();
        int x = (int) (config.chatChannelX * screenW);
        int y = (int) (config.chatChannelY * screenH);
        class_4587 pose = g.method_51448(); pose.method_22903();
        pose.method_46416(x, y, 200); pose.method_22905(config.chatChannelScale, config.chatChannelScale, 1f);
        // Uses the widget's actionBarBackground flag; there is no separate setting for the
        // indicator.
        if (config.actionBarBackground) g.method_25294(-2, -2, mc.field_1772.method_1727(ch.text()) + 2, mc.field_1772.field_2000 + 1, PANEL_ARGB);
        g.method_51439(mc.field_1772, ch.component(), 0, 0, 0xFFFFFFFF, true);
        pose.method_22909();
    }

    /** [x, y, w, h] of the channel indicator for the editor hit-target (always, in preview). */
    public static int[] getChannelBounds(class_310 mc, ModConfig config) {
        int screenW = mc.method_22683().method_4486();
        int screenH = mc.method_22683().method_4502();
        float scale = config.chatChannelScale;
        // Uses the placeholder, so the editor always has a target to grab.
        String text = channelOrPlaceholder(config).text();
        return new int[]{ (int) (config.chatChannelX * screenW), (int) (config.chatChannelY * screenH),
                (int) (mc.field_1772.method_1727(text) * scale), (int) (mc.field_1772.field_2000 * scale) };
    }

    /** Colour for the chat input: the current channel's colour from chatChannelColors
     *  (first substring match), else def. */
    public static int currentChannelColor(ModConfig config, int def) {
        Stat ch = currentChannel(config);
        if (ch == null) return def;
        // Case-insensitive, unlike actionBarStatColors.
        String t = ch.text().toLowerCase();
        for (String entry : config.chatChannelColors) {        // "substring=#RRGGBB"
            int eq = entry.indexOf('=');
            if (eq <= 0) continue;
            String kw = entry.substring(0, eq).trim().toLowerCase();
            if (!kw.isEmpty() && t.contains(kw)) return parseColor(entry.substring(eq + 1), def);
        }
        return def;
    }

    /** Send the next configured channel-cycle command. */
    public static boolean cycleChannel(class_310 mc, ModConfig config) {
        // Returns false without advancing the index when there is nothing to send through.
        if (mc == null || mc.field_1724 == null || mc.field_1724.field_3944 == null) return false;
        List<String> cmds = config.chatChannelCycleCommands;
        if (cmds == null || cmds.isEmpty()) return false;
        // The index advances before the blank check, so a blank entry still uses up its turn. The
        // modulo keeps the index valid if the list shrinks.
        channelCycleIndex = (channelCycleIndex + 1) % cmds.size();
        String cmd = cmds.get(channelCycleIndex).trim();
        if (cmd.isEmpty()) return false;
        // The command is passed on without its leading slash.
        if (cmd.startsWith("/")) cmd = cmd.substring(1);
        mc.field_1724.field_3944.method_45730(cmd);
        return true;
    }

    public static boolean isOverChannel(class_310 mc, ModConfig config, double mouseX, double mouseY) {
        int[] b = getChannelBounds(mc, config);
        // Edges are inclusive.
        return mouseX >= b[0] && mouseX <= b[0] + b[2] && mouseY >= b[1] && mouseY <= b[1] + b[3];
    }

    private static Pattern compileExclude(ModConfig config) {
        if (config.actionBarExcludeRegex == null || config.actionBarExcludeRegex.isBlank()) return null;
        // An invalid pattern silently turns exclusion off.
        try { return Pattern.compile(config.actionBarExcludeRegex); } catch (Exception e) { return null; }
    }

    // ── Per-stat free layout accessors (the "separate" model) ───────────────────

    /** Defaults stack the separate stats near the bottom of the screen until moved. */
    public static float statX(ModConfig c, int i) { return i < c.actionBarStatX.size() ? c.actionBarStatX.get(i) : 0.40f; }
    /**
     * Default rows are staggered 0.03 apart. For example, i = 2 gives 0.86.
     */
    public static float statY(ModConfig c, int i) { return i < c.actionBarStatY.size() ? c.actionBarStatY.get(i) : 0.80f + i * 0.03f; }
    /**
     * Pads with the same defaults the getters return, so setting stat i never moves an unplaced
     * stat before it.
     */
    public static void setStatPos(ModConfig c, int i, float x, float y) {
        while (c.actionBarStatX.size() <= i) c.actionBarStatX.add(0.40f);
        while (c.actionBarStatY.size() <= i) c.actionBarStatY.add(0.80f + c.actionBarStatY.size() * 0.03f);
        c.actionBarStatX.set(i, x); c.actionBarStatY.set(i, y);
    }
    /**
     * An unset stat uses the whole-widget scale.
     */
    public static float statScale(ModConfig c, int i) { return i < c.actionBarStatScale.size() ? c.actionBarStatScale.get(i) : c.actionBarScale; }
    public static void setStatScale(ModConfig c, int i, float scale) {
        while (c.actionBarStatScale.size() <= i) c.actionBarStatScale.add(c.actionBarScale);
        c.actionBarStatScale.set(i, scale);
    }

    /** Scaled [x, y, w, h] hit-box of the whole widget (always, in preview). */
    public static int[] getWidgetBounds(class_310 mc, ModConfig config) {
        int screenW = mc.method_22683().method_4486();
        int screenH = mc.method_22683().method_4502();
        float scale = config.actionBarScale;
        int lineH = mc.field_1772.field_2000;
        List<Stat> stats = statsOrPlaceholder(config);
        int w, h;
        // Must mirror renderWidget's layout. The 2 px panel margin is not included.
        if (config.actionBarVertical) {
            int mw = 0; for (Stat s : stats) mw = Math.max(mw, mc.field_1772.method_1727(s.text()));
            w = mw; h = stats.size() * lineH;
        } else {
            int sepW = mc.field_1772.method_1727(" | ");
            int total = 0;
            for (int i = 0; i < stats.size(); i++) {
                total += mc.field_1772.method_1727(stats.get(i).text());
                if (i < stats.size() - 1) total += sepW;
            }
            w = total; h = lineH;
        }
        return new int[]{ (int) (config.actionBarWidgetX * screenW), (int) (config.actionBarWidgetY * screenH),
                (int) (w * scale), (int) (h * scale) };
    }

    /** Scaled [x, y, w, h] hit-box of a single separate stat (for the per-stat editor). */
    public static int[] getStatBounds(class_310 mc, ModConfig config, int i, List<String> segs) {
        int screenW = mc.method_22683().method_4486();
        int screenH = mc.method_22683().method_4502();
        float scale = statScale(config, i);
        // An index past the segments gives empty text and a width of 0.
        String seg = i < segs.size() ? segs.get(i) : "";
        int w = (int) (mc.field_1772.method_1727(seg) * scale);
        int h = (int) (mc.field_1772.field_2000 * scale);
        return new int[]{ (int) (statX(config, i) * screenW), (int) (statY(config, i) * screenH), w, h };
    }

    // ── Colour flash on value change ────────────────────────────────────────────

    /** Starts a flash when the first number in the matched stat changes
     *  (hurt colour when it drops, heal colour when it rises). */
    private static void updateFlash(ModConfig config) {
        if (!config.actionBarFlashEnabled || config.actionBarFlashMatch == null
                || config.actionBarFlashMatch.isBlank()) return;
        Integer cur = null;
        for (Stat s : currentStats(config)) {
            // Only the first stat containing the match is read. The loop stops there even if that
            // stat has no number.
            if (!s.text().contains(config.actionBarFlashMatch)) continue;
            Matcher m = FIRST_NUM.matcher(s.text());
            // A number too large for int leaves cur null, so that frame is skipped.
            if (m.find()) try { cur = Integer.parseInt(m.group(1)); } catch (Exception ignored) {}
            break;
        }
        if (cur == null) return;
        if (lastFlashValue != Integer.MIN_VALUE && !cur.equals(lastFlashValue)) {
            // A falling value uses the hurt colour, a rising one the heal colour. Each has a
            // built-in fallback if its config value does not parse.
            boolean hurt = cur < lastFlashValue;
            flashColorArgb = parseColor(hurt ? config.actionBarHurtColor : config.actionBarHealColor,
                    hurt ? 0xFF8B0000 : 0xFF55FF55);
            flashStartMs = System.currentTimeMillis();
        }
        // Stored every frame with a reading, so each change flashes only once.
        lastFlashValue = cur;
    }

    /** Parse "#RRGGBB"/"#AARRGGBB"/"RRGGBB" to an ARGB int (alpha added if omitted). */
    public static int parseColor(String hex, int fallback) {
        if (hex == null) return fallback;
        // Removes every '#', not just a leading one.
        String s = hex.trim().replace("#", "");
        if (s.isEmpty()) return fallback;
        try {
            long v = Long.parseLong(s, 16);
            // Six digits or fewer get full alpha: "55FF55" gives 0xFF55FF55. Longer values keep
            // their own alpha: "80FF0000" gives 0x80FF0000.
            return s.length() <= 6 ? (int) (0xFF000000L | (v & 0xFFFFFFL)) : (int) v;
        } catch (Exception e) { return fallback; }
    }
}
