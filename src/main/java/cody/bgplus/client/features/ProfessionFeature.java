/*
 * Tracks skill XP on the client from two sources: XP boss bars, scanned every tick, and skill
 * containers opened by background commands, whose item lore is parsed into the shared
 * ProfessionTracker entry list. The tick hook runs the bar scan, the command sequence and the rate
 * sampling, in that order. The HUD hook draws the widget and the gain flash from that same list.
 * The command sequence is a small state machine over readStep and answeredStep: one command is
 * sent, and the next goes out only once parseSlots marks it answered or a timeout passes.
 */
package cody.bgplus.client.features;

import cody.bgplus.client.ContainerGuard;
import cody.bgplus.client.PartyTracker;
import cody.bgplus.client.ProfessionTracker;
import cody.bgplus.client.ServerGuard;
import cody.bgplus.client.config.ModConfig;
import cody.bgplus.client.mixin.BossHealthOverlayAccessor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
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
import net.minecraft.class_345;
import net.minecraft.class_4587;
import net.minecraft.class_9290;
import net.minecraft.class_9334;

/**
 * XP tracker: reads the server's XP boss bars and the silent profession /
 * proficiency / reputation reads into {@link ProfessionTracker}, keeps the
 * per-skill XP rates, and draws the XP widget and the gain flash.
 *
 * <p>An XP boss bar is titled {@code "<Skill> +<gain> XP (<total>)"}, e.g.
 * {@code "Mining +12 XP (340)"}: the gain of this update and the running total
 * gained while the bar has been up; the bar's progress is the level percent.
 * A new title is a gain; the same title with a new progress only refreshes the total.
 *
 * <p>In the "Your Professions" / "Your Proficiencies" / "Your Reputations"
 * containers each skill is an item named after the skill with the lore lines
 * {@code "Level: 12"}, optionally {@code "Prestige: 1"}, and {@code "XP: 340 / 1,000"}.
 * Slot 13 of the profile screen carries the class level the same way.
 */
@Environment(EnvType.CLIENT)
public class ProfessionFeature {

    /**
     * Anchored at both ends, so a title with any extra text is not an XP bar; the lazy first group
     * lets a name hold spaces, e.g. "Deep Sea +1,200 XP (3,400)" gives name "Deep Sea", gain 1200
     * and total 3400 once commas are stripped.
     */
    private static final Pattern XP_BAR_PATTERN =
        Pattern.compile("^(.+?) \\+([\\d,]+) XP \\(([\\d,]+)\\)$");
    /**
     * Matched with find, so these three patterns hit anywhere inside a lore line.
     */
    private static final Pattern LEVEL_PATTERN    = Pattern.compile("Level: (\\d+)");
    private static final Pattern PRESTIGE_PATTERN = Pattern.compile("Prestige: (\\d+)");
    private static final Pattern XP_PATTERN       = Pattern.compile("XP: ([\\d,]+) / ([\\d,]+)");

    /** The silent reads, sent in turn: server command and the kind of skill it lists. */
    private static final String[] READ_COMMANDS = { "professions", "proficiencies", "reputations" };
    /**
     * Index-aligned with READ_COMMANDS; readStep indexes both arrays.
     */
    private static final String[] READ_KINDS    = { "profession", "proficiency", "reputation" };
    /** How long a read may stay unanswered before the next one is sent. */
    private static final long READ_TIMEOUT_MS = 5_000;

    /** Combat skills, counted as proficiencies until a read says otherwise. */
    private static final Set<String> COMBAT_SKILLS = Set.of("healing", "melee", "magic", "ranged");

    /** UUIDs of XP boss bars hidden from the vanilla overlay; read on the render thread. */
    public static final Set<UUID> suppressedBossBarUuids = ConcurrentHashMap.newKeySet();

    /** Skill name -> "profession" / "proficiency" / "reputation", as the reads listed it. */
    private static final Map<String, String> skillKinds = new ConcurrentHashMap<>();

    /** Last title and progress seen per XP boss bar. */
    @Environment(EnvType.CLIENT)
    private record BarState(String title, float percent) {}
    /**
     * Touched only from readBossBars on the tick thread, so a plain map is used.
     */
    private static final Map<UUID, BarState> seenBars = new HashMap<>();

