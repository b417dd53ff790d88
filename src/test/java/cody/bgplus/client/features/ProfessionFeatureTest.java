/*
 * Feeds boss bars and container screens into ProfessionTracker through the console game. The tests
 * then check its entries, SessionTracker's totals, the rendered HUD and the rates file. setUp
 * enables the tracker, empties the profession list and sets lastAutoTime to now, so the periodic
 * /professions read doesn't fire mid-test. The one test that wants that read sets the time back to
 * 0.
 */
package cody.bgplus.client.features;

import static org.junit.jupiter.api.Assertions.*;

import cody.bgplus.client.ContainerGuard;
import cody.bgplus.client.ProfessionTracker;
import cody.bgplus.client.SessionTracker;
import cody.bgplus.client.config.ModConfig;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import net.fabricmc.loader.api.FabricLoader;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** XP boss bars and the silent skill reads feed the XP tracker, its widget, suppression and rates. */
class ProfessionFeatureTest extends GameTest {

    @BeforeEach
    void setUp() {
        cfg.xpTrackerEnabled = true;
        ProfessionTracker.professions.clear();
        ProfessionTracker.lastAutoTime = System.currentTimeMillis();
    }

    @AfterEach
    void tearDown() {
        cfg.xpTrackerEnabled = false;
        cfg.xpTrackerSuppressBossBars = false;
    }

    /**
     * Finds an entry by its exact name; orElseThrow fails the test if the skill was never
     * recorded.
     */
    private static ProfessionTracker.Entry entry(String name) {
        return ProfessionTracker.professions.stream().filter(e -> e.name.equals(name)).findFirst().orElseThrow();
    }

    @Test
    void xpBarsMoveTheSkillAndTheSessionAndTheWidgetShowsIt() {
        // The bar gives the progress, the gain and the bracketed number: 45 becomes 0.45, +12 is
        // the gain and 340 goes to lastXpGain.
        game.act("bossbar 45 Mining +12 XP (340)");
        game.act("tick");
        game.act("bossbar 47 Mining +8 XP (348)");
        game.act("tick");

        // After the second bar, the progress is 0.47, lastXpGain holds 348, and the session holds
        // 12 + 8 = 20 XP for Mining.
        assertEquals(0.47f, entry("Mining").percent, 1e-4);
        assertEquals(348, entry("Mining").lastXpGain);
        assertEquals(20L, SessionTracker.xpDescending().get("Mining"));
        String hud = String.join("\n", game.act("hud"));
        assertTrue(hud.contains("\"Mining  \"") && hud.contains("\"47.0%\""), hud);
        assertTrue(hud.contains("\"+348 Mining XP\""), hud);
    }

    @Test
    void suppressionHidesOnlyXpBars() {
        ModConfig.get().xpTrackerSuppressBossBars = true;
        game.act("bossbar 30 Logging +5 XP (5)");
        // A bar that isn't an XP bar must stay visible while suppression is on.
        game.act("bossbar 90 Ender Dragon");
        game.act("tick");

        String hud = String.join("\n", game.act("hud"));
        assertTrue(hud.contains("Ender Dragon"), hud);
        assertFalse(hud.contains("Logging +5 XP"), hud);
    }

    @Test
    void professionsAreReadSilently() {
        ContainerGuard.reset();
        // Makes the periodic read due at once; ContainerGuard was reset above so that nothing
        // holds it back.
        ProfessionTracker.lastAutoTime = 0;
        assertTrue(game.act("tick").contains("[server] /professions"));

        List<String> out = game.act("open {\"title\":\"Your Professions\",\"rows\":3,\"items\":[{\"slot\":10,"
                + "\"id\":\"minecraft:iron_pickaxe\",\"name\":\"Mining\",\"lore\":[\"Level: 12\",\"XP: 340 / 1,000\"]}]}");
        assertFalse(String.join("\n", out).contains("[screen] opened"), out.toString());
        // The screen is closed with a close_container packet to the server instead of being shown.
        assertTrue(out.stream().anyMatch(l -> l.startsWith("[server]") && l.contains("close_container")), out.toString());
        assertEquals(12, entry("Mining").level);
        assertEquals(0.34f, entry("Mining").percent, 1e-4);
        assertEquals("profession", ProfessionFeature.skillKind("Mining"));
        // The next tick moves on to the /proficiencies read.
        assertTrue(game.act("tick").contains("[server] /proficiencies"));
    }

    @Test
    void ratesPersistUnderTheGameDir() throws Exception {
        Path file = FabricLoader.getInstance().getGameDir().resolve("bgplus/xp-rate-stats.json");
        Files.createDirectories(file.getParent());
        // Starts from an empty rates file, so Fishing's is the only entry written afterwards.
        Files.writeString(file, "{\"entries\":[]}");
        ProfessionTracker.loadRates();
        game.act("bossbar 10 Fishing +30 XP (30)");
        game.act("tick");
        // Moves the last rate update one minute into the past, so that the next tick produces a
        // positive rate and writes the file.
        entry("Fishing").lastXpRateUpdateTime -= 60_000;
        game.act("tick");

        assertTrue(entry("Fishing").cachedXpRatePerMs > 0);
        String json = Files.readString(file);
        assertTrue(json.contains("\"name\":\"Fishing\"") && json.contains("\"allTimeTotalXp\":30"), json);
    }
}
