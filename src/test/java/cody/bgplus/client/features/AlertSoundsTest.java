/*
 * Checks the thirst alert, the watched-item loot ping and the fishing bite replacement. Each test
 * sets config fields, feeds actionbar, player, open or sound input, and looks for "[sound]" lines
 * in the output of a tick. BELL and ORB are the two sound lines the tests look for. @AfterEach
 * restores the defaults written there and removes the watched item, because the config is shared.
 */
package cody.bgplus.client.features;

import static org.junit.jupiter.api.Assertions.*;

import cody.bgplus.client.config.ModConfig;

import net.minecraft.class_1109;
import net.minecraft.class_2960;
import net.minecraft.class_3414;
import net.minecraft.class_3419;
import net.minecraft.class_5819;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** The thirst alert, the loot ping, the bite sound replacement. */
class AlertSoundsTest extends GameTest {

    private static final String BELL = "[sound] minecraft:block.note_block.bell";
    private static final String ORB = "[sound] minecraft:entity.experience_orb.pickup";

    @AfterEach
    void defaults() {
        cfg.checkIntervalSeconds = 30;
        cfg.alertMode = ModConfig.AlertMode.REPEAT;
        // The default pattern captures the current value n from "🧪 n/max".
        cfg.hydrationRegex = "🧪 (\\d+)/\\d+";
        cfg.fishingUtilsEnabled = false;
        cfg.watchedItems.remove("minecraft:diamond|Shiny Gem");
    }

    /**
     * Sets thirst to n of 20 and reports whether the very next tick rang the bell. Callers set the
     * interval to 0 so that every tick checks.
     */
    private boolean thirst(int n) {
        game.act("actionbar ❤ 20/20 | 🧪 " + n + "/20");
        return act("tick").contains(BELL);
    }

    @Test
    void lowThirstOnTheActionBarRingsTheBell() {
        cfg.checkIntervalSeconds = 1;
        game.act("actionbar ❤ 20/20 | 🧪 4/20");
        // With a 1-second interval, 20 ticks (one second at 20 ticks per second) are enough for a
        // check to happen.
        assertTrue(act("tick 20").contains(BELL));
    }

    @Test
    void onceModeRingsAgainOnlyAfterThirstRoseAboveTheThreshold() {
        cfg.checkIntervalSeconds = 0;
        cfg.alertMode = ModConfig.AlertMode.ONCE;
        // The results at 18 are ignored; that call only sets the starting state above the
        // threshold. Dropping to 6 rings. 5 stays low and is silent. 15 rises above and re-arms
        // silently. 9 rings again, which places the threshold between 9 and 15.
        thirst(18);
        assertTrue(thirst(6));
        assertFalse(thirst(5));
        assertFalse(thirst(15));
        assertTrue(thirst(9));
    }

    @Test
    void withoutARegexTheFoodLevelIsWatched() {
        cfg.checkIntervalSeconds = 0;
        // An empty regex makes the alert fall back to the player's food level: 20 is silent and 3
        // rings.
        cfg.hydrationRegex = "";
        game.act("player {\"food\":20}");
        assertFalse(act("tick").contains(BELL), "well fed");
        game.act("player {\"food\":3}");
        assertTrue(act("tick").contains(BELL));
    }

    @Test
    void aWatchedItemInABootyChestPingsOncePerOpening() {
        // The entry format is "item id|display name", and both must match the item in the chest.
        cfg.watchedItems.add("minecraft:diamond|Shiny Gem");
        game.act("open {\"title\":\"Chest\",\"items\":[{\"slot\":4,\"id\":\"minecraft:diamond\",\"name\":\"Shiny Gem\"}]}");
        // The same item in a chest titled plainly "Chest" does not ping.
        assertFalse(act("tick").contains(ORB), "not a Booty chest");
        game.act("open {\"title\":\"Booty Chest\",\"items\":[{\"slot\":4,\"id\":\"minecraft:diamond\",\"name\":\"Shiny Gem\"}]}");
        assertTrue(act("tick").contains(ORB));
        // A second tick with the same container still open must stay silent: one ping per opening.
        assertFalse(act("tick").contains(ORB));
    }

    @Test
    void theBiteSplashIsReplacedOnceTheHookHasBeenOutTwoSeconds() {
        cfg.fishingUtilsEnabled = true;
        game.act("player {\"fishing\":true}");
        game.act("tick");
        // A vanilla bobber splash sound instance, played through the client's sound manager as the
        // bite would be.
        class_1109 splash = new class_1109(class_3414.method_47908(class_2960.method_60654("minecraft:entity.fishing_bobber.splash")),
                class_3419.field_15250, 1f, 1f, class_5819.method_43047(), 0, 0, 0);
        mc.method_1483().method_4873(splash);
        // The cast was only one tick ago, so the splash is heard unchanged.
        assertTrue(act("tick").contains("[sound] minecraft:entity.fishing_bobber.splash"), "too soon after the cast");

        // Moving the recorded cast time back 2000 ms stands in for waiting two seconds. The next
        // splash must then play as ORB only.
        FishingUtilsFeature.hookCastMs -= 2000;
        mc.method_1483().method_4873(splash);
        String heard = act("tick");
        assertTrue(heard.contains(ORB) && !heard.contains("splash"), heard);
    }
}
