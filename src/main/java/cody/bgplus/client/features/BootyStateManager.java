package cody.bgplus.client.features;

import cody.bgplus.BlockgamePlus;
import cody.bgplus.client.config.ModConfig;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_310;
import net.minecraft.class_642;

/**
 * Singleton holding booty clusters and structure templates, persisted as JSON. Public methods that
 * change state save it straight away.
 */
@Environment(EnvType.CLIENT)
public class BootyStateManager {

    // ── Data model ────────────────────────────────────────────────────────────

    @Environment(EnvType.CLIENT)
    public static class ChestPos {
        public int x, y, z;

        /**
         * Lets Gson create instances when reading the state file.
         */
        public ChestPos() {
        }

        public ChestPos(int x, int y, int z) {
            this.x = x;
            this.y = y;
            this.z = z;
        }
    }

    @Environment(EnvType.CLIENT)
    public static class Cluster {
        /**
         * Set to the highest existing id plus one and never renumbered, so merges and clears leave
         * gaps or restart at 0.
         */
        public int id;
        public List<ChestPos> chests = new ArrayList<>();
        /**
         * Set together with structureName; readers check both. A null name maps to category "Booty
         * Chest".
         */
        public boolean isStructure = false;
        public String structureName = null;
        /**
         * True if the local player placed a chest in this cluster (a booty they own).
         * Own booties are shown in the manager but can be hidden from exploration waypoints.
         */
        public boolean own = false;
    }

    @Environment(EnvType.CLIENT)
    public static class StructureTemplate {
        public String name;
        /**
         * Sorted ascending, n(n-1)/2 entries for n chests: 5 chests give 10 distances, 6 give 15.
         * It is compared element by element.
         */
        public List<Double> fingerprint = new ArrayList<>();
        /**
         * An absolute allowance in blocks applied to each distance on its own.
         */
        public double tolerance = 3.0;
    }

    @Environment(EnvType.CLIENT)
    public static class BootyState {
        public List<Cluster> clusters = new ArrayList<>();
        public List<StructureTemplate> templates = new ArrayList<>();
        /** Year of the last reset; 0 if no reset has been recorded. */
        public int lastResetYear = 0;
        /** Week of the last reset (0 = none yet). */
        public int lastResetWeek = 0;
        /** Epoch-second timestamp of the last reset event. */
        public long lastResetEpoch = 0L;
    }

    // ── Singleton ─────────────────────────────────────────────────────────────

    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    /**
     * Resolved against the game directory.
     */
    private static final String STATE_FILE = "bgplus/booty_state.json";
    private static BootyStateManager instance;

    public static BootyStateManager get() {
        if (instance == null) instance = new BootyStateManager();
        return instance;
    }

    /**
     * Built-in structure templates. Each fingerprint is the sorted pairwise
     * inter-chest distance list of the structure (so chest count is implied by
     * list length). These survive even if a wipe clears recorded clusters, so
     * future chests are recognised on first sight.
     */
    private static final java.util.List<StructureTemplate> DEFAULT_TEMPLATES = buildDefaultTemplates();

    private static java.util.List<StructureTemplate> buildDefaultTemplates() {
        java.util.List<StructureTemplate> list = new java.util.ArrayList<>();

        // Rune Carver's Hut — 5 chests, min 2.00
        StructureTemplate runeCarver = new StructureTemplate();
        runeCarver.name = "Rune Carver's Hut";
        runeCarver.tolerance = 2.0;
        runeCarver.fingerprint = new java.util.ArrayList<>(java.util.List.of(
                2.0, 2.23606797749979, 3.605551275463989, 3.605551275463989, 4.47213595499958,
                5.385164807134504, 5.656854249492381, 6.0, 6.0827625302982185, 6.708203932499369));
        list.add(runeCarver);

        // Alch Hut — 6 chests, min 2.24
        StructureTemplate alchHut = new StructureTemplate();
        alchHut.name = "Alch Hut";
        alchHut.tolerance = 2.0;
        alchHut.fingerprint = new java.util.ArrayList<>(java.util.List.of(
                2.23606797749979, 2.23606797749979, 3.1622776601683795, 3.605551275463989, 4.0,
                4.0, 5.385164807134504, 5.656854249492381, 6.0827625302982185, 6.0827625302982185,
                6.708203932499369, 7.0710678118654755, 7.615773105863909, 8.54400374531753, 8.602325267042627));
        list.add(alchHut);

        // Tower — 3 chests, min 1.00
        StructureTemplate tower = new StructureTemplate();
        tower.name = "Tower";
        tower.tolerance = 2.0;
        tower.fingerprint = new java.util.ArrayList<>(java.util.List.of(
                1.0, 4.242640687119285, 5.0));
        list.add(tower);

        // Ruined Tower — 3 chests, min 2.24
        StructureTemplate ruinedTower = new StructureTemplate();
        ruinedTower.name = "Ruined Tower";
        ruinedTower.tolerance = 2.0;
        ruinedTower.fingerprint = new java.util.ArrayList<>(java.util.List.of(
                2.23606797749979, 6.4031242374328485, 8.48528137423857));
        list.add(ruinedTower);

        return list;
    }

    // ── In-memory state ───────────────────────────────────────────────────────

    private BootyState state = new BootyState();

    // ── Load / save ───────────────────────────────────────────────────────────