    /** Index of the silent read in flight, -1 = none. */
    private static volatile int readStep = -1;
    /**
     * Set by parseSlots to the step it parsed; a step counts as answered when this equals
     * readStep.
     */
    private static volatile int answeredStep = -1;
    /**
     * Send time of the current step, measured against READ_TIMEOUT_MS.
     */
    private static long readStepTime = 0;

    // ---- Registration -------------------------------------------------------------

    public void register() {
        // Stored rates are loaded once, before either hook can run.
        ProfessionTracker.loadRates();

        ClientTickEvents.END_CLIENT_TICK.register(client -> {
            // No player means no world is joined, so nothing is tracked.
            if (client.field_1724 == null) return;
            ModConfig config = ModConfig.get();
            if (!config.xpTrackerEnabled) {
                // Clearing lets the vanilla overlay show every bar again while the tracker is off;
                // the other state is kept.
                suppressedBossBarUuids.clear();
                return;
            }
            if (!ServerGuard.isAllowed()) return;
            readBossBars(client, config);
            tickSilentReads(client, config);
            tickRates(config);
        });

        HudRenderCallback.EVENT.register((g, delta) -> {
            class_310 mc = class_310.method_1551();
            if (mc.field_1724 == null) return;
            ModConfig config = ModConfig.get();
            if (!config.xpTrackerEnabled) return;
            if (!ServerGuard.isAllowed()) return;
            if (config.xpTrackerWidgetEnabled) renderWidget(g, mc, config);
            renderFlash(g, mc, config);
        });
    }

    // ---- Boss bars ----------------------------------------------------------------

    private static void readBossBars(class_310 mc, ModConfig config) {
        // The accessor exposes the overlay's live bars, keyed by UUID.
        Map<UUID, class_345> events =
            ((BossHealthOverlayAccessor) mc.field_1705.method_1740()).bgplus_getEvents();
        // UUIDs of the XP bars present this tick, used to prune seenBars and to sync the
        // suppressed set.
        Set<UUID> xpBars = new HashSet<>();
        for (Map.Entry<UUID, class_345> bar : events.entrySet()) {
            String title = bar.getValue().method_5414().getString();
            Matcher m = XP_BAR_PATTERN.matcher(title);
            // Bars whose title doesn't match are left alone and never suppressed.
            if (!m.find()) continue;
            UUID uuid = bar.getKey();
            xpBars.add(uuid);

            float percent = bar.getValue().method_5412();
            BarState last = seenBars.get(uuid);
            // An exact repeat of title and progress has nothing new to report.
            if (last != null && last.title().equals(title) && last.percent() == percent) continue;
            seenBars.put(uuid, new BarState(title, percent));

            String name = m.group(1).trim();
            int total   = Integer.parseInt(m.group(3).replace(",", ""));
            // A bar seen for the first time counts as a gain, so a bar already up when it is first
            // scanned reports its shown gain once; an unchanged title with new progress only
            // refreshes the total.
            if (last == null || !last.title().equals(title)) {
                int gain = Integer.parseInt(m.group(2).replace(",", ""));
                ProfessionTracker.onXpGain(name, gain, total, percent);
            } else {
                ProfessionTracker.onXpFlash(name, total, percent);
            }
        }
        // Dropping state for vanished bars means a bar that reappears with the same title is
        // counted as a new gain.
        seenBars.keySet().retainAll(xpBars);

        if (config.xpTrackerSuppressBossBars) {
            // Removing stale UUIDs before adding current ones, instead of clearing, never leaves a
            // still-present bar missing from the set while the render thread reads it.
            suppressedBossBarUuids.removeIf(uuid -> !xpBars.contains(uuid));
            suppressedBossBarUuids.addAll(xpBars);
        } else {
            suppressedBossBarUuids.clear();
        }
    }

    // ---- Silent reads -------------------------------------------------------------

