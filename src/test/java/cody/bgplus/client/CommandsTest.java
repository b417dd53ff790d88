/*
 * Drives the /bgplus chat commands and their matching keys through a ConsoleGame joined to a test
 * server. Each test checks the printed lines, the waypoint file under xaero/minimap and the bgplus
 * folders in the game directory. setUp creates the waypoint folder, deletes any old waypoint file,
 * joins, and forces the ModConfig and BootyStateManager singletons into a known state. tearDown
 * puts the shared settings back and leaves, because those singletons outlive each test. The
 * archive, record, export and explore tests get their chests and waypoints from openBooty.
 */
package cody.bgplus.client;

import static org.junit.jupiter.api.Assertions.*;

import cody.bgplus.client.config.ModConfig;
import cody.bgplus.client.features.BootyStateManager;

import java.nio.file.Files;
import java.nio.file.Path;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.time.temporal.TemporalAdjusters;
import java.util.List;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_310;
import net.minecraft.client.main.ConsoleGame;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** The /bgplus commands and their keys. */
class CommandsTest {

    private static final Path GAME = FabricLoader.getInstance().getGameDir();
    /**
     * The folder name follows the joined server name, so it must match the "join" in setUp (the
     * xaero test expects "Multiplayer_cmd.test"). DIM and WAYPOINTS hang off it to reach the
     * resource-dimension waypoint file.
     */
    private static final Path MINIMAP = GAME.resolve("xaero/minimap/Multiplayer_cmd.test");
    private static final Path DIM = MINIMAP.resolve("dim%minecraft$resource");
    private static final Path WAYPOINTS = DIM.resolve("cm$new_1.txt");

    private ConsoleGame game;

    @BeforeEach
    void setUp() throws Exception {
        // Creating the folder but deleting the file means every waypoint counted in a test comes
        // from that test's own chests.
        Files.createDirectories(DIM);
        Files.deleteIfExists(WAYPOINTS);
        game = ConsoleGame.start();
        game.act("join cmd.test");
        ModConfig cfg = ModConfig.get();
        // These settings are set after joining and before any test step, so every test starts with
        // the tracker on, nothing hidden and no chests, whatever an earlier test left.
        cfg.serverFilter = "";
        cfg.bootyTrackerEnabled = true;
        cfg.exploreHideOwn = false;
        cfg.exploreHiddenStructures.clear();
        BootyStateManager.get().clearChests();
    }

    @AfterEach
    void tearDown() {
        ModConfig.get().bootyTrackerEnabled = false;
        ModConfig.get().exploreHiddenStructures.clear();
        BootyStateManager.get().clearChests();
        // Removes the name recorded by the record test so it does not show up in later tests'
        // waypoints.
        BootyStateManager.get().getState().templates.removeIf(t -> t.name.equals("Camp Site"));
        game.act("leave");
    }

    /**
     * Joins all output lines into one string so assertions can search across lines.
     */
    private String act(String line) {
        return String.join("\n", game.act(line));
    }

    /** Opens the Booty chest at (x, 64, z) in the resource world, standing beside it. */
    private void openBooty(int x, int z) {
        // The player stands at z - 2 looking at (x, 64, z), so the chest placed next is the one
        // being opened. The ticks between steps let the mod see each change before the next one.
        game.act("player {\"dim\":\"minecraft:resource\",\"x\":" + x + ",\"y\":64,\"z\":" + (z - 2)
                + ",\"look\":[" + x + ",64," + z + "]}");
        game.act("block " + x + " 64 " + z + " minecraft:chest");
        game.act("tick");
        game.act("open {\"title\":\"Booty Chest\"}");
        game.act("tick");
        game.act("esc");
        game.act("tick");
    }

    private static long waypoints() throws Exception {
        // Counts only lines starting with "waypoint:", ignoring any other lines in the file. It
        // throws if the file does not exist.
        return Files.readAllLines(WAYPOINTS).stream().filter(l -> l.startsWith("waypoint:")).count();
    }

    @Test
    void copyPutsTheActionBarOnTheClipboard() {
        game.act("actionbar Mana 5/20");
        String out = act("/bgplus copy");
        assertTrue(out.contains("[clipboard] Mana 5/20"), out);
        assertTrue(out.contains("[chat] [Blockgame+] Copied to clipboard: Mana 5/20"), out);
    }

