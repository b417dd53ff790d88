package cody.bgplus.client;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_310;
import net.minecraft.class_465;

/**
 * Tracks recent container screen opens so that fully-background auto-reads don't
 * fire while the player is interacting with a real server container.
 *
 * Callers check canSendBackgroundCommand(), which returns false during a short
 * BUFFER_MS window after a container screen was last seen.
 */
@Environment(EnvType.CLIENT)
public final class ContainerGuard {

    private ContainerGuard() {}

    /**
     * How long after a container Screen appears before background commands are
     * allowed to fire again.
     */
    public static final long BUFFER_MS = 2_000;

    /**
     * Volatile so a write from one thread is seen by callers on another; 0 means no container seen
     * yet.
     */
    private static volatile long lastContainerOpenMs = 0;

    /**
     * If a container Screen is currently open, records the time so that the
     * BUFFER_MS window starts from then.
     */
    public static void note(class_310 mc) {
        // Each call while the screen stays open pushes the window forward, so the buffer counts
        // from the last call that saw it. Any other screen, or none, leaves the timestamp
        // unchanged.
        if (mc.field_1755 instanceof class_465<?>) {
            lastContainerOpenMs = System.currentTimeMillis();
        }
    }

    /**
     * Returns {@code true} when it is safe to fire a background command
     * (not within BUFFER_MS of the last container-screen appearance).
     */
    public static boolean canSendBackgroundCommand() {
        // Example: a container seen at 10000 ms blocks commands until 12000 ms.
        return System.currentTimeMillis() - lastContainerOpenMs >= BUFFER_MS;
    }

    /** Clears the guard so a stale timestamp doesn't block later commands. */
    public static void reset() {
        lastContainerOpenMs = 0;
    }
}