    /**
     * Every xpTrackerRefreshSeconds sends /professions, /proficiencies and
     * /reputations one after another; the container mixins read them unseen.
     */
    private static void tickSilentReads(class_310 mc, ModConfig config) {
        long now = System.currentTimeMillis();
        if (readStep < 0) {
            // E.g. a refresh of 60 seconds waits 60,000 ms after the start of the last cycle.
            if (now - ProfessionTracker.lastAutoTime < config.xpTrackerRefreshSeconds * 1000L) return;
            if (mc.field_1755 != null || !ContainerGuard.canSendBackgroundCommand()) return;
            if (PartyTracker.pendingPartyRead) return; // the party read takes whatever screen opens next
            // Stamped when the cycle starts, so the interval runs from the first command, not from
            // the last answer.
            ProfessionTracker.lastAutoTime = now;
            sendRead(mc, 0, now);
            return;
        }
        // Wait for the container mixin to hand the slots over, or give up after a while.
        if (answeredStep != readStep && now - readStepTime < READ_TIMEOUT_MS) return;
        // The finished step's close flag is disarmed whether it was answered or timed out.
        clearPending(readStep);
        // Returns with readStep unchanged, so a later tick passes the check above again and
        // retries the advance.
        if (PartyTracker.pendingPartyRead) return;
        int next = readStep + 1;
        // If the next command can't be sent right now, the cycle ends instead of waiting; after
        // step 2, next is 3 and the cycle also ends.
        if (next < READ_COMMANDS.length && mc.field_1755 == null && ContainerGuard.canSendBackgroundCommand()) {
            sendRead(mc, next, now);
        } else {
            readStep = -1;
        }
    }

    private static void sendRead(class_310 mc, int step, long now) {
        switch (step) {
            // Each command arms its own close flag before it is sent, so only the container it
            // asked for is taken as a background read.
            case 0 -> ProfessionTracker.pendingAutoClose = true;
            case 1 -> ProfessionTracker.pendingProficiencyClose = true;
            case 2 -> ProfessionTracker.pendingReputationClose = true;
        }
        // Reset before readStep changes, so the new step counts as unanswered until parseSlots
        // runs during it.
        answeredStep = -1;
        readStep = step;
        readStepTime = now;
        // The command strings carry no leading slash.
        mc.field_1724.field_3944.method_45730(READ_COMMANDS[step]);
    }

    /** Disarms an unanswered read so a later screen of that title opens normally. */
    private static void clearPending(int step) {
        switch (step) {
            case 0 -> ProfessionTracker.pendingAutoClose = false;
            case 1 -> ProfessionTracker.pendingProficiencyClose = false;
            case 2 -> ProfessionTracker.pendingReputationClose = false;
        }
    }

    /** Reads every skill item of a professions / proficiencies / reputations container. */
    public static void parseSlots(List<class_1799> items) {
        // Read once so every item of this container gets the same kind; a container opened while
        // no read is in flight (-1) still updates entries but records no kinds.
        int step = readStep;
        for (class_1799 stack : items) {
            if (stack.method_7960()) continue;
            ProfessionTracker.Entry parsed = parseEntry(stack);
            if (parsed == null) continue;
            if (step >= 0) skillKinds.put(parsed.name, READ_KINDS[step]);

            ProfessionTracker.Entry entry = null;
            for (ProfessionTracker.Entry e : ProfessionTracker.professions) {
                // Matched by name, ignoring case, with the class-level entry skipped so a skill of
                // the same name can't overwrite it.
                if (!e.isClassLevel && e.name.equalsIgnoreCase(parsed.name)) { entry = e; break; }
            }
            if (entry == null) {
                entry = parsed;
                ProfessionTracker.professions.add(entry);
            } else {
                // The existing entry object is kept, so its rate history survives; only the level
                // fields are replaced.
                copyLevel(parsed, entry);
            }
            // Applied to new and existing entries alike.
            ProfessionTracker.applyStoredRates(entry);
        }
        ProfessionTracker.lastReadTime = System.currentTimeMillis();
        // Runs after the loop, so entries added in this pass are included.
        ProfessionTracker.dedupeByName();
        // Lets tickSilentReads advance on its next tick without waiting out the timeout.
        answeredStep = step;
    }

