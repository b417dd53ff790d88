/*
 * Shows a fixed-size panel listing pending and approved community accounts, and lets the user
 * approve, deny, promote, demote or revoke them through CommunityClient calls. Each call is built
 * from ModConfig's endpoint, token and username. computeRows lays out both lists from the top of
 * the panel down to a cut-off line. Both method_25426, which creates the per-row buttons, and the
 * render method use it, so buttons and drawn rows share Y positions. fetchPlayers runs two
 * requests at once; after both callbacks arrive it swaps in the new lists on the client thread and
 * rebuilds the widgets. Each action callback moves to the client thread, sets a status message,
 * then refetches or only rebuilds.
 */
package cody.bgplus.client.gui;

import cody.bgplus.client.community.CommunityClient;
import cody.bgplus.client.config.ModConfig;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_2561;
import net.minecraft.class_332;
import net.minecraft.class_342;
import net.minecraft.class_4068;
import net.minecraft.class_4185;
import net.minecraft.class_437;

/**
 * Admin panel for managing community player accounts.
 * All API calls are authenticated with the configured community token.
 */
@Environment(EnvType.CLIENT)
public class AdminPlayersScreen extends class_437 {

    /**
     * Screen that the Back button returns to.
     */
    private final class_437 parent;

    // ── State ─────────────────────────────────────────────────────────────────
    private List<CommunityClient.PlayerInfo> pendingPlayers  = new ArrayList<>();
    private List<CommunityClient.PlayerInfo> approvedPlayers = new ArrayList<>();
    /**
     * True from the start of fetchPlayers until both results are applied; while it is set, init
     * builds no per-row buttons and render shows "Loading...".
     */
    private boolean loading = false;
    /**
     * Set once the first fetch starts, so later inits, such as after a rebuild, do not fetch on
     * their own.
     */
    private boolean fetched = false;
    /**
     * Result text of the last action; a non-null value also blocks the automatic fetch in init.
     */
    private String statusMsg = null;

    /** Pending approve text for the "add by name" row */
    private String pendingNewUsername = "";

    // ── Layout ────────────────────────────────────────────────────────────────
    private static final int PANEL_W = 380;
    private static final int PANEL_H = 290;

    private static final int ROW_H       = 14;
    /**
     * Rows advance by ROW_H + 1 = 15 pixels while each row's buttons are LIST_ROW = 13 high, which
     * leaves a 2-pixel gap.
     */
    private static final int LIST_ROW    = ROW_H - 1;  // list row height
    private static final int PAD         = 6;
    private static final int SEC_H       = 12;     // section header height (Pending / Approved)

    /**
     * Top-left corner of the centred panel, recomputed on every init so the layout follows the
     * screen size.
     */
    private int panelX;
    private int panelY;

    // Row descriptor: which player, whether they're pending (vs approved), and its Y position
    @Environment(EnvType.CLIENT)
    private record RowInfo(CommunityClient.PlayerInfo player, boolean isPending, int rowY) {}

    /** Builds the row list with section headers — updated each frame */
    private List<RowInfo> computeRows() {
        List<RowInfo> rows = new ArrayList<>();
        // With PANEL_H at 290 the limit is panelY + 238; rows that would end below it are dropped,
        // so long lists are cut off, not scrolled.
        int limit = panelY + PANEL_H - 52; // leave room for the approve row + bottom bar
        // Example with panelY 0, two pending and one approved player: y starts at 16 and the
        // header moves it to 30. The pending rows land at 30 and 45, and y then goes to 60, plus 4
        // to 64. The approved header then moves y to 78 for the approved row.
        int y = panelY + 16; // below titlebar

        if (!pendingPlayers.isEmpty()) {
            // A header takes SEC_H + 2 = 14 pixels, and render draws it at the first row's rowY
            // minus the same 14, so the two offsets must stay equal.
            y += SEC_H + 2; // pending header
            for (var p : pendingPlayers) {
                // Each list stops at its first row that does not fit; a full pending list still
                // adds the approved header space, so no approved rows appear.
                if (y + LIST_ROW > limit) break;
                rows.add(new RowInfo(p, true, y));
                y += ROW_H + 1;
            }
            y += 4;
        }

        if (!approvedPlayers.isEmpty()) {
            y += SEC_H + 2;  // approved header
            for (var p : approvedPlayers) {
                if (y + LIST_ROW > limit) break;
                rows.add(new RowInfo(p, false, y));
                y += ROW_H + 1;
            }
        }

        return rows;
    }

