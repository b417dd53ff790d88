package cody.bgplus.client.features;

import cody.bgplus.BlockgamePlus;
import cody.bgplus.client.ServerGuard;
import cody.bgplus.client.community.CommunityClient;
import cody.bgplus.client.config.ModConfig;
import cody.bgplus.client.stats.LootRecord;
import cody.bgplus.client.stats.LootStatsTracker;
import cody.bgplus.client.stats.TrackedDimension;

import java.util.ArrayList;
import java.util.List;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.minecraft.class_1707;
import net.minecraft.class_1799;
import net.minecraft.class_2338;
import net.minecraft.class_310;
import net.minecraft.class_3965;
import net.minecraft.class_437;
import net.minecraft.class_465;
import net.minecraft.class_7923;

/**
 * Records the contents of "Booty" chests in tracked dimensions, once per opened screen. Myrk
 * records are held in a queue until their cluster has a structure label, an unlabelled record
 * falls outside the newest chest's cluster, or the wait times out.
 */
@Environment(EnvType.CLIENT)
public class LootRecorderFeature {

    private class_437 lastScreen = null;
    private boolean recordedThisOpen = false;

    /**
     * Ticks waited since the Booty screen opened, giving the server time
     * to push inventory slot data.
     */
    private int ticksWaited = 0;

    /**
     * Captured at the moment a Booty container was first detected.
     * Stored separately so it persists until the slots are populated.
     */
    private class_2338 pendingChestPos = null;

    /** Dimension resolved at detection time, used when recording. */
    private TrackedDimension pendingDim = null;

    // ── Myrk pending queue ───────────────────────────────────────────────────
    /** Myrk loot records waiting for a structure label. */
    private final List<PendingLootRecord> myrkPending = new ArrayList<>();

    /** Maximum time (ms) a pending Myrk record can sit before auto-committing. */
    private static final long PENDING_TIMEOUT_MS = 3 * 60_000L; // 3 minutes

    /** Tick counter used to throttle timeout checks to every 60 ticks. */
    private int pendingTimeoutTick = 0;

    @Environment(EnvType.CLIENT)
    private static final class PendingLootRecord {
        final LootRecord record;
        final long addedMs;

        PendingLootRecord(LootRecord r) {
            this.record = r;
            this.addedMs = System.currentTimeMillis();
        }
    }

    /**
     * A null result means the item is not a signature item.
     */
    private static String signatureStructure(String itemId) {
        return switch (itemId) {
            case "minecraft:magma_block"                                                       -> "Ruined Portal";
            case "minecraft:redstone", "minecraft:lapis_lazuli"                                -> "Alch Hut";
            default                                                                             -> null;
        };
    }

    public void register() {
        LootStatsTracker.get().load();
        // On disconnect, pending Myrk records are committed before the queue is cleared, so they
        // are not lost.
        ClientPlayConnectionEvents.DISCONNECT.register((handler, client) -> resetState());
        ClientTickEvents.END_CLIENT_TICK.register(this::onTick);
    }

    private void resetState() {
        lastScreen         = null;
        recordedThisOpen   = false;
        ticksWaited        = 0;
        pendingChestPos    = null;
        pendingDim         = null;
        processMyrkPending(Integer.MIN_VALUE, Integer.MIN_VALUE); // no newest chest: commit every pending record
        myrkPending.clear();
    }

