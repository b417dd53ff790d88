/*
 * Checks the coin HUD with its /bal requests, the cooldown HUD, the air widget and the server
 * filter. Each test feeds chat or player lines and checks whether a line stays in chat, what the
 * "hud" dump draws, and which "[server]" commands go out. The config values each test changes are
 * restored in finally to the defaults written there.
 */
package cody.bgplus.client.features;

import static org.junit.jupiter.api.Assertions.*;

import cody.bgplus.client.CoinTracker;

import org.junit.jupiter.api.Test;

/** Coin HUD with its /bal requests, cooldown HUD, air widget; the server filter. */
class HudFeaturesTest extends GameTest {

    @Test
    void coinLinesFeedTheCoinHudAndAskForTheBalance() {
        cfg.coinDebounceSeconds = 0;
        // The static CoinTracker state is reset so that coins or requests left by earlier tests do
        // not change the totals.
        CoinTracker.state = CoinTracker.State.IDLE;
        CoinTracker.pendingCoins = 0;
        try {
            // "You found 5 coin!" is hidden from chat. The quest reward "- 20 Coins" stays in chat
            // but is still counted, so the HUD shows 5 + 20 = +25.
            assertFalse(chatted(game.act("chat You found 5 coin!")));
            assertTrue(chatted(game.act("chat - 20 Coins")), "quest rewards stay in chat");
            assertTrue(act("hud").contains("text \"+25 coin\""));

            assertTrue(act("tick 16").contains("[server] /bal"), "asked once the coins settled");
            // The balance reply is hidden from chat and shown on the HUD in gold.
            assertFalse(chatted(game.act("chat Balance: 1,234$")));
            assertTrue(act("hud").contains("text \"Balance: 1,234$\" @12,14 #FFD700"), "flashes gold");
            game.act("tick 40");                          // the /bal sent on joining goes out
            cfg.fadeOutSeconds = 0;
            cfg.balanceRefreshSeconds = 1;
            // A fade of 0 keeps the balance always visible. A 1-second refresh must then send
            // another /bal within 30 ticks.
            assertTrue(act("tick 30").contains("[server] /bal"), "an always-visible balance is still refreshed");
            assertTrue(act("hud").contains("text \"Balance: 1,234$\""));

            String me = mc.field_1724.method_7334().getName();
            // Only a deposit by the player's own name asks for a new balance.
            assertTrue(act("chat [Towny] " + me + " deposited 1,000 into the Town bank.").contains("[server] /bal"));
            assertFalse(act("chat [Towny] Someone deposited 5 into the Town bank.").contains("[server] /bal"));
        } finally {
            cfg.coinDebounceSeconds = 5;
            cfg.fadeOutSeconds = 15;
            cfg.balanceRefreshSeconds = 60;
        }
    }

    @Test
    void cooldownLineIsHiddenAndCountsDownOnTheHud() {
        game.act("player {\"hand\":{\"id\":\"minecraft:blaze_rod\",\"name\":\"Fireball\"}}");
        // With the Fireball blaze rod in hand, the cooldown line is hidden. The HUD shows the
        // item, its name and 29s, meaning 29.5 is cut down to whole seconds.
        assertFalse(chatted(game.act("chat [CD] 29.5s Cooldown Remaining")));
        String hud = act("hud");
        assertTrue(hud.contains("item \"Fireball\""), hud);
        assertTrue(hud.contains("text \"Fireball  \""));
        assertTrue(hud.contains("text \"29s\""), hud);
    }

    @Test
    void airWidgetFillsWithAirOnlyWhenVanillaOverlaysAreHidden() {
        game.act("player {\"air\":150}");
        assertFalse(act("hud").contains("#55C8FF"), "vanilla bubbles in use");
        cfg.actionBarHideHotbarOverlays = true;
        try {
            // Counting the occurrences of a 6x6 bubble in that colour: half air (150) draws 5
            // filled bubbles. With full air (300) the widget is hidden.
            assertEquals(5, act("hud").split("6x6 #55C8FF", -1).length - 1);
            game.act("player {\"air\":300}");
            assertFalse(act("hud").contains("#55C8FF"), "full air: hidden");
        } finally {
            cfg.actionBarHideHotbarOverlays = false;
        }
    }

    @Test
    void aServerOutsideTheFilterGetsNoFeatures() {
        // A filter naming a host other than localhost switches every feature off: both lines stay
        // in chat and no coin text is drawn.
        cfg.serverFilter = "blockgame.info";
        try {
            assertTrue(chatted(game.act("chat You found 7 coin!")));
            assertTrue(chatted(game.act("chat [CD] 9.0s Cooldown Remaining")));
            assertFalse(act("hud").contains("coin"));
        } finally {
            cfg.serverFilter = "";
        }
    }
}
