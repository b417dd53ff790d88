/*
 * Keeps the list of profession and class skills with their level, XP progress and per-skill rate
 * bookkeeping, plus a separate store of all-time XP totals kept as JSON under the game directory.
 * XP events find their skill by case-insensitive name first, then by a percent within 0.002;
 * onXpGain also reports the delta to SessionTracker and creates an entry when neither lookup
 * matches. dedupeByName merges entries whose names collide after trimming and lowercasing.
 * loadRates fills the store, updateStoredRate adds to it, saveRates writes it, and
 * applyStoredRates copies a stored record into an entry that has none yet.
 */
package cody.bgplus.client;

import cody.bgplus.BlockgamePlus;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_1799;

/**
 * Tracks profession levels and XP rates.
 */
@Environment(EnvType.CLIENT)
public class ProfessionTracker {

    public static class Entry {
        public String    name          = "";
        public class_1799 icon         = class_1799.field_8037;
        public int       level         = 0;
        public int       prestige      = 0;
        public boolean   isClassLevel  = false;
        public long      currentXP     = 0;
        public long      maxXP         = 0;
        /**
         * Compared against incoming percents with a 0.002 tolerance when a name lookup fails.
         */
        public float     percent       = 0f;

        // Per-skill rolling XP rate
        public long  lastXpGainMs                          = 0;
        /**
         * Holds the cumulative total passed in by the caller, not the size of the latest gain.
         */
        public int   lastXpGain                           = 0;
        public long  xpSinceLastSnapshot                  = 0;
        public final ArrayDeque<Long> xpRateSnapshots     = new ArrayDeque<>();
        /**
         * The value -1 marks that no rate has been computed; mergeDuplicate treats any value of 0
         * or less as missing.
         */
        public float cachedXpRatePerMs                    = -1f;
        public long  lastXpRateUpdateTime                 = 0;

        // All-time XP rate (persisted across sessions)
        public long  allTimeTotalXp = 0;
        public long  allTimeTotalMs = 0;
        public float peakXpRatePerMs = 0f;

        public float allTimeAvgXpRatePerMs() {
            // Average over all recorded time; for example, 12000 XP over 600000 ms gives 0.02
            // XP/ms, and zero recorded time yields 0 instead of dividing by zero.
            return allTimeTotalMs > 0 ? (float) allTimeTotalXp / allTimeTotalMs : 0f;
        }
    }

    /**
     * The full roster of profession/class skills.
     * <p>CopyOnWriteArrayList lets several threads read while entries are added.
     */
    public static final List<Entry> professions = new CopyOnWriteArrayList<>();

    // ── Auto-Proficiency ─────────────────────────────────────────────────────
    public static long    lastReadTime               = 0;
    public static long    lastAutoTime               = 0;
    public static boolean pendingAutoClose           = false;
    public static int     pendingContainerId         = -1;
    public static boolean pendingProficiencyClose    = false;
    public static int     pendingProficiencyContainerId = -1;
    public static boolean pendingReputationClose     = false;
    public static int     pendingReputationContainerId  = -1;

    /** Collapses entries whose trimmed names match case-insensitively into one. */
    public static void dedupeByName() {
        Map<String, Entry> keep = new LinkedHashMap<>();
        boolean collapsed = false;
        for (Entry e : professions) {
            // Null names map to the empty key, so all unnamed entries collapse into one, and
            // LinkedHashMap keeps the first-seen order.
            String key = e.name == null ? "" : e.name.trim().toLowerCase();
            Entry existing = keep.get(key);
            if (existing == null) { keep.put(key, e); continue; }
            // Merging is pairwise, so with three matching entries the winner of the first two is
            // then merged with the third.
            keep.put(key, mergeDuplicate(existing, e));
            collapsed = true;
        }
        // The list is rebuilt only when something merged, sparing the copy-on-write list a full
        // copy on calls that find no duplicates.
        if (collapsed) {
            professions.clear();
            professions.addAll(keep.values());
        }
    }

