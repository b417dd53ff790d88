// Stand-in for Minecraft's InGameHud (class_329): hotbar, status bars, experience, action bar, boss bars and chat.
package net.minecraft;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BiConsumer;

public class class_329 {
    /** Called after the HUD is drawn (where Fabric API's HUD render callback hooks in). */
    public static final List<BiConsumer<class_332, class_9779>> afterRenderHooks = new CopyOnWriteArrayList<>();

    private final class_310 client;
    private final class_337 bossBarHud;
    private final class_338 chatHud = new class_338();
    /** The action bar text and the ticks it stays. */
    public class_2561 overlayMessage;
    public int overlayRemaining;

    public class_329(class_310 client) {
        this.client = client;
        this.bossBarHud = new class_337(client);
    }

    /** Sets the action bar text. */
    public void method_1758(class_2561 message, boolean tinted) {
        // tinted is ignored here; the game keeps it and cycles the action bar's colour.
        overlayMessage = message;
        overlayRemaining = 60;
    }

    public class_337 method_1740() { return bossBarHud; }

    public class_338 method_1743() { return chatHud; }

    void tick() {
        if (overlayRemaining > 0) overlayRemaining--;
    }

    /** Draws the HUD of the player in game. */
    public void method_1753(class_332 context, class_9779 tickCounter) {
        if (client.field_1724 != null) {
            int w = client.method_22683().method_4486();
            int h = client.method_22683().method_4502();
            method_1759(context, tickCounter);
            method_1760(context);
            method_1741(context);
            method_1754(context, w / 2 - 91);
            method_56136(context, tickCounter);
            // Drawn fully opaque while ticks remain; the game fades it out over the last 20 ticks.
            if (overlayMessage != null && overlayRemaining > 0) {
                String text = overlayMessage.getString();
                context.method_51439(client.field_1772, overlayMessage, w / 2 - client.field_1772.method_1727(text) / 2, h - 68, 0xFFFFFF, true);
            }
            bossBarHud.method_1796(context);
        }
        for (BiConsumer<class_332, class_9779> hook : afterRenderHooks) hook.accept(context, tickCounter);
    }

    /** The hotbar: its nine slots, the selected one framed, and their items. */
    private void method_1759(class_332 context, class_9779 tickCounter) {
        class_1661 inv = client.field_1724.method_31548();
        int w = client.method_22683().method_4486(), h = client.method_22683().method_4502();
        context.record("sprite", "hotbar", w / 2 - 91, h - 22, 182, 22, 0xFFFFFF);
        context.record("sprite", "hotbar_selection " + inv.field_7545, w / 2 - 92 + inv.field_7545 * 20, h - 23, 24, 23, 0xFFFFFF);
        for (int i = 0; i < 9; i++) context.method_51427(inv.method_5438(i), w / 2 - 88 + i * 20, h - 19);
    }

    /** Health and food. */
    private void method_1760(class_332 context) {
        class_746 p = client.field_1724;
        int w = client.method_22683().method_4486(), h = client.method_22683().method_4502();
        context.record("sprite", "health " + Math.round(p.method_6032()) + "/" + Math.round(p.method_6063()), w / 2 - 91, h - 39, 81, 9, 0xFF1313);
        context.record("sprite", "food " + p.method_7344().foodLevel, w / 2 + 10, h - 39, 81, 9, 0xC08040);
    }

    /** The health of the ridden animal; the player rides nothing here. */
    private void method_1741(class_332 context) {
    }

    private void method_1754(class_332 context, int x) {
        int h = client.method_22683().method_4502();
        context.record("sprite", "experience_bar " + Math.round(client.field_1724.field_7510 * 100) + "%", x, h - 29, 182, 5, 0x80FF20);
    }

    private void method_56136(class_332 context, class_9779 tickCounter) {
        int level = client.field_1724.field_7520;
        if (level <= 0) return;
        String text = String.valueOf(level);
        context.method_51433(client.field_1772, text, (client.method_22683().method_4486() - client.field_1772.method_1727(text)) / 2,
                client.method_22683().method_4502() - 35, 0x80FF20, false);
    }
}