    public void load() {
        Path path = statePath();
        if (!Files.exists(path)) {
            state = new BootyState();
        } else {
            try {
                String json = Files.readString(path);
                BootyState loaded = GSON.fromJson(json, BootyState.class);
                // Gson yields null for empty input, and an explicit "clusters": null in the JSON
                // overrides the field initializers, hence these checks.
                state = loaded != null ? loaded : new BootyState();
                if (state.clusters == null) state.clusters = new ArrayList<>();
                if (state.templates == null) state.templates = new ArrayList<>();
            } catch (Exception e) {
                BlockgamePlus.LOGGER.warn("[Blockgame+] Failed to load booty state: {}", e.getMessage());
                // Keep a copy of the unreadable file (.bak beside it): the next save writes over it.
                try { Files.copy(path, path.resolveSibling(path.getFileName() + ".bak"), java.nio.file.StandardCopyOption.REPLACE_EXISTING); }
                catch (IOException ignored) {}
                // The fresh state gets saved by seeding over the unreadable file, which is why the
                // .bak copy is taken first.
                state = new BootyState();
            }
        }

        // Migrate: existing states with year/week set but no epoch — assume now.
        if (state.lastResetEpoch == 0L && state.lastResetYear != 0) {
            state.lastResetEpoch = java.time.Instant.now().getEpochSecond();
        }

        // On a first run the template list is empty, so all defaults are seeded and save() creates
        // the state file. If nothing is seeded, the migrated epoch stays in memory until the next
        // save.
        seedDefaultTemplates();
    }

    /** Merges {@link #DEFAULT_TEMPLATES} in, preserving any templates already in the file. */
    private void seedDefaultTemplates() {
        boolean added = false;
        for (StructureTemplate d : DEFAULT_TEMPLATES) {
            // Names match case-insensitively, and a stored template with a built-in's name keeps
            // its own fingerprint and tolerance.
            boolean exists = state.templates.stream()
                    .anyMatch(t -> t.name != null && t.name.equalsIgnoreCase(d.name));
            if (!exists) {
                // The same static template object is added, not a copy, so changing a seeded
                // template's fields also changes DEFAULT_TEMPLATES.
                state.templates.add(d);
                added = true;
                BlockgamePlus.LOGGER.info("[Blockgame+] Seeded built-in structure template: {}", d.name);
            }
        }
        if (added) save();
    }

    public void save() {
        Path path = statePath();
        try {
            Files.createDirectories(path.getParent());
            Files.writeString(path, GSON.toJson(state));
        } catch (IOException e) {
            BlockgamePlus.LOGGER.warn("[Blockgame+] Failed to save booty state: {}", e.getMessage());
        }
    }

    // ── Chest management ──────────────────────────────────────────────────────

    /**
     * Adds a chest to the cluster within {@code radius} blocks (XZ), merging clusters
     * it bridges, or starts a new cluster. Returns false if a chest at the same X/Z
     * is already recorded.
     */
    private boolean addChestInternal(int x, int y, int z, int radius) {
        // The duplicate check ignores Y, so a chest stacked above a recorded one at the same X/Z
        // counts as already recorded.
        for (Cluster c : state.clusters)
            for (ChestPos pos : c.chests)
                if (pos.x == x && pos.z == z) return false; // already recorded

        List<Cluster> nearClusters = new ArrayList<>();
        for (Cluster c : state.clusters)
            for (ChestPos pos : c.chests) {
                double dx = pos.x - x, dz = pos.z - z;
                // A chest joins a cluster if any one of its chests is within radius. With radius
                // 5, dx 3 and dz 4 give 5.0 and still join.
                if (Math.sqrt(dx * dx + dz * dz) <= radius) {
                    if (!nearClusters.contains(c)) nearClusters.add(c);
                    break;
                }
            }

        if (nearClusters.isEmpty()) {
            Cluster c = new Cluster();
            c.id = nextClusterId();
            c.chests.add(new ChestPos(x, y, z));
            state.clusters.add(c);
        } else if (nearClusters.size() == 1) {
            Cluster c = nearClusters.get(0);
            c.chests.add(new ChestPos(x, y, z));
            tryMatchStructure(c);
        } else {
            // Merge all nearby clusters into the first one
            Cluster base = nearClusters.get(0);
            base.chests.add(new ChestPos(x, y, z));
            for (int i = 1; i < nearClusters.size(); i++) {
                Cluster other = nearClusters.get(i);
                base.chests.addAll(other.chests);
                state.clusters.remove(other);
            }
            // The merged cluster loses its label, so it carries a name only if the combined chests
            // match a template. The base keeps its own id and own flag; the own flags of absorbed
            // clusters are dropped.
            base.isStructure = false;
            base.structureName = null;
            tryMatchStructure(base);
        }
        return true;
    }

    /**
     * Records a chest placed by the local player. Like {@link #addChestInternal} but the
     * cluster it lands in is marked as the player's own booty (own clusters are shown
     * in the manager but can be hidden from exploration waypoints).
     */
    public boolean addChest(int x, int y, int z, int radius) {
        boolean changed = addChestInternal(x, y, z, radius);
        Cluster c = getClusterAt(x, z);
        // This runs even when the chest was already recorded: placing at a known X/Z in a cluster
        // that is not yet own marks it own, returns true and saves.
        if (c != null && !c.own) { c.own = true; changed = true; }
        if (changed) save();
        return changed;
    }

    // ── Structure category auto-detection ─────────────────────────────────────

