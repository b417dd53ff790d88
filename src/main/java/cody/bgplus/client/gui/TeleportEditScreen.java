/*
 * Edits one entry of the teleport list held in ModConfig, or appends a new one when index is
 * negative. The constructor copies the stored name and command, and the layout method seeds two
 * text boxes from those copies. save and delete write back into ModConfig.get().teleportSpots,
 * persist through AutoConfig's holder and switch back to the parent menu, whose layout reads the
 * list again when it is shown. A rejected save keeps the screen open and leaves its message in
 * error for the render method to draw.
 */
package cody.bgplus.client.gui;

import cody.bgplus.client.config.ModConfig;

import java.util.List;

import me.shedaniel.autoconfig.AutoConfig;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_2561;
import net.minecraft.class_332;
import net.minecraft.class_342;
import net.minecraft.class_4068;
import net.minecraft.class_4185;
import net.minecraft.class_437;

/** Popup to create or edit one teleport spot (button name + command). */
@Environment(EnvType.CLIENT)
public class TeleportEditScreen extends class_437 {

    /**
     * Screen that Save, Cancel and Delete return to; TeleportMenuScreen passes itself.
     */
    private final TeleportMenuScreen parent;
    /** Index of the entry being edited, or -1 when adding a new one. */
    private final int index;
    private class_342 nameBox;
    private class_342 commandBox;
    /**
     * Snapshot taken in the constructor; each layout run sets the name box from it. It stays empty
     * when adding, or when index is at or past the list end.
     */
    private String initialName = "";
    private String initialCommand = "";
    /**
     * Message drawn above the buttons after a rejected save, with its colour code included; null
     * draws nothing.
     */
    private String error = null;

    private static final int PANEL_W = 260;
    private static final int PANEL_H = 150;

    private int panelX, panelY;

    /**
     * For index 2 with four stored spots, the boxes start with spot 2's name and command; an index
     * at or past the size leaves both blank, and save then appends instead of editing.
     */
    public TeleportEditScreen(TeleportMenuScreen parent, int index) {
        super(class_2561.method_43470(index < 0 ? "Add Teleport Spot" : "Edit Teleport Spot"));
        this.parent = parent;
        this.index = index;
        if (index >= 0) {
            List<ModConfig.TeleportEntry> spots = ModConfig.get().teleportSpots;
            if (index < spots.size()) {
                ModConfig.TeleportEntry e = spots.get(index);
                // Null fields become empty strings before they reach the text boxes.
                initialName = e.name == null ? "" : e.name;
                initialCommand = e.command == null ? "" : e.command;
            }
        }
    }

    @Override
    protected void method_25426() {
        // Centres the panel: on a 400-wide screen, panelX = (400 - 260) / 2 = 70.
        panelX = (this.field_22789 - PANEL_W) / 2;
        panelY = (this.field_22790 - PANEL_H) / 2;

        int fieldX = panelX + 12;
        int fieldW = PANEL_W - 24;

        nameBox = new class_342(this.field_22793, fieldX, panelY + 34, fieldW, 18, class_2561.method_43470("Button name"));
        // Length caps: 48 characters for a name, 256 for a command.
        nameBox.method_1880(48);
        nameBox.method_47404(class_2561.method_43470("e.g. Nation spawn"));
        nameBox.method_1852(initialName);
        method_37063(nameBox);

        commandBox = new class_342(this.field_22793, fieldX, panelY + 76, fieldW, 18, class_2561.method_43470("Command"));
        commandBox.method_1880(256);
        commandBox.method_47404(class_2561.method_43470("e.g. /n spawn"));
        commandBox.method_1852(initialCommand);
        method_37063(commandBox);
        // The name box gets the initial focus.
        method_48265(nameBox);

        // Buttons sit 26 px above the panel bottom, below the error line that the render method
        // draws at PANEL_H - 40.
        int btnY = panelY + PANEL_H - 26;
        method_37063(class_4185.method_46430(class_2561.method_43470("§aSave"), b -> save())
                .method_46434(fieldX, btnY, 70, 18).method_46431());
        method_37063(class_4185.method_46430(class_2561.method_43470("Cancel"),
                b -> this.field_22787.method_1507(parent)).method_46434(fieldX + 76, btnY, 70, 18).method_46431());
        // Delete is added only when editing, aligned to the panel's right edge.
        if (index >= 0) {
            method_37063(class_4185.method_46430(class_2561.method_43470("§cDelete"), b -> delete())
                    .method_46434(panelX + PANEL_W - 12 - 70, btnY, 70, 18).method_46431());
        }
    }