    /** Reads the class level from slot 13 of the profile screen. */
    public static void parseClassLevelSlot(class_1799 stack) {
        // The class level lives in at most one isClassLevel entry created here; later reads update
        // it, name included, in place.
        if (stack.method_7960()) return;
        ProfessionTracker.Entry parsed = parseEntry(stack);
        if (parsed == null) return;
        for (ProfessionTracker.Entry e : ProfessionTracker.professions) {
            if (e.isClassLevel) {
                e.name = parsed.name;
                copyLevel(parsed, e);
                return;
            }
        }
        // Marked before it is added, so parseSlots never matches this entry.
        parsed.isClassLevel = true;
        ProfessionTracker.applyStoredRates(parsed);
        ProfessionTracker.professions.add(parsed);
    }

    /** Skill item -> entry, or null when its lore has no level. */
    private static ProfessionTracker.Entry parseEntry(class_1799 stack) {
        // Items without lore give null and are skipped.
        class_9290 lore = stack.method_57824(class_9334.field_49632);
        if (lore == null) return null;
        ProfessionTracker.Entry e = new ProfessionTracker.Entry();
        boolean hasLevel = false;
        // Every line is tried against all three patterns; if several lines match, the last one
        // wins.
        for (class_2561 line : lore.comp_2400()) {
            String text = line.getString();
            Matcher m = LEVEL_PATTERN.matcher(text);
            if (m.find()) { e.level = Integer.parseInt(m.group(1)); hasLevel = true; }
            m = PRESTIGE_PATTERN.matcher(text);
            if (m.find()) e.prestige = Integer.parseInt(m.group(1));
            m = XP_PATTERN.matcher(text);
            if (m.find()) {
                e.currentXP = Long.parseLong(m.group(1).replace(",", ""));
                e.maxXP     = Long.parseLong(m.group(2).replace(",", ""));
                // E.g. "XP: 340 / 1,000" gives 340 / 1000 = 0.34; a max of 0 gives 0 instead of
                // dividing by zero.
                e.percent   = e.maxXP > 0 ? (float) e.currentXP / e.maxXP : 0f;
            }
        }
        // A level is required; prestige and XP are optional.
        if (!hasLevel) return null;
        e.name = stack.method_7964().getString().trim();
        e.icon = stack.method_7972();
        return e;
    }

    /**
     * The name and all rate fields of the target are left untouched.
     */
    private static void copyLevel(ProfessionTracker.Entry from, ProfessionTracker.Entry to) {
        to.icon      = from.icon;
        to.level     = from.level;
        to.prestige  = from.prestige;
        to.currentXP = from.currentXP;
        to.maxXP     = from.maxXP;
        to.percent   = from.percent;
    }

    /** Reputation names seen in the reputations read, for the per-reputation toggles. */
    public static List<String> knownReputationNames() {
        List<String> names = new ArrayList<>();
        // Only names recorded while the reputations command was in flight are listed.
        skillKinds.forEach((name, kind) -> { if (kind.equals("reputation")) names.add(name); });
        names.sort(String.CASE_INSENSITIVE_ORDER);
        return names;
    }

    /** "profession", "proficiency" or "reputation" for a skill name. */
    public static String skillKind(String name) {
        // A linear search, because keys keep their original case and the lookup ignores it.
        String key = name.trim();
        for (Map.Entry<String, String> e : skillKinds.entrySet()) {
            if (e.getKey().equalsIgnoreCase(key)) return e.getValue();
        }
        // The fallback for names no read has classified: "Melee" gives "proficiency", "Mining"
        // gives "profession".
        return COMBAT_SKILLS.contains(key.toLowerCase()) ? "proficiency" : "profession";
    }

    // ---- Rates --------------------------------------------------------------------

