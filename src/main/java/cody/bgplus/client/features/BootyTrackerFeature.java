/*
 * Records booty chests that the player opens in the resource dimension and tracks the weekly reset
 * cycle, storing everything through the BootyStateManager singleton. register loads the saved
 * state. On each server join it resets the session flags and starts two delayed daemon threads
 * that hand work back to the client thread: a reset check after 3 s and a community waypoint sync
 * after 12 s. Each client tick re-checks for a reset at most once a minute until a prompt is
 * shown. It also detects a newly opened screen whose title contains "Booty" and records the
 * targeted block as a chest. The static handlers are entry points for the booty commands and
 * return the manager's results.
 */
package cody.bgplus.client.features;

import cody.bgplus.BlockgamePlus;
import cody.bgplus.client.ServerGuard;
import cody.bgplus.client.community.CommunityClient;
import cody.bgplus.client.config.ModConfig;

import java.time.DayOfWeek;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.temporal.TemporalAdjusters;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.minecraft.class_124;
import net.minecraft.class_2338;
import net.minecraft.class_239;
import net.minecraft.class_2558;
import net.minecraft.class_2561;
import net.minecraft.class_2568;
import net.minecraft.class_310;
import net.minecraft.class_3965;
import net.minecraft.class_437;

@Environment(EnvType.CLIENT)
public class BootyTrackerFeature {

    /**
     * Compared against the full identifier string of the player's current dimension.
     */
    private static final String RESOURCE_DIM = "minecraft:resource";
    private static final long RESET_CHECK_INTERVAL_MS = 60_000L;

    /**
     * The screen seen on the previous tick; chest detection runs only when this reference changes,
     * so one opening is handled once, not on every tick the screen stays open.
     */
    private class_437 lastScreen = null;
    /**
     * Set once the archive prompt is shown, which also stops the per-minute polling; each join
     * clears it.
     */
    private boolean promptedThisSession = false;
    /**
     * Starting at 0 makes the first eligible tick run the check at once.
     */
    private long lastPeriodicResetCheckMs = 0L;

    public void register() {
        // Loaded before the join and tick handlers are registered, so they see the saved chests
        // and the saved reset epoch.
        BootyStateManager.get().load();

        ClientPlayConnectionEvents.JOIN.register((handler, sender, client) -> {
            lastScreen = null;
            promptedThisSession = false;
            if (!ServerGuard.isAllowed()) return;
            // The sleeps run off the client thread, and client.execute moves the real work back
            // onto it, where player and game state are read. Daemon threads don't keep the JVM
            // alive at exit, and an interrupted sleep just runs the task early.
            Thread joinCheck = new Thread(() -> {
                try { Thread.sleep(3000); } catch (InterruptedException ignored) {}
                client.execute(() -> checkForReset(client));
            }, "bgplus-booty-join");
            joinCheck.setDaemon(true);
            joinCheck.start();
            Thread communitySync = new Thread(() -> {
                try { Thread.sleep(12000); } catch (InterruptedException ignored) {}
                client.execute(() -> syncCommunityWaypoints(client));
            }, "bgplus-booty-community-sync");
            communitySync.setDaemon(true);
            communitySync.start();
        });

        ClientTickEvents.END_CLIENT_TICK.register(this::onTick);
    }

    private void syncCommunityWaypoints(class_310 client) {
        if (!ServerGuard.isAllowed()) return;
        ModConfig config = ModConfig.get();
        if (!config.bootyTrackerEnabled || !config.bootyCommunitySync) return;
        // A blank endpoint or a blank token skips the sync without any message.
        if (config.communityEndpointUrl.isBlank() || config.communityToken.isBlank()) return;
        CommunityClient.fetchBootyWaypoints(
                config.communityEndpointUrl, config.communityToken, waypoints -> {
                    // The merge is posted to the client thread, and ServerGuard is checked again
                    // at that later point before any state changes.
                    client.execute(() -> {
                        if (!ServerGuard.isAllowed()) return;
                        int added = BootyStateManager.get().mergeCommunityWaypoints(waypoints, ModConfig.get());
                        if (added > 0 && client.field_1724 != null) {
                            client.field_1724.method_7353(
                                    class_2561.method_43470("§a[Blockgame+] §f" + added + "§a community Myrk waypoint"
                                            + (added == 1 ? "" : "s") + " synced to your map."), false);
                        }
                        BlockgamePlus.LOGGER.info("[Blockgame+] Community booty sync: {} new waypoint(s) merged.", added);
                    });
                });
    }

