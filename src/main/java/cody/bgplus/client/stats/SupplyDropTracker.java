package cody.bgplus.client.stats;

import cody.bgplus.BlockgamePlus;
import cody.bgplus.client.config.ModConfig;
import cody.bgplus.client.features.BootyStateManager;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.loader.api.FabricLoader;

/**
 * Tracks supply drop landings, collections, and matching.
 *
 * Landings and collections are persisted locally, merged into Xaero's waypoint
 * file and uploaded to the community endpoint when one is configured.
 * Records older than 90 days are pruned on load.
 */
@Environment(EnvType.CLIENT)
public class SupplyDropTracker {

    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    private static final String FILE = "bgplus/supply-drops.json";

    /**
     * The 90L makes this long arithmetic: 90 days is 7,776,000,000 ms, which would overflow an int
     * product.
     */
    private static final long PRUNE_AGE_MS = 90L * 24 * 60 * 60 * 1000;

    // ── Singleton ─────────────────────────────────────────────────────────────

    private static SupplyDropTracker instance;
    /**
     * Lazily created with no locking. The state stays empty until load() runs.
     */
    public static SupplyDropTracker get() {
        if (instance == null) instance = new SupplyDropTracker();
        return instance;
    }

    /** Which type of data was first used to create this waypoint. */
    @Environment(EnvType.CLIENT)
    public enum Source {
        /** Landing or collection detected by our own game client. */
        CLIENT,
        /** Landing or collection sourced from the community network. */
        COMMUNITY
    }

    // ── Inner data classes ────────────────────────────────────────────────────

    @Environment(EnvType.CLIENT)
    public static class SupplyDrop {
        public long    landedMs;
        public int     landX, landY, landZ;
        public boolean collected = false;
        public String  collectedBy = null;
        public long    collectedMs = 0L;
        public int     collectX, collectY, collectZ;

        /** Which type of data was first used to create this waypoint. */
        public Source  source       = Source.CLIENT;
        /** Who originally reported this landing. */
        public String  submittedBy  = null;

    }

    // ── State ─────────────────────────────────────────────────────────────────

    @Environment(EnvType.CLIENT)
    private static class State {
        List<SupplyDrop> drops       = new ArrayList<>();
        /** Unix ms of the last logout (0 if never logged out). */
        long lastLogoutMs = 0L;
    }

    private State state = new State();

    // ── Waypoint section markers in Xaero's file ──────────────────────────────

    private static final String BGPLUS_SUPPLY_START =
            "# [bgplus-supply-start]";
    private static final String BGPLUS_SUPPLY_END =
            "# [bgplus-supply-end]";

    // ── Load / Save ───────────────────────────────────────────────────────────

    public void load() {
        java.nio.file.Path path = FabricLoader.getInstance().getGameDir().resolve(FILE);
        if (!Files.exists(path)) { state = new State(); return; }
        try {
            State loaded = GSON.fromJson(Files.readString(path), State.class);
            // Gson returns null for empty content, and an explicit "drops": null leaves the list
            // null, so both cases are reset.
            state = (loaded != null) ? loaded : new State();
            if (state.drops == null) state.drops = new ArrayList<>();
            // Pruning happens only here; the file keeps pruned records until the next save.
            pruneOldRecords();
        } catch (Exception e) {
            BlockgamePlus.LOGGER.warn("[Blockgame+] Failed to load supply drops: {}", e.getMessage());
            // Keep a copy of the unreadable file (.bak beside it): the next save writes over it.
            try { Files.copy(path, path.resolveSibling(path.getFileName() + ".bak"), java.nio.file.StandardCopyOption.REPLACE_EXISTING); }
            catch (IOException ignored) {}
            // After a failed load the state starts empty, and the next save overwrites the file.
            state = new State();
        }
    }

    private void pruneOldRecords() {
        long cutoff = System.currentTimeMillis() - PRUNE_AGE_MS;
        // Age is measured from landedMs, so a collected drop is pruned by when it landed, not when
        // it was collected.
        state.drops.removeIf(d -> d.landedMs < cutoff);
    }

    public void save() {
        java.nio.file.Path path = FabricLoader.getInstance().getGameDir().resolve(FILE);
        try {
            Files.createDirectories(path.getParent());
            // The whole state is rewritten on every call. On failure it is only logged, so memory
            // can run ahead of the file.
            Files.writeString(path, GSON.toJson(state));
        } catch (IOException e) {
            BlockgamePlus.LOGGER.warn("[Blockgame+] Failed to save supply drops: {}", e.getMessage());
        }
    }

    // ── Recording ────────────────────────────────────────────────────────────

