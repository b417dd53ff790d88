/*
 * Covers the booty tracker from chest to waypoint. openChest places a chest block, stands the
 * player next to it looking at it, opens a "Booty Chest" container with the given items, waits,
 * closes it and ticks once more. Waypoints are read back from the Xaero waypoint file for the
 * resource dimension under the folder set in tracker(). Loot records come from
 * bgplus/loot-stats.json. BootyStateManager is shared across tests, so its chests are cleared
 * before and after each test and the "Shed" template is removed.
 */
package cody.bgplus.client.features;

import static org.junit.jupiter.api.Assertions.*;

import com.google.gson.JsonObject;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Booty chests → clusters → Xaero waypoints, booty HUD, reset prompt; the loot recorder. */
class BootyTest extends GameTest {

    /**
     * The folder and dimension parts of this path must match bootyXaeroFolder and the dimension
     * tracker() puts the player in.
     */
    private static final String WAYPOINTS = "xaero/minimap/Multiplayer_fx/dim%minecraft$resource/cm$new_1.txt";

    @BeforeEach
    void tracker() {
        cfg.bootyTrackerEnabled = true;
        cfg.bootyXaeroFolder = "Multiplayer_fx";
        BootyStateManager.get().clearChests();
        game.act("player {\"dim\":\"minecraft:resource\",\"x\":0,\"y\":64,\"z\":0}");
    }

    @AfterEach
    void untrack() {
        BootyStateManager.get().clearChests();
        BootyStateManager.get().getState().templates.removeIf(t -> t.name.equals("Shed"));
        cfg.bootyTrackerEnabled = false;
        cfg.bootyXaeroFolder = "";
    }

    /** Walks up to the chest at x 64 z, opens it (with the given items JSON) and waits {@code ticks}. */
    private void openChest(int x, int z, String items, int ticks) {
        game.act("block " + x + " 64 " + z + " minecraft:chest");
        // The player stands one block east of the chest and looks at the chest's coordinates.
        game.act("player {\"x\":" + (x + 1) + ",\"z\":" + z + ",\"look\":[" + x + ",64," + z + "]}");
        game.act("open {\"title\":\"Booty Chest\",\"items\":[" + items + "]}");
        game.act("tick " + ticks);
        game.act("esc");
        // The tick after escape lets the tracker handle the closed container before the test reads
        // any files.
        game.act("tick");
    }

    private String waypoints() throws Exception {
        return Files.readString(DIR.resolve(WAYPOINTS));
    }

    @Test
    void chestsClusterIntoATowerWaypointCountedOnTheHud() throws Exception {
        openChest(100, 200, "", 1);
        openChest(101, 200, "", 1);
        // Two chests one block apart form a single cluster, shown as "Booty Chest (2)" at the
        // first chest's coordinates.
        assertTrue(waypoints().contains("waypoint:Booty Chest (2):B:100:64:200:14:false:0:gui.xaero_default:false:0:0:false"));
        openChest(104, 203, "", 1);
        // Reopening a known chest does not count it twice, so the HUD still shows 3 chests. With
        // the third chest the cluster becomes a Tower at 101, 201, which is the truncated mean of
        // x (100+101+104)/3 = 101.67 and of z (200+200+203)/3 = 201.
        openChest(100, 200, "", 1);
        assertTrue(waypoints().contains("waypoint:Tower:T:101:64:201:6:"), waypoints());
        String hud = act("hud");
        assertTrue(hud.contains("text \"Chests: 3\"") && hud.contains("text \"Structures: 1\""), hud);
    }

    @Test
    void aPastWeeklyResetPromptsToArchiveAfterJoining() {
        openChest(10, 10, "", 1);
        // An epoch of 1 places the last reset far in the past. Rejoining and waiting 70 ticks then
        // brings up the archive prompt, and markResetWeek in finally restores the stored week.
        BootyStateManager.get().getState().lastResetEpoch = 1;
        try {
            game.act("join localhost");
            String chat = act("tick 70");
            assertTrue(chat.contains("[chat] [Blockgame+] The resource world has likely reset"), chat);
            assertTrue(chat.contains("Run /bgplus booty archive to save old waypoints"));
        } finally {
            BootyStateManager.get().markResetWeek();
        }
    }