    private void onTick(class_310 client) {
        if (client.field_1724 == null || client.field_1687 == null) return;
        ModConfig config = ModConfig.get();
        if (!config.bootyTrackerEnabled) return;
        if (!ServerGuard.isAllowed()) return;

        // Without the 60 s throttle, checkForReset would run on every tick until the prompt
        // appears.
        if (!promptedThisSession) {
            long nowMs = System.currentTimeMillis();
            if (nowMs - lastPeriodicResetCheckMs >= RESET_CHECK_INTERVAL_MS) {
                lastPeriodicResetCheckMs = nowMs;
                checkForReset(client);
            }
        }

        String dim = client.field_1724.method_37908().method_27983().method_29177().toString();
        if (!RESOURCE_DIM.equals(dim)) return;

        class_437 currentScreen = client.field_1755;
        // The reference comparison means detection runs only on the tick the screen changes, and
        // lastScreen is updated before the title checks so non-booty screens are remembered too.
        if (currentScreen == lastScreen) return;
        lastScreen = currentScreen;
        if (currentScreen == null) return;

        String title = currentScreen.method_25440().getString();
        if (!title.contains("Booty")) return;

        // The chest position comes from the hit result held in client.field_1765 when the screen
        // opens, not from the screen; anything other than a class_3965 records nothing.
        class_239 hit = client.field_1765;
        if (!(hit instanceof class_3965 blockHit)) return;

        class_2338 pos = blockHit.method_17777();
        int x = pos.method_10263(), y = pos.method_10264(), z = pos.method_10260();

        // addChest's result gates only the waypoint rebuild and the log line; markExplored runs on
        // every booty screen opening, even for a chest already known.
        boolean added = BootyStateManager.get().addChest(x, y, z, config.clusterRadius);
        if (added) {
            BootyStateManager.get().rebuildWaypoints(config);
            BlockgamePlus.LOGGER.info("[Blockgame+] Booty chest at ({}, {}, {}). Chests: {}, Structures: {}",
                    x, y, z, BootyStateManager.get().getTotalChests(), BootyStateManager.get().getTotalStructures());
        }

        BootyStateManager.get().markExplored(x, z, config);
    }

    // Most recent Friday 20:00 (London time) reset boundary, in epoch seconds.
    private static long lastFridayResetEpoch() {
        ZonedDateTime now = ZonedDateTime.now(ZoneId.of("Europe/London"));
        ZonedDateTime lastFridayAt8pm = now
                .with(TemporalAdjusters.previousOrSame(DayOfWeek.FRIDAY))
                .withHour(20).withMinute(0).withSecond(0).withNano(0);
        // previousOrSame keeps today when it is Friday, so on Friday at 18:00 the candidate is
        // today at 20:00, which is still ahead, and stepping back one week gives last Friday at
        // 20:00. On Friday at 21:00 or on Saturday the candidate stands. Because the zone is
        // fixed, the boundary stays at 20:00 local time across daylight-saving changes.
        if (lastFridayAt8pm.isAfter(now)) {
            lastFridayAt8pm = lastFridayAt8pm.minusWeeks(1);
        }
        return lastFridayAt8pm.toEpochSecond();
    }