    /**
     * Keyword rules for auto-categorising a detected structure by its name.
     * First matching rule wins, so more specific keywords come before general ones
     * ("ruined tower" before "tower").
     */
    private static final String[][] CATEGORY_RULES = {
            {"shipwreck", "Shipwreck"},
            {"ruined portal", "Ruined Portal"},
            {"rune carver", "Rune Carver's Hut"},
            {"forsaken", "Ruined Tower"},
            {"ruined tower", "Ruined Tower"},
            {"alch", "Alch Hut"},
            {"wool", "Wool Tent"},
            {"tower", "Tower"},
    };

    /**
     * Holds every category in CATEGORY_RULES plus "Booty Chest" and "Misc", matching the cases in
     * structureColor.
     */
    private static final java.util.List<String> KNOWN_CATEGORIES = java.util.List.of(
            "Booty Chest", "Shipwreck", "Ruined Portal", "Rune Carver's Hut",
            "Ruined Tower", "Alch Hut", "Wool Tent", "Tower", "Misc");

    /** All canonical booty categories. Booty Chest is first; Misc last. */
    public static java.util.List<String> knownCategories() { return KNOWN_CATEGORIES; }

    /**
     * Maps a waypoint/structure name to its category.
     * Unlabelled clusters ({@code null}/blank) → "Booty Chest".
     * Named structures are matched against {@link #CATEGORY_RULES}; unrecognised → "Misc".
     */
    public static String categoryOf(String structureName) {
        if (structureName == null || structureName.isBlank()) return "Booty Chest";
        String s = structureName.toLowerCase();
        for (String[] rule : CATEGORY_RULES) if (s.contains(rule[0])) return rule[1];
        return "Misc";
    }

    /**
     * Records the fingerprint of the nearest cluster to (playerX, playerZ) under
     * the given structure name.
     * Returns the name if successful, null if no qualifying cluster found.
     */
    public String recordStructure(int playerX, int playerZ, String name) {
        Cluster nearest = nearestCluster(playerX, playerZ);
        // There is no distance limit on the nearest cluster. A single chest has an empty
        // fingerprint and cannot be recorded.
        if (nearest == null || nearest.chests.size() < 2) return null;

        StructureTemplate tpl = new StructureTemplate();
        tpl.name = name;
        tpl.fingerprint = computeFingerprint(nearest.chests);
        // Recorded templates get 3.0, looser than the built-ins' 2.0.
        tpl.tolerance = 3.0;
        // This also replaces a built-in of the same name, and seeding will not restore it because
        // the name still exists.
        state.templates.removeIf(t -> t.name.equalsIgnoreCase(name)); // overwrite duplicates
        state.templates.add(tpl);
        // The nearest cluster is labelled directly, without a fingerprint comparison.
        nearest.isStructure = true;
        nearest.structureName = name;

        for (Cluster c : state.clusters)
            if (c != nearest) tryMatchStructure(c);

        save();
        return name;
    }

    // ── Reset / export / import ───────────────────────────────────────────────

    public void clearChests() {
        // Templates survive, so structures are still recognised after a wipe. Cluster ids restart
        // at 0 because nextClusterId uses the highest remaining id.
        state.clusters.clear();
        save();
    }

    /**
     * Exports current state to bgplus/exports/booty_&lt;yyyyMMdd_HHmmss&gt;.json.
     * Returns the filename; a write failure is only logged.
     */
    public String exportState() {
        java.time.LocalDateTime now = java.time.LocalDateTime.now(java.time.ZoneOffset.UTC);
        // UTC at second resolution: two exports in the same second share a name and the second
        // replaces the first.
        String ts = String.format("%04d%02d%02d_%02d%02d%02d",
                now.getYear(), now.getMonthValue(), now.getDayOfMonth(),
                now.getHour(), now.getMinute(), now.getSecond());
        String filename = "booty_" + ts + ".json";
        Path path = exportsFolder().resolve(filename);
        try {
            Files.createDirectories(path.getParent());
            Files.writeString(path, GSON.toJson(state));
            BlockgamePlus.LOGGER.info("[Blockgame+] Booty state exported to {}", path);
        } catch (IOException e) {
            BlockgamePlus.LOGGER.warn("[Blockgame+] Failed to export booty state: {}", e.getMessage());
        }
        return filename;
    }

    /**
     * Imports a booty export file and merges it into the current state.
     * Chests are merged via addChestInternal (no {@link Cluster#own} flag — those are
     * locally-placed only); structure templates are merged by name, overwriting
     * existing entries with the same name. Returns the count of newly-added chests,
     * or -1 if the file could not be read.
     */
    public int importAndMerge(String filename, int radius) {
        Path path = exportsFolder().resolve(filename);
        if (!Files.exists(path)) {
            BlockgamePlus.LOGGER.warn("[Blockgame+] Import file not found: {}", path);
            return -1;
        }
        try {
            String json = Files.readString(path);
            BootyState imported = GSON.fromJson(json, BootyState.class);
            if (imported == null) return -1;
            if (imported.clusters == null) imported.clusters = new ArrayList<>();
            if (imported.templates == null) imported.templates = new ArrayList<>();
            int added = 0;
            // Chests are regrouped with the current radius. The exported cluster ids, grouping,
            // labels and own flags are not kept; names come back only through template matching
            // below.
            for (Cluster c : imported.clusters) {
                if (c.chests == null) continue;
                for (ChestPos pos : c.chests)
                    if (addChestInternal(pos.x, pos.y, pos.z, radius)) added++;
            }
            for (StructureTemplate tpl : imported.templates) {
                if (tpl.name == null) continue;
                // An imported template replaces any stored one with the same name regardless of
                // case, built-ins included.
                state.templates.removeIf(t -> t.name.equalsIgnoreCase(tpl.name));
                state.templates.add(tpl);
            }
            // Chests were merged against the old templates, so every cluster is re-matched once
            // the imported ones are in. If an exception is thrown partway, chests already merged
            // stay in memory but are not saved here.
            for (Cluster c : state.clusters) tryMatchStructure(c);
            save();
            BlockgamePlus.LOGGER.info("[Blockgame+] Imported {} new chests from {}", added, filename);
            return added;
        } catch (Exception e) {
            BlockgamePlus.LOGGER.warn("[Blockgame+] Failed to import booty state: {}", e.getMessage());
            return -1;
        }
    }

