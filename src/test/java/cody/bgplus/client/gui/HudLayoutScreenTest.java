/*
 * Opens the HUD layout editor with its key and works it through drags, a scroll and the escape
 * key. Each test checks the result in ModConfig, in the saved bgplus.json and in what the HUD and
 * the editor screen draw. setUp clears the server filter and community settings before joining,
 * then turns on the action bar in WHOLE mode with hotbar overlays hidden, and turns on the air
 * widget. tearDown closes any open screen, resets the layout values, saves the config file and
 * leaves. Each test therefore starts from the same layout, both in memory and on disk.
 */
package cody.bgplus.client.gui;

import static org.junit.jupiter.api.Assertions.*;

import cody.bgplus.client.config.ModConfig;
import cody.bgplus.client.features.ActionBarFeature;
import cody.bgplus.client.features.AirWidgetFeature;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.file.Files;
import java.util.List;

import me.shedaniel.autoconfig.AutoConfig;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_310;
import net.minecraft.client.main.ConsoleGame;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** The HUD layout editor moves and scales the widgets and saves them on close. */
class HudLayoutScreenTest {

    private ConsoleGame game;
    private final class_310 mc = class_310.method_1551();

    @BeforeEach
    void setUp() {
        game = ConsoleGame.start();
        ModConfig cfg = ModConfig.get();
        // Chained assignment, so all three become empty strings.
        cfg.serverFilter = cfg.communityEndpointUrl = cfg.communityToken = "";
        game.act("join localhost");
        cfg.actionBarEnabled = true;
        cfg.actionBarMode = ModConfig.ActionBarMode.WHOLE;
        cfg.actionBarHideHotbarOverlays = true;
        cfg.airWidgetEnabled = true;
    }

    @AfterEach
    void tearDown() {
        // A screen that is still open is closed first, so its close, which saves the layout, runs
        // before the values below are reset and saved.
        if (mc.field_1755 != null) game.act("esc");
        ModConfig cfg = ModConfig.get();
        cfg.actionBarEnabled = cfg.actionBarHideHotbarOverlays = false;
        cfg.actionBarMode = ModConfig.ActionBarMode.WHOLE;
        cfg.balanceWidgetX = 0.02f;
        cfg.balanceWidgetY = 0.04f;
        cfg.airWidgetScale = 1.0f;
        cfg.actionBarStatX.clear();
        cfg.actionBarStatY.clear();
        AutoConfig.getConfigHolder(ModConfig.class).save();
        game.act("leave");
    }

    private HudLayoutScreen openEditor() {
        game.act("key open_layout_editor");
        // Fails the test unless the key left a HudLayoutScreen open.
        return assertInstanceOf(HudLayoutScreen.class, mc.field_1755);
    }

    @Test
    void dragAndScrollChangeTheLayoutAndCloseSavesIt() throws Exception {
        ModConfig cfg = ModConfig.get();
        HudLayoutScreen s = openEditor();
        int w = mc.method_22683().method_4486(), h = mc.method_22683().method_4502();

        float coinX = cfg.balanceWidgetX, coinY = cfg.balanceWidgetY;
        // Widget positions are stored as fractions of the window size, so a 40 by 20 pixel drag
        // adds 40 / w and 20 / h.
        game.act("drag Balance 40 20");
        assertEquals(coinX + 40f / w, cfg.balanceWidgetX, 1e-4);
        assertEquals(coinY + 20f / h, cfg.balanceWidgetY, 1e-4);

        int[] air = AirWidgetFeature.getWidgetBounds(mc, cfg);
        // Scrolls one step at the air widget's centre, reading its bounds as x, y, width and
        // height. The scale goes from 1.0 to 1.1, and the call reports the event as handled.
        assertTrue(s.method_25401(air[0] + air[2] / 2, air[1] + air[3] / 2, 0, 1));
        assertEquals(1.1f, cfg.airWidgetScale, 1e-4);

        // Escape closes the editor and writes the config file that is read back below.
        game.act("esc");
        assertNull(mc.field_1755);
        JsonObject saved = JsonParser.parseString(Files.readString(
                FabricLoader.getInstance().getConfigDir().resolve("bgplus.json"))).getAsJsonObject();
        assertEquals(cfg.balanceWidgetX, saved.get("balanceWidgetX").getAsFloat(), 1e-6);
        assertEquals(cfg.airWidgetScale, saved.get("airWidgetScale").getAsFloat(), 1e-6);
        game.act("chat You found 25 coin!");
        // After a coin message, the balance widget is drawn at the saved fractions times the
        // window size, truncated to whole pixels.
        assertTrue(String.join("\n", game.act("hud")).contains("$\" @" + (int) (cfg.balanceWidgetX * w) + "," + (int) (cfg.balanceWidgetY * h)));
    }

    @Test
    void aSplitStatMovesOnItsOwn() {
        ModConfig cfg = ModConfig.get();
        // In SPLIT mode, each action bar stat has its own position, looked up by the stat's index.
        cfg.actionBarMode = ModConfig.ActionBarMode.SPLIT;
        openEditor();
        List<String> segs = ActionBarFeature.segmentsOrPlaceholder(cfg);
        float x0 = ActionBarFeature.statX(cfg, 0), y0 = ActionBarFeature.statY(cfg, 0), x1 = ActionBarFeature.statX(cfg, 1);

        // Dragging stat 1 by 60 px moves only its x, by 60 / width; stat 0 keeps both of its
        // coordinates.
        game.act("drag " + segs.get(1) + " 60 0");

        assertEquals(x1 + 60f / mc.method_22683().method_4486(), ActionBarFeature.statX(cfg, 1), 1e-4);
        assertEquals(x0, ActionBarFeature.statX(cfg, 0));
        assertEquals(y0, ActionBarFeature.statY(cfg, 0));
    }

    @Test
    void liveActionBarIsSkippedWhileTheEditorDrawsItsPreview() {
        game.act("actionbar ❤ 17/20 | ⚔ 5");
        assertTrue(String.join("\n", game.act("hud")).contains("❤ 17/20"));

        openEditor();
        // With the editor open, the live bar is left out of the HUD pass and appears only in the
        // editor's preview.
        assertFalse(String.join("\n", game.act("hud")).contains("❤ 17/20"));
        assertTrue(String.join("\n", game.act("screen")).contains("❤ 17/20"));
    }
}