    /**
     * Called when a supply drop landing is detected.
     * Ignores duplicates within 2 s at the same XYZ position.
     */
    public void recordLanding(int x, int y, int z, ModConfig config) {
        long now = System.currentTimeMillis();

        // Only an exact XYZ match counts as a duplicate. A second report 1.5 s later is ignored;
        // one 2 s or more later is recorded.
        for (SupplyDrop d : state.drops) {
            if (d.landX == x && d.landY == y && d.landZ == z
                    && (now - d.landedMs) < 2000) {
                BlockgamePlus.LOGGER.debug(
                        "[Blockgame+] Ignoring duplicate supply drop landing at {},{},{}", x, y, z);
                return;
            }
        }

        SupplyDrop drop = new SupplyDrop();
        drop.landedMs = now;
        drop.landX = x; drop.landY = y; drop.landZ = z;
        drop.source = Source.CLIENT;
        state.drops.add(drop);
        BlockgamePlus.LOGGER.info("[Blockgame+] Supply drop landed at {}, {}, {}", x, y, z);
        // Save comes before the waypoint rebuild and upload, so the record is on disk even if
        // those steps fail.
        save();
        rebuildWaypoints(config);
        uploadLanding(drop);
    }

    /**
     * Called when the player is credited with a collection.
     * Finds the nearest uncollected landing within supplyDropMatchRadius blocks.
     */
    public void recordCollection(String playerName, int x, int y, int z, ModConfig config) {
        long now = System.currentTimeMillis();

        // Duplicate collections are matched on X and Z within 5 s; Y is not compared.
        for (SupplyDrop d : state.drops) {
            if (d.collected && d.collectX == x && d.collectZ == z
                    && (now - d.collectedMs) < 5_000) {
                BlockgamePlus.LOGGER.debug(
                        "[Blockgame+] Ignoring duplicate supply collection at {},{},{}", x, y, z);
                return;
            }
        }

        double radius = config.supplyDropMatchRadius;
        SupplyDrop best = null;
        double bestDist = Double.MAX_VALUE;
        for (SupplyDrop d : state.drops) {
            if (d.collected) continue;
            // Distance is horizontal only. Example: landing (100, 64, 100) and collection (103,
            // 70, 104) are 5 blocks apart whatever the Y.
            double dx = d.landX - x, dz = d.landZ - z;
            double dist = Math.sqrt(dx * dx + dz * dz);
            // The radius is inclusive. On a tie the earlier list entry is kept because the
            // comparison is strict.
            if (dist <= radius && dist < bestDist) {
                bestDist = dist;
                best = d;
            }
        }

        if (best == null) {
            // No matching landing is known.
            // Create a new entry so the collection is still recorded.
            best = new SupplyDrop();
            best.landedMs = now;  // use collection time as landing time (best estimate)
            best.landX = x; best.landY = y; best.landZ = z;
            best.source = Source.CLIENT;
            state.drops.add(best);
        }

        best.collected   = true;
        best.collectedBy = playerName;
        best.collectedMs = now;
        best.collectX    = x;
        best.collectY    = y;
        best.collectZ    = z;

        BlockgamePlus.LOGGER.info("[Blockgame+] Supply drop at {},{},{} collected by {}", x, y, z, playerName);
        save();
        rebuildWaypoints(config);
        uploadCollection(best);
    }

    // ── Waypoint rebuild ──────────────────────────────────────────────────────

