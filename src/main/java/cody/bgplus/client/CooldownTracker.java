/*
 * Keeps a synchronized list of item cooldowns, one per item display name, each timed from when it
 * was last read. Expired entries are pruned lazily at the start of every call, so callers only see
 * running cooldowns, and activeEntries hands back a copy they can iterate without holding the
 * lock.
 */
package cody.bgplus.client;

import java.util.ArrayList;
import java.util.List;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1799;

@Environment(EnvType.CLIENT)
public class CooldownTracker {

    public static class Entry {
        public final class_1799 item;
        public final String    key;
        public       long      readTimeMs;
        public       float     cooldownSecs;

        Entry(class_1799 item, String key, long readTimeMs, float cooldownSecs) {
            this.item = item; this.key = key;
            this.readTimeMs = readTimeMs; this.cooldownSecs = cooldownSecs;
        }

        public float remaining() {
            // Elapsed milliseconds become seconds and are subtracted; for example, a 5 s cooldown
            // read 3.5 s ago gives 1.5, and anything past its end clamps to 0.
            return Math.max(0f, cooldownSecs - (System.currentTimeMillis() - readTimeMs) / 1000f);
        }
    }

    private static final List<Entry> entries = new ArrayList<>();

    public static synchronized void set(class_1799 item, float secs) {
        long now = System.currentTimeMillis();
        // Key by plain-text item name so repeated reads of the same item update one entry.
        String key = item.method_7960() ? "__empty__" : item.method_7964().getString();
        entries.removeIf(e -> e.remaining() <= 0f);
        for (Entry e : entries) {
            // A matching key restarts the timer with the new duration instead of adding a second
            // row.
            if (e.key.equals(key)) {
                e.readTimeMs     = now;
                e.cooldownSecs   = secs;
                return;
            }
        }
        entries.add(new Entry(item.method_7972(), key, now, secs));
    }

    public static synchronized List<Entry> activeEntries() {
        entries.removeIf(e -> e.remaining() <= 0f);
        return new ArrayList<>(entries);
    }

    public static synchronized boolean hasActive() {
        entries.removeIf(e -> e.remaining() <= 0f);
        return !entries.isEmpty();
    }
}