    private static void tickRates(ModConfig config) {
        long now = System.currentTimeMillis();
        long rateUpdateMs = config.xpRateUpdateMinutes * 60_000L;
        boolean changed = false;
        for (ProfessionTracker.Entry e : ProfessionTracker.professions) {
            // The first tick for an entry only starts its interval; nothing is sampled yet.
            if (e.lastXpRateUpdateTime == 0) {
                e.lastXpRateUpdateTime = now;
                continue;
            }
            long intervalMs = now - e.lastXpRateUpdateTime;
            if (intervalMs < rateUpdateMs) continue;

            // Snapshots hold the XP of each closed interval, trimmed to the newest xpRateBacklog.
            long xp = e.xpSinceLastSnapshot;
            e.xpRateSnapshots.addLast(xp);
            e.xpSinceLastSnapshot = 0;
            e.lastXpRateUpdateTime = now;
            while (e.xpRateSnapshots.size() > config.xpRateBacklog) e.xpRateSnapshots.pollFirst();
            // The average uses the nominal interval, not the measured one: with 5-minute intervals
            // and snapshots [600, 0, 900], 1500 / (3 × 300,000) = 0.005 XP per ms; intervals with
            // no XP still count.
            long totalXp = 0;
            for (long s : e.xpRateSnapshots) totalXp += s;
            e.cachedXpRatePerMs = totalXp == 0 ? 0f
                : (float) totalXp / (e.xpRateSnapshots.size() * rateUpdateMs);

            // Only intervals with XP count towards the all-time stats.
            if (xp > 0) {
                // All-time stats use the measured intervalMs, which can exceed the nominal one by
                // up to a tick.
                ProfessionTracker.updateStoredRate(e.name, xp, intervalMs, e.cachedXpRatePerMs);
                e.allTimeTotalXp += xp;
                e.allTimeTotalMs += intervalMs;
                if (e.cachedXpRatePerMs > e.peakXpRatePerMs) e.peakXpRatePerMs = e.cachedXpRatePerMs;
                changed = true;
            }
        }
        // Saved only when at least one entry gained XP in a closed interval.
        if (changed) ProfessionTracker.saveRates();
    }

    // ---- Rendering ----------------------------------------------------------------

    /** Skills the widget shows: recent gains (DYNAMIC) or the manual list, filtered. */
    private static List<ProfessionTracker.Entry> shownEntries(ModConfig config) {
        List<ProfessionTracker.Entry> out = new ArrayList<>();
        if (config.xpTrackerDisplayMode == ModConfig.XpDisplayMode.MANUAL) {
            // Follows the order of the manual list; the first entry matching each name is taken,
            // then filtered.
            for (String name : config.xpTrackerManualList) {
                for (ProfessionTracker.Entry e : ProfessionTracker.professions) {
                    if (e.name.equalsIgnoreCase(name.trim()) && isShown(e, config)) { out.add(e); break; }
                }
            }
        } else {
            long now = System.currentTimeMillis();
            long activeMs = config.xpTrackerActiveSeconds * 1000L;
            for (ProfessionTracker.Entry e : ProfessionTracker.professions) {
                // DYNAMIC shows entries that gained XP within the last xpTrackerActiveSeconds.
                if (now - e.lastXpGainMs < activeMs && isShown(e, config)) out.add(e);
            }
        }
        return out;
    }

    private static boolean isShown(ProfessionTracker.Entry e, ModConfig config) {
        // The class level follows its own toggle and skips the checks below.
        if (e.isClassLevel) return config.xpTrackerShowClassLevel;
        // A reputation needs the global toggle and must not be on the hidden list, compared by
        // name ignoring case.
        if (skillKind(e.name).equals("reputation")) {
            return config.xpTrackerShowReputations
                && config.xpTrackerHiddenReputations.stream().noneMatch(h -> h.trim().equalsIgnoreCase(e.name));
        }
        return switch (e.name.trim().toLowerCase()) {
            case "healing"     -> config.xpTrackerShowHealing;
            case "melee"       -> config.xpTrackerShowMelee;
            case "magic"       -> config.xpTrackerShowMagic;
            case "ranged"      -> config.xpTrackerShowRanged;
            case "mining"      -> config.xpTrackerShowMining;
            case "logging"     -> config.xpTrackerShowLogging;
            case "archaeology" -> config.xpTrackerShowArchaeology;
            case "fishing"     -> config.xpTrackerShowFishing;
            case "herbalism"   -> config.xpTrackerShowHerbalism;
            case "hunting"     -> config.xpTrackerShowHunting;
            case "cooking"     -> config.xpTrackerShowCooking;
            case "runecarving" -> config.xpTrackerShowRunecarving;
            case "alchemy"     -> config.xpTrackerShowAlchemy;
            // Names without their own toggle are always shown.
            default            -> true;
        };
    }

