/*
 * Drives a scripted client through the teleport-spot screens and checks both the printed screen
 * output and the saved bgplus.json. Each test joins a server and empties ModConfig's teleportSpots
 * after copying them. Afterwards it leaves, restores the copy and saves, so no spot carries over
 * between tests or into the real config. act joins the lines game.act returns with newlines, so a
 * single contains check covers all of the output.
 */
package cody.bgplus.client.gui;

import static org.junit.jupiter.api.Assertions.*;

import cody.bgplus.client.config.ModConfig;

import com.google.gson.JsonArray;
import com.google.gson.JsonParser;

import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import me.shedaniel.autoconfig.AutoConfig;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.client.main.ConsoleGame;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Teleport spots (key open_teleport_menu) — add, run, edit, delete; a spot needs a name and a command. */
class TeleportScreensTest {

    private final ConsoleGame game = ConsoleGame.start();
    private List<ModConfig.TeleportEntry> before;

    @BeforeEach
    void join() {
        game.act("join localhost");
        // The copy is taken before clear() empties the live list, so leave() can put back the
        // spots the config started with.
        before = new ArrayList<>(ModConfig.get().teleportSpots);
        ModConfig.get().teleportSpots.clear();
    }

    @AfterEach
    void leave() {
        game.act("leave");
        ModConfig.get().teleportSpots = before;
        AutoConfig.getConfigHolder(ModConfig.class).save();
    }

    private String act(String line) {
        return String.join("\n", game.act(line));
    }

    /**
     * Reads the file on disk rather than ModConfig, so the check covers what Save actually wrote.
     */
    private static JsonArray savedSpots() throws Exception {
        return JsonParser.parseString(Files.readString(FabricLoader.getInstance().getConfigDir().resolve("bgplus.json")))
                .getAsJsonObject().getAsJsonArray("teleportSpots");
    }

    @Test
    void addRunEditAndDeleteASpot() throws Exception {
        assertTrue(act("key open_teleport_menu").contains("[screen] opened TeleportMenuScreen \"Teleport Spots\""));
        assertTrue(act("screen").contains("No spots yet — press + Add Spot"));
        assertTrue(StatsScreenTest.backgroundOnceUnderneath());
        act("click Add Spot");
        assertTrue(StatsScreenTest.backgroundOnceUnderneath());
        act("type 0 Spawn");
        act("type 1 /n spawn");
        assertTrue(act("click Save").contains("[screen] opened TeleportMenuScreen"));
        assertEquals("/n spawn", savedSpots().get(0).getAsJsonObject().get("command").getAsString());

        // The spot's button is labelled with its name, so clicking Spawn runs that spot's command.
        String run = act("click Spawn");
        assertTrue(run.contains("[screen] closed") && run.contains("[server] /n spawn"), run);

        act("key open_teleport_menu");
        act("click Edit");
        act("type 0 Home");
        act("click Save");
        assertTrue(act("screen").contains("button \"Home\""));
        assertEquals("Home", savedSpots().get(0).getAsJsonObject().get("name").getAsString());

        act("click Edit");
        act("click Delete");
        assertTrue(act("screen").contains("No spots yet"));
        assertEquals(0, savedSpots().size());
    }

    @Test
    void aSpotNeedsANameAndACommand() {
        act("key open_teleport_menu");
        act("click Add Spot");
        act("type 1 /home");
        act("click Save");
        assertTrue(act("screen").contains("text \"Enter a button name.\""));
        act("type 0 Home");
        // Field 1 is typed with no text, so only the command is missing on the next Save.
        act("type 1");
        act("click Save");
        assertTrue(act("screen").contains("text \"Enter a command.\""));
        assertTrue(ModConfig.get().teleportSpots.isEmpty());
    }
}
