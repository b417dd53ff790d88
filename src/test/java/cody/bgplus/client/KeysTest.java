/*
 * Presses the mod's keys in a joined ConsoleGame and checks what each prints to chat, overlay or
 * clipboard, and what it writes to bgplus.json in the config folder. join and leave empty the
 * field_2060 list on both sides, so output from another test cannot be matched. Tests that change
 * ModConfig restore the old values in finally and save them, because the config object and file
 * are shared by all tests.
 */
package cody.bgplus.client;

import static org.junit.jupiter.api.Assertions.*;

import cody.bgplus.client.config.ModConfig;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import me.shedaniel.autoconfig.AutoConfig;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_310;
import net.minecraft.client.main.ConsoleGame;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** The keys that act in place — chat, overlay, clipboard, saved settings. */
class KeysTest {

    /**
     * JUnit makes a new instance per test, so each test gets its own ConsoleGame.start() handle.
     */
    private final ConsoleGame game = ConsoleGame.start();
    private final class_310 mc = class_310.method_1551();

    @BeforeEach
    void join() {
        game.act("join localhost");
        mc.field_1705.method_1740().field_2060.clear();
    }

    @AfterEach
    void leave() {
        mc.field_1705.method_1740().field_2060.clear();
        game.act("leave");
    }

    private String act(String line) {
        return String.join("\n", game.act(line));
    }

    /**
     * Reads the file back from disk so assertions check what was saved, not the config in memory.
     */
    private static JsonObject saved() throws Exception {
        return JsonParser.parseString(Files.readString(
                FabricLoader.getInstance().getConfigDir().resolve("bgplus.json"))).getAsJsonObject();
    }

    @Test
    void addLootPingItemAddsTheHeldItemOnce() throws Exception {
        ModConfig cfg = ModConfig.get();
        // A copy of the list, put back in finally.
        List<String> before = new ArrayList<>(cfg.watchedItems);
        try {
            game.act("player {\"hand\":{\"id\":\"minecraft:nether_star\",\"name\":\"Myrk Shard\"}}");
            assertTrue(act("key add_loot_ping_item").contains("[chat] [Blockgame+] Now pinging for: Myrk Shard"));
            // The item is stored as "id|name".
            assertTrue(saved().getAsJsonArray("watchedItems").contains(new JsonPrimitive("minecraft:nether_star|Myrk Shard")));
            assertTrue(act("key add_loot_ping_item").contains("[chat] [Blockgame+] Myrk Shard is already being tracked."));
            // The size grows by exactly one across two presses, so the second press adds no
            // duplicate.
            assertEquals(before.size() + 1, cfg.watchedItems.size());
        } finally {
            cfg.watchedItems = before;
            AutoConfig.getConfigHolder(ModConfig.class).save();
        }
    }

    @Test
    void toggleKeysFlipAndSaveTheirSetting() throws Exception {
        ModConfig cfg = ModConfig.get();
        boolean booty = cfg.bootyTrackerEnabled, relay = cfg.partyRelayEnabled, spell = cfg.spellCyclerEnabled;
        // Fixed starting values make each toggle's direction known: booty goes on, relay goes off,
        // spell cycler goes on.
        cfg.bootyTrackerEnabled = false;
        cfg.partyRelayEnabled = true;
        cfg.spellCyclerEnabled = false;
        try {
            assertTrue(act("key toggle_booty_tracker").contains("[overlay] [Blockgame+] Booty Tracker enabled"));
            assertTrue(act("key toggle_party_relay").contains("[overlay] [Blockgame+] Party link OFF"));
            assertTrue(act("key toggle_spell_cycler").contains("[overlay] [Blockgame+] Spell Cycler ON (respect cooldown)"));
            JsonObject s = saved();
            assertTrue(s.get("bootyTrackerEnabled").getAsBoolean());
            assertFalse(s.get("partyRelayEnabled").getAsBoolean());
            assertTrue(s.get("spellCyclerEnabled").getAsBoolean());
            // A second press flips the setting back and saves again.
            assertTrue(act("key toggle_booty_tracker").contains("[overlay] [Blockgame+] Booty Tracker disabled"));
            assertFalse(saved().get("bootyTrackerEnabled").getAsBoolean());
        } finally {
            cfg.bootyTrackerEnabled = booty;
            cfg.partyRelayEnabled = relay;
            cfg.spellCyclerEnabled = spell;
            AutoConfig.getConfigHolder(ModConfig.class).save();
        }
    }

    @Test
    void exportMapReportsTheLookedAtBlocksMapColour() {
        game.act("block 3 64 0 minecraft:grass_block");
        // The player stands at block 0 and looks at the grass block at x 3.
        game.act("player {\"x\":0.5,\"y\":64,\"z\":0.5,\"look\":[3,64,0]}");
        assertTrue(act("key export_map").contains("[chat] [Blockgame+] minecraft:grass_block\n"
                + "[chat] map draws #6D9930 (MapColor #1)  ·  raw MapColor #6D9930"));
    }

    @Test
    void copyBossBarDebugCopiesEveryTitle() {
        game.act("bossbar 50 Wither");
        game.act("bossbar 25 Ender Dragon");
        String out = act("key copy_bossbar_debug");
        // Progress is printed with four decimals, so 50 becomes 0.5000.
        assertTrue(out.contains("[clipboard] 1. \"Wither\" 0.5000 | 2. \"Ender Dragon\" 0.2500"), out);
        assertTrue(out.contains("[overlay] [Blockgame+] Copied 2 boss bar(s) to clipboard."));
    }

    @Test
    void copyContainerDebugCopiesSlotsAndLore() {
        game.act("open {\"title\":\"Vault\",\"rows\":1,\"items\":[{\"slot\":4,\"id\":\"minecraft:diamond\","
                + "\"count\":2,\"name\":\"Gem\",\"lore\":[\"Shiny\",\"Rare\"]}]}");
        assertTrue(act("key copy_container_debug").contains("[overlay] [Blockgame+] Container info copied to clipboard."));
        // A one-row container reports 45 slots: its 9 plus the player's 36. Only the filled slot
        // is listed, with each lore line after "  >> ".
        assertEquals("Title: Vault\nTotal slots: 45\n[4] Gem x2\n  >> Shiny\n  >> Rare", mc.field_1774.clipboard);
    }

    @Test
    void keysWithNothingToWorkOnSaySo() {
        assertTrue(act("key add_loot_ping_item").contains("[chat] [Blockgame+] Hold an item to add it to the loot ping list."));
        assertTrue(act("key copy_bossbar_debug").contains("[overlay] [Blockgame+] No active boss bars."));
        // With no look target, no block is aimed at.
        game.act("player {\"look\":null}");
        assertTrue(act("key export_map").contains("[chat] [Blockgame+] Look directly at a block, then press, to inspect its map color."));
    }
}
