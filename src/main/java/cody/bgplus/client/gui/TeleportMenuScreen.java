/*
 * Shows the teleport spots stored in ModConfig as a scrollable column of rows, each a wide button
 * that runs the spot's command and a narrow Edit button opening TeleportEditScreen for that index.
 * The layout method builds buttons only for the rows from scrollOffset that fit between listTop
 * and listBottom. Scrolling changes scrollOffset, clears the widgets and runs the layout again, so
 * the buttons match the rows shown. Running a spot returns to the parent screen before the command
 * is sent.
 */
package cody.bgplus.client.gui;

import cody.bgplus.client.config.ModConfig;

import java.util.List;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_2561;
import net.minecraft.class_332;
import net.minecraft.class_4068;
import net.minecraft.class_4185;
import net.minecraft.class_437;

/**
 * "Teleport Spots": a list of buttons the player defines. Clicking a button
 * runs its command (closing this screen first). Spots are added and edited
 * from here.
 */
@Environment(EnvType.CLIENT)
public class TeleportMenuScreen extends class_437 {

    /**
     * Screen restored by Done and by run.
     */
    private final class_437 parent;

    private static final int PANEL_W = 300;
    private static final int PANEL_H = 220;
    private static final int PAD = 10;
    /**
     * Row pitch: 20 px buttons plus a 2 px gap.
     */
    private static final int ROW_H = 22;

    private int panelX, panelY;
    private int listTop, listBottom;
    /**
     * Index of the first shown entry, clamped to 0 through size minus visible rows.
     */
    private int scrollOffset = 0;

    public TeleportMenuScreen(class_437 parent) {
        super(class_2561.method_43470("Teleport Spots"));
        this.parent = parent;
    }

    /**
     * With this panel, listBottom - listTop = 220 - 32 - 24 = 164, and 164 / 22 = 7 rows. Before
     * layout both bounds are 0, which still yields 1.
     */
    private int visibleRows() {
        return Math.max(1, (listBottom - listTop) / ROW_H);
    }

    @Override
    protected void method_25426() {
        panelX = (this.field_22789 - PANEL_W) / 2;
        panelY = (this.field_22790 - PANEL_H) / 2;
        listTop = panelY + 24;
        listBottom = panelY + PANEL_H - 32;

        List<ModConfig.TeleportEntry> spots = ModConfig.get().teleportSpots;
        // Clamps again because the list may have shrunk while the edit screen was open; 10 spots
        // and 7 rows allow offsets 0 to 3.
        int maxOffset = Math.max(0, spots.size() - visibleRows());
        if (scrollOffset > maxOffset) scrollOffset = maxOffset;
        if (scrollOffset < 0) scrollOffset = 0;

        // end is exclusive: at offset 3 with 10 spots, rows 3 to 9 are built.
        int end = Math.min(spots.size(), scrollOffset + visibleRows());
        for (int i = scrollOffset; i < end; i++) {
            // Per-row copy for the lambdas, which need an effectively final value.
            final int idx = i;
            ModConfig.TeleportEntry e = spots.get(i);
            // Position is relative to the offset, so the first shown entry sits at listTop.
            int rowY = listTop + (i - scrollOffset) * ROW_H;

            // Main button -> run the stored command.
            int teleportW = PANEL_W - PAD * 2 - 44 - 4; // leave room for the Edit button
            // Null or blank names get a grey placeholder label.
            String label = e.name == null || e.name.isBlank() ? "§8(unnamed)" : e.name;
            method_37063(class_4185.method_46430(class_2561.method_43470(label), b -> run(idx))
                    .method_46434(panelX + PAD, rowY, teleportW, 20).method_46431());

            // Edit button -> opens the edit screen for this entry.
            method_37063(class_4185.method_46430(class_2561.method_43470("Edit"),
                    b -> this.field_22787.method_1507(new TeleportEditScreen(this, idx)))
                    .method_46434(panelX + PAD + teleportW + 4, rowY, 44, 20).method_46431());
        }

        // Index -1 makes the edit screen append a new entry.
        int btnY = panelY + PANEL_H - 26;
        method_37063(class_4185.method_46430(class_2561.method_43470("§a+ Add Spot"),
                b -> this.field_22787.method_1507(new TeleportEditScreen(this, -1)))
                .method_46434(panelX + PAD, btnY, 110, 18).method_46431());
        method_37063(class_4185.method_46430(class_2561.method_43470("Done"),
                b -> this.field_22787.method_1507(parent))
                .method_46434(panelX + PANEL_W - PAD - 70, btnY, 70, 18).method_46431());
    }