    /**
     * Writes cm$BootyExplore.txt containing one waypoint per chest (excluding own
     * and explicitly hidden clusters). Overwrites on each call — entries are subtracted via
     * {@link #markExplored} as chests are visited in-world.
     *
     * @return number of waypoints written
     */
    public int generateExploreSet(ModConfig config) {
        Path dir = xaeroDir(config);
        try { Files.createDirectories(dir); }
        catch (IOException e) {
            BlockgamePlus.LOGGER.warn("[Blockgame+] Could not create Xaero dir for explore set: {}", e.getMessage());
            return 0;
        }
        int count = 0;
        StringBuilder sb = new StringBuilder();
        for (Cluster c : state.clusters) {
            if (c.chests.isEmpty()) continue;
            if (config.exploreHideOwn && c.own) continue;
            if (config.exploreHiddenStructures != null
                    && config.exploreHiddenStructures.contains(categoryOf(c.structureName))) continue;
            int total = c.chests.size();
            String baseName = c.isStructure && c.structureName != null ? c.structureName : "Booty Chest";
            for (int i = 0; i < total; i++) {
                ChestPos pos = c.chests.get(i);
                String label = total == 1 ? baseName : baseName + " (" + (i + 1) + "/" + total + ")";
                String initial = label.isEmpty() ? "B" : String.valueOf(label.charAt(0)).toUpperCase();
                // The fields follow the layout rebuildWaypoints writes, except that colour comes
                // from exploreWaypointColor and there is one line per chest instead of one per
                // cluster centroid.
                sb.append("waypoint:").append(label).append(":").append(initial)
                  .append(":").append(pos.x).append(":").append(pos.y).append(":").append(pos.z)
                  .append(":").append(config.exploreWaypointColor)
                  .append(":").append("false:0:gui.xaero_default:false:0:0:")
                  .append(config.exploreAsDestination ? "true" : "false").append("\n");
                count++;
            }
        }
        // The whole file is replaced, so regenerating restores waypoints that markExplored had
        // removed.
        try { Files.writeString(dir.resolve("cm$BootyExplore.txt"), sb.toString()); }
        catch (IOException e) {
            BlockgamePlus.LOGGER.warn("[Blockgame+] Failed to write explore set: {}", e.getMessage());
        }
        return count;
    }

    /**
     * Removes the first waypoint in cm$BootyExplore.txt within 2 blocks of (x, z).
     * Returns true if found.
     */
    public boolean markExplored(int x, int z, ModConfig config) {
        Path dir = xaeroDir(config);
        Path file = dir.resolve("cm$BootyExplore.txt");
        if (!Files.exists(file)) return false;
        try {
            java.util.List<String> lines = Files.readAllLines(file);
            java.util.List<String> kept = new ArrayList<>();
            boolean found = false;
            for (String line : lines) {
                if (!line.startsWith("waypoint:")) { kept.add(line); continue; }
                String[] p = line.split(":");
                // x is field 3 and z is field 5 of the colon-split line, so a label containing ':'
                // shifts them. Lines whose x or z do not parse are kept.
                if (p.length >= 6) {
                    try {
                        int wx = Integer.parseInt(p[3]);
                        int wz = Integer.parseInt(p[5]);
                        double dx = wx - x, dz = wz - z;
                        // Only the first waypoint within 2 blocks in XZ is removed per call. A
                        // waypoint at x 100, z 200 is removed by a call at 101, 201, about 1.41
                        // away.
                        if (!found && Math.sqrt(dx * dx + dz * dz) <= 2.0) { found = true; continue; }
                    } catch (NumberFormatException ignored) {}
                }
                kept.add(line);
            }
            if (found) {
                String content = kept.isEmpty() ? "" : String.join("\n", kept) + "\n";
                Files.writeString(file, content);
            }
            return found;
        } catch (IOException e) {
            BlockgamePlus.LOGGER.warn("[Blockgame+] Failed to update explore set: {}", e.getMessage());
            return false;
        }
    }

    // ── Accessors ─────────────────────────────────────────────────────────────

    public int getTotalChests() {
        int n = 0;
        for (Cluster c : state.clusters) n += c.chests.size();
        return n;
    }

    public int getTotalStructures() {
        int n = 0;
        for (Cluster c : state.clusters) if (c.isStructure) n++;
        return n;
    }

    public BootyState getState() {
        return state;
    }

    /**
     * Returns the cluster that contains a chest at exactly (x, z), or
     * null if no cluster holds that block.
     */
    public Cluster getClusterAt(int x, int z) {
        for (Cluster c : state.clusters)
            for (ChestPos pos : c.chests)
                if (pos.x == x && pos.z == z) return c;
        return null;
    }

