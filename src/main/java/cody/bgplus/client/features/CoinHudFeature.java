/*
 * Tracks coins found and the server-reported balance, and draws them as a HUD widget while
 * ServerGuard allows it. The handlers onCoinFound and onBalanceReceived write into shared static
 * CoinTracker state. The end-of-tick callback moves that state through COLLECTING, ANIMATING,
 * DONE, then FADING or straight to IDLE, and keeps a rolling coin-rate figure. The HUD callback
 * reads that state to draw the balance, the rate, a floating "+N coin" and a drifting "-N" spend.
 * The balance is requested by sending "bal" two seconds after joining, when an animation ends, and
 * periodically while idle.
 */
package cody.bgplus.client.features;

import cody.bgplus.client.CoinTracker;
import cody.bgplus.client.ServerGuard;
import cody.bgplus.client.SessionTracker;
import cody.bgplus.client.config.ModConfig;

import java.util.Locale;
import java.util.regex.Pattern;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.client.rendering.v1.HudRenderCallback;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_4587;

@Environment(EnvType.CLIENT)
public class CoinHudFeature {

    /**
     * Group 1 holds the coin count; only the singular "coin!" wording matches.
     */
    public static final Pattern COIN_PATTERN =
        Pattern.compile("You found (\\d+) coin!");
    /**
     * Group 1 keeps thousands commas and an optional fraction, e.g. "Balance: 1,234.50$" gives
     * "1,234.50", which parseBalance turns into 1234.5.
     */
    public static final Pattern BALANCE_PATTERN =
        Pattern.compile("Balance:\\s*([\\d,]+(?:\\.\\d+)?)\\$");
    /**
     * Anchored at line start, so "- 1,200 Coins" matches with group 1 "1,200", but text with
     * anything before the dash does not.
     */
    public static final Pattern QUEST_COIN_PATTERN =
        Pattern.compile("^-\\s*([\\d,]+)\\s+Coins?\\b");
    /**
     * Group 1 is the depositing name and group 2 the amount with commas; the lazy bracket match
     * stops at the first "] ".
     */
    public static final Pattern BANK_DEPOSIT_PATTERN =
        Pattern.compile("^\\[.+?\\] ([A-Za-z0-9_]+) deposited ([\\d,]+) into the (?:Town|Nation) bank\\.");

    // ---- Registration -------------------------------------------------------------

    public void register() {
        // Stamping lastAutoBalTime on join restarts the idle refresh timer, so IDLE does not send
        // a second "bal" right after this delayed one.
        ClientPlayConnectionEvents.JOIN.register((handler, sender, client) -> {
            if (!ServerGuard.isAllowed()) return;
            CoinTracker.lastAutoBalTime = System.currentTimeMillis();
            // The two-second wait runs on a separate thread so the join callback returns at once;
            // an interrupt only shortens the wait and the request is still sent.
            Thread t = new Thread(() -> {
                try { Thread.sleep(2000); } catch (InterruptedException ignored) {}
                // The command is handed back through client.execute so it is sent on the client
                // thread, and only if a player exists by then.
                client.execute(() -> {
                    if (client.field_1724 != null)
                        client.field_1724.field_3944.method_45730("bal");
                });
            }, "bgplus-autobal");
            // Daemon, so a pending wait never keeps the JVM alive on exit.
            t.setDaemon(true);
            t.start();
        });

        // With the counter disabled or the server not allowed, the state machine freezes and no
        // timers or rate snapshots advance.
        ClientTickEvents.END_CLIENT_TICK.register(client -> {
            if (client.field_1724 == null) return;
            ModConfig config = ModConfig.get();
            if (!config.coinCounterEnabled) return;
            if (!ServerGuard.isAllowed()) return;
            tickStateMachine(config);
        });

        HudRenderCallback.EVENT.register((guiGraphics, delta) -> {
            class_310 mc = class_310.method_1551();
            if (mc.field_1724 == null) return;
            ModConfig config = ModConfig.get();
            if (!config.coinCounterEnabled) return;
            if (!ServerGuard.isAllowed()) return;
            renderWidget(guiGraphics, mc, config);
        });
    }

    // ---- Event handlers -----------------------------------------------------------

    /** Adds found coins to the pending counter and restarts the collecting phase. */
    public static void onCoinFound(int coins) {
        // Coins from several messages add up in one burst, and setting COLLECTING from any state
        // restarts the debounce; coins found during FADING bring the widget back.
        CoinTracker.pendingCoins += coins;
        CoinTracker.lastCoinTime = System.currentTimeMillis();
        CoinTracker.state = CoinTracker.State.COLLECTING;
        // Feeds the rate snapshot separately from pendingCoins, which is cleared when an animation
        // finishes.
        CoinTracker.coinsSinceLastSnapshot += coins;
        SessionTracker.addCoins(coins);
    }