    private static String nameText(ProfessionTracker.Entry e) {
        // A level of 0 leaves the number out; the two trailing spaces separate the name from the
        // percent.
        return e.level > 0 ? e.name + " " + e.level + "  " : e.name + "  ";
    }

    private static String percentText(ProfessionTracker.Entry e) {
        // Locale.US keeps the decimal point, e.g. 0.34 gives "34.0%".
        return String.format(Locale.US, "%.1f%%", e.percent * 100f);
    }

    /** "  ~12,340 XP/hr", or "" when the rate is off or not measured yet. */
    private static String rateText(ProfessionTracker.Entry e, ModConfig config) {
        if (!config.xpTrackerShowXpRate || e.cachedXpRatePerMs <= 0) return "";
        boolean perHour = config.xpRateUnit == ModConfig.XpRateUnit.PER_HOUR;
        // E.g. 0.005 XP per ms × 3,600,000 gives "  ~18,000 XP/hr"; per minute it is "  ~300
        // XP/min".
        long rate = Math.round(e.cachedXpRatePerMs * (perHour ? 3_600_000f : 60_000f));
        return String.format(Locale.US, "  ~%,d XP%s", rate, perHour ? "/hr" : "/min");
    }

    /**
     * A 20-pixel row centres the 16-pixel icon with 2 pixels above and below.
     */
    private static final int ROW_H   = 20;
    private static final int ICON_SZ = 16;
    private static final int GAP     = 4;

    public static void renderWidget(class_332 g, class_310 mc, ModConfig config) {
        List<ProfessionTracker.Entry> shown = shownEntries(config);
        if (shown.isEmpty()) return;

        int screenW = mc.method_22683().method_4486();
        int screenH = mc.method_22683().method_4502();
        // The position is stored as a fraction of the scaled screen, e.g. 0.5 on a 480-wide screen
        // gives x 240.
        int baseX   = (int)(config.xpTrackerWidgetX * screenW);
        int baseY   = (int)(config.xpTrackerWidgetY * screenH);
        float scale = config.xpTrackerWidgetScale;

        int maxW = widgetWidth(mc, shown, config);
        int totalH = ROW_H * shown.size();

        class_4587 pose = g.method_51448();
        pose.method_22903();
        pose.method_46416(baseX, baseY, 200f);
        // Scaling after translating keeps the base point in screen coordinates while all rows
        // below are drawn in widget coordinates.
        pose.method_22905(scale, scale, 1.0f);

        // Fills from -2,-2 to maxW+4,totalH+2 at alpha 0x60; getWidgetBounds reports a box of this
        // size.
        g.method_25294(-2, -2, maxW + 4, totalH + 2, 0x60000000);

        for (int i = 0; i < shown.size(); i++) {
            ProfessionTracker.Entry e = shown.get(i);
            int rowY  = i * ROW_H;
            // Vertically centred; a 9-pixel font gives (20 − 9) / 2 = 5.
            int textY = rowY + (ROW_H - mc.field_1772.field_2000) / 2;

            if (!e.icon.method_7960()) g.method_51427(e.icon, 0, rowY + (ROW_H - ICON_SZ) / 2);
            int tx = ICON_SZ + GAP;
            String name = nameText(e);
            String pct  = percentText(e);
            g.method_51433(mc.field_1772, name, tx, textY, 0xFFFFD700, true);
            // Each segment starts where the previous one ends; widgetWidth measures the same
            // strings joined, so the row widths agree.
            tx += mc.field_1772.method_1727(name);
            g.method_51433(mc.field_1772, pct, tx, textY, 0xFFFFFFFF, true);
            tx += mc.field_1772.method_1727(pct);
            String rate = rateText(e, config);
            if (!rate.isEmpty()) g.method_51433(mc.field_1772, rate, tx, textY, 0xFFAAAAAA, true);
        }

        // Pops the pose pushed above, so later HUD drawing is untranslated and unscaled.
        pose.method_22909();
    }