    /**
     * Marks the cluster containing the chest at (chestX, chestZ) as the named
     * structure so its waypoint is coloured and named by category, then rebuilds
     * the waypoints.
     *
     * Clusters that already have a structureName are untouched.
     * "Misc Myrk" is ignored.
     *
     * @return true if the cluster was updated (and a save occurred)
     */
    public boolean autoLabelCluster(int chestX, int chestZ, String structureName) {
        // The "Misc Myrk" check here is exact and case-sensitive, and blank names are accepted;
        // the community merge ignores case and skips blanks.
        if (structureName == null || structureName.equals("Misc Myrk")) return false;
        Cluster c = getClusterAt(chestX, chestZ);
        if (c == null) return false;
        // Once a cluster has a name it is never auto-relabelled here; own clusters are labelled
        // like any other.
        if (c.isStructure && c.structureName != null) return false;
        c.isStructure = true;
        c.structureName = structureName;
        save();
        // Uses the global config, not one passed in.
        rebuildWaypoints(ModConfig.get());
        BlockgamePlus.LOGGER.info("[Blockgame+] Auto-labelled cluster at ({}, {}) as '{}'",
                chestX, chestZ, structureName);
        return true;
    }

    // ── Community booty import ────────────────────────────────────────────────

    @Environment(EnvType.CLIENT)
    public static class CommunityWaypoint {
        public int x, y, z;
        public String structureName, submittedBy;
    }

    /**
     * Merges community-submitted waypoints into the current cluster state.
     * Each waypoint is added via the normal addChestInternal path (which merges
     * with any chests already recorded nearby), then structure names from the
     * community data are applied to the matching cluster.
     *
     * @return number of new chests added (excludes duplicates already in state)
     */
    public int mergeCommunityWaypoints(List<CommunityWaypoint> wps, ModConfig config) {
        if (wps == null || wps.isEmpty()) return 0;
        int added = 0;
        for (CommunityWaypoint w : wps) {
            // All chests are added before any names are applied, so names land on the clusters as
            // merged. A cluster already labelled by a template match keeps that name.
            if (addChestInternal(w.x, w.y, w.z, config.clusterRadius)) added++;
        }
        // Apply structure names from community data to the matching cluster
        for (CommunityWaypoint w : wps) {
            if (w.structureName == null || w.structureName.isBlank()
                    || w.structureName.equalsIgnoreCase("Misc Myrk")) continue;
            Cluster c = getClusterAt(w.x, w.z);
            // Only unlabelled clusters take a community name. When several waypoints fall in one
            // cluster, the first named one wins.
            if (c != null && (!c.isStructure || c.structureName == null)) {
                c.isStructure = true;
                c.structureName = w.structureName;
            }
        }
        // Saves and rebuilds even when nothing was added.
        save();
        rebuildWaypoints(config);
        return added;
    }

    // ── Reset scheduling ──────────────────────────────────────────────────────

    /**
     * Returns the epoch-seconds timestamp of the last weekly-reset event,
     * or 0 if no reset has been recorded yet.
     */
    public long getLastResetEpoch() {
        return state.lastResetEpoch;
    }

    /** Records NOW as the most recent reset event. */
    public void markResetWeek() {
        // Only the epoch is updated; lastResetYear and lastResetWeek are left as they are.
        state.lastResetEpoch = java.time.Instant.now().getEpochSecond();
        save();
    }

    // ── Waypoint regeneration ─────────────────────────────────────────────────

    /** Marker lines that frame the booty-managed block inside the shared waypoint file. */
    private static final String BGPLUS_WP_START = "# [bgplus-booty-start]";
    private static final String BGPLUS_WP_END   = "# [bgplus-booty-end]";

    /**
     * Resolves the waypoint colour for a cluster based on its structure category.
     * Unlabelled clusters (category "Booty Chest") use the user's
     * {@code structureWaypointColor} setting.
     */
    private static int structureColor(String name, ModConfig config) {
        return switch (categoryOf(name)) {
            case "Shipwreck"      -> 1;
            case "Wool Tent"      -> 2;
            case "Ruined Portal"  -> 5;
            case "Tower"          -> 6;
            case "Ruined Tower"   -> 7;
            case "Rune Carver's Hut" -> 12;
            case "Alch Hut" -> 11;
            case "Misc"           -> 14;
            // Booty Chest follows the user's setting
            default               -> config.structureWaypointColor;
        };
    }

