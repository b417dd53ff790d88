/*
 * Checks the silent /profile read, the buff widget it feeds, and the hold-back after a container
 * screen. setUp enables the widget and sets lastAutoProfileTime to 0. It also resets
 * ContainerGuard, so the first tick of each test sends /profile.
 */
package cody.bgplus.client.features;

import static org.junit.jupiter.api.Assertions.*;

import cody.bgplus.client.ContainerGuard;
import cody.bgplus.client.ProfileTracker;
import cody.bgplus.client.config.ModConfig;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** The silent profile read feeds the buff widget; background reads wait out ContainerGuard. */
class ProfileFeatureTest extends GameTest {

    /**
     * A profile screen with one potion in slot 45. Its first lore line has no duration and doesn't
     * count as an effect; the other two give 5:00 = 300 s and 1:00:00 = 3600 s.
     */
    private static final String PROFILE = "open {\"title\":\"Character Stats\",\"rows\":6,\"items\":[{\"slot\":45,"
            + "\"id\":\"minecraft:potion\",\"name\":\"Miner's Brew\",\"lore\":[\"A hearty drink.\","
            + "\"+10% Mining XP 5:00\",\"Haste I 1:00:00\"]}]}";

    @BeforeEach
    void setUp() {
        cfg.profileBuffEnabled = true;
        cfg.profileShowEffectDetails = true;
        ProfileTracker.lastAutoProfileTime = 0;
        ProfileTracker.pendingAutoClose = false;
        ContainerGuard.reset();
    }

    @AfterEach
    void tearDown() {
        ModConfig.get().profileBuffEnabled = false;
        ProfileTracker.pendingAutoClose = false;
    }

    @Test
    void silentReadYieldsBuffsThatCountDownOnTheHud() {
        assertTrue(game.act("tick").contains("[server] /profile"));
        String shown = String.join("\n", game.act(PROFILE));
        assertFalse(shown.contains("[screen] opened"), shown);

        ProfileTracker.ActiveBuff buff = ProfileTracker.parsedBuffs.get(0);
        assertEquals(1, ProfileTracker.parsedBuffs.size());
        assertEquals("Miner's Brew", buff.name);
        assertEquals(2, buff.effects.size());
        assertEquals("+10% Mining XP", buff.effects.get(0).label);
        assertEquals(300, buff.effects.get(0).durationSecs);
        assertEquals(3600, buff.effects.get(1).durationSecs);

        // Treats the read as 61 s old: 300 − 61 = 239 s shows as 3:59, and 3600 − 61 = 3539 s
        // shows as 58:59.
        ProfileTracker.lastReadTime -= 61_000;
        String hud = String.join("\n", game.act("hud"));
        assertTrue(hud.contains("\"Miner's Brew\""), hud);
        assertTrue(hud.contains("+10% Mining XP  3:59"), hud);
        assertTrue(hud.contains("Haste I  58:59"), hud);

        // Another 240 s makes 301 s in all, past the 300 s effect, so that effect leaves the HUD.
        ProfileTracker.lastReadTime -= 240_000;
        assertFalse(String.join("\n", game.act("hud")).contains("Mining XP"));
    }

    @Test
    void backgroundReadIsHeldBackRightAfterAContainerScreen() {
        assertTrue(game.act("tick").contains("[server] /profile"));
        game.act(PROFILE);

        // A chest opened and then closed by the player.
        game.act("open {\"title\":\"Chest\",\"rows\":3}");
        game.act("tick");
        game.act("esc");
        // The read is due again by time, yet it is still held back until ContainerGuard is reset.
        ProfileTracker.lastAutoProfileTime = 0;
        assertFalse(game.act("tick").contains("[server] /profile"));

        ContainerGuard.reset();
        assertTrue(game.act("tick").contains("[server] /profile"));
    }
}