    /**
     * Merges our supply drop waypoints into Xaero's cm$new_1.txt.
     * Also removes the old separate cm$SupplyDrops.txt file if present.
     *
     * Only uncollected drops from the current Myrk cycle receive a supply waypoint.
     */
    public void rebuildWaypoints(ModConfig config) {
        java.nio.file.Path dir = FabricLoader.getInstance().getGameDir()
                .resolve("xaero/minimap")
                .resolve(BootyStateManager.resolveXaeroFolder(config))
                .resolve("dim%minecraft$resource");

        java.nio.file.Path waypointFile = dir.resolve("cm$new_1.txt");
        java.nio.file.Path legacyFile   = dir.resolve("cm$SupplyDrops.txt");

        // Remove legacy separate file if it still exists
        try { Files.deleteIfExists(legacyFile); } catch (IOException ignored) {}

        long myrkStart = LootStatsTracker.currentMyrkCycleStartMs();
        java.util.LinkedHashSet<String> seenCoords = new java.util.LinkedHashSet<>();
        List<String> supplyLines = new ArrayList<>();

        if (config.supplyDropWaypointEnabled) {
            for (SupplyDrop d : state.drops) {
                // Collected drops and drops from before the current Myrk cycle stay stored but get
                // no waypoint.
                if (d.collected || d.landedMs < myrkStart) continue;
                String key = d.landX + ":" + d.landY + ":" + d.landZ;
                // The first drop at a given XYZ wins, so stacked drops give one waypoint and the
                // waypoint count can be lower than activeCount().
                if (!seenCoords.add(key)) continue;  // deduplicate overlapping drops
                supplyLines.add("waypoint:Supply Drop:S:"
                        + d.landX + ":" + d.landY + ":" + d.landZ
                        + ":" + config.supplyDropWaypointColor
                        + ":false:0:gui.xaero_default:false:0:0:false");
            }
        }

        // With no file and nothing to add, return early so an empty waypoint file is never
        // created.
        if (!Files.exists(waypointFile) && supplyLines.isEmpty()) return;

        List<String> lines;
        try {
            lines = Files.exists(waypointFile)
                    ? new ArrayList<>(Files.readAllLines(waypointFile))
                    : new ArrayList<>();
        } catch (IOException e) {
            BlockgamePlus.LOGGER.warn("[Blockgame+] Could not read {}: {}",
                    waypointFile.getFileName(), e.getMessage());
            return;
        }

        // Remove previous supply section
        int start = lines.indexOf(BGPLUS_SUPPLY_START);
        int end   = lines.indexOf(BGPLUS_SUPPLY_END);
        // The old section is removed only when both markers exist and the end marker comes after
        // the start marker.
        if (start >= 0 && end >= start) {
            lines.subList(start, end + 1).clear();
        }

        // Re-append updated section
        if (!supplyLines.isEmpty()) {
            List<String> block = new ArrayList<>();
            block.add(BGPLUS_SUPPLY_START);
            block.addAll(supplyLines);
            block.add(BGPLUS_SUPPLY_END);
            // The new block goes back where the old section was, so the other waypoints keep their
            // order.
            if (start >= 0) {
                lines.addAll(start, block);
            } else {
                lines.addAll(block);
            }
        }

        try {
            // If the file held only our section and no drops remain, the file is deleted rather
            // than left empty.
            if (lines.isEmpty()) {
                Files.deleteIfExists(waypointFile);
            } else {
                Files.createDirectories(waypointFile.getParent());
                Files.writeString(waypointFile, String.join("\n", lines) + "\n");
            }
            BlockgamePlus.LOGGER.info(
                    "[Blockgame+] Merged {} supply-drop waypoint(s) into {}",
                    supplyLines.size(), waypointFile.getFileName());
        } catch (IOException e) {
            BlockgamePlus.LOGGER.warn(
                    "[Blockgame+] Failed to write supply-drop waypoints: {}", e.getMessage());
        }
    }

    // ── Getters ───────────────────────────────────────────────────────────────

    /** Returns only uncollected drops from the current Myrk cycle, newest first. */
    public List<SupplyDrop> activeDrops() {
        long myrkStart = LootStatsTracker.currentMyrkCycleStartMs();
        return state.drops.stream()
                .filter(d -> !d.collected && d.landedMs >= myrkStart)
                .sorted(java.util.Comparator.comparingLong((SupplyDrop d) -> d.landedMs).reversed())
                .toList();
    }

    /** Returns collected drops OR drops from previous Myrk cycles, newest first. */
    public List<SupplyDrop> historyDrops() {
        long myrkStart = LootStatsTracker.currentMyrkCycleStartMs();
        return state.drops.stream()
                .filter(d -> d.collected || d.landedMs < myrkStart)
                .sorted(java.util.Comparator.comparingLong((SupplyDrop d) -> d.collected ? d.collectedMs : d.landedMs).reversed())
                .toList();
    }

    public List<SupplyDrop> allDrops() {
        return state.drops.stream()
                .sorted(java.util.Comparator.comparingLong((SupplyDrop d) -> d.landedMs).reversed())
                .toList();
    }

    public int activeCount() {
        long myrkStart = LootStatsTracker.currentMyrkCycleStartMs();
        int n = 0;
        // Uses the same filter as activeDrops(), so this equals its size.
        for (SupplyDrop d : state.drops) if (!d.collected && d.landedMs >= myrkStart) n++;
        return n;
    }

    // ── Logout timestamp ──────────────────────────────────────────────────────

    /**
     * Records the current time as the last logout moment and saves.
     */
    public void recordLogout() {
        state.lastLogoutMs = System.currentTimeMillis();
        save();
    }

    /** Returns the Unix-ms timestamp of the last logout, or 0 if never logged out. */
    public long getLastLogoutMs() { return state.lastLogoutMs; }

    // ── Community upload ──────────────────────────────────────────────────────

    /** Uploads a landing record to the community endpoint if one is configured. */
    private void uploadLanding(SupplyDrop drop) {
        cody.bgplus.client.config.ModConfig config = cody.bgplus.client.config.ModConfig.get();
        // Uploads need both an endpoint and a token. The config is read from ModConfig.get(), not
        // from the caller.
        if (config.communityEndpointUrl.isBlank() || config.communityToken.isBlank()) return;
        cody.bgplus.client.community.CommunityClient.submitSupplyDrop(
                config.communityEndpointUrl, config.communityToken, config.communityUsername, drop);
    }