    /**
     * Keeps the entry with an icon or level (else the higher level) and copies over
     * the newer XP gain, a missing rate and a missing icon from the other one.
     */
    private static Entry mergeDuplicate(Entry a, Entry b) {
        // An entry counts as rich if its icon is not empty or its level is above 0.
        boolean aRich = !a.icon.method_7960() || a.level > 0;
        boolean bRich = !b.icon.method_7960() || b.level > 0;
        Entry base;
        Entry other;
        if (aRich && !bRich)      { base = a; other = b; }
        else if (bRich && !aRich) { base = b; other = a; }
        else {
            // When both or neither are rich, the higher level wins and a tie keeps a; levels 3 and
            // 7 keep b, levels 5 and 5 keep a.
            base  = a.level >= b.level ? a : b;
            other = base == a ? b : a;
        }
        // Only the newer gain timestamp and its total are carried over.
        if (other.lastXpGainMs > base.lastXpGainMs) {
            base.lastXpGainMs = other.lastXpGainMs;
            base.lastXpGain   = other.lastXpGain;
        }
        // The whole rate window moves together (rate, pending XP, update time and snapshots) so
        // the copied rate matches its history.
        if (base.cachedXpRatePerMs <= 0f && other.cachedXpRatePerMs > 0f) {
            base.cachedXpRatePerMs    = other.cachedXpRatePerMs;
            base.xpSinceLastSnapshot  = other.xpSinceLastSnapshot;
            base.lastXpRateUpdateTime = other.lastXpRateUpdateTime;
            base.xpRateSnapshots.clear();
            base.xpRateSnapshots.addAll(other.xpRateSnapshots);
        }
        // Checked last, so a base that won on level alone can still pick up the other entry's
        // icon.
        if (base.icon.method_7960() && !other.icon.method_7960()) base.icon = other.icon;
        return base;
    }

    /**
     * Records an XP gain for the named skill; falls back to matching by percent,
     * and adds a new entry if nothing matches.
     */
    public static void onXpGain(String profName, int xpDelta, int xpCumulative, float livePercent) {
        long now = System.currentTimeMillis();
        // The session gets the delta before any lookup, so it is counted even when a new entry
        // ends up being created.
        SessionTracker.addXp(profName, xpDelta);
        for (Entry e : professions) {
            // A null profName matches no name and falls through to the percent search.
            if (e.name.equalsIgnoreCase(profName)) {
                e.lastXpGainMs      = now;
                e.lastXpGain        = xpCumulative;
                e.percent           = livePercent;
                e.xpSinceLastSnapshot += xpDelta;
                return;
            }
        }
        // fuzzy match by percent closeness
        Entry bestMatch = null;
        // Only entries closer than 0.002 qualify and the closest wins, with ties keeping the
        // earlier one; a live 0.4512 against 0.4500 (diff 0.0012) and 0.4530 (diff 0.0018) picks
        // 0.4500.
        float bestDiff  = 0.002f;
        for (Entry e : professions) {
            float diff = Math.abs(e.percent - livePercent);
            if (diff < bestDiff) { bestDiff = diff; bestMatch = e; }
        }
        if (bestMatch != null) {
            // A percent match keeps its stored name; the incoming name is not written over it.
            bestMatch.lastXpGainMs      = now;
            bestMatch.lastXpGain        = xpCumulative;
            bestMatch.percent           = livePercent;
            bestMatch.xpSinceLastSnapshot += xpDelta;
            return;
        }
        // A new entry starts at level 0 with the default icon, so a later richer duplicate wins in
        // mergeDuplicate.
        Entry p = new Entry();
        p.name                = profName == null ? "" : profName.trim();
        p.percent             = livePercent;
        p.lastXpGainMs              = now;
        p.lastXpGain                = xpCumulative;
        p.xpSinceLastSnapshot       = xpDelta;
        professions.add(p);
    }