    public AdminPlayersScreen(class_437 parent) {
        super(class_2561.method_43470("Community Player Management"));
        this.parent = parent;
    }

    // ── Init ──────────────────────────────────────────────────────────────────

    @Override
    protected void method_25426() {
        // On a screen narrower than the panel the origin goes negative; a width of 320 gives (320
        // - 380) / 2 = -30.
        panelX = (this.field_22789  - PANEL_W) / 2;
        panelY = (this.field_22790 - PANEL_H) / 2;

        // Row buttons are skipped while lists are being replaced; the rebuild at the end of
        // fetchPlayers adds them.
        if (!loading) {
            // ── Per-row approve/deny/promote/demote/revoke buttons ────────────────
            ModConfig config = ModConfig.get();
            // Uses the same rows that render draws, so only players visible within the limit get
            // buttons.
            for (var row : computeRows()) {
                if (row.isPending()) {
                    // [Approve] [Deny]
                    String target = row.player().username();
                    // The name is copied into target so each lambda keeps its own row's player.
                    // The buttons cover the right 126 pixels of the panel, clear of the name and
                    // the tag drawn at PAD + 160.
                    this.method_37063(class_4185.method_46430(class_2561.method_43470("§aApprove"), btn -> approvePlayer(target))
                            .method_46434(panelX + PANEL_W - PAD - 120, row.rowY(), 60, LIST_ROW)
                            .method_46431());
                    this.method_37063(class_4185.method_46430(class_2561.method_43470("§cDeny"), btn -> denyPlayer(target))
                            .method_46434(panelX + PANEL_W - PAD - 56, row.rowY(), 54, LIST_ROW)
                            .method_46431());
                } else {
                    // [Promote] + [Revoke] or [Demote]
                    // Also check against the logged-in config username so we know if we're self
                    boolean isSelf  = row.player().username().equals(config.communityUsername);
                    // The role must equal "admin" exactly; any other role, null included, counts
                    // as non-admin and gets Promote and Revoke.
                    boolean isAdmin = "admin".equals(row.player().role());
                    // The row whose name equals the configured username gets no buttons, so the
                    // user cannot change their own role or access here.
                    if (!isSelf) {
                        String target = row.player().username();
                        if (!isAdmin) {
                            // Promote button
                            this.method_37063(class_4185.method_46430(class_2561.method_43470("§6Promote"), btn -> promotePlayer(target))
                                    .method_46434(panelX + PANEL_W - PAD - 126, row.rowY(), 62, LIST_ROW)
                                    .method_46431());
                            // Revoke button
                            this.method_37063(class_4185.method_46430(class_2561.method_43470("§cRevoke"), btn -> revokePlayer(target))
                                    .method_46434(panelX + PANEL_W - PAD - 60, row.rowY(), 58, LIST_ROW)
                                    .method_46431());
                        } else {
                            // Demote button
                            this.method_37063(class_4185.method_46430(class_2561.method_43470("§7Demote"), btn -> demotePlayer(target))
                                    .method_46434(panelX + PANEL_W - PAD - 60, row.rowY(), 58, LIST_ROW)
                                    .method_46431());
                        }
                    }
                }
            }
        }

        // ── Bottom approve-by-name row ────────────────────────────────────────
        int approveRowY = panelY + PANEL_H - 48;
        // Init recreates this field each time, so its text is kept in pendingNewUsername, not in
        // the widget.
        class_342 newUsernameEdit = new class_342(
                this.field_22793, panelX + PAD, approveRowY, 196, 14,
                class_2561.method_43470("Minecraft username"));
        // Input is capped at 64 characters.
        newUsernameEdit.method_1880(64);
        newUsernameEdit.method_47404(class_2561.method_43470("Enter username to approve..."));
        // Restores what was typed before the rebuild.
        newUsernameEdit.method_1852(pendingNewUsername);
        newUsernameEdit.method_1863(v -> pendingNewUsername = v);
        this.method_37063(newUsernameEdit);

        // Approves the trimmed text; approvePlayer ignores blank input, so an empty box sends
        // nothing.
        this.method_37063(class_4185.method_46430(class_2561.method_43470("Approve"),
                        btn -> approvePlayer(pendingNewUsername.trim()))
                .method_46434(panelX + PAD + 200, approveRowY, 60, 14)
                .method_46431());

        // ── Bottom bar ────────────────────────────────────────────────────────
        int btnRowY = panelY + PANEL_H - 28;

        // The lists are cleared even during a fetch; in that case fetchPlayers returns at once and
        // the fetch already running fills them.
        this.method_37063(class_4185.method_46430(class_2561.method_43470("Refresh"), btn -> {
            pendingPlayers.clear();
            approvedPlayers.clear();
            statusMsg = null;
            fetchPlayers();
        }).method_46434(panelX + PAD, btnRowY, 58, 16).method_46431());

        this.method_37063(class_4185.method_46430(class_2561.method_43470("Back"), btn ->
                this.field_22787.method_1507(parent))
                .method_46434(panelX + PANEL_W - PAD - 52, btnRowY, 52, 16)
                .method_46431());

        // Fetches on its own only on the first init with no data and no status; later inits reuse
        // the lists already held.
        if (!fetched && !loading && pendingPlayers.isEmpty() && approvedPlayers.isEmpty() && statusMsg == null) {
            fetchPlayers();
        }
    }

