package cody.bgplus.client.stats;

import cody.bgplus.BlockgamePlus;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.DayOfWeek;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.temporal.TemporalAdjusters;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.loader.api.FabricLoader;

/**
 * Aggregates chest loot records and persists them to {@code bgplus/loot-stats.json}.
 *
 * <p>Each {@link LootRecord} captures the loot of one chest. The tracker writes these
 * to disk and exposes per-item aggregates across dimension / structure-type /
 * time-window filters.
 *
 * <p>"This Myrk" starts at the most recent Friday 20:00 Europe/London.
 * See {@link #currentMyrkCycleStartMs()}.
 */
@Environment(EnvType.CLIENT)
public class LootStatsTracker {

    private static final Gson GSON   = new GsonBuilder().setPrettyPrinting().create();
    private static final String FILE = "bgplus/loot-stats.json";

    private static LootStatsTracker instance;
    public static LootStatsTracker get() {
        if (instance == null) instance = new LootStatsTracker();
        return instance;
    }

    @Environment(EnvType.CLIENT)
    private static class State {
        List<LootRecord> records = new ArrayList<>();
    }

    private State state = new State();

    public void load() {
        Path path = FabricLoader.getInstance().getGameDir().resolve(FILE);
        if (!Files.exists(path)) { state = new State(); return; }
        try {
            State loaded = GSON.fromJson(Files.readString(path), State.class);
            state = loaded != null ? loaded : new State();
            // A file without "records" gives null here, which would break add and query.
            if (state.records == null) state.records = new ArrayList<>();
        } catch (Exception e) {
            BlockgamePlus.LOGGER.warn("[Blockgame+] Failed to load loot stats: {}", e.getMessage());
            // Keep a copy of the unreadable file (.bak beside it): the next save writes over it.
            try { Files.copy(path, path.resolveSibling(path.getFileName() + ".bak"), java.nio.file.StandardCopyOption.REPLACE_EXISTING); }
            catch (IOException ignored) {}
            state = new State();
        }
    }

    public void save() {
        Path path = FabricLoader.getInstance().getGameDir().resolve(FILE);
        try {
            Files.createDirectories(path.getParent());
            // No pruning here, unlike FishingTracker, so the file grows with every chest.
            Files.writeString(path, GSON.toJson(state));
        } catch (IOException e) {
            BlockgamePlus.LOGGER.warn("[Blockgame+] Failed to save loot stats: {}", e.getMessage());
        }
    }

    public void addRecord(LootRecord record) {
        state.records.add(record);
        save();
    }

    public int getTotalRecords() { return state.records.size(); }

    /**
     * The most recent Myrk cycle boundary in epoch milliseconds — Friday 20:00
     * Europe/London. Used as the "this Myrk" cycle filter.
     */
    public static long currentMyrkCycleStartMs() {
        // London time makes the boundary follow the clock change; 20:00 local is 19:00 UTC in
        // summer.
        ZonedDateTime now = ZonedDateTime.now(ZoneId.of("Europe/London"));
        ZonedDateTime boundary = now
                .with(TemporalAdjusters.previousOrSame(DayOfWeek.FRIDAY))
                .withHour(20).withMinute(0).withSecond(0).withNano(0);
        // Example: Friday 19:30 gives today 20:00, which is ahead, so a week back; Friday 21:00
        // keeps today 20:00; Saturday gives yesterday 20:00.
        if (boundary.isAfter(now)) {
            // minusWeeks keeps local 20:00 even across a daylight-saving change.
            boundary = boundary.minusWeeks(1);
        }
        return boundary.toInstant().toEpochMilli();
    }

    // ── Filtering ────────────────────────────────────────────────────────────

    @Environment(EnvType.CLIENT)
    public enum TimeWindow {
        LAST_HOUR ("Last Hour"),
        /**
         * Despite the constant's name, this is a rolling 24 hours, not the calendar day.
         */
        TODAY     ("Last 24h"),
        THIS_WEEK ("This Myrk"),
        ALL_TIME  ("All Time");

        public final String label;
        TimeWindow(String label) { this.label = label; }
    }

    public static long sinceMs(TimeWindow window) {
        long now = System.currentTimeMillis();
        return switch (window) {
            case LAST_HOUR -> now - 1000L * 60 * 60;
            case TODAY     -> now - 1000L * 60 * 60 * 24;
            // The Myrk cycle start, not a rolling seven days.
            case THIS_WEEK -> currentMyrkCycleStartMs();
            case ALL_TIME  -> 0L;
        };
    }