    /**
     * Records an XP total without a delta. livePercent is only used for fuzzy
     * matching when no entry has the given name.
     */
    public static void onXpFlash(String profName, int totalXp, float livePercent) {
        long now = System.currentTimeMillis();
        for (Entry e : professions) {
            // Unlike onXpGain, this path leaves percent and the snapshot accumulator untouched.
            if (e.name.equalsIgnoreCase(profName)) {
                e.lastXpGain   = totalXp;
                e.lastXpGainMs = now;
                return;
            }
        }
        // Fuzzy fallback — same 0.2% closeness threshold as onXpGain
        Entry bestMatch = null;
        float bestDiff  = 0.002f;
        for (Entry e : professions) {
            float diff = Math.abs(e.percent - livePercent);
            if (diff < bestDiff) { bestDiff = diff; bestMatch = e; }
        }
        // With no name or percent match the total is dropped and no entry is created.
        if (bestMatch != null) {
            bestMatch.lastXpGain   = totalXp;
            bestMatch.lastXpGainMs = now;
        }
    }

    // ── All-time XP rate storage ──────────────────────────────────────────────

    private static final Gson   RATE_GSON = new GsonBuilder().create();
    /**
     * Resolved against the game directory, not the config directory.
     */
    private static final String RATE_FILE = "bgplus/xp-rate-stats.json";

    public static class StoredRateEntry {
        public String name;
        public long   allTimeTotalXp  = 0;
        public long   allTimeTotalMs  = 0;
        public float  peakXpRatePerMs = 0f;
    }

    private static class StoredRateState {
        List<StoredRateEntry> entries = new ArrayList<>();
    }
    /**
     * loadRates replaces this only when the parsed state and its list are non-null, so an empty
     * file keeps the current state.
     */
    private static StoredRateState rateState = new StoredRateState();

    public static void loadRates() {
        Path path = FabricLoader.getInstance().getGameDir().resolve(RATE_FILE);
        if (!Files.exists(path)) return;
        try {
            var loaded = RATE_GSON.fromJson(Files.readString(path), StoredRateState.class);
            if (loaded != null && loaded.entries != null) rateState = loaded;
        } catch (Exception e) {
            BlockgamePlus.LOGGER.warn("[Blockgame+] Failed to load XP rate stats: {}", e.getMessage());
        }
    }

    public static void saveRates() {
        Path path = FabricLoader.getInstance().getGameDir().resolve(RATE_FILE);
        try {
            // Creates the bgplus folder on the first save.
            Files.createDirectories(path.getParent());
            Files.writeString(path, RATE_GSON.toJson(rateState));
        } catch (IOException e) {
            BlockgamePlus.LOGGER.warn("[Blockgame+] Failed to save XP rate stats: {}", e.getMessage());
        }
    }

    /**
     * Accumulates one snapshot-interval's worth of XP into persistent all-time stats.
     *
     * @param xpThisInterval XP gained for this skill since the last snapshot
     * @param intervalMs     Duration of the interval in milliseconds
     * @param intervalRate   Rolling rate (XP/ms) for this interval — compared against peak
     */
    public static void updateStoredRate(String name, long xpThisInterval, long intervalMs, float intervalRate) {
        String key = name.toLowerCase();
        for (StoredRateEntry r : rateState.entries) {
            // The lowercased key is compared case-insensitively, and a new record below keeps the
            // original casing of name.
            if (r.name.equalsIgnoreCase(key)) {
                r.allTimeTotalXp += xpThisInterval;
                r.allTimeTotalMs += intervalMs;
                // The peak only ever rises.
                if (intervalRate > r.peakXpRatePerMs) r.peakXpRatePerMs = intervalRate;
                return;
            }
        }
        StoredRateEntry r = new StoredRateEntry();
        r.name             = name;
        r.allTimeTotalXp   = xpThisInterval;
        r.allTimeTotalMs   = intervalMs;
        // A new record takes this interval's rate as its first peak.
        r.peakXpRatePerMs  = intervalRate;
        rateState.entries.add(r);
    }

    /** Apply persisted all-time stats to a freshly parsed entry. */
    public static void applyStoredRates(Entry entry) {
        // An entry that already has recorded time is left alone, so stats built up in memory are
        // never overwritten by the store.
        if (entry.allTimeTotalMs > 0) return; // already has all-time stats

        for (StoredRateEntry r : rateState.entries) {
            if (r.name.equalsIgnoreCase(entry.name)) {
                entry.allTimeTotalXp  = r.allTimeTotalXp;
                entry.allTimeTotalMs  = r.allTimeTotalMs;
                entry.peakXpRatePerMs = r.peakXpRatePerMs;
                return;
            }
        }
    }
}
