package cody.bgplus.client.features;

import cody.bgplus.client.CooldownTracker;
import cody.bgplus.client.ServerGuard;
import cody.bgplus.client.config.ModConfig;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.minecraft.class_1661;
import net.minecraft.class_1799;

/**
 * Spell cycler: after each cast with the use key, selects the next spell in the hotbar so the
 * next cast fires a different one. Every non-empty hotbar slot counts as a spell.
 *
 * A cast is the use key going down; with the HOLD trigger also every USE_REPEAT_TICKS ticks
 * while it stays down, the rate at which the game repeats the use of a held key, so holding
 * keeps casting and stepping. RIGHT and LEFT wrap around the hotbar, BACK_AND_FORTH turns at
 * the outermost spell. With spellCycleRespectCooldown, spells that CooldownTracker has on
 * cooldown are skipped; when no other spell is ready the selection stays.
 *
 * The cast item is remembered for a moment, so that the server's [CD] reply is pinned on the
 * spell that was cast and not on the one the cycler moved to.
 */
@Environment(EnvType.CLIENT)
public class SpellCyclerFeature {

    /** Ticks between the game's repeated uses while the use key is held. */
    private static final int  USE_REPEAT_TICKS = 4;
    /** How long a cast item is kept for the [CD] reply. */
    private static final long CAST_MEMORY_MS   = 2000;

    private static boolean    wasUseDown   = false;
    private static int        heldTicks    = 0;
    private static int        bounceDir    = 1;   // BACK_AND_FORTH: +1 right, -1 left
    private static class_1799 lastCastItem = null;
    private static long       lastCastTime = 0;

    public void register() {
        ClientTickEvents.END_CLIENT_TICK.register(client -> {
            boolean useDown = client.field_1690.field_1904.method_1434();
            boolean pressed = useDown && !wasUseDown;
            wasUseDown = useDown;
            if (!useDown) return;
            heldTicks = pressed ? 0 : heldTicks + 1;

            if (client.field_1724 == null || client.field_1755 != null) return;
            ModConfig config = ModConfig.get();
            if (!config.spellCyclerEnabled) return;
            if (!ServerGuard.isAllowed()) return;

            boolean cast = pressed || (config.spellCycleTrigger == ModConfig.SpellCycleTrigger.HOLD
                    && heldTicks % USE_REPEAT_TICKS == 0);
            if (!cast) return;

            lastCastItem = client.field_1724.method_6047().method_7972();
            lastCastTime = System.currentTimeMillis();
            class_1661 inv = client.field_1724.method_31548();
            int next = nextSlot(inv, config);
            if (next >= 0) inv.field_7545 = next;
        });
    }

    /** The item of the last cast while it is recent, else null. */
    public static class_1799 recentCastItem() {
        if (lastCastItem == null || System.currentTimeMillis() - lastCastTime > CAST_MEMORY_MS) return null;
        return lastCastItem;
    }

    // ---- Stepping -----------------------------------------------------------------

    /** Hotbar slot of the next spell by spellCycleDirection, or -1 when there is none. */
    private static int nextSlot(class_1661 inv, ModConfig config) {
        int from = inv.field_7545;
        return switch (config.spellCycleDirection) {
            case RIGHT -> scan(inv, config, from, 1, true);
            case LEFT  -> scan(inv, config, from, -1, true);
            case BACK_AND_FORTH -> {
                int slot = scan(inv, config, from, bounceDir, false);
                if (slot < 0) {
                    bounceDir = -bounceDir;
                    slot = scan(inv, config, from, bounceDir, false);
                }
                yield slot;
            }
        };
    }

    private static int scan(class_1661 inv, ModConfig config, int from, int dir, boolean wrap) {
        for (int i = 1; i < 9; i++) {
            int slot = from + dir * i;
            if (wrap) slot = Math.floorMod(slot, 9);
            else if (slot < 0 || slot > 8) return -1;
            if (isReady(inv.method_5438(slot), config)) return slot;
        }
        return -1;
    }

    private static boolean isReady(class_1799 stack, ModConfig config) {
        if (stack.method_7960()) return false;
        if (!config.spellCycleRespectCooldown) return true;
        // CooldownTracker keys its entries by the item's plain-text name.
        String key = stack.method_7964().getString();
        for (CooldownTracker.Entry e : CooldownTracker.activeEntries()) {
            if (e.key.equals(key)) return false;
        }
        return true;
    }
}