    // Guided archive — prompt once per session when the week-reset boundary has passed
    // since the last reset we marked. Fresh installs just mark the current cycle as seen.
    private void checkForReset(class_310 client) {
        if (client.field_1724 == null) return;
        ModConfig config = ModConfig.get();
        if (!config.bootyTrackerEnabled || !config.autoArchivePrompt) return;
        if (promptedThisSession) return;
        long boundaryEpoch = lastFridayResetEpoch();
        long savedEpoch = BootyStateManager.get().getLastResetEpoch();
        if (savedEpoch == 0) {
            BootyStateManager.get().markResetWeek();
            return;
        }
        boolean isNewWeek = boundaryEpoch > savedEpoch;
        // With chests on record the saved epoch is not updated here, so later sessions keep
        // prompting until something else marks the week; with no chests the new week is marked
        // without a message.
        if (isNewWeek && BootyStateManager.get().getTotalChests() > 0) {
            promptedThisSession = true;
            // The command text gets its own style with the click and hover events built here, and
            // the trailing text repeats the leading color.
            client.field_1724.method_7353(class_2561.method_43470("[Blockgame+] The resource world has likely reset (it's past Friday 20:00 UTC / 3 PM EST / 4 PM EDT)! Run ")
                    .method_27692(class_124.field_1054)
                    .method_10852(class_2561.method_43470("/bgplus booty archive")
                            .method_27694(s -> s
                                    .method_10977(class_124.field_1068)
                                    .method_30938(true)
                                    .method_10958(new class_2558(class_2558.class_2559.field_11750, "/bgplus booty archive"))
                                    .method_10949(new class_2568(class_2568.class_5247.field_24342,
                                            class_2561.method_43470("Click to archive waypoints and reset the map")))))
                    .method_10852(class_2561.method_43470(" to save old waypoints and start a fresh map.").method_27692(class_124.field_1054)), false);
        } else if (isNewWeek) {
            BootyStateManager.get().markResetWeek();
        }
    }

    // ── Command handlers ──────────────────────────────────────────────────────

    public static String handleRecordCommand(class_310 client, String name) {
        if (client.field_1724 == null) return null;
        // Only the block x and z of the player's position are passed; no height is recorded for a
        // structure.
        int px = client.field_1724.method_24515().method_10263();
        int pz = client.field_1724.method_24515().method_10260();
        return BootyStateManager.get().recordStructure(px, pz, name);
    }

    public static String handleArchiveCommand(class_310 client) {
        if (client.field_1724 == null) return null;
        String dim = client.field_1724.method_37908().method_27983().method_29177().toString();
        // Archiving is refused inside the resource dimension: the player gets a red chat notice
        // and the handler returns null, just as it does with no player.
        if (RESOURCE_DIM.equals(dim)) {
            client.field_1724.method_7353(class_2561.method_43470("[Blockgame+] Please leave Myrkhiem first, then run this command. Resetting the map while inside the resource world may cause issues.")
                    .method_27692(class_124.field_1061), false);
            return null;
        }
        ModConfig config = ModConfig.get();
        String tag = BootyStateManager.get().archiveAndReset(config);
        BlockgamePlus.LOGGER.info("[Blockgame+] Booty waypoints archived as {}", tag);
        return tag;
    }

    public static String handleExportCommand(class_310 client) {
        return BootyStateManager.get().exportState();
    }

    public static int handleImportCommand(class_310 client, String filename) {
        ModConfig config = ModConfig.get();
        // A negative count skips the rebuild and is returned unchanged; zero or more triggers a
        // rebuild.
        int count = BootyStateManager.get().importAndMerge(filename, config.clusterRadius);
        if (count >= 0) {
            BootyStateManager.get().rebuildWaypoints(config);
        }
        return count;
    }

    public static int handleExploreCommand(class_310 client) {
        ModConfig config = ModConfig.get();
        // Returns the count from rebuildWaypoints, with no player or dimension check.
        return BootyStateManager.get().rebuildWaypoints(config);
    }
}