    /** Stores a newly received balance and records any decrease as a spend. */
    public static void onBalanceReceived(String raw) {
        // Unknown or unparseable balances become -1, so no spend is recorded from them. Example:
        // "1,500" then "1,200.4" gives 299.6, rounded to a spendDelta of 300.
        float oldBal = parseBalance(CoinTracker.balance);
        float newBal = parseBalance(raw);
        if (oldBal >= 0 && newBal >= 0 && newBal < oldBal) {
            CoinTracker.spendDelta = Math.round(oldBal - newBal);
            CoinTracker.spendDeltaStartTime = System.currentTimeMillis();
        }
        CoinTracker.balance = raw;
        // Any received balance, requested or not, postpones the next periodic request in IDLE.
        CoinTracker.lastAutoBalTime = System.currentTimeMillis();
        // The balance only flashes after the collecting phase has ended, which covers the reply to
        // the "bal" sent when ANIMATING finishes.
        boolean afterSession = CoinTracker.state == CoinTracker.State.DONE
            || CoinTracker.state == CoinTracker.State.ANIMATING
            || CoinTracker.state == CoinTracker.State.FADING;
        if (afterSession) {
            CoinTracker.balanceFlashing = true;
            CoinTracker.flashStartTime = System.currentTimeMillis();
        }
    }

    /** Sends the /bal command if connected. */
    public static void requestBalance() {
        // The refresh timer is only reset when the command was actually sent.
        class_310 mc = class_310.method_1551();
        if (mc.field_1724 != null) {
            mc.field_1724.field_3944.method_45730("bal");
            CoinTracker.lastAutoBalTime = System.currentTimeMillis();
        }
    }

    private static float parseBalance(String s) {
        // "---" is the no-balance placeholder that renderWidget also checks for.
        if (s.equals("---")) return -1;
        try { return Float.parseFloat(s.replace(",", "")); }
        catch (NumberFormatException e) { return -1; }
    }

    // ---- State machine ------------------------------------------------------------

    private static void tickStateMachine(ModConfig config) {
        long now = System.currentTimeMillis();

        // Arrow cases do not fall through, so at most one transition happens per tick.
        switch (CoinTracker.state) {
            case COLLECTING -> {
                long debounceMs = config.coinDebounceSeconds * 1000L;
                // Example: with coinDebounceSeconds 3, COLLECTING lasts until 3000 ms pass with no
                // new coin.
                if (now - CoinTracker.lastCoinTime >= debounceMs) {
                    CoinTracker.state = CoinTracker.State.ANIMATING;
                    CoinTracker.animStartTime = now;
                }
            }
            case ANIMATING -> {
                if (now - CoinTracker.animStartTime >= CoinTracker.ANIM_MS) {
                    CoinTracker.state = CoinTracker.State.DONE;
                    CoinTracker.doneTime = now;
                    // pendingCoins is cleared only after the slide-in has finished drawing, then a
                    // fresh balance is requested.
                    CoinTracker.pendingCoins = 0;
                    class_310 mc = class_310.method_1551();
                    if (mc.field_1724 != null) mc.field_1724.field_3944.method_45730("bal");
                }
            }
            case DONE -> {
                // Without alwaysVisible, DONE waits fadeOutSeconds and then fades; with it, DONE
                // goes straight to IDLE, skipping FADING, because renderWidget keeps drawing in
                // IDLE once a balance is known.
                if (!config.alwaysVisible) {
                    long waitMs = config.fadeOutSeconds * 1000L;
                    if (now - CoinTracker.doneTime >= waitMs) {
                        CoinTracker.state = CoinTracker.State.FADING;
                        CoinTracker.fadeStartTime = now;
                    }
                } else if (now - CoinTracker.doneTime >= config.fadeOutSeconds * 1000L) {
                    CoinTracker.state = CoinTracker.State.IDLE; // still shown; the periodic /bal resumes
                }
            }
            case FADING -> {
                float elapsed = now - CoinTracker.fadeStartTime;
                if (elapsed >= CoinTracker.FADE_MS) CoinTracker.state = CoinTracker.State.IDLE;
            }
            case IDLE -> {
                long refreshMs = config.balanceRefreshSeconds * 1000L;
                // Example: with balanceRefreshSeconds 60, "bal" is sent at most once a minute
                // while idle, counted from the last request or received balance.
                if (now - CoinTracker.lastAutoBalTime >= refreshMs) {
                    CoinTracker.lastAutoBalTime = now;
                    class_310 mc = class_310.method_1551();
                    if (mc.field_1724 != null) mc.field_1724.field_3944.method_45730("bal");
                }
            }
        }

        // Rate snapshot
        long rateUpdateMs = config.coinRateUpdateMinutes * 60_000L;
        // Runs on every tick whatever the state, so the rate window keeps moving when no coins
        // come in.
        if (now - CoinTracker.lastRateUpdateTime >= rateUpdateMs) {
            CoinTracker.rateSnapshots.addLast(CoinTracker.coinsSinceLastSnapshot);
            CoinTracker.coinsSinceLastSnapshot = 0;
            CoinTracker.lastRateUpdateTime = now;
            // Drops the oldest snapshots beyond coinRateBacklog; a backlog of 0 empties the list,
            // and the zero-total guard below then yields 0 instead of dividing by zero.
            while (CoinTracker.rateSnapshots.size() > config.coinRateBacklog)
                CoinTracker.rateSnapshots.pollFirst();
            long totalCoins = 0;
            for (int s : CoinTracker.rateSnapshots) totalCoins += s;
            // Example: 5-minute snapshots [30, 50, 40] give 120 coins over 900000 ms, about
            // 0.000133 coins/ms, shown as 8 /min or 480 /hr.
            CoinTracker.cachedRatePerMs = totalCoins == 0 ? 0f
                : (float) totalCoins / (CoinTracker.rateSnapshots.size() * rateUpdateMs);
        }
    }