    /**
     * Merges booty waypoints into cm$new_1.txt without clobbering other entries.
     * The booty block is bracketed by {@link #BGPLUS_WP_START} / {@link #BGPLUS_WP_END}
     * marker comments so it can be swapped out on each rebuild.
     *
     * @return number of booty waypoints written
     */
    public int rebuildWaypoints(ModConfig config) {
        Path dir = xaeroDir(config);
        try { Files.createDirectories(dir); } catch (IOException e) {
            BlockgamePlus.LOGGER.warn("[Blockgame+] Could not create Xaero dir: {}", e.getMessage());
            return 0;
        }

        // Build the booty waypoint block, one waypoint per cluster at its centroid
        java.util.List<String> bgplusLines = new ArrayList<>();
        bgplusLines.add(BGPLUS_WP_START);
        for (Cluster c : state.clusters) {
            if (c.chests.isEmpty()) continue;
            if (config.exploreHideOwn && c.own) continue;
            if (config.exploreHiddenStructures != null
                    && config.exploreHiddenStructures.contains(categoryOf(c.structureName))) continue;
            double cx = 0, cy = 0, cz = 0;
            for (ChestPos p : c.chests) { cx += p.x; cy += p.y; cz += p.z; }
            // The cast truncates toward zero. Chests at x -3 and -2 average -2.5 and give -2; x 3
            // and 4 give 3.
            int wx = (int)(cx / c.chests.size());
            int wy = (int)(cy / c.chests.size());
            int wz = (int)(cz / c.chests.size());
            String label;
            int color;
            // A labelled cluster whose name is blank falls into category "Booty Chest", so only
            // then does structureColor use structureWaypointColor. Unlabelled clusters use
            // waypointColor.
            if (c.isStructure && c.structureName != null) {
                label = c.structureName;
                color = structureColor(c.structureName, config);
            } else if (c.chests.size() == 1) {
                label = "Booty Chest";
                color = config.waypointColor;
            } else {
                // Only unlabelled clusters show their chest count, e.g. "Booty Chest (3)". A
                // structure label omits it.
                label = "Booty Chest (" + c.chests.size() + ")";
                color = config.waypointColor;
            }
            String initial = label.isEmpty() ? "B" :
                    String.valueOf(label.charAt(0)).toUpperCase();
            bgplusLines.add("waypoint:" + label + ":" + initial + ":"
                    + wx + ":" + wy + ":" + wz + ":" + color + ":false:0:"
                    + "gui.xaero_default:false:0:0:"
                    + (config.exploreAsDestination ? "true" : "false"));
        }
        bgplusLines.add(BGPLUS_WP_END);

        // Read existing waypoint file
        Path waypointFile = dir.resolve("cm$new_1.txt");
        java.util.List<String> existingLines;
        try {
            existingLines = Files.exists(waypointFile)
                    ? new ArrayList<>(Files.readAllLines(waypointFile))
                    : new ArrayList<>();
        } catch (IOException e) {
            BlockgamePlus.LOGGER.warn("[Blockgame+] Could not read {}: {}", waypointFile.getFileName(), e.getMessage());
            existingLines = new ArrayList<>();
        }

        // Find the managed block by its markers
        int startLine = -1, endLine = -1;
        // The last occurrence of each marker wins. If the end marker is missing or comes before
        // the start, a new block is appended and any stray marker lines stay.
        for (int i = 0; i < existingLines.size(); i++) {
            if (existingLines.get(i).equals(BGPLUS_WP_START)) startLine = i;
            if (existingLines.get(i).equals(BGPLUS_WP_END))   endLine   = i;
        }

        if (startLine >= 0 && endLine >= startLine) {
            // Replace existing block in-place (preserves position in file)
            existingLines.subList(startLine, endLine + 1).clear();
            existingLines.addAll(startLine, bgplusLines);
        } else {
            // No existing block — append to the end
            existingLines.addAll(bgplusLines);
        }

        // The two marker lines are not waypoints. Five visible clusters give seven lines and a
        // count of 5.
        int written = Math.max(0, bgplusLines.size() - 2); // subtract the two marker lines
        try {
            Files.writeString(waypointFile, String.join("\n", existingLines) + "\n");
            BlockgamePlus.LOGGER.info("[Blockgame+] Merged {} booty waypoint(s) into {}",
                    written, waypointFile.getFileName());
        } catch (IOException e) {
            BlockgamePlus.LOGGER.warn("[Blockgame+] Failed to write booty waypoints: {}", e.getMessage());
        }
        return written;
    }

    // ── Weekly map archive ────────────────────────────────────────────────────

    /**
     * Archives the current Xaero map tiles and waypoint files under a tag derived
     * from the most recent Friday (UTC), then clears all booty chest state, records
     * the reset and rebuilds the waypoints.
     * <ul>
     *   <li>Each top-level subfolder of {@code minimap/.../dim%minecraft$resource/} gets
     *       {@code _<mapTag>} appended to its name.</li>
     *   <li>{@code world-map/.../minecraft$resource} is moved to sibling
     *       {@code archived-maps/<mapTag>}.</li>
     * </ul>
     * Waypoint files ({@code .txt} in the dim folder) are renamed with {@code _<mapTag>}
     * inserted before {@code .txt}. Entries already tagged with {@code _Myrk_} are skipped
     * to prevent double-renaming.
     *
     * @return the ISO week tag of today (e.g. {@code "2026-W27"})
     */
    public String archiveAndReset(ModConfig config) {
        java.time.LocalDate today = java.time.LocalDate.now(java.time.ZoneOffset.UTC);
        // Uses the ISO week-based year, so early January days can carry the previous year and its
        // last week. The format pads week 3 to W03.
        int year = today.get(java.time.temporal.IsoFields.WEEK_BASED_YEAR);
        int week = today.get(java.time.temporal.IsoFields.WEEK_OF_WEEK_BASED_YEAR);
        String tag = String.format("%04d-W%02d", year, week);

        // Archiving runs first because it renames every .txt waypoint file in the dim folder,
        // cm$new_1.txt and cm$BootyExplore.txt included. The rebuild below then writes a fresh
        // cm$new_1.txt holding only the emptied booty block.
        archiveMapTiles(config, tag);
        clearChests();   // also persists state
        markResetWeek();
        rebuildWaypoints(config);

        return tag;
    }

