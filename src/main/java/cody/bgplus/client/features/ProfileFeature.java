package cody.bgplus.client.features;

import cody.bgplus.client.ContainerGuard;
import cody.bgplus.client.PartyTracker;
import cody.bgplus.client.ProfileTracker;
import cody.bgplus.client.ServerGuard;
import cody.bgplus.client.config.ModConfig;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.rendering.v1.HudRenderCallback;
import net.minecraft.class_1799;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_4587;
import net.minecraft.class_9290;
import net.minecraft.class_9334;

/**
 * Profile buff widget, fed by the silent /profile read (ProfileContainerMixin copies the
 * 9 buff slots of the profile screen into ProfileTracker.buffSlots and calls parseSlots()).
 *
 * Buff item format read by parseSlots(): the item name is the buff name, and every lore
 * line that ends in a duration is one effect — "<label> <m:ss>" or "<label> <h:mm:ss>",
 * e.g. "+10% Mining XP 5:00". Lore lines without a trailing duration are ignored.
 *
 * The widget counts each effect down from the time of the read and drops buffs whose
 * effects have all run out. Every profileRefreshSeconds the profile is re-read in the
 * background, but only with no screen open and outside ContainerGuard's window.
 */
@Environment(EnvType.CLIENT)
public class ProfileFeature {

    /** "<label> <m:ss>" or "<label> <h:mm:ss>" at the end of a lore line. */
    private static final Pattern EFFECT_LINE =
        Pattern.compile("^(.+?)\\s+(?:(\\d+):)?(\\d+):(\\d{2})$");

    /** How long a silent /profile may go unanswered. */
    private static final long READ_TIMEOUT_MS = 5_000;
    /**
     * When the pending /profile was first seen on a tick; 0 while none is pending.
     */
    private static long pendingSinceMs = 0;

    /** One widget row: its text and colour. */
    @Environment(EnvType.CLIENT)
    private record Line(String text, int color) {}

    // ---- Registration -------------------------------------------------------------

    public void register() {
        ClientTickEvents.END_CLIENT_TICK.register(client -> {
            // Keeps ContainerGuard's window running for every background read.
            ContainerGuard.note(client);

            // Checked after ContainerGuard.note, so the guard is noted on every tick, with or
            // without a player.
            if (client.field_1724 == null) return;
            long now = System.currentTimeMillis();
            // A /profile that opened nothing: disarm it so the player's next one opens normally.
            if (!ProfileTracker.pendingAutoClose) pendingSinceMs = 0;
            else if (pendingSinceMs == 0) pendingSinceMs = now;
            else if (now - pendingSinceMs >= READ_TIMEOUT_MS) ProfileTracker.pendingAutoClose = false;

            ModConfig config = ModConfig.get();
            // Same gate as ProfileContainerMixin: the read also feeds the XP tracker's class level.
            if (!config.profileBuffEnabled && !config.xpTrackerEnabled) return;
            if (!ServerGuard.isAllowed()) return;
            if (client.field_1755 != null) return;
            if (!ContainerGuard.canSendBackgroundCommand()) return;
            if (PartyTracker.pendingPartyRead) return; // the party read takes whatever screen opens next

            // The interval is stamped when the command is sent, not when it is answered.
            if (now - ProfileTracker.lastAutoProfileTime < config.profileRefreshSeconds * 1000L) return;
            ProfileTracker.lastAutoProfileTime = now;
            // Armed before sending, so the screen the command opens is already marked.
            ProfileTracker.pendingAutoClose = true;
            client.field_1724.field_3944.method_45730("profile");
        });

        HudRenderCallback.EVENT.register((g, delta) -> {
            class_310 mc = class_310.method_1551();
            if (mc.field_1724 == null) return;
            ModConfig config = ModConfig.get();
            if (!config.profileBuffEnabled || !config.profileWidgetEnabled) return;
            if (!ServerGuard.isAllowed()) return;
            renderWidget(g, mc, config);
        });
    }

    // ---- Parsing ------------------------------------------------------------------

    /** Turns the non-empty items of ProfileTracker.buffSlots into buffs with their effects. */
    public static List<ProfileTracker.ActiveBuff> parseSlots() {
        List<ProfileTracker.ActiveBuff> buffs = new ArrayList<>();
        for (class_1799 stack : ProfileTracker.buffSlots) {
            if (stack.method_7960()) continue;
            List<ProfileTracker.BuffEffect> effects = new ArrayList<>();
            class_9290 lore = stack.method_57824(class_9334.field_49632);
            if (lore != null) {
                for (class_2561 line : lore.comp_2400()) {
                    // The line is trimmed first because the pattern is anchored at both ends. The
                    // lazy label leaves the whole time to the number groups.
                    Matcher m = EFFECT_LINE.matcher(line.getString().trim());
                    if (!m.find()) continue;
                    // The hour group is optional, so "5:00" gives 0 hours.
                    int hours = m.group(2) != null ? Integer.parseInt(m.group(2)) : 0;
                    // "1:02:03" gives 3600 + 120 + 3 = 3723 seconds; "5:00" gives 300.
                    int secs  = hours * 3600 + Integer.parseInt(m.group(3)) * 60 + Integer.parseInt(m.group(4));
                    effects.add(new ProfileTracker.BuffEffect(m.group(1), secs));
                }
            }
            // A buff with no timed lore lines is kept with an empty effect list.
            buffs.add(new ProfileTracker.ActiveBuff(stack.method_7964().getString(), effects));
        }
        return buffs;
    }