    private void onTick(class_310 client) {
        if (client.field_1724 == null || client.field_1687 == null) return;
        if (!ServerGuard.isAllowed()) return;

        // ── Myrk pending timeout check (runs every 60 ticks) ────────────────
        if (!myrkPending.isEmpty()) {
            // This check runs before the dimension check, so queued records still time out while
            // the player is outside tracked dimensions. The counter only advances while the queue
            // is non-empty.
            pendingTimeoutTick++;
            if (pendingTimeoutTick >= 60) {
                pendingTimeoutTick = 0;
                flushTimedOutMyrkPending();
            }
        }

        // Determine current dimension — stop ticking outside tracked dimensions
        String dimId = client.field_1724.method_37908().method_27983().method_29177().toString();
        TrackedDimension dim = TrackedDimension.from(dimId);
        // Outside tracked dimensions, screen changes are not tracked either.
        if (dim == null) return;

        // Reset per-session state when a new screen opens
        if (client.field_1755 != lastScreen) {
            lastScreen       = client.field_1755;
            recordedThisOpen = false;
            ticksWaited      = 0;
            pendingChestPos  = null;
            pendingDim       = null;

            if (client.field_1755 instanceof class_465<?> hs
                    && hs.method_17577() instanceof class_1707) {
                String title = hs.method_25440().getString();
                // Returning here leaves pendingChestPos null, so nothing is recorded for this
                // screen.
                if (!title.contains("Booty")) return;
                // The chest position comes from the block under the crosshair on the first tick
                // the screen is seen. If no block is targeted, nothing is recorded.
                if (!(client.field_1765 instanceof class_3965 bhr)) return;
                pendingChestPos = bhr.method_17777();
                pendingDim      = dim;
            }
        }

        if (recordedThisOpen) return;

        // No Booty chest detected for the current screen.
        if (pendingChestPos == null) return;

        // Verify current screen is still a chest container.
        if (client.field_1755 instanceof class_465<?> hs2
                && hs2.method_17577() instanceof class_1707 ch) {

            // Wait until the server has pushed inventory slot data.
            ticksWaited++;
            // The first two ticks after detection are always skipped, and slots are read from the
            // third tick on.
            if (ticksWaited < 3) return;

            // For example, a 27-slot chest has 63 slots in total, which gives 27 container slots.
            int containerSlots = ch.field_7761.size() - 36; // 36 = player inv + hotbar
            if (containerSlots <= 0) { recordedThisOpen = true; return; }

            // Check if any slot has actually been populated yet.
            boolean hasItems = false;
            for (int i = 0; i < containerSlots; i++) {
                if (!ch.field_7761.get(i).method_7677().method_7960()) { hasItems = true; break; }
            }

            // If items haven't loaded yet, keep polling up to ~1 second (20 ticks).
            if (!hasItems && ticksWaited < 20) return;

            // This is set before building the record, so each screen yields exactly one record. A
            // chest still empty after 20 ticks is recorded with no items.
            recordedThisOpen = true;

            LootRecord record = new LootRecord();
            record.timestamp     = System.currentTimeMillis();
            // pendingDim is always set together with pendingChestPos, so it is non-null here.
            record.dimensionId   = pendingDim.id;
            record.chestX        = pendingChestPos.method_10263();
            record.chestY        = pendingChestPos.method_10264();
            record.chestZ        = pendingChestPos.method_10260();

            for (int i = 0; i < containerSlots; i++) {
                class_1799 stack = ch.field_7761.get(i).method_7677();
                if (stack.method_7960()) continue;
                var itemKey = class_7923.field_41178.method_10221(stack.method_7909());
                // Stacks without a registry id are left out of the record.
                if (itemKey == null) continue;
                LootRecord.ItemEntry entry = new LootRecord.ItemEntry();
                entry.id          = itemKey.toString();
                entry.displayName = stack.method_7964().getString();
                entry.count       = stack.method_7947();
                record.items.add(entry);
            }

            if (pendingDim.isMyrk()) {
                // ── Myrk: defer the structure decision until the cluster is known ──
                // Queue the record, then re-check all pending records against the clusters.
                myrkPending.add(new PendingLootRecord(record));
                // Passing the new chest's coordinates keeps its own unlabelled cluster pending
                // while records from other clusters are committed.
                processMyrkPending(record.chestX, record.chestZ);
            } else {
                // ── Overworld: structure determined by dimension name, commit immediately ──
                record.structureType = pendingDim.displayName;
                // Non-Myrk records pass false, so no cluster is labelled for them.
                commitRecord(record, false);
            }
        } else {
            // Screen is not a chest container — stop watching
            recordedThisOpen = true;
        }
    }