    /** Close the menu and send the entry's command. */
    private void run(int idx) {
        List<ModConfig.TeleportEntry> spots = ModConfig.get().teleportSpots;
        // Ignores an index that no longer exists in the list.
        if (idx < 0 || idx >= spots.size()) return;
        String cmd = spots.get(idx).command;
        this.field_22787.method_1507(parent);
        // The menu is already closed here, so a blank command or a missing player ends with
        // nothing sent.
        if (cmd == null || cmd.isBlank() || this.field_22787.field_1724 == null) return;
        cmd = cmd.trim();
        // A leading slash is stripped: "/n spawn" goes out as "n spawn", and a lone "/" becomes
        // blank and is dropped.
        if (cmd.startsWith("/")) cmd = cmd.substring(1);
        if (!cmd.isBlank()) this.field_22787.field_1724.field_3944.method_45730(cmd);
    }

    @Override
    public boolean method_25401(double mouseX, double mouseY, double horizontalAmount, double verticalAmount) {
        List<ModConfig.TeleportEntry> spots = ModConfig.get().teleportSpots;
        int maxOffset = Math.max(0, spots.size() - visibleRows());
        if (maxOffset > 0) {
            // Moves one row per wheel event whatever its size; a positive amount lowers the
            // offset, scrolling toward the top.
            int next = scrollOffset - (int) Math.signum(verticalAmount);
            next = Math.max(0, Math.min(maxOffset, next));
            if (next != scrollOffset) {
                scrollOffset = next;
                // Clearing first is needed because the layout adds widgets; without it, old rows
                // would stay on screen next to the new ones.
                this.method_37067();
                this.method_25426();
            }
            // The event is consumed whenever the list can scroll, even when already at an end.
            return true;
        }
        return super.method_25401(mouseX, mouseY, horizontalAmount, verticalAmount);
    }

    @Override
    public void method_25394(class_332 g, int mouseX, int mouseY, float delta) {
        this.method_25420(g, mouseX, mouseY, delta);

        int border = 0xFF505050;
        g.method_25294(panelX, panelY, panelX + PANEL_W, panelY + PANEL_H, 0xEE101010);
        g.method_25294(panelX, panelY, panelX + PANEL_W, panelY + 1, border);
        g.method_25294(panelX, panelY + PANEL_H - 1, panelX + PANEL_W, panelY + PANEL_H, border);
        g.method_25294(panelX, panelY, panelX + 1, panelY + PANEL_H, border);
        g.method_25294(panelX + PANEL_W - 1, panelY, panelX + PANEL_W, panelY + PANEL_H, border);

        g.method_51433(this.field_22793, "§bTeleport Spots", panelX + PAD, panelY + 8, 0xFFFFFF, false);
        g.method_25294(panelX + 1, panelY + 20, panelX + PANEL_W - 1, panelY + 21, 0xFF2A2A2A);

        // Only the widgets: the base render would draw the background again, over the panel.
        for (var child : this.method_25396()) if (child instanceof class_4068 d) d.method_25394(g, mouseX, mouseY, delta);

        List<ModConfig.TeleportEntry> spots = ModConfig.get().teleportSpots;
        // An empty list gets a centred hint; a list longer than the visible rows gets a "scroll"
        // label in the title bar.
        if (spots.isEmpty()) {
            g.method_25300(this.field_22793, "§8No spots yet — press §7+ Add Spot", panelX + PANEL_W / 2,
                    panelY + PANEL_H / 2 - 14, 0xFFFFFF);
        } else if (spots.size() > visibleRows()) {
            g.method_51433(this.field_22793, "§8scroll", panelX + PANEL_W - PAD - 30, panelY + 8, 0xFFFFFF, false);
        }
    }

    /**
     * Returning false keeps the game from pausing while the menu is open.
     */
    @Override public boolean method_25421() { return false; }
}