    // ── Fetch ─────────────────────────────────────────────────────────────────

    private void fetchPlayers() {
        // Keeps a second call from starting overlapping requests while one pair is in flight.
        if (loading) return;
        loading = true;
        fetched = true;

        ModConfig config = ModConfig.get();
        // Counts down the two requests; whichever callback brings it to 0 applies both results. If
        // pending answers first the count goes to 1, and the players answer then takes it to 0.
        AtomicInteger remaining = new AtomicInteger(2);
        // Concurrent lists, because the callbacks may run on other threads; they are copied into
        // plain lists on the client thread.
        CopyOnWriteArrayList<CommunityClient.PlayerInfo> newPending  = new CopyOnWriteArrayList<>();
        CopyOnWriteArrayList<CommunityClient.PlayerInfo> newApproved = new CopyOnWriteArrayList<>();

        Runnable onBothDone = () -> {
            if (remaining.decrementAndGet() == 0) {
                // The swap needs the client to schedule on; without it the results are dropped.
                if (this.field_22787 == null) return;
                this.field_22787.execute(() -> {
                    // The rebuild below is what creates per-row buttons for the new lists, since
                    // init skipped them while loading was true.
                    loading         = false;
                    pendingPlayers  = new ArrayList<>(newPending);
                    approvedPlayers = new ArrayList<>(newApproved);
                    this.method_37067();   // clear all widgets
                    this.method_25426();    // rebuild
                });
            }
        };

        // Both requests start together, and the order in which they finish does not matter.
        CommunityClient.adminFetchPending(
                config.communityEndpointUrl, config.communityToken,
                result -> { newPending.addAll(result); onBothDone.run(); });

        CommunityClient.adminFetchPlayers(
                config.communityEndpointUrl, config.communityToken, config.communityUsername,
                result -> { newApproved.addAll(result); onBothDone.run(); });
    }

    // ── Actions ───────────────────────────────────────────────────────────────

    private void approvePlayer(String target) {
        if (target == null || target.isBlank()) return;
        ModConfig config = ModConfig.get();
        // Any result, success or failure, triggers a refetch, so the view is refreshed either way.
        CommunityClient.adminApprove(
                config.communityEndpointUrl, config.communityToken, config.communityUsername,
                target, ok -> {
                    if (this.field_22787 == null) return;
                    this.field_22787.execute(() -> {
                        statusMsg = ok ? "§aApproved §f" + target : "§cFailed to approve §f" + target;
                        // The typed name is cleared only on success, so it stays in the box for a
                        // retry after a failure.
                        pendingNewUsername = ok ? "" : pendingNewUsername;
                        // If a fetch is already running, the fetchPlayers call below returns at
                        // once and that running fetch supplies the lists.
                        pendingPlayers.clear();
                        approvedPlayers.clear();
                        fetchPlayers();
                    });
                });
    }