    private void archiveMapTiles(ModConfig config, String tag) {
        Path gameDir = FabricLoader.getInstance().getGameDir();
        // Archive names are derived from the most recent Friday (UTC).
        java.time.LocalDate lastFriday = java.time.LocalDate.now(java.time.ZoneOffset.UTC)
                .with(java.time.temporal.TemporalAdjusters.previousOrSame(java.time.DayOfWeek.FRIDAY));
        String mapTag = "Myrk_" + lastFriday.toString(); // e.g. "Myrk_2026-07-03"
        String xaeroFolder = resolveXaeroFolder(config);

        // ── World Map dimension folder ────────────────────────────────────────
        Path worldMapDim = gameDir.resolve("xaero").resolve("world-map")
                .resolve(xaeroFolder).resolve("minecraft$resource");
        if (Files.exists(worldMapDim)) {
            Path archivedMaps = worldMapDim.getParent().resolve("archived-maps");
            try {
                Files.createDirectories(archivedMaps);
                Path dest = archivedMaps.resolve(mapTag);
                // If an archived-maps folder for this Friday already holds files, the move fails
                // because a non-empty target directory cannot be replaced, so a second archive in
                // the same week leaves the live tiles in place and only logs.
                Files.move(worldMapDim, dest, java.nio.file.StandardCopyOption.REPLACE_EXISTING);
                BlockgamePlus.LOGGER.info("[Blockgame+] Archived Xaero World Map to archived-maps/{}", mapTag);
            } catch (IOException e) {
                BlockgamePlus.LOGGER.warn("[Blockgame+] Could not archive World Map tiles: {}", e.getMessage());
            }
        }

        // ── Minimap dim subfolders ────────────────────────────────────────────
        // Rename each tile subfolder not yet tagged with "_Myrk_" by appending "_<mapTag>".
        Path minimapDim = gameDir.resolve("xaero/minimap")
                .resolve(xaeroFolder).resolve("dim%minecraft$resource");
        if (Files.exists(minimapDim)) {
            try (var dimStream = Files.list(minimapDim)) {
                dimStream
                    .filter(Files::isDirectory)
                    .filter(p -> {
                        String name = p.getFileName().toString();
                        // "archived-waypoints" and folders already carrying "_Myrk_" are left
                        // alone, so a repeat run does not tag twice.
                        return !name.equals("archived-waypoints") && !name.contains("_Myrk_");
                    })
                    .forEach(tileDir -> {
                        Path dest = tileDir.getParent().resolve(tileDir.getFileName() + "_" + mapTag);
                        try {
                            Files.move(tileDir, dest, java.nio.file.StandardCopyOption.REPLACE_EXISTING);
                            BlockgamePlus.LOGGER.info("[Blockgame+] Archived minimap tiles: {}", dest.getFileName());
                        } catch (IOException ex) {
                            BlockgamePlus.LOGGER.warn("[Blockgame+] Could not archive minimap tile dir {}: {}",
                                    tileDir.getFileName(), ex.getMessage());
                        }
                    });
            } catch (IOException e) {
                BlockgamePlus.LOGGER.warn("[Blockgame+] Could not read minimap dim folder: {}", e.getMessage());
            }

            // ── Waypoint files ────────────────────────────────────────────────
            // Rename name.txt → name_<mapTag>.txt so each week's waypoints are
            // preserved under a date-stamped filename. Files already containing
            // "_Myrk_" were archived before — skip them to avoid double-tagging.
            java.util.List<Path> txtFiles;
            // This listing runs after the subfolders were renamed and only looks at regular files
            // ending in .txt.
            try (var fileStream = Files.list(minimapDim)) {
                txtFiles = fileStream
                        .filter(Files::isRegularFile)
                        .filter(p -> {
                            String n = p.getFileName().toString();
                            return n.endsWith(".txt") && !n.contains("_Myrk_");
                        })
                        .toList();
            } catch (IOException e) {
                BlockgamePlus.LOGGER.warn("[Blockgame+] Could not list waypoint files: {}", e.getMessage());
                txtFiles = java.util.List.of();
            }
            for (Path txt : txtFiles) {
                String fname = txt.getFileName().toString();
                // Removes the four characters of ".txt", so cm$new_1.txt becomes
                // cm$new_1_Myrk_<date>.txt.
                String stem = fname.substring(0, fname.length() - 4); // strip .txt
                String archivedName = stem + "_" + mapTag + ".txt";
                Path dest = minimapDim.resolve(archivedName);
                try {
                    Files.move(txt, dest, java.nio.file.StandardCopyOption.REPLACE_EXISTING);
                    BlockgamePlus.LOGGER.info("[Blockgame+] Archived waypoint file: {} → {}",
                            fname, archivedName);
                } catch (IOException e) {
                    BlockgamePlus.LOGGER.warn("[Blockgame+] Could not archive waypoint file {}: {}",
                            fname, e.getMessage());
                }
            }
        }
    }

    // ── Helpers ───────────────────────────────────────────────────────────────

    private int nextClusterId() {
        int max = -1;
        for (Cluster c : state.clusters) if (c.id > max) max = c.id;
        return max + 1;
    }

    /** Sets the name of the template the cluster matches; a name from elsewhere (auto-label, community) stays. */
    private void tryMatchStructure(Cluster c) {
        // Clusters with fewer than two chests keep whatever label they have.
        if (c.chests.size() < 2) return;
        List<Double> fp = computeFingerprint(c.chests);
        for (StructureTemplate tpl : state.templates) {
            // The length check must come first: fingerprintsMatch indexes both lists by the
            // cluster's length. Equal length also means equal chest count, since n chests give
            // n(n-1)/2 distances.
            if (fp.size() == tpl.fingerprint.size() && fingerprintsMatch(fp, tpl)) {
                c.isStructure = true;
                // A matching template always overwrites the current label, even one set by
                // auto-label or community data. With no match the cluster is left as it is.
                // Templates are tried in list order, so the first match wins.
                c.structureName = tpl.name;
                return;
            }
        }
    }