    @Test
    void archiveMovesTheWeekAwayAndResets() throws Exception {
        openBooty(100, 100);
        // Pre-created map and tiles folders give archive something to move. The checks below
        // expect both to reappear with the week tag.
        Files.createDirectories(GAME.resolve("xaero/world-map/Multiplayer_cmd.test/minecraft$resource"));
        Files.createDirectories(DIM.resolve("tiles"));
        assertEquals(1, waypoints());

        // Both the command and the key are tried while still in the resource dimension. Both must
        // refuse, and the chest count staying at 1 shows nothing was reset.
        String out = act("/bgplus booty archive") + act("key archive_booty");
        assertTrue(out.contains("Please leave Myrkhiem first"), out);
        assertFalse(out.contains("rchived as"), out);
        assertEquals(1, BootyStateManager.get().getTotalChests());

        game.act("player {\"dim\":\"minecraft:overworld\"}");
        out = act("/bgplus booty archive");
        assertTrue(out.matches("(?s).*Booty waypoints archived as \\d{4}-W\\d\\d\\. Tracker reset.*"), out);
        // The tag uses the most recent Friday in UTC, or today if it is a Friday; a Wednesday
        // gives the Friday two days before. The map folder takes the tag without its leading
        // underscore, while the tiles folder and waypoint file take it as a suffix.
        String tag = "_Myrk_" + LocalDate.now(ZoneOffset.UTC).with(TemporalAdjusters.previousOrSame(DayOfWeek.FRIDAY));
        assertTrue(Files.isDirectory(GAME.resolve("xaero/world-map/Multiplayer_cmd.test/archived-maps/" + tag.substring(1))));
        assertTrue(Files.isDirectory(DIM.resolve("tiles" + tag)));
        assertEquals(1, Files.readAllLines(DIM.resolve("cm$new_1" + tag + ".txt")).stream().filter(l -> l.startsWith("waypoint:")).count());
        assertEquals(0, waypoints());
        assertEquals(0, BootyStateManager.get().getTotalChests());

        // With nothing left to archive, the key still answers, reporting only the reset.
        assertTrue(act("key archive_booty").contains("Booty tracker reset."));
    }

    @Test
    void recordNamesTheNearbyClusterAsAStructure() throws Exception {
        openBooty(200, 200);
        // A single chest is not a cluster; recording needs at least two chests near the player.
        String out = act("/bgplus booty record Camp Site");
        assertTrue(out.contains("No cluster with 2+ chests found nearby"), out);

        // A second chest 3 blocks along x forms the two-chest cluster.
        openBooty(203, 200);
        out = act("/bgplus booty record Camp Site");
        assertTrue(out.contains("Structure recorded: Camp Site. Waypoints updated."), out);
        // The structure waypoint lands at x 201, between the chests at 200 and 203.
        assertTrue(Files.readString(WAYPOINTS).contains("waypoint:Camp Site:C:201:64:200:14:"));
        assertTrue(Files.readString(GAME.resolve("bgplus/booty_state.json")).contains("Camp Site"));
    }

    @Test
    void exportThenImportBringsTheChestsBack() throws Exception {
        openBooty(300, 300);
        openBooty(302, 300);
        String out = act("/bgplus booty export");
        // Pulls the exported file name out of the chat reply.
        String file = out.replaceAll("(?s).*bgplus/exports/(booty_\\d+_\\d+\\.json).*", "$1");
        assertTrue(Files.readString(GAME.resolve("bgplus/exports/" + file)).contains("\"x\": 302"));

        BootyStateManager.get().clearChests();
        // After clearing, both chests count as new; the waypoint file then holds one waypoint for
        // the pair.
        assertTrue(act("/bgplus booty import " + file).contains("Imported 2 new chests from " + file + "."));
        assertEquals(1, waypoints());
        // Importing the same file again adds nothing, so chests already known are not duplicated.
        assertTrue(act("/bgplus booty import " + file).contains("Imported 0 new chests"));
    }

    @Test
    void importOfAMissingOrBrokenFileFails() throws Exception {
        assertTrue(act("/bgplus booty import nope.json").contains("Import failed — make sure nope.json is in the bgplus/exports/ folder."));
        Files.createDirectories(GAME.resolve("bgplus/exports"));
        // A truncated JSON file must report failure just as a missing file does.
        Files.writeString(GAME.resolve("bgplus/exports/broken.json"), "{\"clusters\":");
        assertTrue(act("/bgplus booty import broken.json").contains("Import failed"));
    }

    @Test
    void exploreRebuildsTheWaypointsKeepingOthersAndLeavingHiddenOut() throws Exception {
        openBooty(400, 400);
        openBooty(500, 500);
        // A Home waypoint is put first to check that a rebuild keeps waypoints the tracker did not
        // make.
        Files.writeString(WAYPOINTS, "waypoint:Home:H:0:70:0:0:false:0:gui.xaero_default:false:0:0:false\n"
                + Files.readString(WAYPOINTS));
        assertTrue(act("/bgplus booty explore").contains("Explore set created with 2 chest waypoints."));
        assertTrue(act("/bgplus booty explore reset").contains("Explore set reset with 2 waypoints."));
        // Three waypoints: Home plus one for each of the two distant chests.
        assertEquals(3, waypoints());

        // Hiding "Booty Chest" drops every chest waypoint. substring(0, 13) is exactly
        // "waypoint:Home", so only Home may remain.
        ModConfig.get().exploreHiddenStructures.add("Booty Chest");
        assertTrue(act("key generate_explore_set").contains("Explore set generated — 0 waypoints."));
        assertEquals(List.of("waypoint:Home"), Files.readAllLines(WAYPOINTS).stream()
                .filter(l -> l.startsWith("waypoint:")).map(l -> l.substring(0, 13)).toList());
    }