    /**
     * Commit pending Myrk records whose cluster is gone or already labelled, or that
     * lie outside the cluster of the newest chest. Records in the newest chest's
     * cluster with no label yet stay pending.
     */
    private void processMyrkPending(int newChestX, int newChestZ) {
        if (myrkPending.isEmpty()) return;
        var bsm = BootyStateManager.get();

        // Cluster of the newest chest (may be null).
        BootyStateManager.Cluster newCluster = bsm.getClusterAt(newChestX, newChestZ);

        // Records are collected first and removed after the loop, so the queue is not modified
        // while it is being iterated.
        List<PendingLootRecord> toFlush = new ArrayList<>();
        for (PendingLootRecord pr : myrkPending) {
            BootyStateManager.Cluster prCluster = bsm.getClusterAt(pr.record.chestX, pr.record.chestZ);

            if (prCluster == null) {
                // No cluster for this record — commit, labelled by its items.
                pr.record.structureType = resolveMyrkStructureType(pr.record);
                toFlush.add(pr);
                continue;
            }
            if (prCluster.structureName != null) {
                // Cluster label already set.
                pr.record.structureType = prCluster.structureName;
                toFlush.add(pr);
                continue;
            }
            // No cluster label yet.
            if (newCluster != null && prCluster.id == newCluster.id) {
                // Same cluster as the newest chest — keep pending.
                continue;
            }
            // Different cluster and still no label → infer from items.
            pr.record.structureType = resolveMyrkStructureType(pr.record);
            toFlush.add(pr);
        }
        for (PendingLootRecord pr : toFlush) {
            commitRecord(pr.record, true);
        }
        // Only committed records are removed, and records that were kept stay queued for the next
        // check.
        myrkPending.removeAll(toFlush);
    }

    /**
     * Flush Myrk pending entries that have been waiting longer than
     * {@link #PENDING_TIMEOUT_MS}, using the cluster label if set or else the items.
     * Runs every 60 ticks when the pending list is non-empty.
     */
    private void flushTimedOutMyrkPending() {
        long now = System.currentTimeMillis();
        List<PendingLootRecord> toFlush = new ArrayList<>();
        for (PendingLootRecord pr : myrkPending) {
            // The wait is measured in wall-clock time from when the record was queued: 3 × 60,000
            // = 180,000 ms.
            if (now - pr.addedMs >= PENDING_TIMEOUT_MS) {
                BootyStateManager.Cluster cluster =
                        BootyStateManager.get().getClusterAt(pr.record.chestX, pr.record.chestZ);
                pr.record.structureType =
                        (cluster != null && cluster.structureName != null)
                                ? cluster.structureName
                                : resolveMyrkStructureType(pr.record);
                toFlush.add(pr);
            }
        }
        for (PendingLootRecord pr : toFlush) {
            commitRecord(pr.record, true);
        }
        myrkPending.removeAll(toFlush);
    }

    /** Return a structure label if a signature item is present, otherwise "Misc Myrk". */
    private String resolveMyrkStructureType(LootRecord record) {
        // The first signature item in slot order wins. For example, redstone before a magma block
        // gives "Alch Hut".
        for (LootRecord.ItemEntry item : record.items) {
            String mapped = signatureStructure(item.id);
            if (mapped != null) return mapped;
        }
        return "Misc Myrk";
    }

    /** Save, log, and optionally submit a finalized loot record. */
    private void commitRecord(LootRecord record, boolean isMyrk) {
        LootStatsTracker.get().addRecord(record);
        BlockgamePlus.LOGGER.info("[Blockgame+] Loot recorded — {} {} items at ({},{},{})",
                record.structureType, record.items.size(),
                record.chestX, record.chestY, record.chestZ);

        if (isMyrk) {
            // The committed label is passed on to the cluster at this chest's coordinates.
            BootyStateManager.get().autoLabelCluster(record.chestX, record.chestZ, record.structureType);
        }

        ModConfig cfg = ModConfig.get();
        // A record is submitted only when both the endpoint and the token are non-blank. The
        // username is not checked.
        if (!cfg.communityEndpointUrl.isBlank() && !cfg.communityToken.isBlank()) {
            CommunityClient.submitLootRecord(
                    cfg.communityEndpointUrl, cfg.communityToken, cfg.communityUsername, record);
        }
    }
}