    @Test
    void lootOfABastionChestIsRecordedInTheLootStats() throws Exception {
        // The dimension alone determines the structure type "Krognar's Bastion". Its record keeps
        // the chest's x and z, and each item's id, name and count.
        game.act("player {\"dim\":\"minecraft:krognars_bastion\"}");
        openChest(7, 9, "{\"slot\":2,\"id\":\"minecraft:bone\",\"count\":3,\"name\":\"Old Bone\"}", 3);
        JsonObject r = last("bgplus/loot-stats.json", "records");
        assertEquals("Krognar's Bastion", r.get("structureType").getAsString());
        assertEquals(7, r.get("chestX").getAsInt());
        assertEquals(9, r.get("chestZ").getAsInt());
        assertEquals("{\"id\":\"minecraft:bone\",\"displayName\":\"Old Bone\",\"count\":3}", r.get("items").getAsJsonArray().get(0).toString());
    }

    @Test
    void myrkLootWaitsForTheNextClusterThenSignatureItemsNameIt() throws Exception {
        // A lone redstone chest keeps the plain Booty Chest label while its cluster may still
        // grow. Opening a distant chest settles it, and it is then named Alch Hut both as a
        // waypoint and in the loot stats.
        openChest(300, 300, "{\"id\":\"minecraft:redstone\",\"count\":4}", 3);
        assertTrue(waypoints().contains("waypoint:Booty Chest:B:300:64:300:"), "not labelled while its cluster may grow");
        openChest(400, 400, "{\"id\":\"minecraft:bone\"}", 3);
        assertTrue(waypoints().contains("waypoint:Alch Hut:A:300:64:300:11:"), waypoints());
        assertEquals("Alch Hut", last("bgplus/loot-stats.json", "records").get("structureType").getAsString());
    }

    @Test
    void aLootLabelStaysThroughARecordingAnImportAndAnotherChest() throws Exception {
        // A magma block chest is expected to be labelled Ruined Portal once the distant bone
        // chests are opened. The label must survive recording a Shed template between those
        // chests, an export and re-import, and a bone chest opened right beside it.
        openChest(300, 300, "{\"id\":\"minecraft:magma_block\"}", 3);
        openChest(500, 500, "{\"id\":\"minecraft:bone\"}", 3);
        openChest(508, 500, "{\"id\":\"minecraft:bone\"}", 3);
        String label = "waypoint:Ruined Portal:R:300:64:300:5:";
        assertTrue(waypoints().contains(label), waypoints());
        game.act("player {\"x\":504,\"z\":500}");
        assertTrue(act("/bgplus booty record Shed").contains("Structure recorded: Shed"));
        assertTrue(waypoints().contains(label), waypoints());
        // (?s) lets .* span newlines, so the file name after "exports/" is pulled out of the
        // multi-line command output.
        String export = act("/bgplus booty export").replaceAll("(?s).*exports/(booty_\\S+\\.json).*", "$1");
        act("/bgplus booty import " + export);
        assertTrue(waypoints().contains(label), waypoints());
        openChest(301, 300, "{\"id\":\"minecraft:bone\"}", 3);
        assertTrue(waypoints().contains(label), waypoints());
    }

    @Test
    void myrkLootWithoutAClusterIsLabelledAndPendingLootIsKeptOnLeaving() throws Exception {
        // With the tracker off there is no cluster to wait for, so the loot is labelled at once.
        // The later chest at 800 is still pending when the player leaves, and leaving must record
        // it as Misc Myrk.
        cfg.bootyTrackerEnabled = false;
        openChest(600, 600, "{\"id\":\"minecraft:redstone\"}", 3);
        assertEquals("Alch Hut", last("bgplus/loot-stats.json", "records").get("structureType").getAsString());
        cfg.bootyTrackerEnabled = true;
        openChest(800, 800, "{\"id\":\"minecraft:bone\"}", 3);
        game.act("leave");
        JsonObject r = last("bgplus/loot-stats.json", "records");
        assertEquals(800, r.get("chestX").getAsInt());
        assertEquals("Misc Myrk", r.get("structureType").getAsString());
    }

    @Test
    void anUnreadableStateFileIsKeptBesideTheNewOne() throws Exception {
        Path file = DIR.resolve("bgplus/booty_state.json");
        // Truncated JSON makes the load fail. The unreadable content must be kept byte for byte in
        // a .bak file beside the state file.
        Files.writeString(file, "{\"clusters\": [ cut off");
        BootyStateManager.get().load();
        assertEquals("{\"clusters\": [ cut off", Files.readString(DIR.resolve("bgplus/booty_state.json.bak")));
    }
}