    /**
     * Follows approvePlayer's flow, except that it has no blank check and does not touch the typed
     * name.
     */
    private void denyPlayer(String target) {
        ModConfig config = ModConfig.get();
        CommunityClient.adminDeny(
                config.communityEndpointUrl, config.communityToken, config.communityUsername,
                target, ok -> {
                    if (this.field_22787 == null) return;
                    this.field_22787.execute(() -> {
                        statusMsg = ok ? "§7Denied §f" + target : "§cFailed to deny §f" + target;
                        pendingPlayers.clear();
                        approvedPlayers.clear();
                        fetchPlayers();
                    });
                });
    }

    /**
     * A success refetches the lists; a failure keeps the current lists and only rebuilds the
     * widgets.
     */
    private void promotePlayer(String target) {
        ModConfig config = ModConfig.get();
        CommunityClient.adminSetRole(
                config.communityEndpointUrl, config.communityToken, config.communityUsername,
                target, "admin", ok -> {
                    if (this.field_22787 == null) return;
                    this.field_22787.execute(() -> {
                        statusMsg = ok ? "§6Promoted §f" + target + " §6to admin" : "§cFailed to promote §f" + target;
                        if (ok) { pendingPlayers.clear(); approvedPlayers.clear(); fetchPlayers(); }
                        else    { this.method_37067(); this.method_25426(); }
                    });
                });
    }

    /**
     * Sets the role to "player", which the Promote/Demote split in init treats as non-admin.
     */
    private void demotePlayer(String target) {
        ModConfig config = ModConfig.get();
        CommunityClient.adminSetRole(
                config.communityEndpointUrl, config.communityToken, config.communityUsername,
                target, "player", ok -> {
                    if (this.field_22787 == null) return;
                    this.field_22787.execute(() -> {
                        statusMsg = ok ? "§7Demoted §f" + target + " §7to player" : "§cFailed to demote §f" + target;
                        if (ok) { pendingPlayers.clear(); approvedPlayers.clear(); fetchPlayers(); }
                        else    { this.method_37067(); this.method_25426(); }
                    });
                });
    }

    /**
     * Follows promotePlayer: a success refetches, a failure only rebuilds.
     */
    private void revokePlayer(String target) {
        ModConfig config = ModConfig.get();
        CommunityClient.adminRevoke(
                config.communityEndpointUrl, config.communityToken, config.communityUsername,
                target, ok -> {
                    if (this.field_22787 == null) return;
                    this.field_22787.execute(() -> {
                        statusMsg = ok ? "§cRevoked §f" + target : "§cFailed to revoke §f" + target;
                        if (ok) { pendingPlayers.clear(); approvedPlayers.clear(); fetchPlayers(); }
                        else    { this.method_37067(); this.method_25426(); }
                    });
                });
    }

    // ── Render ────────────────────────────────────────────────────────────────

    @Override
    public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
        // The screen background is drawn first, then the panel over it.
        this.method_25420(context, mouseX, mouseY, delta);

        // Panel background + border
        context.method_25294(panelX, panelY, panelX + PANEL_W, panelY + PANEL_H, 0xEE101010);
        // Four one-pixel strips form the border, one along each edge.
        context.method_25294(panelX,                    panelY,                    panelX + PANEL_W,                   panelY + 1,                    0xFF505050);
        context.method_25294(panelX,                    panelY + PANEL_H - 1,  panelX + PANEL_W,                   panelY + PANEL_H,          0xFF505050);
        context.method_25294(panelX,                    panelY,                    panelX + 1,                         panelY + PANEL_H,              0xFF505050);
        context.method_25294(panelX + PANEL_W - 1,  panelY,                    panelX + PANEL_W,                   panelY + PANEL_H,          0xFF505050);

        // Title
        context.method_51433(this.field_22793, "§aCommunity Player Management", panelX + PAD, panelY + PAD, 0xFFFFFF, false);

        // Divider below title
        context.method_25294(panelX + 1, panelY + 14, panelX + PANEL_W - 1, panelY + 15, 0xFF2A2A2A);

        // Render buttons (only the widgets: the base render would draw the background again, over the panel)
        for (var child : this.method_25396()) if (child instanceof class_4068 d) d.method_25394(context, mouseX, mouseY, delta);