    @Test
    void xaeroDiagnosticShowsTheFolderInUse() throws Exception {
        openBooty(600, 600);
        String out = act("/bgplus booty xaero");
        assertTrue(out.contains("Config folder: (blank → auto-detect)"), out);
        assertTrue(out.contains("Connected IP: cmd.test"), out);
        assertTrue(out.contains("→ Using folder: Multiplayer_cmd.test"), out);
        assertTrue(out.contains("Waypoint file: exists (3 lines)"), out);
        assertTrue(out.contains("• Multiplayer_cmd.test [resource dim ✓]"), out);
    }

    @Test
    void profileRefreshReadsTheBuffsSilently() {
        ModConfig.get().profileBuffEnabled = true;
        // ProfileTracker state is static, so the finally block turns off the flags this test sets.
        ProfileTracker.lastAutoProfileTime = System.currentTimeMillis();
        try {
            String out = act("/bgplus profile refresh");
            assertTrue(out.contains("[server] /profile"), out);
            assertTrue(out.contains("Sent /profile — will auto-close"), out);
            out = act("open {\"title\":\"Character Stats\",\"rows\":6,\"items\":[{\"slot\":45,"
                    + "\"id\":\"minecraft:potion\",\"name\":\"Sea Brew\",\"lore\":[\"+5% Fishing XP 2:00\"]}]}");
            // The stats screen opened after the refresh is not shown, yet its buff lore is still
            // parsed into parsedBuffs.
            assertFalse(out.contains("[screen] opened"), out);
            assertEquals("Sea Brew", ProfileTracker.parsedBuffs.get(0).name);

            assertTrue(act("key profile_refresh").contains("[server] /profile"));
        } finally {
            ModConfig.get().profileBuffEnabled = false;
            ProfileTracker.pendingAutoClose = false;
        }
    }

    @Test
    void sessionSumsUpCoinsAndXp() {
        String out = act("/bgplus session");
        assertTrue(out.contains("=== Blockgame+ Session ==="), out);
        assertTrue(out.contains("Coins earned: +0"), out);
        assertTrue(out.contains("XP gained: none yet"), out);

        game.act("chat You found 25 coin!");
        // The XP tracker is on only for the boss-bar tick. The field_2060 list and professions are
        // cleared afterwards, so the second summary must come from session totals.
        ModConfig.get().xpTrackerEnabled = true;
        ProfessionTracker.lastAutoTime = System.currentTimeMillis();
        game.act("bossbar 40 Mining +120 XP (1,500)");
        game.act("tick");
        ModConfig.get().xpTrackerEnabled = false;
        class_310.method_1551().field_1705.method_1740().field_2060.clear();
        ProfessionTracker.professions.clear();
        out = act("/bgplus session");
        assertTrue(out.contains("Coins earned: +25"), out);
        assertTrue(out.contains("• Mining +120"), out);
    }

    @Test
    void mapResetDeletesThisDimensionsTiles() throws Exception {
        Path tile = GAME.resolve("bgplus/map-export/overworld/region_78_78.png");
        // A block at x and z 40000 lies in region 78, since regions are 512 blocks wide (40000 /
        // 512 = 78.125). Leaving and rejoining then writes that region's tile.
        game.act("player {\"x\":40000,\"y\":65,\"z\":40000}");
        game.act("block 40000 64 40000 minecraft:stone");
        game.act("tick 11");
        game.act("leave");
        game.act("join cmd.test");
        game.act("tick 11");
        assertTrue(Files.isRegularFile(tile));

        // The first reset must clear at least one tile; the second finds none.
        assertTrue(act("/bgplus map reset").matches("(?s).*Cleared [1-9]\\d* local map tile\\(s\\) for this dimension.*"));
        assertFalse(Files.exists(tile));
        assertTrue(act("/bgplus map reset").contains("Cleared 0 local map tile(s)"));
    }

    @Test
    void audioProbesTheSourcePoolAndFreesTheProbe() {
        String out = act("/bgplus audio");
        assertTrue(out.matches("(?s).*Audio pool: Healthy  ·  free: [1-9]\\d*  ·  occupied: (\\d+|\\?)  ·  total: [1-9]\\d*  ·  AL error: OUT_OF_MEMORY.*"), out);
        String free = out.replaceAll("(?s).*(free: \\d+).*", "$1");
        // The second probe reporting the same free count shows the first probe's sources were
        // released.
        assertTrue(act("/bgplus audio").contains(free));
    }
}
