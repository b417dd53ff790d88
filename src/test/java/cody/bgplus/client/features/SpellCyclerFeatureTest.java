package cody.bgplus.client.features;

import static org.junit.jupiter.api.Assertions.*;

import cody.bgplus.client.CooldownTracker;
import cody.bgplus.client.config.ModConfig;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** After each cast with the use key the cycler selects the next spell of the hotbar. */
class SpellCyclerFeatureTest extends GameTest {

    @BeforeEach
    void setUp() {
        cfg.spellCyclerEnabled = true;
        cfg.spellCycleTrigger = ModConfig.SpellCycleTrigger.INDIVIDUAL;
        cfg.spellCycleRespectCooldown = true;
    }

    @AfterEach
    void tearDown() {
        ModConfig.get().spellCyclerEnabled = false;
    }

    /** Spells "<prefix> 0..n-1" in the first n hotbar slots, the rest empty; slot 0 selected. */
    private void hotbar(String prefix, int n) {
        // Walks down to slot 0 so that it is the slot left selected.
        for (int i = 8; i >= 0; i--) {
            game.act("player {\"slot\":" + i + ",\"hand\":" + (i < n
                    ? "{\"id\":\"minecraft:blaze_rod\",\"name\":\"" + prefix + " " + i + "\"}" : "null") + "}");
        }
    }

    /** Presses and lets go of the use key; returns the selected slot. */
    private int cast() {
        game.act("use");
        return mc.field_1724.method_31548().field_7545;
    }

    @Test
    void stepsRightAndSkipsASpellOnCooldown() {
        ModConfig.get().spellCycleDirection = ModConfig.SpellCycleDirection.RIGHT;
        hotbar("Bolt", 3);
        // With RIGHT and 3 spells the selection wraps: 0 → 1 → 2 → 0.
        assertEquals(1, cast());
        assertTrue(act("hud").contains("sprite \"hotbar_selection 1\""));
        assertEquals(2, cast());
        assertEquals(0, cast());

        // The [CD] reply lands on the spell just cast (slot 0), not on the newly selected one.
        assertEquals(1, cast());
        assertEquals("Bolt 0", SpellCyclerFeature.recentCastItem().method_7964().getString());
        game.act("chat [CD] 30.0s Cooldown Remaining");
        game.act("tick");
        assertTrue(CooldownTracker.activeEntries().stream().anyMatch(e -> e.key.equals("Bolt 0")));

        assertEquals(2, cast());
        // From slot 2 the next would be slot 0. It holds Bolt 0, which is on cooldown, so it is
        // skipped and slot 1 is selected.
        assertEquals(1, cast(), "Bolt 0 is on cooldown");
    }

    @Test
    void goesBackAndForth() {
        ModConfig.get().spellCycleDirection = ModConfig.SpellCycleDirection.BACK_AND_FORTH;
        hotbar("Nova", 3);
        int[] slots = new int[5];
        for (int i = 0; i < 5; i++) slots[i] = cast();
        // Turns at each end without repeating the end slot: 0 → 1 → 2 → 1 → 0 → 1.
        assertArrayEquals(new int[]{1, 2, 1, 0, 1}, slots);
    }

    @Test
    void holdKeepsStepping() {
        ModConfig cfg = ModConfig.get();
        cfg.spellCycleDirection = ModConfig.SpellCycleDirection.RIGHT;
        cfg.spellCycleTrigger = ModConfig.SpellCycleTrigger.HOLD;
        hotbar("Ray", 4);
        game.act("use 9");   // casts at ticks 0, 4 and 8 of the hold
        // Three casts from slot 0 reach slot 3.
        assertEquals(3, mc.field_1724.method_31548().field_7545);
    }
}