    // ---- Rendering ----------------------------------------------------------------

    public static void renderWidget(class_332 g, class_310 mc, ModConfig config) {
        List<Line> lines = buildLines(config);
        if (lines.isEmpty()) return;

        int screenW = mc.method_22683().method_4486();
        int screenH = mc.method_22683().method_4502();
        int baseX   = (int)(config.profileWidgetX * screenW);
        int baseY   = (int)(config.profileWidgetY * screenH);
        float scale = config.profileWidgetScale;

        // Leaves two pixels between rows.
        int lineH = mc.field_1772.field_2000 + 2;
        int maxW  = 0;
        for (Line line : lines) maxW = Math.max(maxW, mc.field_1772.method_1727(line.text()));
        int totalH = lineH * lines.size();

        class_4587 pose = g.method_51448();
        pose.method_22903();
        pose.method_46416(baseX, baseY, 200f);
        pose.method_22905(scale, scale, 1.0f);

        // The fill spans maxW + 4 by totalH + 2, the size getWidgetBounds reports; change both
        // together.
        g.method_25294(-2, -2, maxW + 2, totalH, 0x60000000);

        for (int i = 0; i < lines.size(); i++) {
            Line line = lines.get(i);
            int w = mc.field_1772.method_1727(line.text());
            // Alignment is within the widest line.
            int x = switch (config.profileTextAlign) {
                case LEFT   -> 0;
                case CENTER -> (maxW - w) / 2;
                case RIGHT  -> maxW - w;
            };
            g.method_51433(mc.field_1772, line.text(), x, i * lineH, line.color(), true);
        }

        pose.method_22909();
    }

    /**
     * Returns the bounding box of the profile widget in scaled GUI coordinates.
     */
    public static int[] getWidgetBounds(class_310 mc, ModConfig config) {
        int screenW = mc.method_22683().method_4486();
        int screenH = mc.method_22683().method_4502();
        int bx = (int)(config.profileWidgetX * screenW);
        int by = (int)(config.profileWidgetY * screenH);
        float scale = config.profileWidgetScale;

        List<Line> lines = buildLines(config);
        if (lines.isEmpty()) {
            // With nothing to show, the bounds are a fixed 110×22 box, scaled.
            return new int[]{ bx, by, (int)(110 * scale), (int)(22 * scale) };
        }

        int lineH = mc.field_1772.field_2000 + 2;
        int maxW  = 0;
        for (Line line : lines) maxW = Math.max(maxW, mc.field_1772.method_1727(line.text()));
        return new int[]{ bx, by, (int)((maxW + 4) * scale), (int)((lineH * lines.size() + 2) * scale) };
    }

    /**
     * One line per buff still running (name, plus its longest time left when the details
     * are off); with profileShowEffectDetails, an indented line per running effect below it.
     */
    private static List<Line> buildLines(ModConfig config) {
        long now = System.currentTimeMillis();
        List<Line> lines = new ArrayList<>();
        for (ProfileTracker.ActiveBuff buff : ProfileTracker.parsedBuffs) {
            int longest = 0;
            for (ProfileTracker.BuffEffect effect : buff.effects) {
                longest = Math.max(longest, effect.remainingSecs(now, ProfileTracker.lastReadTime));
            }
            // A buff whose effects all have 0 left is dropped. A buff with no effects always stays
            // and is shown without a time.
            if (!buff.effects.isEmpty() && longest == 0) continue;

            if (!config.profileShowEffectDetails) {
                String text = buff.effects.isEmpty() ? buff.name : buff.name + "  " + formatTime(longest);
                lines.add(new Line(text, 0xFFFFD700));
                continue;
            }
            lines.add(new Line(buff.name, 0xFFFFD700));
            for (ProfileTracker.BuffEffect effect : buff.effects) {
                int left = effect.remainingSecs(now, ProfileTracker.lastReadTime);
                // Expired effects are hidden while the buff's other effects keep running.
                if (left == 0) continue;
                String label = config.profileAbbreviateEffects ? abbreviate(effect.label) : effect.label;
                lines.add(new Line(" " + label + "  " + formatTime(left), 0xFFFFFFFF));
            }
        }
        return lines;
    }

    /** Shortens every word of letters to its first three: "+10% Mining Experience" → "+10% Min Exp". */
    private static String abbreviate(String label) {
        StringBuilder sb = new StringBuilder();
        // Splits on single spaces, so runs of spaces stay as empty words. Words that do not start
        // with a letter, such as "+10%", are kept whole.
        for (String word : label.split(" ")) {
            if (sb.length() > 0) sb.append(' ');
            sb.append(word.length() > 3 && Character.isLetter(word.charAt(0)) ? word.substring(0, 3) : word);
        }
        return sb.toString();
    }

    /** m:ss, or h:mm:ss from an hour up — the format of the lore. */
    private static String formatTime(int secs) {
        // 3723 gives "1:02:03"; 300 gives "5:00".
        int h = secs / 3600;
        int m = (secs % 3600) / 60;
        int s = secs % 60;
        return h > 0 ? String.format("%d:%02d:%02d", h, m, s) : String.format("%d:%02d", m, s);
    }
}
