/*
 * Records loot, fishing, a supply drop and XP through the console game, then opens the stats
 * screen by key and reads its tabs as drawn text. The second test checks that the Manage Players
 * button depends on the community role. game and cfg are instance fields, and JUnit creates a new
 * instance for each test, so each test starts its own game. join saves the XP tracker setting
 * before enabling it, and leave puts it back before leaving.
 */
package cody.bgplus.client.gui;

import static org.junit.jupiter.api.Assertions.*;

import cody.bgplus.client.config.ModConfig;

import java.net.ServerSocket;

import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.client.main.ConsoleGame;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** The Stats screen (key open_stats) — its tabs show what was recorded; Manage Players is for admins only. */
class StatsScreenTest {

    private final ConsoleGame game = ConsoleGame.start();
    private final ModConfig cfg = ModConfig.get();
    private boolean xp;

    @BeforeEach
    void join() {
        game.act("join localhost");
        cfg.serverFilter = "";
        xp = cfg.xpTrackerEnabled;
        cfg.xpTrackerEnabled = true;
    }

    @AfterEach
    void leave() {
        cfg.xpTrackerEnabled = xp;
        class_310.method_1551().field_1705.method_1740().field_2060.clear();
        game.act("leave");
    }

    /** The open screen, drawn as the game draws it: its background comes first, and only once. */
    static boolean backgroundOnceUnderneath() {
        // Draws the open screen into a fresh class_332, whose drawn list records each draw in
        // order. It returns true only when the first entry has the background colour and no other
        // entry has it.
        class_332 context = new class_332();
        class_310.method_1551().field_1755.method_25394(context, 0, 0, 0f);
        int background = 0xC0101010;
        return context.drawn.get(0).color() == background && context.drawn.stream().filter(d -> d.color() == background).count() == 1;
    }

    /**
     * Clicks a tab or button, then returns the screen's drawn text as one string.
     */
    private String screen(String click) {
        game.act("click " + click);
        return String.join("\n", game.act("screen"));
    }

    @Test
    void tabsShowLootXpLevelsFishingAndSupplyDrops() {
        // The player stands in krognars_bastion looking at the chest, and the test expects the
        // loot under that place's tab.
        game.act("player {\"dim\":\"minecraft:krognars_bastion\",\"look\":[5,64,5]}");
        game.act("block 5 64 5 minecraft:chest");
        game.act("open {\"title\":\"Booty\",\"items\":[{\"id\":\"minecraft:gold_ingot\",\"count\":3,\"name\":\"Krognar Gold\"}]}");
        game.act("tick 3");
        game.act("esc");
        game.act("chat You caught a Tuna. It's HUGE! 41.5 cm / 16.3 inches");
        game.act("chat A supply drop has landed in Myrkheim at -1230 64 4560.");
        game.act("bossbar 40 Woodcutting +12 XP (340)");
        game.act("tick 2");
        assertTrue(String.join("\n", game.act("key open_stats")).contains("[screen] opened StatsScreen \"Blockgame+ Stats\""));

        assertTrue(screen("Krognar's Bastion").contains("text \"Krognar Gold\""));
        String xpTab = screen("XP Stats");
        assertTrue(xpTab.contains("text \"Woodcutting\""), xpTab);
        game.act("click Level Calc");
        game.act("type 0 10");
        // After 10 is typed in, the calculator shows the XP needed from level 10 to 11.
        assertTrue(screen("Level Calc").contains("Lv 10 → 11:  38.7K XP  (38.7K remaining)"));
        String fish = screen("Fishing");
        // The 41.5 cm from chat is shown with two decimals.
        assertTrue(fish.contains("text \"Tuna\"") && fish.contains("41.50 cm"), fish);
        assertTrue(screen("Supply").contains("text \"-1230\""));
    }

    @Test
    void managePlayersIsOnlyForAdmins() throws Exception {
        String url = cfg.communityEndpointUrl, token = cfg.communityToken, role = cfg.communityRole;
        // A socket on port 0 takes a free local port and is closed when the block ends, so the
        // endpoint names a port that was free a moment before.
        try (ServerSocket s = new ServerSocket(0)) {
            cfg.communityEndpointUrl = "http://127.0.0.1:" + s.getLocalPort() + "/exec";
        }
        cfg.communityToken = "tok";
        try {
            // As a plain player the Community tab has no Manage Players button; as an admin it
            // shows one.
            cfg.communityRole = "player";
            game.act("key open_stats");
            assertFalse(screen("Community").contains("Manage Players"));
            game.act("esc");
            cfg.communityRole = "admin";
            game.act("key open_stats");
            assertTrue(screen("Community").contains("button \"Manage Players\""));
            game.act("click Manage Players");
            // The Manage Players screen must draw the background exactly once, as its first draw,
            // under its panel.
            assertTrue(backgroundOnceUnderneath(), "drawn again, the background would cover the panel");
        } finally {
            cfg.communityEndpointUrl = url;
            cfg.communityToken = token;
            cfg.communityRole = role;
        }
    }
}
