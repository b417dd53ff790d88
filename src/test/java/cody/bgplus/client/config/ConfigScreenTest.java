/*
 * Drives the Blockgame+ settings screen through ConsoleGame. save opens it as Mod Menu does, runs
 * click, type and scroll actions, clicks Save, and returns everything printed. saved() reads
 * bgplus.json back from disk. leave saves the config after leaving, so values a test restored in
 * its finally block also reach the file before the next test.
 */
package cody.bgplus.client.config;

import static org.junit.jupiter.api.Assertions.*;

import cody.bgplus.client.features.BootyStateManager;
import cody.bgplus.client.gui.ExploreRejoinScreen;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import me.shedaniel.autoconfig.AutoConfig;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_310;
import net.minecraft.client.main.ConsoleGame;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** The settings screen (key open_settings, Mod Menu's button) — values, Save and the actions it runs. */
class ConfigScreenTest {

    private final ConsoleGame game = ConsoleGame.start();
    private final class_310 mc = class_310.method_1551();
    private final Path gameDir = FabricLoader.getInstance().getGameDir();
    private final Path configDir = FabricLoader.getInstance().getConfigDir();

    @BeforeEach
    void join() {
        game.act("join localhost");
        ModConfig.get().serverFilter = "";
    }

    @AfterEach
    void leave() {
        game.act("leave");
        AutoConfig.getConfigHolder(ModConfig.class).save();
    }

    private String act(String line) {
        // The trailing newline keeps outputs from running together when save appends them.
        return String.join("\n", game.act(line)) + "\n";
    }

    /** Opens the settings as Mod Menu does, runs the actions, clicks Save; returns what was printed. */
    private String save(String... actions) {
        StringBuilder out = new StringBuilder(act("modmenu"));
        for (String a : actions) out.append(act(a));
        return out.append(act("click Save")).toString();
    }

    private JsonObject saved() throws Exception {
        return JsonParser.parseString(Files.readString(configDir.resolve("bgplus.json"))).getAsJsonObject();
    }

    /**
     * Reverse order puts children before their parent, since a directory must be empty before it
     * is deleted.
     */
    private static void delete(Path dir) throws Exception {
        if (!Files.exists(dir)) return;
        try (Stream<Path> s = Files.walk(dir)) {
            for (Path p : s.sorted(Comparator.reverseOrder()).toList()) Files.delete(p);
        }
    }

    @Test
    void keyOpensSettingsSaveWritesValuesCancelDropsThem() throws Exception {
        boolean respawn = ModConfig.get().deathAutoRespawn;
        try {
            assertTrue(act("key open_settings").contains("[screen] opened ClothConfigScreen \"Blockgame+ Settings\""));
            act("type 2 150");
            act("click Auto Respawn");
            assertTrue(act("click Save").contains("[screen] closed"));
            assertEquals(150, saved().get("statsScreenScalePercent").getAsInt());
            assertEquals(!respawn, saved().get("deathAutoRespawn").getAsBoolean());

            act("modmenu");
            act("type 2 80");
            // Cancel must drop the 80: both memory and file keep 150.
            act("click Cancel");
            assertEquals(150, ModConfig.get().statsScreenScalePercent);
            assertEquals(150, saved().get("statsScreenScalePercent").getAsInt());
        } finally {
            ModConfig.get().statsScreenScalePercent = 100;
            ModConfig.get().deathAutoRespawn = respawn;
        }
    }

    @Test
    void myrkResetArchivesAndWaypointImportBringsTheChestsBack() {
        ModConfig cfg = ModConfig.get();
        boolean tracker = cfg.bootyTrackerEnabled;
        cfg.bootyTrackerEnabled = true;
        try {
            // The chest is opened in the resource dimension with the tracker on, so at least one
            // chest is tracked.
            game.act("player {\"dim\":\"minecraft:resource\",\"look\":[40,64,40]}");
            game.act("block 40 64 40 minecraft:chest");
            game.act("open {\"title\":\"Booty\",\"items\":[{\"id\":\"minecraft:emerald\"}]}");
            game.act("tick");
            game.act("esc");
            int chests = BootyStateManager.get().getTotalChests();
            assertTrue(chests >= 1);

            // The exported file name is kept to compare with the later import message.
            Matcher file = Pattern.compile("Waypoints exported: bgplus/exports/(booty_\\S+)")
                    .matcher(save("click Booty Tracker", "scroll -12", "click Export Waypoints Now"));
            assertTrue(file.find());

            // The reset refuses inside the resource dimension, and the chest count is unchanged.
            assertTrue(save("click Force New Myrk Reset").contains("Please leave Myrkhiem first"));
            assertEquals(chests, BootyStateManager.get().getTotalChests());
            game.act("player {\"dim\":\"minecraft:overworld\"}");
            assertTrue(save("click Force New Myrk Reset").contains("[chat] [Blockgame+] New Myrk started! Waypoints and map tiles archived as "));
            assertEquals(0, BootyStateManager.get().getTotalChests());

            // Importing the newest export restores the same chest count as before the reset.
            assertTrue(save("click Booty Tracker", "scroll -12", "click Import Newest Export File")
                    .contains("[chat] [Blockgame+] Imported " + chests + " new chest(s) from " + file.group(1) + "."));
            assertEquals(chests, BootyStateManager.get().getTotalChests());
        } finally {
            ModConfig.get().bootyTrackerEnabled = tracker;
        }
    }

    @Test
    void exportThenImportConfigBringsTheExportBack() {
        try {
            String out = save("type 2 120", "click Export Config");
            assertTrue(out.contains("[chat] [Blockgame+] Config exported → bgplus/config-exports/bgplus-config_"), out);
            // The value is changed to 80 and the newest export imported, which must bring back
            // 120.
            out = save("type 2 80", "click Import Newest Config");
            assertTrue(out.contains("[chat] [Blockgame+] Imported bgplus-config_"), out);
            assertEquals(120, ModConfig.get().statsScreenScalePercent);
        } finally {
            ModConfig.get().statsScreenScalePercent = 100;
        }
    }

    @Test
    void testSoundTogglesPlayTheChosenSounds() {
        ModConfig cfg = ModConfig.get();
        // Each test button plays the sound id currently set in the config.
        assertTrue(save("click Hunger Alert", "click ▶ Test Alert Sound").contains("[sound] " + cfg.vanillaSoundId));
        assertTrue(save("click Loot Ping", "click ▶ Test Loot Ping Sound").contains("[sound] " + cfg.lootPingVanillaSoundId));
    }

    @Test
    void disconnectClearsTheCommunityToken() throws Exception {
        ModConfig cfg = ModConfig.get();
        cfg.communityToken = "tok";
        cfg.communityUsername = "Alice";
        cfg.communityRole = "admin";
        String out = save("click Community Sheet", "click Disconnect");
        assertTrue(out.contains("[chat] [Blockgame+] Community token cleared. You are now disconnected."), out);
        assertEquals("", saved().get("communityToken").getAsString());
        assertEquals("", saved().get("communityRole").getAsString());
    }

    @Test
    void changedExploreSettingAsksForARejoin() {
        boolean hideOwn = ModConfig.get().exploreHideOwn;
        try {
            // The change only prompts on the next tick after Save. Later closes the prompt without
            // leaving.
            save("click Booty Tracker", "scroll -6", "click Explore: hide my own");
            assertTrue(act("tick").contains("[screen] opened ExploreRejoinScreen \"Apply Waypoint Changes\""));
            assertTrue(act("screen").contains("You must rejoin the server to apply the new waypoints."));
            act("click Later");
            assertNull(mc.field_1755);

            // Clicking again flips the setting back, which is still a change, so the prompt opens
            // again. Leave now must disconnect.
            save("click Booty Tracker", "scroll -6", "click Explore: hide my own");
            act("tick");
            assertInstanceOf(ExploreRejoinScreen.class, mc.field_1755);
            act("click Leave now");
            assertNull(mc.method_1562(), "left the server");
        } finally {
            ModConfig.get().exploreHideOwn = hideOwn;
        }
    }

    @Test
    void actionsThatCannotRunSaySo() throws Exception {
        // With the exports folder gone, import has no file to pick.
        delete(gameDir.resolve("bgplus/exports"));
        assertTrue(save("click Booty Tracker", "scroll -12", "click Import Newest Export File")
                .contains("[chat] [Blockgame+] No export files found in bgplus/exports/."));

        String url = ModConfig.get().communityEndpointUrl;
        ModConfig.get().communityToken = "";
        String out = save("click Community Sheet", "type 0", "click Connect to Community", "click Upload Existing Data");
        // The endpoint URL is put back straight after, since this test's replies need it unset.
        ModConfig.get().communityEndpointUrl = url;
        assertTrue(out.contains("[chat] [Blockgame+] Set the endpoint URL first."), out);
        assertTrue(out.contains("[chat] [Blockgame+] Connect to the community sheet first."), out);

        // No explore setting changed here, so no rejoin prompt follows.
        assertFalse(act("tick").contains("ExploreRejoinScreen"), "explore settings unchanged: no rejoin prompt");
    }
}
