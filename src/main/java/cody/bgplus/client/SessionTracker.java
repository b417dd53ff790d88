package cody.bgplus.client;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

/** Run-session stats: start time, coins earned and XP totals per name.
 *
 *  Contract:
 *  - startMs backbone for elapsed time.
 *  - coins accumulate from addCoins() calls.
 *  - xpByName keeps a running total per name; xpDescending() returns it
 *    sorted for display.
 *  - reset() clears everything and re-anchors the start time.
 */
@Environment(EnvType.CLIENT)
public final class SessionTracker {
    private SessionTracker() {}

    /**
     * Set when the class loads, so elapsed time counts from then until the first reset().
     */
    private static volatile long sessionStartMs = System.currentTimeMillis();
    private static volatile long coinsEarned = 0L;
    /** Name -> total run XP. ConcurrentHashMap: may be written and read
     *  from different threads. */
    private static final Map<String, Long> xpByName = new ConcurrentHashMap<>();

    /** Reset all counters to zero and re-anchor the start timestamp to now. */
    public static void reset() {
        sessionStartMs = System.currentTimeMillis();
        coinsEarned = 0L;
        xpByName.clear();
    }

    /** Backbone elapsed time anchor. Subtract from System.currentTimeMillis()
     *  to get run elapsed. */
    public static long startMs() { return sessionStartMs; }

    /** Adds n coins to the session total (n > 0). */
    public static void addCoins(int n) {
        // Non-positive n is ignored, so the coin total never goes down until reset().
        if (n > 0) coinsEarned += n;
    }

    public static long coins() {
        return coinsEarned;
    }

    /** Adds delta run-XP to the named line (delta > 0); null names are
     *  ignored. */
    public static void addXp(String name, int delta) {
        // Zero or negative deltas and null names are dropped, so totals only grow until reset();
        // names are trimmed first, so "Foo " and "Foo" share one total.
        if (delta <= 0 || name == null) return;
        // Long accumulator: avoids int overflow on long runs.
        xpByName.merge(name.trim(), (long) delta, Long::sum);
    }

    /** Snapshot of every name -> total XP, highest first (LinkedHashMap
     *  preserves the sorted order). */
    public static Map<String, Long> xpDescending() {
        // Builds a new map on each call, so later addXp() calls don't change a map already
        // returned. Equal totals come out in no set order.
        return xpByName.entrySet().stream()
                .sorted((a, b) -> Long.compare(b.getValue(), a.getValue()))
                .collect(LinkedHashMap::new, (m, e) -> m.put(e.getKey(), e.getValue()), Map::putAll);
    }
}