    /**
     * Trims both fields and refuses blanks with a message. Otherwise it edits in place while index
     * still points inside the list and appends otherwise, then writes the config and returns to
     * the parent.
     */
    private void save() {
        String name = nameBox.method_1882().trim();
        String cmd = commandBox.method_1882().trim();
        if (name.isEmpty()) { error = "§cEnter a button name."; return; }
        if (cmd.isEmpty()) { error = "§cEnter a command."; return; }

        ModConfig cfg = ModConfig.get();
        // The size check covers a list that shrank after the screen opened; such an edit falls
        // through to an append.
        if (index >= 0 && index < cfg.teleportSpots.size()) {
            ModConfig.TeleportEntry e = cfg.teleportSpots.get(index);
            e.name = name;
            e.command = cmd;
        } else {
            cfg.teleportSpots.add(new ModConfig.TeleportEntry(name, cmd));
        }
        AutoConfig.getConfigHolder(ModConfig.class).save();
        this.field_22787.method_1507(parent);
    }

    /**
     * Removes by position, so later entries shift down one index; an out-of-range index only
     * closes the screen.
     */
    private void delete() {
        ModConfig cfg = ModConfig.get();
        if (index >= 0 && index < cfg.teleportSpots.size()) {
            cfg.teleportSpots.remove(index);
            AutoConfig.getConfigHolder(ModConfig.class).save();
        }
        this.field_22787.method_1507(parent);
    }

    @Override
    public void method_25394(class_332 g, int mouseX, int mouseY, float delta) {
        this.method_25420(g, mouseX, mouseY, delta);

        int border = 0xFF505050;
        // A translucent dark fill, then four 1 px border strips, one along each edge.
        g.method_25294(panelX, panelY, panelX + PANEL_W, panelY + PANEL_H, 0xEE101010);
        g.method_25294(panelX, panelY, panelX + PANEL_W, panelY + 1, border);
        g.method_25294(panelX, panelY + PANEL_H - 1, panelX + PANEL_W, panelY + PANEL_H, border);
        g.method_25294(panelX, panelY, panelX + 1, panelY + PANEL_H, border);
        g.method_25294(panelX + PANEL_W - 1, panelY, panelX + PANEL_W, panelY + PANEL_H, border);

        g.method_51433(this.field_22793, "§b" + this.field_22785.getString(), panelX + 12, panelY + 9, 0xFFFFFF, false);
        g.method_25294(panelX + 1, panelY + 22, panelX + PANEL_W - 1, panelY + 23, 0xFF2A2A2A);

        g.method_51433(this.field_22793, "§7Button name", panelX + 12, panelY + 24, 0xFFFFFF, false);
        g.method_51433(this.field_22793, "§7Command", panelX + 12, panelY + 66, 0xFFFFFF, false);

        // Only the widgets: the base render would draw the background again, over the panel.
        for (var child : this.method_25396()) if (child instanceof class_4068 d) d.method_25394(g, mouseX, mouseY, delta);
        if (error != null) {
            g.method_51433(this.field_22793, error, panelX + 12, panelY + PANEL_H - 40, 0xFFFFFF, false);
        }
    }

    /**
     * Returning false keeps the game from pausing while this screen is open.
     */
    @Override public boolean method_25421() { return false; }
}