        // While loading, no rows are drawn, only the loading text.
        if (loading) {
            context.method_25300(this.field_22793, "§7Loading...", panelX + PANEL_W / 2, panelY + 60, 0xFFFFFF);
        } else {
            List<RowInfo> rows = computeRows();

            // rows can be empty while the lists are not, when nothing fits; the empty message
            // appears only when both lists are empty.
            if (rows.isEmpty() && pendingPlayers.isEmpty() && approvedPlayers.isEmpty()) {
                context.method_25300(this.field_22793, "§8No players found", panelX + PANEL_W / 2, panelY + 50, 0xFFFFFF);
            } else {
                // approvedIdx counts approved rows only, so striping alternates within that
                // section and starts with a shaded first row.
                int approvedIdx = 0;
                boolean pendingHeaderDrawn  = false;
                boolean approvedHeaderDrawn = false;

                for (var row : rows) {
                    // Pending section header
                    if (row.isPending() && !pendingHeaderDrawn) {
                        // A header appears only for a section with at least one visible row, and
                        // its count is the full list size, including rows cut off by the limit.
                        int hy = row.rowY() - SEC_H - 2;
                        context.method_25294(panelX + PAD, hy, panelX + PANEL_W - PAD, hy + SEC_H, 0x44FFAA00);
                        context.method_51433(this.field_22793,
                                "§6Pending Approval §e(" + pendingPlayers.size() + ")",
                                panelX + PAD + 2, hy + 2, 0xFFFFFF, false);
                        pendingHeaderDrawn = true;
                    }

                    // Approved section header
                    if (!row.isPending() && !approvedHeaderDrawn) {
                        int hy = row.rowY() - SEC_H - 2;
                        context.method_25294(panelX + PAD, hy, panelX + PANEL_W - PAD, hy + SEC_H, 0x22004499);
                        context.method_51433(this.field_22793,
                                "§aApproved Players §7(" + approvedPlayers.size() + ")",
                                panelX + PAD + 2, hy + 2, 0xFFFFFF, false);
                        approvedHeaderDrawn = true;
                    }

                    // Row background
                    if (row.isPending()) {
                        // The fill ends at rowY + 12, one pixel short of LIST_ROW.
                        context.method_25294(panelX + PAD, row.rowY(), panelX + PANEL_W - PAD, row.rowY() + LIST_ROW - 1, 0x22FFAA00);
                    } else {
                        if (approvedIdx % 2 == 0)
                            context.method_25294(panelX + PAD, row.rowY(), panelX + PANEL_W - PAD, row.rowY() + LIST_ROW - 1, 0x15FFFFFF);
                        approvedIdx++;
                    }

                    // Username
                    int nameColor = row.isPending() ? 0xFFEEAA : 0xEEEEEE;
                    context.method_51433(this.field_22793, row.player().username(),
                            panelX + PAD + 2, row.rowY() + 1, nameColor, false);

                    // Role tag (approved only)
                    if (!row.isPending()) {
                        // Only a role of exactly "admin" is drawn in orange; any other role is
                        // drawn in light blue.
                        int roleColor = "admin".equals(row.player().role()) ? 0xFFAA00 : 0x88CCFF;
                        context.method_51433(this.field_22793, row.player().role(),
                                panelX + PAD + 160, row.rowY() + 1, roleColor, false);
                    } else {
                        context.method_51433(this.field_22793, "§7awaiting approval",
                                panelX + PAD + 160, row.rowY() + 1, 0xFFFFFF, false);
                    }
                }
            }
        }

        // Label above bottom approve row
        int approveRowY = panelY + PANEL_H - 48;
        // The divider and label use the same approveRowY as the text field that init places.
        context.method_25294(panelX + 1, approveRowY - 14, panelX + PANEL_W - 1, approveRowY - 13, 0xFF2A2A2A);
        context.method_51433(this.field_22793, "§7Approve new:", panelX + PAD, approveRowY - 11, 0xFFFFFF, false);

        // Status line above bottom bar
        if (statusMsg != null) {
            // The status line is 10 pixels above the panel bottom, below the bottom buttons, which
            // span PANEL_H - 28 to PANEL_H - 12.
            context.method_51433(this.field_22793, statusMsg,
                    panelX + PAD, panelY + PANEL_H - 10, 0xFFFFFF, false);
        }
    }

    @Override
    public boolean method_25421() { return false; }
}
