package cody.bgplus.client.stats;

import cody.bgplus.BlockgamePlus;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.loader.api.FabricLoader;

/**
 * Fishing catch tracker. Writes to {@code bgplus/fishing-stats.json}.
 *
 * Per-catch records give us both per-species biggest/smallest/counts (for the
 * stats table) and the personal-best log (filter the list where isBigPb == true).
 */
@Environment(EnvType.CLIENT)
public class FishingTracker {

    private static final Gson GSON   = new GsonBuilder().setPrettyPrinting().create();
    private static final String FILE = "bgplus/fishing-stats.json";
    /**
     * 90 days is 7,776,000,000 ms, above the int limit, so the leading 1000L keeps the product in
     * long.
     */
    private static final long PRUNE_AGE_MS = 1000L * 60 * 60 * 24 * 90; // 90 days

    private static FishingTracker instance;
    public static FishingTracker get() {
        if (instance == null) instance = new FishingTracker();
        return instance;
    }

    /**
     * Gson maps these fields by name, so renaming one stops existing files from filling it.
     */
    @Environment(EnvType.CLIENT)
    public static class FishCatch {
        public long   timestamp;
        public String itemName;       // "Ocean Bass" or null if unknown
        public double sizeCm;
        public boolean isBigPb;
        public boolean isSmallPb;
        public String qualifier;      // "HUGE" if applicable, else null
        /** True when this catch was flagged as a species discovery. */
        public boolean isDiscovery;
    }

    @Environment(EnvType.CLIENT)
    private static class State {
        List<FishCatch> catches = new ArrayList<>();
        /** Species names marked as seen via markSpeciesSeen(). */
        Set<String> seenDiscoveries = new HashSet<>();
    }

    private State state = new State();
    /**
     * Kept outside State, so it is never saved. The flag methods bounds-check it because load()
     * can replace the list it points into.
     */
    private int lastCatchIndex = -1;

    // ── I/O ────────────────────────────────────────────────────────────────────

    public void load() {
        Path path = FabricLoader.getInstance().getGameDir().resolve(FILE);
        // A missing file starts empty; nothing is written until the first save.
        if (!Files.exists(path)) { state = new State(); return; }
        try {
            // Gson returns null for an empty file, which falls back to a fresh State.
            State loaded = GSON.fromJson(Files.readString(path), State.class);
            state = loaded != null ? loaded : new State();
            if (state.catches == null)            state.catches          = new ArrayList<>();
            if (state.seenDiscoveries == null)    state.seenDiscoveries  = new HashSet<>();
            // Pruning happens only on load; old catches stay in memory for the session and leave
            // the file at the next save.
            pruneOldRecords();
        } catch (Exception ex) {
            BlockgamePlus.LOGGER.warn("[Blockgame+] Failed to load fishing stats: {}", ex.getMessage());
            // Keep a copy of the unreadable file (.bak beside it): the next save writes over it.
            try { Files.copy(path, path.resolveSibling(path.getFileName() + ".bak"), java.nio.file.StandardCopyOption.REPLACE_EXISTING); }
            catch (IOException ignored) {}
            // The unreadable file is copied before this reset, since the next save overwrites it.
            state = new State();
        }
    }

    private void pruneOldRecords() {
        long cutoff = System.currentTimeMillis() - PRUNE_AGE_MS;
        // Discovery catches are pruned too, so isSpeciesNew turns false once a species' discovery
        // is over 90 days old.
        state.catches.removeIf(c -> c.timestamp < cutoff);
    }

    public void save() {
        Path path = FabricLoader.getInstance().getGameDir().resolve(FILE);
        try {
            Files.createDirectories(path.getParent());
            // Every record or flag rewrites the whole file.
            Files.writeString(path, GSON.toJson(state));
        } catch (IOException ex) {
            BlockgamePlus.LOGGER.warn("[Blockgame+] Failed to save fishing stats: {}", ex.getMessage());
        }
    }

    // ── Recording ──────────────────────────────────────────────────────────────

    public void recordCatch(String itemName, double sizeCm) {
        recordCatch(itemName, sizeCm, null);
    }

    public void recordCatch(String itemName, double sizeCm, String qualifier) {
        // Debounce same event firing twice in 1s.
        long now = System.currentTimeMillis();
        if (!state.catches.isEmpty()) {
            FishCatch last = state.catches.get(state.catches.size() - 1);
            // Skipped only if within 1000 ms and name, exact size and qualifier all match. Null
            // names are never debounced.
            if (now - last.timestamp < 1000
                    && itemName != null && itemName.equals(last.itemName)
                    && Double.compare(sizeCm, last.sizeCm) == 0
                    && Objects.equals(qualifier, last.qualifier)) {
                return;
            }
        }

        FishCatch fc = new FishCatch();
        fc.timestamp = now;
        fc.itemName  = itemName;
        fc.sizeCm    = sizeCm;
        fc.qualifier = qualifier;

        state.catches.add(fc);
        // A debounced duplicate returns before this, so later flags land on the first record.
        lastCatchIndex = state.catches.size() - 1;
        save();
    }