    // ---- Rendering ----------------------------------------------------------------

    private static void renderWidget(class_332 g, class_310 mc, ModConfig config) {
        String bal = CoinTracker.balance;
        boolean hasBalance = !bal.equals("---");
        // Drawn while any non-IDLE phase runs, or in IDLE only when alwaysVisible is on and a
        // balance is known.
        boolean alwaysShow = config.alwaysVisible && hasBalance;
        boolean active = CoinTracker.state != CoinTracker.State.IDLE;
        if (!alwaysShow && !active) return;

        float opacity = 1.0f;
        if (CoinTracker.state == CoinTracker.State.FADING) {
            long elapsed = System.currentTimeMillis() - CoinTracker.fadeStartTime;
            // Fades linearly and is clamped at 0 if a frame lands after FADE_MS but before the
            // tick moves the state to IDLE.
            opacity = Math.max(0f, 1f - ((float) elapsed / CoinTracker.FADE_MS));
        }
        int alpha = (int)(opacity * 255);

        long now = System.currentTimeMillis();
        boolean flashing = CoinTracker.balanceFlashing && (now - CoinTracker.flashStartTime) < CoinTracker.FLASH_MS;
        // Clears the flag on the first frame after FLASH_MS expires, so the flash stops even
        // though no tick handles it.
        if (CoinTracker.balanceFlashing && !flashing) CoinTracker.balanceFlashing = false;
        // Packs alpha into the top byte of an ARGB colour: gold while flashing, otherwise white.
        int balColor = (alpha << 24) | (flashing ? 0xFFD700 : 0xFFFFFF);
        int bgColor  = ((int)(opacity * 96)) << 24;

        int screenW = mc.method_22683().method_4486();
        int screenH = mc.method_22683().method_4502();
        // The widget anchor is stored as a fraction of the scaled screen size, so it keeps its
        // relative place when the window is resized.
        int baseX = (int)(config.balanceWidgetX * screenW);
        int baseY = (int)(config.balanceWidgetY * screenH);
        float scale = config.widgetScale;

        // Measure text
        String balText = "Balance: " + bal + "$";
        int balW = mc.field_1772.method_1727(balText);
        int balH = mc.field_1772.field_2000;

        String rateText = null;
        if (config.showCoinRate && CoinTracker.cachedRatePerMs > 0) {
            // Converts coins per ms to the chosen unit by multiplying by 3,600,000 for hours or
            // 60,000 for minutes.
            long rate = Math.round(CoinTracker.cachedRatePerMs
                * (config.coinRateUnit == ModConfig.CoinRateUnit.PER_HOUR ? 3_600_000f : 60_000f));
            String unit = config.coinRateUnit == ModConfig.CoinRateUnit.PER_HOUR ? "/hr" : "/min";
            // Locale.US fixes the grouping separator to a comma, e.g. "~1,250 coins/hr".
            rateText = String.format(Locale.US, "~%,d coins%s", rate, unit);
        }
        int rateH = mc.field_1772.field_2000;
        int totalW = rateText != null ? Math.max(balW, mc.field_1772.method_1727(rateText)) : balW;
        // The rate line sits 2 px below the balance line, and the block is as wide as the wider of
        // the two lines.
        int totalH = rateText != null ? balH + 2 + rateH : balH;

        // Widget background box in scaled space
        class_4587 pose = g.method_51448();
        // The pose is pushed here and popped at the end of the method, so the translation and
        // widgetScale apply only to this widget's drawing.
        pose.method_22903();
        pose.method_46416(baseX, baseY, 200f);
        pose.method_22905(scale, scale, 1.0f);

        // The background extends 2 px beyond the text block on every side.
        g.method_25294(-2, -2, totalW + 2, totalH + 2, bgColor);
        g.method_51433(mc.field_1772, balText, 0, 0, balColor, true);
        if (rateText != null) {
            int rateColor = (alpha << 24) | 0xAAAAAA;
            g.method_51433(mc.field_1772, rateText, 0, balH + 2, rateColor, true);
        }

        // Floating "+N coin" while collecting or animating
        boolean showCoins = CoinTracker.state == CoinTracker.State.COLLECTING
                         || CoinTracker.state == CoinTracker.State.ANIMATING;
        if (showCoins && CoinTracker.pendingCoins > 0) {
            String coinText = "+" + CoinTracker.pendingCoins + " coin";
            int coinW = mc.field_1772.method_1727(coinText);
            int coinH = mc.field_1772.field_2000;
            // The whole block size is passed so a BOTTOM or RIGHT offset also clears the rate
            // line.
            float[] rest = restOffset(config, totalW, totalH, coinW, coinH);
            float animT = 0f;
            if (CoinTracker.state == CoinTracker.State.ANIMATING) {
                float raw = Math.min(1f, (float)(now - CoinTracker.animStartTime) / CoinTracker.ANIM_MS);
                // Quadratic ease-in-out: raw 0.25 gives 0.125, raw 0.5 gives 0.5, and raw 0.75
                // gives 0.875.
                animT = raw < 0.5f ? 2f*raw*raw : 1f - (float)Math.pow(-2f*raw+2f,2)/2f;
            }
            // As animT goes from 0 to 1, the text slides from its rest offset onto the balance
            // origin while its alpha and background fade to zero.
            float cx = rest[0] * (1f - animT);
            float cy = rest[1] * (1f - animT);
            int coinA = (int)(opacity * (1f - animT) * 255);
            int cColor = (coinA << 24) | 0x55FF55;
            int cbg = ((int)(opacity * (1f - animT) * 96)) << 24;
            // A nested push keeps this offset from moving the drawing that follows.
            pose.method_22903();
            pose.method_46416(cx, cy, 0f);
            g.method_25294(-2, -2, coinW + 2, coinH + 2, cbg);
            g.method_51433(mc.field_1772, coinText, 0, 0, cColor, true);
            pose.method_22909();
        }

        // Floating "-N" drifting up from the balance on spend
        if (CoinTracker.spendDelta > 0) {
            // The "-N" rises 20 px and fades over SPEND_DELTA_MS. The first frame after that
            // clears spendDelta, so the text is not drawn again.
            long spendElapsed = now - CoinTracker.spendDeltaStartTime;
            if (spendElapsed < CoinTracker.SPEND_DELTA_MS) {
                float prog = (float) spendElapsed / CoinTracker.SPEND_DELTA_MS;
                float driftY = -20f * prog;
                int sA = (int)((1f - prog) * opacity * 255);
                int sColor = (sA << 24) | 0xFF5555;
                int sBg = ((int)((1f - prog) * opacity * 96)) << 24;
                String spendText = String.format(Locale.US, "-%,d", CoinTracker.spendDelta);
                int spendW = mc.field_1772.method_1727(spendText);
                int spendH = mc.field_1772.field_2000;
                pose.method_22903();
                pose.method_46416(0f, driftY, 1f);
                g.method_25294(-2, -2, spendW + 2, spendH + 2, sBg);
                g.method_51433(mc.field_1772, spendText, 0, 0, sColor, true);
                pose.method_22909();
            } else {
                CoinTracker.spendDelta = 0;
            }
        }

        // Pops the outer push from the start of the widget.
        pose.method_22909();
    }

    /**
     * Computes the (x, y) offset of the floating coin text box relative to the balance
     * text's top-left origin, accounting for which side it's configured to appear on.
     */
    public static float[] restOffset(ModConfig config, int balW, int balH, int coinW, int coinH) {
        // Example: RIGHT with a block 80 px wide gives (85, 0), and TOP with a 9 px coin line
        // gives (0, -14).
        int pad = 5;
        return switch (config.coinCounterSide) {
            case TOP    -> new float[]{ 0f, -(coinH + pad) };
            case BOTTOM -> new float[]{ 0f, balH + pad };
            case LEFT   -> new float[]{ -(coinW + pad), 0f };
            case RIGHT  -> new float[]{ balW + pad, 0f };
        };
    }
}