    /**
     * Returns the bounding box of the XP widget in scaled GUI coordinates.
     */
    public static int[] getWidgetBounds(class_310 mc, ModConfig config) {
        int screenW = mc.method_22683().method_4486();
        int screenH = mc.method_22683().method_4502();
        int bx = (int)(config.xpTrackerWidgetX * screenW);
        int by = (int)(config.xpTrackerWidgetY * screenH);
        float scale = config.xpTrackerWidgetScale;

        List<ProfessionTracker.Entry> shown = shownEntries(config);
        if (shown.isEmpty()) {
            // With nothing shown, a fixed 110×22 box, scaled, keeps the widget's area at a nonzero
            // size.
            return new int[]{ bx, by, (int)(110 * scale), (int)(22 * scale) };
        }

        int maxW = widgetWidth(mc, shown, config);
        int totalH = ROW_H * shown.size();
        // Adding 6 and 4 matches the span of the background fill, -2 to maxW+4 and -2 to totalH+2,
        // times scale.
        return new int[]{ bx, by, (int)((maxW + 6) * scale), (int)((totalH + 4) * scale) };
    }

    /** Width of the widest row: icon, gap, name, percent and rate. */
    private static int widgetWidth(class_310 mc, List<ProfessionTracker.Entry> shown, ModConfig config) {
        int maxW = 0;
        for (ProfessionTracker.Entry e : shown) {
            int w = ICON_SZ + GAP + mc.field_1772.method_1727(nameText(e) + percentText(e) + rateText(e, config));
            if (w > maxW) maxW = w;
        }
        return maxW;
    }

    /** The gain readout at the left/right edge for the latest gain, fading out after the display time. */
    private static void renderFlash(class_332 g, class_310 mc, ModConfig config) {
        ProfessionTracker.Entry latest = null;
        for (ProfessionTracker.Entry e : ProfessionTracker.professions) {
            // Picks the entry with the newest gain time among those whose last gain is positive.
            if (e.lastXpGain > 0 && (latest == null || e.lastXpGainMs > latest.lastXpGainMs)) latest = e;
        }
        if (latest == null) return;

        long age       = System.currentTimeMillis() - latest.lastXpGainMs;
        long displayMs = config.xpFlashDisplaySeconds * 1000L;
        long fadeMs    = config.xpFlashFadeSeconds * 1000L;
        // When fadeMs is 0, every age past the display time returns here, so the division below
        // never sees zero.
        if (age >= displayMs + fadeMs) return;
        // E.g. 3 seconds of display and 2 of fade at age 4 seconds gives 1 − 1000/2000 = 0.5, so
        // alpha is 127.
        float opacity = age <= displayMs ? 1f : 1f - (float)(age - displayMs) / fadeMs;
        int alpha = (int)(opacity * 255);
        if (alpha < 4) return; // the text renderer draws alpha below 4 fully opaque

        String xpText  = String.format(Locale.US, "+%,d %s XP", latest.lastXpGain, latest.name);
        String pctText = latest.maxXP > 0
            ? String.format(Locale.US, "+%.1f%%", latest.lastXpGain * 100f / latest.maxXP) : null;
        String text = switch (config.xpFlashContent) {
            case XP_ONLY        -> xpText;
            case PERCENT_ONLY   -> pctText != null ? pctText + " " + latest.name : xpText;
            case XP_AND_PERCENT -> pctText != null ? xpText + " (" + pctText + ")" : xpText;
        };

        int screenW = mc.method_22683().method_4486();
        int screenH = mc.method_22683().method_4502();
        int w = mc.field_1772.method_1727(text);
        int h = mc.field_1772.field_2000;
        // Placed 6 pixels from the chosen edge and centred vertically.
        int x = config.xpFlashSide == ModConfig.XpFlashSide.LEFT ? 6 : screenW - w - 6;
        int y = (screenH - h) / 2;

        // The background alpha fades with the text, up to 96 (0x60) at full opacity.
        g.method_25294(x - 2, y - 2, x + w + 2, y + h + 2, ((int)(opacity * 96)) << 24);
        // Green text whose alpha is the faded value.
        g.method_51433(mc.field_1772, text, x, y, (alpha << 24) | 0x55FF55, true);
    }
}