    /** Records that match dimension + time window. */
    public List<LootRecord> query(String dimensionId, long sinceMs) {
        List<LootRecord> out = new ArrayList<>();
        for (LootRecord r : state.records) {
            // Records with no dimension never match, and a null dimensionId argument matches
            // nothing.
            if (r.dimensionId == null || !r.dimensionId.equals(dimensionId)) continue;
            // Inclusive cutoff, as in chestsSince.
            if (r.timestamp < sinceMs) continue;
            out.add(r);
        }
        return out;
    }

    /** All chest counts within the time window across all dimensions. */
    public int chestsSince(long sinceMs) {
        int n = 0;
        // Counts every dimension, unlike query.
        for (LootRecord r : state.records) if (r.timestamp >= sinceMs) n++;
        return n;
    }

    /**
     * Distinct structure types observed in the given records, in the order
     * they first appear.
     */
    public static List<String> structureTypes(List<LootRecord> records) {
        Set<String> seen = new LinkedHashSet<>();
        // Records with no structure type are left out and only appear under the null filter.
        for (LootRecord r : records) if (r.structureType != null) seen.add(r.structureType);
        return new ArrayList<>(seen);
    }

    // ── Aggregation ──────────────────────────────────────────────────────────

    /**
     * Per-item aggregate for the comparison table.
     *
     * <p>{@code avgPerChest} is the per-chest mean across <em>all</em> chests in the filter,
     * including chests where the item didn't appear. {@code chestsContaining} is just the
     * "appeared at least once" count. {@code maxInOneChest} is the best single drop.
     */
    @Environment(EnvType.CLIENT)
    public static class ItemStats {
        public String itemId;
        public String displayName;
        public long   total;
        public int    maxInOneChest;
        public int    chestsContaining;
        public double avgPerChest;
    }

    /**
     * Computes per-item stats for chests matching {@code structureTypeFilter} (null = no filter).
     * Caller is responsible for time-windowing and dimensioning via {@link #query}.
     *
     * <p>Returns an empty list when no chests match.
     */
    public static List<ItemStats> computeItemStats(List<LootRecord> records, String structureTypeFilter) {
        long totalChests = 0;
        Map<String, ItemStats> map = new LinkedHashMap<>();

        for (LootRecord r : records) {
            // A null filter counts every chest, including those with no structure type.
            if (structureTypeFilter != null && !structureTypeFilter.equals(r.structureType)) continue;
            // Counted before the items check, so chests with no items still lower avgPerChest.
            totalChests++;
            if (r.items == null) continue;
            // Aggregate within this chest in case the same item appears in multiple slots
            Map<String, Integer> thisChest = new HashMap<>();
            for (LootRecord.ItemEntry item : r.items) {
                // Entries without an id are dropped from every total.
                if (item.id == null) continue;
                thisChest.merge(item.id, item.count, Integer::sum);
            }
            for (Map.Entry<String, Integer> e : thisChest.entrySet()) {
                ItemStats s = map.computeIfAbsent(e.getKey(), k -> {
                    ItemStats stats = new ItemStats();
                    stats.itemId = k;
                    return stats;
                });
                s.total += e.getValue();
                s.maxInOneChest = Math.max(s.maxInOneChest, e.getValue());
                s.chestsContaining++;
                // Pick up a display name from the first record we see it in
                if (s.displayName == null) {
                    for (LootRecord.ItemEntry item : r.items) {
                        if (e.getKey().equals(item.id) && item.displayName != null) {
                            s.displayName = item.displayName;
                            break;
                        }
                    }
                }
            }
        }

        // Guards the division. Example: 30 bones over 4 matching chests, 3 containing any, gives
        // avgPerChest 7.5.
        long denom = Math.max(1, totalChests);
        List<ItemStats> out = new ArrayList<>(map.values());
        for (ItemStats s : out) {
            // Items never seen with a display name show their id.
            if (s.displayName == null) s.displayName = s.itemId;
            s.avgPerChest = (double) s.total / denom;
        }
        // Sorted by total, descending; the stable sort keeps ties in first-seen order.
        out.sort((a, b) -> Long.compare(b.total, a.total));
        return out;
    }

    /** Number of chest records matching the structure-type filter. */
    public static int chestCount(List<LootRecord> records, String structureTypeFilter) {
        int n = 0;
        for (LootRecord r : records) {
            // Same filter rule as computeItemStats, so this matches its chest count.
            if (structureTypeFilter != null && !structureTypeFilter.equals(r.structureType)) continue;
            n++;
        }
        return n;
    }
}