    /** Returns sorted list of all pairwise 2D (XZ) distances between chests. */
    static List<Double> computeFingerprint(List<ChestPos> chests) {
        List<Double> dists = new ArrayList<>();
        for (int i = 0; i < chests.size(); i++)
            for (int j = i + 1; j < chests.size(); j++) {
                double dx = chests.get(i).x - chests.get(j).x;
                double dz = chests.get(i).z - chests.get(j).z;
                // Only X and Z count; height differences never affect matching.
                dists.add(Math.sqrt(dx * dx + dz * dz));
            }
        // Sorting makes the fingerprint independent of chest order. Chests at (0,0), (3,0) and
        // (0,4) give 3, 4, 5.
        Collections.sort(dists);
        return dists;
    }

    private static boolean fingerprintsMatch(List<Double> fp, StructureTemplate tpl) {
        for (int i = 0; i < fp.size(); i++)
            if (Math.abs(fp.get(i) - tpl.fingerprint.get(i)) > tpl.tolerance) return false;
        return true;
    }

    private Cluster nearestCluster(int px, int pz) {
        Cluster best = null;
        double bestDist = Double.MAX_VALUE;
        for (Cluster c : state.clusters) {
            if (c.chests.isEmpty()) continue;
            double cx = 0, cz = 0;
            for (ChestPos p : c.chests) { cx += p.x; cz += p.z; }
            cx /= c.chests.size();
            cz /= c.chests.size();
            double d = Math.sqrt((cx - px) * (cx - px) + (cz - pz) * (cz - pz));
            // Centroids stay as doubles. On a tie the earlier cluster in the list is kept.
            if (d < bestDist) {
                bestDist = d;
                best = c;
            }
        }
        return best;
    }

    private Path xaeroDir(ModConfig config) {
        return FabricLoader.getInstance().getGameDir()
                .resolve("xaero/minimap")
                .resolve(resolveXaeroFolder(config))
                .resolve("dim%minecraft$resource");
    }

    /**
     * Resolves the Xaero minimap {@code Multiplayer_*} folder to write waypoints
     * into, using this priority:
     *   1. {@code config.bootyXaeroFolder} if explicitly set (non-blank)
     *   2. The folder matching the currently-connected server address
     *   3. The most-recently-modified {@code Multiplayer_*} folder under
     *      {@code xaero/minimap}, with an active {@code dim%minecraft$resource}
     *   4. {@code Multiplayer_mc.blockgame.info} as a last resort
     */
    public static String resolveXaeroFolder(ModConfig config) {
        // An explicit setting always wins and is trimmed.
        if (config.bootyXaeroFolder != null && !config.bootyXaeroFolder.isBlank())
            return config.bootyXaeroFolder.trim();

        Path root = FabricLoader.getInstance().getGameDir().resolve("xaero/minimap");

        // Current server address → convert colons to underscores
        try {
            class_310 mc = class_310.method_1551();
            class_642 serverData = mc.method_1558();   // getCurrentServerEntry()
            if (serverData != null && serverData.field_3761 != null
                    && !serverData.field_3761.isBlank()) {
                // field_3761 has colons replaced, so "host:25565" becomes
                // "Multiplayer_host_25565"; it is used only if that folder exists.
                String expected = "Multiplayer_" + serverData.field_3761
                        .trim().replace(':', '_');
                if (Files.isDirectory(root.resolve(expected)))
                    return expected;
            }
        } catch (Exception ignored) {}

        // Fallback: newest Multiplayer_* folder with an active dimension subfolder
        try (var stream = Files.list(root)) {
            Path best = null;
            long bestMs = Long.MIN_VALUE;
            for (Path p : (Iterable<Path>) stream::iterator) {
                if (!Files.isDirectory(p)) continue;
                if (!p.getFileName().toString().startsWith("Multiplayer_")) continue;
                Path dim = p.resolve("dim%minecraft$resource");
                if (!Files.isDirectory(dim)) continue;
                // Compares the dim subfolder's modification time, not that of the Multiplayer_
                // folder.
                long mod = Files.getLastModifiedTime(dim).toMillis();
                if (mod > bestMs) { bestMs = mod; best = p; }
            }
            if (best != null) return best.getFileName().toString();
        } catch (Exception ignored) {}

        return "Multiplayer_mc.blockgame.info";
    }

    private Path statePath() {
        return FabricLoader.getInstance().getGameDir().resolve(STATE_FILE);
    }

    private Path exportsFolder() {
        return FabricLoader.getInstance().getGameDir().resolve("bgplus/exports");
    }

    /** Filename of the most-recently-written booty_*.json export, or null if none. */
    public String newestExportFilename() {
        Path dir = exportsFolder();
        if (!Files.exists(dir)) return null;
        try (var s = Files.list(dir)) {
            return s.filter(p -> {
                        String n = p.getFileName().toString();
                        return n.startsWith("booty_") && n.endsWith(".json");
                    })
                    .max((a, b) -> {
                        try {
                            return Files.getLastModifiedTime(a)
                                    .compareTo(Files.getLastModifiedTime(b));
                        } catch (IOException e) { return 0; }
                    })
                    .map(p -> p.getFileName().toString())
                    .orElse(null);
        } catch (IOException e) {
            BlockgamePlus.LOGGER.warn("[Blockgame+] Could not list exports: {}", e.getMessage());
            return null;
        }
    }
}
