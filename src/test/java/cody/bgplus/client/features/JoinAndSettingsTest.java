/*
 * Drives the console game through joining and the mod menu, and checks what four settings do: a
 * forced GUI scale taking hold after join, the Blur+ config merge, importing with no exports, and
 * the fishing toggle that is refused off Windows. Three of the tests go through settings(), which
 * walks the menu and returns the output of the Save click, so their checks read text the player
 * was shown. The first two tests undo their changes in finally blocks, so a failed assertion
 * leaves neither a forced scale nor a stray blur.json behind.
 */
package cody.bgplus.client.features;

import static org.junit.jupiter.api.Assertions.*;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.stream.Stream;

import net.fabricmc.loader.api.FabricLoader;

import org.junit.jupiter.api.Test;

/** GUI scale forced on join, Blur+ exclusion, config import without exports, tabbed-out click off Windows. */
class JoinAndSettingsTest extends GameTest {

    /** Settings → category (scrolled to its end) → one toggle → Save; returns what the player got. */
    private String settings(String category, String toggle) {
        game.act("modmenu");
        game.act("click " + category);
        // Scrolls far enough to reach the end of the category, where the clicked toggle is
        // expected to be.
        game.act("scroll -30");
        game.act("click " + toggle);
        return act("click Save");
    }

    @Test
    void theConfiguredGuiScaleIsAppliedShortlyAfterJoining() {
        cfg.forceGuiScale = 2;
        try {
            game.act("join localhost");
            // Polls for at most 80 ticks and stops as soon as the value reaches 960, since the
            // scale is applied shortly after the join rather than at once.
            for (int i = 0; i < 80 && mc.method_22683().method_4486() != 960; i++) game.act("tick");
            assertEquals(960, mc.method_22683().method_4486());
            assertEquals(2, mc.field_1690.field_1868.method_41753());
        } finally {
            // Runs even when an assertion fails: it clears the forced scale and sets the option
            // back to 3, so later tests don't start at scale 2.
            cfg.forceGuiScale = 0;
            mc.field_1690.field_1868.method_41748(3);
            mc.method_15993();
        }
    }

    @Test
    void blurPlusConfigGetsOurScreensMergedInOnJoin() throws Exception {
        Path blur = FabricLoader.getInstance().getConfigDir().resolve("blur.json");
        // Before blur.json exists, the button reports that Blur+ is not detected.
        assertTrue(settings("General", "Fix Blur+").contains("Blur+ not detected"));
        // The config has its own radius and one disabled screen, so the merge can be seen to keep
        // existing values and entries.
        Files.writeString(blur, "{\"radius\":8,\"forceDisabledScreens\":[\"other.Screen\"]}");
        try {
            game.act("join localhost");
            JsonObject o = JsonParser.parseString(Files.readString(blur)).getAsJsonObject();
            assertEquals(8, o.get("radius").getAsInt());
            String screens = o.get("forceDisabledScreens").toString();
            // Existing entries stay first, and the mod's screens are appended after them.
            assertTrue(screens.startsWith("[\"other.Screen\",\"cody.bgplus.client.gui.HudLayoutScreen\""), screens);
            assertTrue(screens.contains("\"cody.bgplus.client.gui.StatsScreen\""));
            // Once the screens are merged, pressing the button again only reports that the config
            // is already done.
            assertTrue(settings("General", "Fix Blur+").contains("Blur+ already configured"));
        } finally {
            Files.delete(blur);
        }
    }

    @Test
    void importWithNoExportsSaysSo() throws Exception {
        Path dir = DIR.resolve("bgplus/config-exports");
        // Deletes the exports tree deepest path first: reverse order puts each child before its
        // parent, and a directory is only deleted once it is empty.
        if (Files.exists(dir)) try (Stream<Path> s = Files.walk(dir)) {
            s.sorted(Comparator.reverseOrder()).forEach(p -> p.toFile().delete());
        }
        assertTrue(settings("General", "Import Newest Config").contains("No exports found yet"));
    }

    @Test
    void tabbedOutRightClickRefusesOffWindows() {
        String out = settings("Fishing Utils", "Tabbed-Out Right Click");
        assertTrue(out.contains("[chat] [Blockgame+] Tabbed-out right click is a Windows-only feature — it has been left disabled."), out);
        assertFalse(cfg.fishingTabbedOutRightClick);
    }
}
