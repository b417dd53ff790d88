package cody.bgplus.client;

import java.util.ArrayDeque;
import java.util.Deque;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

/**
 * Pure state holder for the coin collection tracker.
 */
@Environment(EnvType.CLIENT)
public class CoinTracker {

    public enum State { IDLE, COLLECTING, ANIMATING, DONE, FADING }

    /**
     * All state is static and unsynchronized, so there is one tracker per client.
     */
    public static State  state          = State.IDLE;
    public static int    pendingCoins   = 0;
    public static long   lastCoinTime   = 0;

    // Current on-screen balance
    public static String  balance        = "---";
    public static boolean balanceFlashing = false;   // true → bal text pulses bright
    public static long    flashStartTime  = 0;
    /**
     * Durations here and below are in milliseconds.
     */
    public static final long FLASH_MS      = 500;

    // Animation
    public static long animStartTime = 0;
    public static final long ANIM_MS = 650;

    public static long doneTime  = 0;
    public static long fadeStartTime = 0;
    public static final long FADE_MS = 1000;

    // When the balance was last refreshed automatically
    public static long lastAutoBalTime = 0;

    // Spend delta: brief "bal - XK" display when we see a lower balance than before
    public static int spendDelta          = 0;
    public static long spendDeltaStartTime = 0;
    public static final long SPEND_DELTA_MS = 3000;  // how long to show the delta

    // ── Collection rate ───────────────────────────────────────────────────────
    // Rolling window of coin snapshots used to compute the collection rate.
    public static int  coinsSinceLastSnapshot = 0;
    /**
     * Holds recent snapshots for the rolling window; this class only stores them.
     */
    public static final Deque<Integer> rateSnapshots = new ArrayDeque<>();
    // Coins/ms rate computed from the rolling window
    public static float cachedRatePerMs   = -1f;
    /**
     * cachedRatePerMs starts at -1, a value a real rate cannot take, until the first computation.
     */
    public static long  lastRateUpdateTime = 0;
}