    /** Uploads a collection record to the community endpoint if one is configured. */
    private void uploadCollection(SupplyDrop drop) {
        cody.bgplus.client.config.ModConfig config = cody.bgplus.client.config.ModConfig.get();
        if (config.communityEndpointUrl.isBlank() || config.communityToken.isBlank())
            return;
        cody.bgplus.client.community.CommunityClient.submitSupplyCollection(
                config.communityEndpointUrl, config.communityToken, config.communityUsername, drop);
    }

    // ── Community fetch ───────────────────────────────────────────────────────

    /**
     * Fetches supply drops from community contributors since {@code sinceMs},
     * adds any unknown ones locally, and reconciles collection status for known
     * drops by checking for collected=true records that match a local uncollected
     * drop (i.e. another player reported the collection).
     */
    public void fetchCommunityDrops(long sinceMs, ModConfig config) {
        // Fetching needs only the endpoint; the token may be blank.
        if (config.communityEndpointUrl.isBlank())
            return;
        cody.bgplus.client.community.CommunityClient.fetchCommunityDrops(
                config.communityEndpointUrl, config.communityToken, sinceMs, drops -> {
                    net.minecraft.class_310 mc = net.minecraft.class_310.method_1551();
                    // The list is applied inside mc.execute rather than in the fetch callback, so
                    // the unsynchronized state.drops list is only changed by the task run there.
                    mc.execute(() -> {
                        // The guard is checked when the result is applied, so a response that
                        // arrives after the guard stops allowing it changes nothing.
                        if (!cody.bgplus.client.ServerGuard.isAllowed())
                            return;

                        int added = 0, reconciled = 0;
                        for (SupplyDrop d : drops) {
                            SupplyDrop local = findLocalDrop(d);
                            if (local == null) {
                                // Unknown drop: store it; only uncollected ones count as new waypoints.
                                state.drops.add(d);
                                if (!d.collected) {
                                    added++;
                                }
                            } else if (d.collected && !local.collected) {
                                // Another player collected this drop; reconcile the local state
                                // so the HUD and saved file reflect the new collector.
                                local.collected   = true;
                                local.collectedBy = d.collectedBy;
                                // A community record without a collection time (0) is stamped with
                                // the local time instead.
                                local.collectedMs = (d.collectedMs > 0) ? d.collectedMs : System.currentTimeMillis();
                                // The collection coordinates come from the community drop's
                                // landing position.
                                local.collectX    = d.landX;
                                local.collectY    = d.landY;
                                local.collectZ    = d.landZ;
                                reconciled++;
                            }
                        }

                        // Save and rebuild happen only when something was added or reconciled.
                        if (added > 0 || reconciled > 0) {
                            save();
                            // Rebuild waypoints so new drops appear and collected ones are cleared.
                            rebuildWaypoints(config);
                            if (mc.field_1724 != null && added > 0)
                                mc.field_1724.method_7353(net.minecraft.class_2561.method_43470(
                                        "§a[Blockgame+] §f" + added + "§a community supply drop waypoint"
                                                + (added == 1 ? "" : "s") + " synced from community."),
                                        false);
                            if (mc.field_1724 != null && reconciled > 0)
                                mc.field_1724.method_7353(net.minecraft.class_2561.method_43470(
                                        "§7[Blockgame+] §f" + reconciled + "§7 supply drop" + (reconciled == 1 ? "" : "s")
                                                + " claimed by others — waypoint" + (reconciled == 1 ? "" : "s")
                                                + " cleared."),
                                        false);

                            BlockgamePlus.LOGGER.info(
                                    "[Blockgame+] Community sync: {} added, {} reconciled.",
                                    added, reconciled);
                        }
                    });
                });
    }

    /**
     * Finds an existing local drop at the same XZ position as the community drop,
     * landed within 10 s of it or with either one collected after the other landed.
     * Prevents duplicates when re-syncing the same cycle.
     */
    private SupplyDrop findLocalDrop(SupplyDrop d) {
        for (SupplyDrop local : state.drops) {
            // Matches on X and Z only; Y is ignored. Example: local landed at 1,000 ms and the
            // community copy at 8,000 ms are 7 s apart, so they match. Otherwise they match if
            // either side was collected at or after the other's landing.
            if (local.landX == d.landX && local.landZ == d.landZ
                    && (Math.abs(local.landedMs - d.landedMs) < 10_000
                        || local.collected && local.collectedMs >= d.landedMs
                        || d.collected && d.collectedMs >= local.landedMs))
                return local;
        }
        return null;
    }
}
