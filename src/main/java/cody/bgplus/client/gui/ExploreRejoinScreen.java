/*
 * Shows a prompt whose centred text says that waypoint changes need a rejoin, with two buttons.
 * Later returns to the parent screen. Leave now passes a rejoin message to method_10747 on
 * method_1562().method_48296(), or closes the screen when method_1562 returns null.
 */
package cody.bgplus.client.gui;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_4185;
import net.minecraft.class_437;

/**
 * Asks the player to leave the server so that changed waypoint settings
 * take effect on rejoin.
 */
@Environment(EnvType.CLIENT)
public class ExploreRejoinScreen extends class_437 {

    private final class_437 parent;

    public ExploreRejoinScreen(class_437 parent) {
        super(class_2561.method_43470("Apply Waypoint Changes"));
        this.parent = parent;
    }

    @Override
    protected void method_25426() {
        // The buttons sit 14 pixels below centre; Later spans cx - 105 to cx - 5 and Leave now
        // spans cx + 5 to cx + 105, with a 10-pixel gap between them.
        int cx = this.field_22789 / 2;
        int y  = this.field_22790 / 2 + 14;

        this.method_37063(
                class_4185.method_46430(class_2561.method_43470("Later"), btn -> this.method_25419())
                        .method_46433(cx - 105, y)
                        .method_46437(100, 20)
                        .method_46431());

        this.method_37063(
                class_4185.method_46430(class_2561.method_43470("§cLeave now"), btn -> leaveServer())
                        .method_46433(cx + 5, y)
                        .method_46437(100, 20)
                        .method_46431());
    }

    private void leaveServer() {
        class_310 mc = class_310.method_1551();
        // With nothing returned from method_1562 there is nothing to call, so the screen falls
        // back to closing to its parent.
        if (mc.method_1562() != null) {
            mc.method_1562().method_48296().method_10747(
                    class_2561.method_43470("§eRejoin to apply your waypoint changes."));
        } else {
            this.method_25419();
        }
    }

    @Override
    public void method_25394(class_332 g, int mouseX, int mouseY, float partial) {
        super.method_25394(g, mouseX, mouseY, partial);
        // The three text lines, at -34, -16 and -2 from centre, all sit above the buttons at +14.
        g.method_25300(this.field_22793, "§eWaypoint settings changed",
                this.field_22789 / 2, this.field_22790 / 2 - 34, 0xFFFFFF);
        g.method_25300(this.field_22793, "You must rejoin the server to apply the new waypoints.",
                this.field_22789 / 2, this.field_22790 / 2 - 16, 0xFFCCCCCC);
        g.method_25300(this.field_22793, "Leave now?",
                this.field_22789 / 2, this.field_22790 / 2 - 2, 0xFFCCCCCC);
    }

    @Override
    public void method_25419() {
        // Closing returns to the stored parent and does nothing if field_22787 is unset.
        if (this.field_22787 != null) this.field_22787.method_1507(this.parent);
    }
}
