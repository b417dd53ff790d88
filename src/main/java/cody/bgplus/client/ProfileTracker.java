/*
 * Holds the last profile read: nine buff slot stacks, read and auto-probe timestamps, the pending
 * auto-close flag and container id, and the parsed buffs with their timed effects. Each effect's
 * remaining time is worked out from the shared read time passed in by the caller.
 */
package cody.bgplus.client;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1799;

@Environment(EnvType.CLIENT)
public class ProfileTracker {

    public static final int SLOT_COUNT = 9;
    /**
     * Every slot is filled with field_8037 in the static block, so the array never holds null.
     */
    public static final class_1799[] buffSlots = new class_1799[SLOT_COUNT];
    static { Arrays.fill(buffSlots, class_1799.field_8037); }

    public static long lastReadTime  = 0;

    // ── Auto-probe ────────────────────────────────────────────────────────────
    public static long    lastAutoProfileTime     = 0;
    public static boolean pendingAutoClose         = false;
    public static int     pendingProfileContainerId = -1;

    // ── Parsed profile buffs ──────────────────────────────────────────────────
    public static class BuffEffect {
        public final String label;
        public final int    durationSecs;
        public BuffEffect(String label, int durationSecs) {
            this.label = label; this.durationSecs = durationSecs;
        }
        /** Returns remaining seconds at the given wall-clock time, relative to readTimeMs. */
        public int remainingSecs(long nowMs, long readTimeMs) {
            // Whole elapsed seconds are subtracted; a 120 s effect read 45.9 s ago gives 75, and
            // results clamp at 0.
            return Math.max(0, durationSecs - (int)((nowMs - readTimeMs) / 1000L));
        }
    }

    public static class ActiveBuff {
        public final String           name;
        public final List<BuffEffect> effects;
        public ActiveBuff(String name, List<BuffEffect> effects) {
            this.name = name; this.effects = effects;
        }
    }

    public static List<ActiveBuff> parsedBuffs = new ArrayList<>();
}
