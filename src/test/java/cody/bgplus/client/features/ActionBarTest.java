/*
 * Drives the action bar widget by writing config fields, feeding an action bar line with
 * "actionbar", and asserting on the "hud" dump of drawn text with its position and colour. The
 * config object comes from ModConfig.get() and is shared across tests. For that reason,
 * @BeforeEach turns the widget on in WHOLE mode and @AfterEach closes any open screen and resets
 * every field these tests touch. GameTest's join and leave run around both.
 */
package cody.bgplus.client.features;

import static org.junit.jupiter.api.Assertions.*;

import cody.bgplus.client.config.ModConfig;

import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** The action bar widget (whole / split, flash, stat colours), hotbar overlays, the chat channel. */
class ActionBarTest extends GameTest {

    @BeforeEach
    void on() {
        cfg.actionBarEnabled = true;
        cfg.actionBarMode = ModConfig.ActionBarMode.WHOLE;
    }

    @AfterEach
    void off() {
        // The chat test leaves the chat screen open; it is closed before GameTest's leave runs.
        if (mc.field_1755 != null) game.act("esc");
        cfg.actionBarEnabled = cfg.chatChannelEnabled = cfg.chatChannelClickSwap = cfg.actionBarHideHotbarOverlays = false;
        cfg.actionBarMode = ModConfig.ActionBarMode.WHOLE;
        // These lists are cleared rather than replaced because tests add to them, and leftover
        // entries would carry into later tests.
        cfg.actionBarStatColors.clear();
        cfg.actionBarStatX.clear();
        cfg.actionBarStatY.clear();
    }

    @Test
    void wholeWidgetFlashesOnAHitColoursStatsAndReplacesHotbarOverlays() {
        // The format is "symbol=#hex". The segment starting with 🧪 must be drawn in that colour.
        cfg.actionBarStatColors.add("🧪=#3366FF");
        cfg.actionBarHideHotbarOverlays = true;
        game.act("actionbar ❤ 17/20 | 🧪 11/20 | ✉ Town");
        String hud = act("hud");
        assertTrue(hud.contains("text \"❤ 17/20\" @320,306"), hud);
        assertTrue(hud.contains("text \" | \""));
        assertTrue(hud.contains("text \"🧪 11/20\" @380,306 #3366FF"));
        // With the chat channel feature off, the ✉ segment is dropped from the whole widget.
        assertFalse(hud.contains("✉"), "the mail part is left out");
        assertFalse(hud.contains("sprite \"health") || hud.contains("experience_bar"), "hotbar overlays hidden");

        game.act("actionbar ❤ 12/20 | 🧪 11/20");
        // Health falling from 17 to 12 flashes the segment #8B0000. Rising from 12 to 15 then
        // flashes it #55FF55, so the colour depends on the previous value.
        assertTrue(act("hud").contains("text \"❤ 12/20\" @320,306 #8B0000"), "hurt");
        game.act("actionbar ❤ 15/20 | 🧪 11/20");
        assertTrue(act("hud").contains("text \"❤ 15/20\" @320,306 #55FF55"), "healed");
    }

    @Test
    void splitModeDrawsEachStatAtItsOwnPlace() {
        cfg.actionBarMode = ModConfig.ActionBarMode.SPLIT;
        // Positions are fractions of the scaled screen, indexed by segment. On the 640x360 screen
        // these tests assert against, the first segment lands at 0.1*640 = 64, 0.5*360 = 180 and
        // the second at 0.7*640 = 448, 0.1*360 = 36.
        cfg.actionBarStatX.addAll(List.of(0.1f, 0.7f));
        cfg.actionBarStatY.addAll(List.of(0.5f, 0.1f));
        game.act("actionbar ⚔ 5 | 🛡 9");
        String hud = act("hud");
        assertTrue(hud.contains("text \"⚔ 5\" @64,180"), hud);
        assertTrue(hud.contains("text \"🛡 9\" @448,36"));
    }

    @Test
    void channelIndicatorColoursTheChatInputAndAClickCyclesTheChannel() {
        cfg.chatChannelEnabled = cfg.chatChannelClickSwap = true;
        game.act("actionbar ❤ 20/20 | ✉ Town");
        // With the channel feature on, the ✉ segment is drawn on its own, above the main action
        // bar row.
        assertTrue(act("hud").contains("text \"✉ Town\" @320,288"));

        game.act("key chat");
        // Opening chat colours the input field with the colour of the current channel, Town here.
        assertTrue(act("screen").contains("field 0 \"\" @4,348 636x12 #55AAFF"), "typed in the town colour");
        // Clicking the indicator sends a townychat command to switch the channel.
        assertTrue(act("click ✉ Town").contains("[server] /townychat:"));
    }
}