    /** Mark last catch as a personal best. */
    public void flagLastCatchBigPb() {
        if (lastCatchIndex < 0 || lastCatchIndex >= state.catches.size()) return;
        state.catches.get(lastCatchIndex).isBigPb = true;
        save();
    }

    public void flagLastCatchSmallPb() {
        if (lastCatchIndex < 0 || lastCatchIndex >= state.catches.size()) return;
        state.catches.get(lastCatchIndex).isSmallPb = true;
        save();
    }

    public void flagLastCatchDiscovery() {
        if (lastCatchIndex < 0 || lastCatchIndex >= state.catches.size()) return;
        state.catches.get(lastCatchIndex).isDiscovery = true;
        save();
    }

    /** True if a discovery catch exists for this species and it hasn't been marked seen yet. */
    public boolean isSpeciesNew(String itemName) {
        // A null name is never new.
        if (itemName == null) return false;
        // Species already marked via markSpeciesSeen() are no longer new.
        if (state.seenDiscoveries.contains(itemName)) return false;
        for (FishCatch fc : state.catches) {
            if (fc.isDiscovery && itemName.equals(fc.itemName)) return true;
        }
        return false;
    }

    /** Mark a species as seen so it no longer counts as new. */
    public void markSpeciesSeen(String itemName) {
        if (itemName == null) return;
        // Returns early so an unchanged set does not trigger a file write.
        if (state.seenDiscoveries.contains(itemName)) return;
        state.seenDiscoveries.add(itemName);
        save();
    }

    // ── Aggregation ────────────────────────────────────────────────────────────

    @Environment(EnvType.CLIENT)
    public enum TimeWindow {
        LAST_HOUR("Last Hour"),
        LAST_24H ("Last 24h"),
        ALL_TIME ("All Time");

        public final String label;
        TimeWindow(String label) { this.label = label; }
    }

    public static long sinceMs(TimeWindow w) {
        long now = System.currentTimeMillis();
        return switch (w) {
            case LAST_HOUR -> now - 1000L * 60 * 60;
            case LAST_24H  -> now - 1000L * 60 * 60 * 24;
            // 0 lets every stored catch through, which still means only the last 90 days after a
            // load.
            case ALL_TIME  -> 0L;
        };
    }

    @Environment(EnvType.CLIENT)
    public static class FishStats {
        public String itemName;
        public long   count;
        public double biggestCm;
        public double smallestCm;
        public int    bigPbCount;
        public int    smallPbCount;
        public int    hugeCount;
    }

    /**
     * Computes per-species stats for catches within the given window.
     * Returned list is sorted by catch count descending.
     */
    public List<FishStats> computeStats(long sinceMs) {
        Map<String, FishStats> map = new LinkedHashMap<>();
        for (FishCatch fc : state.catches) {
            // The cutoff is inclusive: a catch exactly at sinceMs counts.
            if (fc.timestamp < sinceMs) continue;
            if (fc.itemName == null)    continue;
            // LinkedHashMap plus a stable sort keeps species with equal counts in first-seen
            // order.
            FishStats s = map.computeIfAbsent(fc.itemName, k -> {
                FishStats fs = new FishStats();
                fs.itemName = k;
                // Seeded high so the first positive size always becomes the smallest.
                fs.smallestCm = Double.MAX_VALUE;
                return fs;
            });
            s.count++;
            if (fc.isBigPb)   s.bigPbCount++;
            if (fc.isSmallPb) s.smallPbCount++;
            // The qualifier must equal "HUGE" exactly, case included.
            if ("HUGE".equals(fc.qualifier)) s.hugeCount++;
            // Sizes of zero or below still count as catches but never set biggest or smallest.
            if (fc.sizeCm > 0) {
                if (fc.sizeCm > s.biggestCm)  s.biggestCm  = fc.sizeCm;
                if (fc.sizeCm < s.smallestCm) s.smallestCm = fc.sizeCm;
            }
        }
        // Fix up Double.MAX_VALUE for species we never got a size for.
        List<FishStats> result = new ArrayList<>(map.values());
        for (FishStats s : result) {
            // A species with no positive size reports 0 for both biggest and smallest.
            if (s.smallestCm == Double.MAX_VALUE) s.smallestCm = 0;
        }
        result.sort((a, b) -> Long.compare(b.count, a.count));
        return result;
    }

    /** Total catches stored. */
    public int getTotalCatches() { return state.catches.size(); }

    /** Total catches in the given window. */
    public long catchesSince(long sinceMs) {
        long n = 0;
        // Same inclusive cutoff as computeStats.
        for (FishCatch fc : state.catches) if (fc.timestamp >= sinceMs) n++;
        return n;
    }

    /** Unique species among stored catches. */
    public int uniqueSpeciesAllTime() {
        Set<String> names = new HashSet<>();
        // Ignores any time window and skips null names.
        for (FishCatch fc : state.catches) if (fc.itemName != null) names.add(fc.itemName);
        return names.size();
    }
}
