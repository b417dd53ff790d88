/*
 * Builds a six-tab statistics screen whose layout, drawing and input all use logical coordinates.
 * method_25426 reads the configured scale, divides the screen size by it, centres a capped panel
 * and registers only the active tab's widgets. method_25394 pushes a pose scaled by the same
 * factor, then draws the panel, every widget in scaledWidgets and the active tab's table. Presses,
 * releases, drags and wheel events are divided by scale before they reach the widgets, so hit
 * boxes line up with what is drawn. Selector buttons only change state fields and call
 * method_25426 again, which rebuilds every widget and refreshes the loot, fishing and supply
 * caches. The community caches are instead filled by two asynchronous fetches whose results are
 * applied on the client thread.
 */
package cody.bgplus.client.gui;

import cody.bgplus.client.ProfessionTracker;
import cody.bgplus.client.community.CommunityClient;
import cody.bgplus.client.stats.FishingTracker;
import cody.bgplus.client.stats.LootRecord;
import cody.bgplus.client.stats.LootStatsTracker;
import cody.bgplus.client.stats.SupplyDropTracker;
import cody.bgplus.client.stats.TrackedDimension;

import java.util.ArrayList;
import java.util.List;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_3532;
import net.minecraft.class_4068;
import net.minecraft.class_437;

/**
 * Tabbed stats screen: Loot Stats, XP Stats, Level Calculator, Fishing, Supply
 * and Community.
 *
 * <p>Everything is laid out in <i>logical</i> coordinates. The pose matrix is
 * scaled by {@link #scale} (taken from the config), and mouse input is divided
 * by the same factor before it reaches the widgets in {@link #scaledWidgets}.
 * List areas are scissored so rows never paint past the panel edges.
 */
@Environment(EnvType.CLIENT)
public class StatsScreen extends class_437 {

    /**
     * Upper bounds for the panel in logical pixels. method_25426 takes the smaller of each bound
     * and the logical screen size minus 20, so on a small or heavily scaled screen the panel
     * shrinks and keeps a 10-pixel margin on each side.
     */
    private static final int PANEL_MAX_W = 460;
    private static final int PANEL_MAX_H = 280;
    private static final int TAB_H = 18;
    /**
     * ROW_H is the height of control buttons and the step between control rows. LIST_ROW_H is the
     * pitch of table rows; row backgrounds are drawn one pixel shorter than it, which leaves a gap
     * between rows.
     */
    private static final int ROW_H = 14;
    private static final int LIST_ROW_H = 11;
    /**
     * Inset between the panel border and the content rectangle on the left, right and bottom; at
     * the top it is added below the TAB_H tab strip.
     */
    private static final int PAD = 4;

    // ---- layout in LOGICAL pixel coordinates ---------------------------------
    private int panelX, panelY, panelW, panelH;
    /**
     * Content rectangle that every tab draws into, recomputed from the panel on each method_25426
     * call. Tables end at contentY + contentH, with one LIST_ROW_H footer line reserved just above
     * that edge.
     */
    private int contentX, contentY, contentW, contentH;

    // ---- GUI scale handling --------------------------------------------------
    /** Render scale from the config, applied to the pose matrix. */
    private float scale = 1.0F;
    /** Logical width  — {@code field_22789 / scale}. Used for layout math. */
    private int logicalW, logicalH;
    /** Widgets added through {@link #method_37063}; rendered inside the scaled pose. */
    private final List<class_4068> scaledWidgets = new ArrayList<>();

    // ---- tab state -----------------------------------------------------------
    @Environment(EnvType.CLIENT)
    private enum Tab { LOOT, XP, LEVEL_CALC, FISHING, SUPPLY, COMMUNITY }
    /**
     * Survives widget rebuilds. method_25426 reads it to choose which tab's widgets to register,
     * and method_25394 and method_25401 switch on it on every frame and every wheel event.
     */
    private Tab activeTab = Tab.LOOT;
    // ---- Supply Delivery tab state -------------------------------------------
    /** Locations: uncollected drops. History: collected drops and drops from earlier Myrk cycles. */
    @Environment(EnvType.CLIENT)
    private enum SupplyMode { LOCATIONS, HISTORY }
    @Environment(EnvType.CLIENT)
    private enum SupplySourceFilter { ALL, CLIENT, COMMUNITY }
    @Environment(EnvType.CLIENT)
    private enum SupplyTimeWindow { THIS_MYRK, ALL_TIME, LAST_24H }
    @Environment(EnvType.CLIENT)
    private enum SupplyCollectorFilter { ALL, ME, OTHERS }
    /**
     * Supply tab selections, kept across rebuilds. initSupplyTab reads them when it refilters the
     * drop list, and supplyMode also decides which columns renderSupplyTab draws.
     */
    private SupplyMode          supplyMode          = SupplyMode.LOCATIONS;
    private SupplySourceFilter  supplySourceFilter  = SupplySourceFilter.ALL;
    private SupplyTimeWindow    supplyTimeWindow    = SupplyTimeWindow.THIS_MYRK;
    private SupplyCollectorFilter supplyCollectorFilter = SupplyCollectorFilter.ALL;
    /**
     * Row offset into cachedSupplyDrops. method_25401 only keeps it non-negative; renderSupplyTab
     * clamps it against the list length on every frame.
     */
    private int supplyScrollRow = 0;
    /**
     * Filtered and sorted snapshot of the tracker's drops, rebuilt only inside initSupplyTab.
     * Drops that arrive while the tab is open appear after the next rebuild, which any mode,
     * filter, window or tab click triggers.
     */
    private List<SupplyDropTracker.SupplyDrop> cachedSupplyDrops = new ArrayList<>();
    // ---- Community tab state -------------------------------------------------
    private int communityScrollRow = 0;
    @Environment(EnvType.CLIENT)
    private enum CommunitySubTab { LEADERBOARD, LOOT }
    /** Leaderboard categories. For the three profession-derived ones a skill can
     *  be chosen; CLASS, COINS and FISHING have no skill sub-mode. */
    @Environment(EnvType.CLIENT)
    private enum LeaderCategory {
        /**
         * Each label is the text of that category's button in the leaderboard category row.
         */
        CLASS("Class"), PROFESSION("Prof"), PROFICIENCY("Profic"), REPUTATION("Rep"),
        COINS("Coins"), FISHING("Fish");
        final String label;
        LeaderCategory(String l) { label = l; }
        /**
         * True for the three categories whose rows are built from PlayerStats skill entries.
         * initCommunityTab adds the skill picker row only for these, and renderCommunityTab then
         * starts the data one row lower.
         */
        boolean hasSkills() { return this == PROFESSION || this == PROFICIENCY || this == REPUTATION; }
        /** Matches {@link CommunityClient.SkillLevel#kind()} for profession categories. */
        String kind() { return name().toLowerCase(); }
    }
    /**
     * Which community sub-view is shown. The Leaderboards and Loot buttons set it and also reset
     * communityScrollRow.
     */
    private CommunitySubTab communitySubTab = CommunitySubTab.LEADERBOARD;
    /**
     * Loot rollup and fishing leaderboard from the last completed fetch. It is null until the
     * first answer arrives, and while it is null renderCommunityTab shows the load prompt for the
     * views that need it.
     */
    private CommunityClient.CommunityData cachedCommunityData = null;
    /**
     * True from the start of refreshCommunityData until both fetch callbacks have run. It blocks a
     * second concurrent refresh and makes renderCommunityTab show the loading message instead of
     * any table.
     */
    private boolean communityDataLoading = false;
    /** Selected leaderboard category. */
    private LeaderCategory leaderCategory = LeaderCategory.CLASS;
    /** Chosen skill index for the skill-carrying categories; -1 = Total. */
    private int leaderSkillIdx = -1;
    /**
     * Per-player stats behind the class, profession, proficiency, reputation and coins boards and
     * behind the skill list. Null until the stats fetch answers.
     */
    private java.util.List<CommunityClient.PlayerStats> cachedPlayerStats = null;

    // ---- Loot Stats tab state ------------------------------------------------
    private TrackedDimension selectedDim = TrackedDimension.MYRK;
    /**
     * Default window. initLootTab falls back to ALL_TIME when this value is not offered for the
     * chosen dimension.
     */
    private LootStatsTracker.TimeWindow selectedWindow = LootStatsTracker.TimeWindow.THIS_WEEK;
    /**
     * Name of the structure filter. It is reset when the dimension changes, and refreshLootCache
     * also resets it when the fresh records no longer contain that structure.
     */
    private String selectedStructure = null;   // null = show all
    private int lootScrollRow = 0;
    /**
     * Outputs of refreshLootCache, read on every frame by renderLootTab. They are replaced
     * together, so the list, the chest count and the structure buttons describe the same query.
     */
    private List<LootStatsTracker.ItemStats> cachedItems = new ArrayList<>();
    private int cachedChestCount = 0;
    private List<String>  cachedStructures = new ArrayList<>();
    /**
     * renderLootTab compares this value with the live cycle start and reruns refreshLootCache when
     * the two differ.
     */
    private long          cachedMyrkBoundaryMs = 0;   // Myrk cycle start when the cache was built

    // ---- XP Stats tab state --------------------------------------------------
    private int xpScrollRow = 0;

    // ---- Level Calculator tab state ------------------------------------------
    private String calcProfession = null;
    /**
     * Text boxes of the Level Calc tab. Each initLevelCalcTab call creates them anew, and
     * renderLevelCalcTab reads them on every frame through safeParseLevel; before that tab is
     * first opened they are null, which safeParseLevel treats as 0.
     */
    private net.minecraft.class_342 levelEdit;
    private net.minecraft.class_342 targetEdit;
    private int calcScrollRow = 0;

    // ---- Fishing tab state ---------------------------------------------------
    private FishingTracker.TimeWindow selectedFishingWindow = FishingTracker.TimeWindow.ALL_TIME;
    private int fishingScrollRow = 0;
    /**
     * Per-species fishing rows for selectedFishingWindow, recomputed only when initFishingTab
     * runs.
     */
    private List<FishingTracker.FishStats> cachedFishStats = new ArrayList<>();

    // ========================================================================
    public StatsScreen() {
        super(net.minecraft.class_2561.method_43470("Blockgame+ Stats"));
    }

    // ---- widget registration that hooks into scale-aware rendering ----------
    @Override
    protected <T extends net.minecraft.class_364 & class_4068 & net.minecraft.class_6379> T method_37063(T widget) {
        scaledWidgets.add(widget);  // rendered manually inside the scaled pose
        // The widget is also passed to the superclass's own registration. Its result is returned,
        // so callers get the same typed reference back and can set fields such as field_22763 on
        // it.
        return super.method_37063(widget);
    }

    // ========================================================================
    @Override
    protected void method_25426() {
        // Apply per-config GUI scale. field_22789/field_22790 are available
        // here, so scale math lives in method_25426 rather than the constructor.
        this.scale = class_3532.method_15363(
                cody.bgplus.client.config.ModConfig.get().statsScreenScalePercent / 100.0F,
                0.5F, 2.0F);

        // Logical (pre-scale) screen size — used for every layout calculation below.
        this.logicalW = (int)(this.field_22789 / scale);
        // The casts truncate. A width of 854 at scale 1.5 gives 569 logical pixels, and the scaled
        // pose maps 569 × 1.5 back to about 853 on screen.
        this.logicalH = (int)(this.field_22790 / scale);

        // Example at a logical size of 854 × 480: panelW = min(834, 460) = 460 and panelH =
        // min(460, 280) = 280, so panelX = 197 and panelY = 100. At a logical width of 300 the
        // panel becomes 280 wide, with a 10-pixel margin on each side.
        this.panelW = Math.min(logicalW - 20, PANEL_MAX_W);
        this.panelH = Math.min(logicalH - 20, PANEL_MAX_H);
        this.panelX = (logicalW - panelW) / 2;
        this.panelY = (logicalH - panelH) / 2;

        // For a 460 × 280 panel this gives contentW = 452 and contentH = 280 − 18 − 8 = 254.
        // contentY starts 22 pixels below the panel top, so the controls clear the tab strip.
        this.contentX = panelX + PAD;
        this.contentW = panelW - PAD * 2;
        this.contentY = panelY + TAB_H + PAD;
        this.contentH = panelH - TAB_H - PAD * 2;

        // Both lists must be emptied together. If only the superclass list were cleared,
        // method_25394 would keep drawing stale buttons from scaledWidgets, and each rebuild would
        // add another copy of them.
        this.method_37067();          // removes all registered widgets
        this.scaledWidgets.clear();   // and our own list of them

        // The tab row is registered first on every rebuild, followed only by the active tab's
        // controls. XP has no widgets, so it falls to the default branch and renderXpTab draws
        // everything for it.
        addTabRow();
        switch (activeTab) {
            case LOOT        -> initLootTab();
            case LEVEL_CALC  -> initLevelCalcTab();
            case FISHING     -> initFishingTab();
            case SUPPLY      -> initSupplyTab();
            case COMMUNITY   -> initCommunityTab();
            default -> {}
        }
    }

    /**
     * Resets all six scroll rows, not only the new tab's, so returning to a tab always starts at
     * its top. Reselecting the current tab does nothing, which keeps its scroll position and skips
     * a rebuild.
     */
    private void switchTab(Tab tab) {
        if (activeTab == tab) return;
        activeTab = tab;
        // Reset every tab's scroll position.
        communityScrollRow = 0;
        supplyScrollRow = 0;
        fishingScrollRow = 0;
        calcScrollRow = 0;
        xpScrollRow = 0;
        lootScrollRow = 0;
        // The rebuild re-runs the new tab's init method, which also refreshes that tab's cache
        // from its tracker.
        method_25426();
    }

    private void addTabRow() {
        // For a 460-wide panel each tab is (460 − 4) / 6 = 76 pixels wide. Button i starts at
        // panelX + 2 + i × 77, because each one is followed by a one-pixel gap.
        int tw = (panelW - 4) / 6;   // six equal tab buttons
        // Each lambda only calls switchTab, which ignores a click on the tab already shown.
        net.minecraft.class_4185 loot = method_37063(net.minecraft.class_4185
            .method_46430(net.minecraft.class_2561.method_43470("Loot Stats"), b -> switchTab(Tab.LOOT))
            .method_46434(panelX + 2, panelY + 2, tw, TAB_H - 2).method_46431());
        net.minecraft.class_4185 xp = method_37063(net.minecraft.class_4185
            .method_46430(net.minecraft.class_2561.method_43470("XP Stats"), b -> switchTab(Tab.XP))
            .method_46434(panelX + 2 + tw + 1, panelY + 2, tw, TAB_H - 2).method_46431());
        net.minecraft.class_4185 calc = method_37063(net.minecraft.class_4185
            .method_46430(net.minecraft.class_2561.method_43470("Level Calc"), b -> switchTab(Tab.LEVEL_CALC))
            .method_46434(panelX + 2 + tw * 2 + 2, panelY + 2, tw, TAB_H - 2).method_46431());
        net.minecraft.class_4185 fishing = method_37063(net.minecraft.class_4185
            .method_46430(net.minecraft.class_2561.method_43470("Fishing"), b -> switchTab(Tab.FISHING))
            .method_46434(panelX + 2 + tw * 3 + 3, panelY + 2, tw, TAB_H - 2).method_46431());
        net.minecraft.class_4185 supply = method_37063(net.minecraft.class_4185
            .method_46430(net.minecraft.class_2561.method_43470("Supply"), b -> switchTab(Tab.SUPPLY))
            .method_46434(panelX + 2 + tw * 4 + 4, panelY + 2, tw, TAB_H - 2).method_46431());
        net.minecraft.class_4185 community = method_37063(net.minecraft.class_4185
            .method_46430(net.minecraft.class_2561.method_43470("Community"), b -> switchTab(Tab.COMMUNITY))
            .method_46434(panelX + 2 + tw * 5 + 5, panelY + 2, tw, TAB_H - 2).method_46431());
        // field_22763 is false on exactly the current tab's button and true on the other five. The
        // same pattern marks the current choice in every selector row of this screen.
        loot.field_22763 = (activeTab != Tab.LOOT);
        xp.field_22763   = (activeTab != Tab.XP);
        calc.field_22763 = (activeTab != Tab.LEVEL_CALC);
        fishing.field_22763 = (activeTab != Tab.FISHING);
        supply.field_22763 = (activeTab != Tab.SUPPLY);
        community.field_22763 = (activeTab != Tab.COMMUNITY);
    }

    // ========================================================================
    // LOOT TAB
    // ========================================================================
    private void initLootTab() {
        // Lays out three rows of controls downward from contentY: dimensions, time windows, then
        // structures. The structure row needs refreshLootCache to have run first, because its
        // buttons come from cachedStructures.
        int y = contentY;

        // Row 1: dimension selector — equal-width buttons
        int nDim   = TrackedDimension.values().length;
        // The buttons split the content width evenly, and each is drawn one pixel narrower than
        // its slot to leave a gap. With a 452-pixel content width, four dimensions would get
        // 113-pixel slots.
        int dBtnW  = contentW / nDim;
        for (int i = 0; i < nDim; i++) {
            TrackedDimension dim = TrackedDimension.values()[i];
            net.minecraft.class_4185 b = method_37063(net.minecraft.class_4185
                .method_46430(net.minecraft.class_2561.method_43470(dim.displayName), btn -> {
                    // Choosing a dimension drops the structure filter, because structure names
                    // come from that dimension's records. It then rebuilds, so the window row and
                    // the cache match the new dimension.
                    selectedDim = dim;
                    selectedStructure = null;
                    lootScrollRow = 0;
                    method_25426();
                })
                .method_46434(contentX + i * dBtnW, y, dBtnW - 1, ROW_H).method_46431());
            b.field_22763 = (selectedDim != dim);
        }
        y += ROW_H + 2;

        // Row 2: time-window selector — equal-width buttons
        LootStatsTracker.TimeWindow[] windows = selectedDim.isMyrk()
            ? LootStatsTracker.TimeWindow.values()
            : new LootStatsTracker.TimeWindow[] { LootStatsTracker.TimeWindow.TODAY, LootStatsTracker.TimeWindow.ALL_TIME };
        // Non-Myrk dimensions offer only TODAY and ALL_TIME. If the remembered window is not among
        // the offered ones, such as THIS_WEEK after leaving Myrk, it falls back to ALL_TIME before
        // the buttons are marked and the cache is queried.
        boolean windowValid = false;
        for (LootStatsTracker.TimeWindow w : windows) if (w == selectedWindow) { windowValid = true; break; }
        if (!windowValid) selectedWindow = LootStatsTracker.TimeWindow.ALL_TIME;

        // Slot width follows how many windows the dimension offers; two windows give 226-pixel
        // slots on a 452-wide content area.
        int wBtnW = contentW / windows.length;
        for (int i = 0; i < windows.length; i++) {
            LootStatsTracker.TimeWindow win = windows[i];
            net.minecraft.class_4185 b = method_37063(net.minecraft.class_4185
                .method_46430(net.minecraft.class_2561.method_43470(win.label), btn -> {
                    selectedWindow = win;
                    lootScrollRow = 0;
                    method_25426();
                })
                .method_46434(contentX + i * wBtnW, y, wBtnW - 1, ROW_H).method_46431());
            b.field_22763 = (selectedWindow != win);
        }
        y += ROW_H + 2;

        // Refresh cache
        refreshLootCache();

        // Structure row: "All" button + truncated structure-type buttons.
        // Truncate names to fit within their allocated column so they don't bleed together.
        int allW    = 24;
        // The All button has a fixed width of 24 pixels. The structure buttons share the width
        // that remains after it and a 2-pixel gap.
        net.minecraft.class_4185 allBtn = method_37063(net.minecraft.class_4185
            .method_46430(net.minecraft.class_2561.method_43470("All"), btn -> {
                selectedStructure = null; lootScrollRow = 0; method_25426();
            })
            .method_46434(contentX, y, allW, ROW_H).method_46431());
        // All is marked as the current choice, with field_22763 false, when no structure filter is
        // set.
        allBtn.field_22763 = (selectedStructure != null);

        // Worked numbers for contentW 452 leave 426 pixels. Three structures get min(76, 142) =
        // 76-pixel buttons and maxVis = 426 / 77 = 5, so all three show. Ten structures get
        // min(76, 42) = 42 and maxVis = 426 / 43 = 9, so the tenth gets no button.
        if (!cachedStructures.isEmpty()) {
            // Equal-width columns capped at 76 px so long names stay legible
            int sBtnW = Math.min(76, (contentW - allW - 2) / cachedStructures.size());
            // How many fit on one row; the rest are not shown
            int maxVis = (contentW - allW - 2) / (sBtnW + 1);
            // Structures past maxVis get no button and are reachable only through All.
            for (int i = 0; i < Math.min(maxVis, cachedStructures.size()); i++) {
                String name = cachedStructures.get(i);
                // Labels leave 4 pixels of button padding; truncatePx cuts the name and appends an
                // ellipsis when it would not fit.
                String label = truncatePx(name, sBtnW - 4);
                net.minecraft.class_4185 b = method_37063(net.minecraft.class_4185
                    .method_46430(net.minecraft.class_2561.method_43470(label), btn -> {
                        selectedStructure = name; lootScrollRow = 0; method_25426();
                    })
                    .method_46434(contentX + allW + 1 + i * (sBtnW + 1), y, sBtnW, ROW_H).method_46431());
                // name is never null here, so the comparison works even when selectedStructure is
                // null; in that case no structure button is marked.
                b.field_22763 = !name.equals(selectedStructure);
            }
        }
    }

    /**
     * Runs the tracker query for the chosen dimension and window and derives every loot cache from
     * that one record list. It is called from initLootTab on rebuilds and from renderLootTab when
     * the weekly boundary moves.
     */
    private void refreshLootCache() {
        long since = LootStatsTracker.sinceMs(selectedWindow);
        List<LootRecord> records = LootStatsTracker.get().query(selectedDim.id, since);
        // Structure types are computed before the stats so that an obsolete filter can be dropped
        // first. Otherwise the item list would be filtered on a structure with no records and
        // would show nothing.
        cachedStructures   = LootStatsTracker.structureTypes(records);
        // Clear stale structure filter if it no longer exists in this data set
        if (selectedStructure != null && !cachedStructures.contains(selectedStructure)) {
            selectedStructure = null;
        }
        // Item stats and the chest count both use the filter as validated just above, so they
        // agree with each other.
        cachedItems        = LootStatsTracker.computeItemStats(records, selectedStructure);
        cachedChestCount   = LootStatsTracker.chestCount(records, selectedStructure);
        // Saved after the query, so renderLootTab can tell when the Myrk cycle start has moved
        // since these numbers were built.
        cachedMyrkBoundaryMs = LootStatsTracker.currentMyrkCycleStartMs();
    }

    // ========================================================================
    // FISHING TAB
    // ========================================================================
    private void initFishingTab() {
        // Builds the same equal-split button row as the loot windows, but offers every
        // FishingTracker window. The stats are recomputed once per rebuild rather than on every
        // frame.
        int y = contentY;
        FishingTracker.TimeWindow[] windows = FishingTracker.TimeWindow.values();
        int wBtnW = contentW / windows.length;
        for (int i = 0; i < windows.length; i++) {
            FishingTracker.TimeWindow win = windows[i];
            net.minecraft.class_4185 b = method_37063(net.minecraft.class_4185
                .method_46430(net.minecraft.class_2561.method_43470(win.label), btn -> {
                    selectedFishingWindow = win; fishingScrollRow = 0; method_25426();
                })
                .method_46434(contentX + i * wBtnW, y, wBtnW - 1, ROW_H).method_46431());
            b.field_22763 = (selectedFishingWindow != win);
        }
        // The window buttons set selectedFishingWindow and rebuild, which comes back here and
        // recomputes cachedFishStats from the new start time.
        long since = FishingTracker.sinceMs(selectedFishingWindow);
        cachedFishStats = FishingTracker.get().computeStats(since);
    }

    // ========================================================================
    // LEVEL CALCULATOR TAB
    // ========================================================================
    private void initLevelCalcTab() {
        // Registers a row of profession buttons and two numeric text boxes. renderLevelCalcTab
        // draws the labels and results at matching offsets (labels at contentX, boxes at contentX
        // + 95), so moving one side requires moving the other.
        int y = contentY;

        // Profession quick-select: only professions with a captured level.
        List<ProfessionTracker.Entry> leveled = professionsWithLevel();
        // With no leveled professions the quick-select row stays empty, but its height is still
        // reserved, so the inputs stay where renderLevelCalcTab expects them.
        if (!leveled.isEmpty()) {
            // Buttons are capped at 62 pixels. At width 452 with 4 professions, (453 / 4) − 1 =
            // 112 is capped to 62; with 10 professions, 45 − 1 = 44. Each button is followed by a
            // one-pixel gap.
            int btnW = Math.min(62, (contentW + 1) / leveled.size() - 1);
            for (int i = 0; i < leveled.size(); i++) {
                ProfessionTracker.Entry e = leveled.get(i);
                net.minecraft.class_4185 b = method_37063(net.minecraft.class_4185
                    .method_46430(net.minecraft.class_2561.method_43470(truncatePx(e.name, btnW - 4)), btn -> {
                        // The selection is stored by name and looked up again through
                        // findProfession on every frame and rebuild.
                        calcProfession = e.name;
                        if (levelEdit != null && e.level > 0) levelEdit.method_1852(String.valueOf(e.level));
                        method_25426();
                    })
                    .method_46434(contentX + i * (btnW + 1), y, btnW, ROW_H).method_46431());
                // Compared case-insensitively, as findProfession does. No button is marked while
                // calcProfession is null.
                b.field_22763 = !e.name.equalsIgnoreCase(calcProfession);
            }
        }
        y += ROW_H + 4;

        // Level input
        levelEdit = new net.minecraft.class_342(this.field_22793,
            contentX + 95, y, 38, ROW_H, net.minecraft.class_2561.method_43470("Current level"));
        levelEdit.method_1880(3);
        // The predicate accepts only empty text or digits, so safeParseLevel can fail only on
        // numbers too large for an int.
        levelEdit.method_1890(s -> s.isEmpty() || s.matches("[0-9]+"));
        levelEdit.method_47404(net.minecraft.class_2561.method_43470("lvl"));
        // Pre-fill with the selected profession's last known level (when present).
        ProfessionTracker.Entry sel = findProfession(calcProfession);
        // Each rebuild creates a fresh box, so its value comes from the tracker's last captured
        // level; text typed into the previous box is not carried over. A level of 0 leaves the box
        // empty.
        if (sel != null && sel.level > 0) {
            levelEdit.method_1852(String.valueOf(sel.level));
        }
        // Registered through this class's override, so the box is drawn inside the scaled pose.
        method_37063(levelEdit);
        y += ROW_H + 3;

        // Target level input
        targetEdit = new net.minecraft.class_342(this.field_22793,
            contentX + 95, y, 38, ROW_H, net.minecraft.class_2561.method_43470("Target level"));
        targetEdit.method_1880(3);
        targetEdit.method_1890(s -> s.isEmpty() || s.matches("[0-9]+"));
        targetEdit.method_47404(net.minecraft.class_2561.method_43470("target"));
        method_37063(targetEdit);
    }

    // ========================================================================
    // RENDERING — scale-aware
    // ========================================================================
    @Override
    public void method_25394(net.minecraft.class_332 g, int mouseX, int mouseY, float delta) {
        // Background behind the panel.
        this.method_25420(g, mouseX, mouseY, delta);

        // Custom-drawn content uses LOGICAL mouse coords so rows align with
        // their visual position within the scaled matrix transform.
        int lmx = (int)(mouseX / scale);
        // Truncating division: at scale 2, a mouse at screen (301, 200) maps to logical (150,
        // 100), the space that the hover tests in the render methods use.
        int lmy = (int)(mouseY / scale);

        // Inside this transformed block, every g.* call uses logical pixel
        // coordinates; the matrix scales them by `scale` on screen.
        net.minecraft.class_4587 pose = g.method_51448();
        // The push here and the pop at the end bracket all panel drawing, so the scale applies
        // only to this screen's content. The background call above stays unscaled.
        pose.method_22903();
        pose.method_22905(scale, scale, 1.0F);

        // Panel background, border, tab bar separator.
        g.method_25294(panelX, panelY, panelX + panelW, panelY + panelH, 0xEE_101010);
        // border
        g.method_25294(panelX,             panelY,             panelX + panelW, panelY + 1,          0xFF_505050);
        g.method_25294(panelX,             panelY + panelH - 1, panelX + panelW, panelY + panelH,    0xFF_505050);
        g.method_25294(panelX,             panelY,             panelX + 1,       panelY + panelH,    0xFF_505050);
        g.method_25294(panelX + panelW - 1, panelY,            panelX + panelW, panelY + panelH,     0xFF_505050);
        // tab-bar bottom separator
        g.method_25294(panelX + 1, panelY + TAB_H + 1, panelX + panelW - 1, panelY + TAB_H + 2, 0xFF_2A2A2A);

        // Widgets are drawn here, after the panel fill and inside the scaled pose.
        for (class_4068 widget : scaledWidgets) {
            // Widgets are drawn before the tab content, so table text and highlights from the
            // render methods paint over anything that overlaps them.
            widget.method_25394(g, lmx, lmy, delta);
        }

        // Tab content is drawn every frame.
        switch (activeTab) {
            case LOOT         -> renderLootTab       (g, lmx, lmy);
            case XP           -> renderXpTab         (g);
            case LEVEL_CALC   -> renderLevelCalcTab  (g);
            case FISHING      -> renderFishingTab    (g, lmx, lmy);
            case SUPPLY       -> renderSupplyTab     (g, lmx, lmy);
            case COMMUNITY    -> renderCommunityTab  (g, lmx, lmy);
        }

        // Pops the pose pushed above. Every tab render method returns here, including those that
        // exit early, so push and pop stay paired.
        pose.method_22909();
    }

    /** Translate click coords from screen to logical-content space so child widgets
     *  ({@link #scaledWidgets}) get a hit-test in the same coordinate system
     *  their bounding rect was registered in. */
    @Override
    public boolean method_25402(double mx, double my, int btn) {
        // Only the coordinates are divided: at scale 1.5, a click at screen (300, 150) reaches the
        // widgets as (200, 100).
        return super.method_25402(mx / scale, my / scale, btn);
    }

    @Override
    public boolean method_25406(double mx, double my, int btn) {
        // Releases use the same division, so a press and its release are hit-tested in one
        // coordinate space.
        return super.method_25406(mx / scale, my / scale, btn);
    }

    @Override
    public boolean method_25403(double mx, double my, int btn, double dx, double dy) {
        // Drag deltas are divided too, so a drag covers the same logical distance that the cursor
        // covers on screen.
        return super.method_25403(mx / scale, my / scale, btn, dx / scale, dy / scale);
    }

    // -------------------------------------------------------------------------
    // Loot Stats tab rendering
    // -------------------------------------------------------------------------
    private void renderLootTab(net.minecraft.class_332 g, int mx, int my) {
        // If the Myrk cycle boundary rolled over, refresh the WEEK cache
        if (selectedWindow == LootStatsTracker.TimeWindow.THIS_WEEK
                && LootStatsTracker.currentMyrkCycleStartMs() != cachedMyrkBoundaryMs) {
            // Only the THIS_WEEK cache depends on the cycle boundary. When the current cycle start
            // no longer equals cachedMyrkBoundaryMs, the query is rerun from inside the frame, so
            // the week's table resets without any user action.
            refreshLootCache();
        }

        // Three control rows (dimension, time window, structure) above the list header.
        int CTRL_H  = ROW_H * 3 + 6;
        // With contentH 254 this gives headerY = contentY + 50, listStartY = contentY + 62 and
        // listEndY = contentY + 243, so listH = 181 and visRows = 181 / 11 = 16.
        int FOOTER_H = LIST_ROW_H;
        int headerY    = contentY + CTRL_H + 2;
        int listStartY = headerY + LIST_ROW_H + 1;
        int listEndY   = contentY + contentH - FOOTER_H;
        int listH      = listEndY - listStartY;
        int visRows    = listH / LIST_ROW_H;

        // Column layout inside the panel (logical pixels)
        int cName   = contentX;
        // Column positions are fixed offsets from contentX and do not scale with contentW. Item
        // names are truncated to end 4 pixels before the Total column.
        int cTotal  = contentX + 166;
        int cAvg    = contentX + 212;
        int cMax    = contentX + 270;
        int cChests = contentX + 308;

        // ---- Header row ----------------------------------------------------
        g.method_25294(contentX, headerY - 1, contentX + contentW, headerY + LIST_ROW_H - 2, 0x44222244);
        g.method_51433(this.field_22793, "Item",      cName,   headerY, 0xAAAAAA, false);
        g.method_51433(this.field_22793, "Total",   cTotal,  headerY, 0xAAAAAA, false);
        g.method_51433(this.field_22793, "Avg/Chest", cAvg,  headerY, 0xAAAAAA, false);
        g.method_51433(this.field_22793, "Max",     cMax,    headerY, 0xAAAAAA, false);
        g.method_51433(this.field_22793, "Chests",  cChests, headerY, 0xAAAAAA, false);

        // Clamp scroll so you can never scroll past the end of the list.
        int maxScroll = Math.max(0, cachedItems.size() - visRows);
        // Clamping happens here rather than in method_25401, which only stops at zero. With 40
        // items and 16 visible rows maxScroll is 24, so a row scrolled to 27 snaps back to 24 on
        // the next frame.
        lootScrollRow = class_3532.method_15340(lootScrollRow, 0, maxScroll);

        // ---- Scrollable rows -----------------------------------------------
        g.method_44379(contentX, listStartY, contentX + contentW, listEndY);
        // Distinguishes an empty window, with no chests at all, from a window whose chests held no
        // item that passed the filter.
        if (cachedItems.isEmpty()) {
            g.method_25300(this.field_22793,
                cachedChestCount == 0 ? "No chests recorded in this window" : "No items found",
                contentX + contentW / 2, listStartY + listH / 2 - 4, 0x888888);
        } else {
            // Both bounds are needed: visRows stops at the bottom of the list area, and the size
            // check stops at the last item when fewer than a screenful remain.
            for (int i = 0; i < visRows && i + lootScrollRow < cachedItems.size(); i++) {
                LootStatsTracker.ItemStats s = cachedItems.get(i + lootScrollRow);
                int rowY = listStartY + i * LIST_ROW_H;

                // Alternating row background
                if (i % 2 == 0) {
                    g.method_25294(contentX, rowY, contentX + contentW, rowY + LIST_ROW_H - 1, 0x15FFFFFF);
                }
                // Hover highlight so the eye can follow down a dense list
                if (mx >= contentX && mx < contentX + contentW && my >= rowY && my < rowY + LIST_ROW_H - 1) {
                    g.method_25294(contentX, rowY, contentX + contentW, rowY + LIST_ROW_H - 1, 0x22FFFFFF);
                }

                // Falls back to the raw item id when no display name was recorded.
                String name = truncatePx(s.displayName != null ? s.displayName : s.itemId, cTotal - cName - 4);
                g.method_51433(this.field_22793, name,                  cName,   rowY, 0xEEEEEE, false);
                g.method_51433(this.field_22793, String.valueOf(s.total), cTotal, rowY, 0xFFFFAA, false);
                g.method_51433(this.field_22793, String.format("%.2f", s.avgPerChest), cAvg, rowY, 0xAAFFAA, false);
                g.method_51433(this.field_22793, String.valueOf(s.maxInOneChest), cMax, rowY, 0xFFAAAA, false);
                g.method_51433(this.field_22793, String.valueOf(s.chestsContaining), cChests, rowY, 0xAAAAAA, false);
            }
        }
        g.method_44380();   // end scissor

        // Scroll indicator — thin right-edge bar showing visible portion
        if (cachedItems.size() > visRows && visRows > 0) {
            // Drawn only when the list overflows, which also guarantees maxScroll > 0 for the
            // division below. With 40 items, 16 rows and listH 181, the ratio is 0.4 and the thumb
            // is 72 pixels tall; at scroll row 12 its offset is (181 − 72) × 12 / 24 = 54.
            int sbX      = contentX + contentW - 2;
            float ratio  = (float) visRows / cachedItems.size();
            int sbH      = Math.max(8, (int)(listH * ratio));
            int sbOff    = (int)((listH - sbH) * ((float) lootScrollRow / maxScroll));
            g.method_25294(sbX, listStartY,        sbX + 2, listStartY + listH, 0xFF1A1A1A); // track
            g.method_25294(sbX, listStartY + sbOff, sbX + 2, listStartY + sbOff + sbH, 0xFF888888); // thumb
        }

        // ---- Footer --------------------------------------------------------
        int footerY = contentY + contentH - 9;
        g.method_25294(contentX, footerY - 2, contentX + contentW, footerY - 1, 0xFF282828);
        // Uses the singular only for exactly one chest. The second count is called with none of
        // the selected filters.
        String footer = cachedChestCount + " chest" + (cachedChestCount != 1 ? "s" : "")
            + " in view  ·  " + LootStatsTracker.get().getTotalRecords() + " total recorded";
        g.method_51433(this.field_22793, footer, contentX, footerY, 0x666666, false);
    }

    // -------------------------------------------------------------------------
    // Fishing Stats tab rendering
    // -------------------------------------------------------------------------
    private void renderFishingTab(net.minecraft.class_332 g, int mx, int my) {
        // Single control row (time-window selector only) — no structure row in Fishing
        int CTRL_H  = ROW_H + 2;
        // One control row instead of three, so the header starts at contentY + 18. At contentH 254
        // that gives listH = 243 − 30 = 213 and visRows = 19, three more rows than the loot table.
        int FOOTER_H = LIST_ROW_H;
        int headerY    = contentY + CTRL_H + 2;
        int listStartY = headerY + LIST_ROW_H + 1;
        int listEndY   = contentY + contentH - FOOTER_H;
        int listH      = listEndY - listStartY;
        int visRows    = listH / LIST_ROW_H;

        // Column layout
        int cName   = contentX;
        // Columns reach out to contentX + 398, so at the widest content area the Sm PBs column has
        // about 54 pixels left.
        int cCount  = contentX + 150;
        int cSmall  = contentX + 220;
        int cBig    = contentX + 284;
        int cBigPb  = contentX + 348;
        int cSmPb   = contentX + 398;

        // ---- Header row ----------------------------------------------------
        g.method_25294(contentX, headerY - 1, contentX + contentW, headerY + LIST_ROW_H - 2, 0x44222244);
        g.method_51433(this.field_22793, "Item",      cName,   headerY, 0xAAAAAA, false);
        g.method_51433(this.field_22793, "Count",   cCount,  headerY, 0xAAAAAA, false);
        g.method_51433(this.field_22793, "Smallest", cSmall, headerY, 0xAAAAAA, false);
        g.method_51433(this.field_22793, "Biggest", cBig,    headerY, 0xAAAAAA, false);
        g.method_51433(this.field_22793, "Big PBs", cBigPb,  headerY, 0xAAAAAA, false);
        g.method_51433(this.field_22793, "Sm PBs",  cSmPb,   headerY, 0xAAAAAA, false);

        // method_25401 only bounds the row at zero, so the upper limit is applied here on every
        // frame.
        int maxScroll = Math.max(0, cachedFishStats.size() - visRows);
        fishingScrollRow = class_3532.method_15340(fishingScrollRow, 0, maxScroll);

        // ---- Scrollable rows -----------------------------------------------
        g.method_44379(contentX, listStartY, contentX + contentW, listEndY);
        if (cachedFishStats.isEmpty()) {
            g.method_25300(this.field_22793, "No catches recorded in this window",
                contentX + contentW / 2, listStartY + listH / 2 - 4, 0x888888);
        } else {
            for (int i = 0; i < visRows && i + fishingScrollRow < cachedFishStats.size(); i++) {
                FishingTracker.FishStats s = cachedFishStats.get(i + fishingScrollRow);
                int rowY = listStartY + i * LIST_ROW_H;

                // New-species rows get a highlight; hovering the row marks the
                // species as seen.
                boolean isNew    = FishingTracker.get().isSpeciesNew(s.itemName);
                // Same hover box as the loot table: the row's full width and its height minus the
                // one-pixel gap.
                boolean isHovered = mx >= contentX && mx < contentX + contentW
                                 && my >= rowY && my < rowY + LIST_ROW_H - 1;
                if (isNew) {
                    g.method_25294(contentX, rowY, contentX + contentW, rowY + LIST_ROW_H - 1, 0x33004499);
                    if (isHovered) {
                        g.method_25294(contentX, rowY, contentX + contentW, rowY + LIST_ROW_H - 1, 0x550066CC);
                        // Marking happens during drawing, so merely hovering over a new species
                        // row clears its highlight from the next frame on. The seen state is kept
                        // by the tracker, not by this screen.
                        FishingTracker.get().markSpeciesSeen(s.itemName);
                    }
                } else {
                    if (i % 2 == 0) {
                        g.method_25294(contentX, rowY, contentX + contentW, rowY + LIST_ROW_H - 1, 0x15FFFFFF);
                    }
                    if (isHovered) {
                        g.method_25294(contentX, rowY, contentX + contentW, rowY + LIST_ROW_H - 1, 0x22FFFFFF);
                    }
                }

                String name = truncatePx(s.itemName, cCount - cName - 4);
                g.method_51433(this.field_22793, name, cName, rowY, 0xEEEEEE, false);
                // The huge-catch tally is appended between section-sign colour codes; for example,
                // 12 catches with 3 huge render as "12 §6(3H)§r", and the §r resets the formatting
                // afterwards.
                String countStr = s.hugeCount > 0
                    ? String.valueOf(s.count) + " §6(" + s.hugeCount + "H)§r"
                    : String.valueOf(s.count);
                g.method_51433(this.field_22793, countStr, cCount, rowY, 0xFFFFAA, false);
                // Sizes are shown only when a positive biggest size exists. Otherwise both size
                // columns show dashes, so a smallest size of 0 is never displayed for species that
                // have no measurements.
                if (s.biggestCm > 0) {
                    g.method_51433(this.field_22793, String.format("%.2f cm", s.smallestCm), cSmall, rowY, 0xAAFFAA, false);
                    g.method_51433(this.field_22793, String.format("%.2f cm", s.biggestCm), cBig, rowY, 0xAAFFFF, false);
                } else {
                    g.method_51433(this.field_22793, "—", cSmall, rowY, 0x555555, false);
                    g.method_51433(this.field_22793, "—", cBig,   rowY, 0x555555, false);
                }
                // Big PBs column — gold accent
                if (s.bigPbCount > 0) {
                    g.method_51433(this.field_22793, String.valueOf(s.bigPbCount), cBigPb, rowY, 0xFFBB44, false);
                } else {
                    g.method_51433(this.field_22793, "—", cBigPb, rowY, 0x444444, false);
                }
                // Sm PBs column — light blue accent
                if (s.smallPbCount > 0) {
                    g.method_51433(this.field_22793, String.valueOf(s.smallPbCount), cSmPb, rowY, 0x88CCFF, false);
                } else {
                    g.method_51433(this.field_22793, "—", cSmPb, rowY, 0x444444, false);
                }
            }
        }
        g.method_44380();   // end scissor

        // Scroll indicator
        if (cachedFishStats.size() > visRows && visRows > 0) {
            int sbX      = contentX + contentW - 2;
            float ratio  = (float) visRows / cachedFishStats.size();
            int sbH      = Math.max(8, (int)(listH * ratio));
            // Guards against a zero maxScroll, although the enclosing size check already keeps it
            // above zero.
            int sbOff    = maxScroll > 0 ? (int)((listH - sbH) * ((float) fishingScrollRow / maxScroll)) : 0;
            g.method_25294(sbX, listStartY,        sbX + 2, listStartY + listH, 0xFF1A1A1A);
            g.method_25294(sbX, listStartY + sbOff, sbX + 2, listStartY + sbOff + sbH, 0xFF888888);
        }

        // ---- Footer --------------------------------------------------------
        long inWindow = FishingTracker.get().catchesSince(FishingTracker.sinceMs(selectedFishingWindow));
        // The footer counts come from the tracker directly: catches for the selected window, and
        // species across all time whatever window is chosen.
        int  species  = FishingTracker.get().uniqueSpeciesAllTime();
        int footerY = contentY + contentH - 9;
        g.method_25294(contentX, footerY - 2, contentX + contentW, footerY - 1, 0xFF282828);
        String footer = inWindow + " catch" + (inWindow != 1 ? "es" : "") + " in view  ·  "
            + species + " species all-time";
        g.method_51433(this.field_22793, footer, contentX, footerY, 0x666666, false);
    }

    // -------------------------------------------------------------------------
    // Community tab
    // -------------------------------------------------------------------------

    private void initCommunityTab() {
        // Without both an endpoint and a token, no community widgets are registered at all;
        // renderCommunityTab then draws the setup instructions in their place.
        var config = cody.bgplus.client.config.ModConfig.get();
        if (config.communityEndpointUrl.isBlank() || config.communityToken.isBlank()) return;

        // Row 1: sub-tab buttons + refresh; "Open Team Map ↗" only when a map URL is set.
        int gap      = 2;
        // Row 1 widths for contentW 452: with a map URL, subW = (452 − 110 − 22 − 6) / 2 = 157;
        // without one, subW = (452 − 22 − 2) / 2 = 214, so the two sub-tab buttons widen to fill
        // the row.
        int refreshW = 22;
        boolean showMap = !config.mapServerUrl.isBlank();
        int mapW     = showMap ? 110 : 0;
        int subW     = showMap ? (contentW - mapW - refreshW - gap * 3) / 2
                               : (contentW - refreshW - gap) / 2;
        int x = contentX;
        net.minecraft.class_4185 leaderBtn = method_37063(net.minecraft.class_4185
            .method_46430(net.minecraft.class_2561.method_43470("Leaderboards"), b -> {
                communitySubTab = CommunitySubTab.LEADERBOARD; communityScrollRow = 0; method_25426();
            }).method_46434(x, contentY, subW, ROW_H).method_46431());
        // Marks the current sub-view. Switching views resets the scroll row, because the two views
        // have unrelated row counts.
        leaderBtn.field_22763 = communitySubTab != CommunitySubTab.LEADERBOARD;
        x += subW + gap;
        net.minecraft.class_4185 lootBtn = method_37063(net.minecraft.class_4185
            .method_46430(net.minecraft.class_2561.method_43470("Loot"), b -> {
                communitySubTab = CommunitySubTab.LOOT; communityScrollRow = 0; method_25426();
            }).method_46434(x, contentY, subW, ROW_H).method_46431());
        lootBtn.field_22763 = communitySubTab != CommunitySubTab.LOOT;
        x += subW + gap;
        if (showMap) {
            method_37063(net.minecraft.class_4185
                .method_46430(net.minecraft.class_2561.method_43470("Open Team Map ↗"),
                    b -> openTeamMap())
                .method_46434(x, contentY, mapW, ROW_H).method_46431());
            // x advances past each registered button, so the refresh button always lands at the
            // right end of the row.
            x += mapW + gap;
        }
        // Calls refreshCommunityData directly, without a rebuild; the guard inside that method
        // ignores clicks while a fetch is already running.
        method_37063(net.minecraft.class_4185
            .method_46430(net.minecraft.class_2561.method_43470("↺"), b -> refreshCommunityData())
            .method_46434(x, contentY, refreshW, ROW_H).method_46431());

        // Row 2 (right-aligned): Manage Players — admin only.
        int row2Y = contentY + ROW_H + 2;
        // Only the exact role string admin shows this button, which opens an AdminPlayersScreen
        // constructed with this screen.
        if ("admin".equals(config.communityRole)) {
            method_37063(net.minecraft.class_4185
                .method_46430(net.minecraft.class_2561.method_43470("Manage Players"),
                    b -> net.minecraft.class_310.method_1551().method_1507(new AdminPlayersScreen(this)))
                .method_46434(contentX + contentW - 114, row2Y, 114, ROW_H).method_46431());
        }

        // Category buttons exist only on the leaderboard sub-view. The Loot sub-view keeps two
        // control rows, which matches the row count in renderCommunityTab.
        if (communitySubTab == CommunitySubTab.LEADERBOARD) {
            // Row 3: category selector (Class / Prof / Profic / Rep / Coins / Fish).
            int row3Y = contentY + ROW_H * 2 + 4;
            LeaderCategory[] cats = LeaderCategory.values();
            int catGap = 2;
            // Six categories with 2-pixel gaps between them: (452 − 10) / 6 = 73 pixels each on
            // the widest content area.
            int catW = (contentW - catGap * (cats.length - 1)) / cats.length;
            for (int i = 0; i < cats.length; i++) {
                LeaderCategory cat = cats[i];
                net.minecraft.class_4185 cb = method_37063(net.minecraft.class_4185
                    .method_46430(net.minecraft.class_2561.method_43470(cat.label), b -> {
                        // Changing category resets the skill to Total, because a skill index
                        // points into a different sorted list in each category.
                        leaderCategory = cat; leaderSkillIdx = -1; communityScrollRow = 0; method_25426();
                    }).method_46434(contentX + i * (catW + catGap), row3Y, catW, ROW_H).method_46431());
                cb.field_22763 = leaderCategory != cat;
            }
            // Row 4: skill picker — only for the skill-carrying categories. Cycles
            // Total → each sorted exact skill → Total.
            if (leaderCategory.hasSkills()) {
                int row4Y = contentY + ROW_H * 3 + 6;
                java.util.List<String> skills = skillsForCategory(leaderCategory);
                // The stats may have changed since the index was chosen, so an index past the end
                // falls back to Total here.
                if (leaderSkillIdx >= skills.size()) leaderSkillIdx = -1;
                String cur = leaderSkillIdx < 0 ? "Total"
                        : (leaderSkillIdx < skills.size() ? skills.get(leaderSkillIdx) : "Total");
                method_37063(net.minecraft.class_4185
                    .method_46430(net.minecraft.class_2561.method_43470("Skill: " + cur + "  ▸"), b -> {
                        // -1 (Total) → 0 → 1 → … → last → -1 (counted on click: the stats may come after this button)
                        int skillCount = skillsForCategory(leaderCategory).size();
                        // With three skills the cycle is −1 → 0 → 1 → 2 → −1, because idx + 2
                        // exceeds the count only at the last index. With no skills the index stays
                        // at −1.
                        leaderSkillIdx = skillCount == 0 ? -1
                                : (leaderSkillIdx + 2 > skillCount ? -1 : leaderSkillIdx + 1);
                        communityScrollRow = 0; method_25426();
                    }).method_46434(contentX, row4Y, contentW, ROW_H).method_46431());
            }
        }

        // Load when either dataset is missing and no request is in flight.
        if (cachedCommunityData == null || cachedPlayerStats == null) {
            // Fetches automatically on first entry, or on any rebuild while either cache is still
            // null, but never while a request is outstanding.
            if (!communityDataLoading) refreshCommunityData();
        }
    }

    /** Sorted skill names present for a kind, across all players. */
    private java.util.List<String> skillsForCategory(LeaderCategory cat) {
        // Returns an empty list for categories without skills and before the stats arrive, so
        // callers can take its size and index it without null checks.
        if (!cat.hasSkills() || cachedPlayerStats == null) return java.util.List.of();
        // Case-insensitive TreeSet: names that differ only in case collapse into the first one
        // seen, and the result is sorted alphabetically. This keeps the indexes in leaderSkillIdx
        // stable as long as the stats do not change.
        java.util.TreeSet<String> set = new java.util.TreeSet<>(String.CASE_INSENSITIVE_ORDER);
        for (CommunityClient.PlayerStats ps : cachedPlayerStats)
            for (CommunityClient.SkillLevel s : ps.skills())
                if (cat.kind().equals(s.kind())) set.add(s.name());
        return new java.util.ArrayList<>(set);
    }

    /** Opens {@code <mapServerUrl>/map} in the system browser. */
    private void openTeamMap() {
        // Re-reads the config at click time, so a URL changed after the screen was built is still
        // used.
        String base = cody.bgplus.client.config.ModConfig.get().mapServerUrl;
        if (base == null || base.isBlank()) return;
        // Trailing slashes are stripped first, so a base ending in one or more slashes still gets
        // a single slash before map. Any exception from URI.create or from the open call is
        // swallowed, and the screen stays as it is.
        try {
            net.minecraft.class_156.method_668().method_673(
                java.net.URI.create(base.replaceAll("/+$", "") + "/map"));
        } catch (Exception ignored) {}
    }

    private void refreshCommunityData() {
        // A refresh while one is running is ignored, so the two counted fetches below are never
        // duplicated.
        if (communityDataLoading) return;
        communityDataLoading = true;
        // The counter sits in a one-element array because lambdas can only capture effectively
        // final locals. Each callback decrements it, and only the second one to finish clears the
        // loading flag.
        int[] pending = {2}; // loading until both answers are in
        // The supply-drop fetch below is not counted in pending, so the loading flag can clear
        // before the community drops arrive.
        var cfg = cody.bgplus.client.config.ModConfig.get();
        // Community supply drops for the current Myrk cycle.
        cody.bgplus.client.stats.SupplyDropTracker.get()
            .fetchCommunityDrops(
                cody.bgplus.client.stats.LootStatsTracker.currentMyrkCycleStartMs(), cfg);
        // Loot/fishing rollup (Loot sub-tab and Fish leaderboard)
        CommunityClient.fetchCommunityData(cfg.communityEndpointUrl, cfg.communityToken, data -> {
            // Hand the result to the client thread before mutating screen state.
            if (this.field_22787 != null) this.field_22787.execute(() -> {
                cachedCommunityData  = data;
                // The decrement runs inside execute, so both callbacks update the counter on the
                // client thread and cannot race with each other.
                if (--pending[0] == 0) communityDataLoading = false;
            });
        });
        // Per-player stats (leaderboards)
        CommunityClient.fetchPlayerStats(cfg.communityEndpointUrl, cfg.communityToken, stats -> {
            // Once stored, the leaderboards read the stats on the next frame, and the skill
            // picker's label picks them up on the next rebuild.
            if (this.field_22787 != null) this.field_22787.execute(() -> {
                cachedPlayerStats = stats;
                if (--pending[0] == 0) communityDataLoading = false;
            });
        });
    }

    // ---- Supply Delivery tab — Myrk supply-drop list -------------------------
    //
    //   row 1: [Locations] [History]                  ← view mode
    //   row 2: [All] [Client] [Community]             ← source filter (Locations)
    //          [All] [Me] [Others]                    ← collector filter (History)
    //   row 3: [This Myrk] [All Time] [Last 24h]      ← time window
    //   then a column header, the scrollable list and a footer summary.

    private void initSupplyTab() {
        int y = contentY;
        // Three-way rows: (452 − 2) / 3 = 150 pixels each, at offsets 0, 151 and 302. Two-way row:
        // (452 − 1) / 2 = 225 pixels, at offsets 0 and 226.
        int btnW3 = (contentW - 2) / 3;   // 3 filter buttons / 3 time buttons — same width
        int btnW2 = (contentW - 1) / 2;   // 2 mode buttons

        // Row 1: view mode (Locations / History)
        net.minecraft.class_4185 locsBtn = method_37063(net.minecraft.class_4185
            .method_46430(net.minecraft.class_2561.method_43470("Locations"),
                b -> { supplyMode = SupplyMode.LOCATIONS; supplyScrollRow = 0; method_25426(); })
            .method_46434(contentX, y, btnW2, ROW_H).method_46431());
        net.minecraft.class_4185 histBtn = method_37063(net.minecraft.class_4185
            .method_46430(net.minecraft.class_2561.method_43470("History"),
                b -> { supplyMode = SupplyMode.HISTORY; supplyScrollRow = 0; method_25426(); })
            .method_46434(contentX + btnW2 + 1, y, btnW2, ROW_H).method_46431());
        locsBtn.field_22763 = (supplyMode != SupplyMode.LOCATIONS);
        histBtn.field_22763 = (supplyMode != SupplyMode.HISTORY);
        y += ROW_H + 2;

        // Row 2: source filter (Locations mode only)
        if (supplyMode == SupplyMode.LOCATIONS) {
            // Locations filters drops by where they came from, History by who collected them. Only
            // the filter row for the current mode is drawn, but both settings are kept.
            net.minecraft.class_4185 srcAll = method_37063(net.minecraft.class_4185
                .method_46430(net.minecraft.class_2561.method_43470("All"),
                    b -> { supplySourceFilter = SupplySourceFilter.ALL; supplyScrollRow = 0; method_25426(); })
                .method_46434(contentX, y, btnW3, ROW_H).method_46431());
            net.minecraft.class_4185 srcCli = method_37063(net.minecraft.class_4185
                .method_46430(net.minecraft.class_2561.method_43470("Client"),
                    b -> { supplySourceFilter = SupplySourceFilter.CLIENT; supplyScrollRow = 0; method_25426(); })
                .method_46434(contentX + btnW3 + 1, y, btnW3, ROW_H).method_46431());
            net.minecraft.class_4185 srcCom = method_37063(net.minecraft.class_4185
                .method_46430(net.minecraft.class_2561.method_43470("Community"),
                    b -> { supplySourceFilter = SupplySourceFilter.COMMUNITY; supplyScrollRow = 0; method_25426(); })
                .method_46434(contentX + btnW3 * 2 + 2, y, btnW3, ROW_H).method_46431());
            srcAll.field_22763 = (supplySourceFilter != SupplySourceFilter.ALL);
            srcCli.field_22763 = (supplySourceFilter != SupplySourceFilter.CLIENT);
            srcCom.field_22763 = (supplySourceFilter != SupplySourceFilter.COMMUNITY);
        } else {
            // Row 2 in History mode: collector filter
            net.minecraft.class_4185 colAll = method_37063(net.minecraft.class_4185
                .method_46430(net.minecraft.class_2561.method_43470("All"),
                    b -> { supplyCollectorFilter = SupplyCollectorFilter.ALL; supplyScrollRow = 0; method_25426(); })
                .method_46434(contentX, y, btnW3, ROW_H).method_46431());
            net.minecraft.class_4185 colMe = method_37063(net.minecraft.class_4185
                .method_46430(net.minecraft.class_2561.method_43470("Me"),
                    b -> { supplyCollectorFilter = SupplyCollectorFilter.ME; supplyScrollRow = 0; method_25426(); })
                .method_46434(contentX + btnW3 + 1, y, btnW3, ROW_H).method_46431());
            net.minecraft.class_4185 colOthers = method_37063(net.minecraft.class_4185
                .method_46430(net.minecraft.class_2561.method_43470("Others"),
                    b -> { supplyCollectorFilter = SupplyCollectorFilter.OTHERS; supplyScrollRow = 0; method_25426(); })
                .method_46434(contentX + btnW3 * 2 + 2, y, btnW3, ROW_H).method_46431());
            colAll.field_22763     = (supplyCollectorFilter != SupplyCollectorFilter.ALL);
            colMe.field_22763      = (supplyCollectorFilter != SupplyCollectorFilter.ME);
            colOthers.field_22763  = (supplyCollectorFilter != SupplyCollectorFilter.OTHERS);
        }
        y += ROW_H + 2;

        // Row 3: time window
        net.minecraft.class_4185 twMyrk = method_37063(net.minecraft.class_4185
            .method_46430(net.minecraft.class_2561.method_43470("This Myrk"),
                b -> { supplyTimeWindow = SupplyTimeWindow.THIS_MYRK; supplyScrollRow = 0; method_25426(); })
            .method_46434(contentX, y, btnW3, ROW_H).method_46431());
        net.minecraft.class_4185 twAll = method_37063(net.minecraft.class_4185
            .method_46430(net.minecraft.class_2561.method_43470("All Time"),
                b -> { supplyTimeWindow = SupplyTimeWindow.ALL_TIME; supplyScrollRow = 0; method_25426(); })
            .method_46434(contentX + btnW3 + 1, y, btnW3, ROW_H).method_46431());
        net.minecraft.class_4185 tw24h = method_37063(net.minecraft.class_4185
            .method_46430(net.minecraft.class_2561.method_43470("Last 24h"),
                b -> { supplyTimeWindow = SupplyTimeWindow.LAST_24H; supplyScrollRow = 0; method_25426(); })
            .method_46434(contentX + btnW3 * 2 + 2, y, btnW3, ROW_H).method_46431());
        twMyrk.field_22763  = (supplyTimeWindow != SupplyTimeWindow.THIS_MYRK);
        twAll.field_22763   = (supplyTimeWindow != SupplyTimeWindow.ALL_TIME);
        tw24h.field_22763   = (supplyTimeWindow != SupplyTimeWindow.LAST_24H);

        // Cache the drops with the current filters applied
        long myrkStart = cody.bgplus.client.stats.LootStatsTracker.currentMyrkCycleStartMs();
        // Start of the time window in epoch milliseconds: the current Myrk cycle start, 0 for
        // every record, or now minus 86,400,000 ms (24 × 60 × 60 × 1000).
        long since = switch (supplyTimeWindow) {
            case THIS_MYRK -> myrkStart;
            case ALL_TIME  -> 0L;
            case LAST_24H  -> System.currentTimeMillis() - 86_400_000L;
        };
        // The local player's name, used by the Me and Others filters. It is an empty string when
        // field_22787 is null.
        String myName = (this.field_22787 != null) ? this.field_22787.method_1548().method_1676() : "";

        // Locations keeps uncollected drops that landed inside the window, filters them by source
        // and sorts them by landing time, newest first. CLIENT keeps every source that is not
        // COMMUNITY.
        if (supplyMode == SupplyMode.LOCATIONS) {
            // Active drops only — collected ones are listed under History.
            cachedSupplyDrops = SupplyDropTracker.get().allDrops().stream()
                .filter(d -> !d.collected)
                .filter(d -> d.landedMs >= since)
                .filter(d -> switch (supplySourceFilter) {
                    case ALL       -> true;
                    case CLIENT    -> d.source != cody.bgplus.client.stats.SupplyDropTracker.Source.COMMUNITY;
                    case COMMUNITY -> d.source == cody.bgplus.client.stats.SupplyDropTracker.Source.COMMUNITY;
                })
                .sorted((a, b) -> Long.compare(b.landedMs, a.landedMs))   // newest first
                .toList();
        } else {
            // History: collected drops, plus drops that landed before the current Myrk cycle.
            cachedSupplyDrops = SupplyDropTracker.get().allDrops().stream()
                .filter(d -> d.collected || d.landedMs < myrkStart)
                .filter(d -> d.landedMs >= since)
                .filter(d -> switch (supplyCollectorFilter) {
                    // History keeps drops that were collected or landed before this cycle, then
                    // applies the window. With This Myrk, the window starts at the cycle start, so
                    // older uncollected drops fall out and only this cycle's collections remain.
                    // Me and Others both require a collected drop, so uncollected leftovers appear
                    // only under All. Rows sort by collection time when collected, otherwise by
                    // landing time, newest first.
                    case ALL    -> true;
                    case ME     -> d.collected && myName.equalsIgnoreCase(d.collectedBy);
                    // Others also includes collected drops whose collectedBy is null, because
                    // equalsIgnoreCase returns false for null.
                    case OTHERS -> d.collected && !myName.equalsIgnoreCase(d.collectedBy);
                })
                .sorted((a, b) -> Long.compare(
                    b.collected ? b.collectedMs : b.landedMs,
                    a.collected ? a.collectedMs : a.landedMs))   // newest first
                .toList();
        }
    }

    private void renderSupplyTab(net.minecraft.class_332 g, int mx, int my) {
        // Same vertical layout as the loot table (header at contentY + 50 and 16 rows at contentH
        // 254), so the list stays in place when switching between these tabs.
        int CTRL_H   = ROW_H * 3 + 6;   // 3 control rows (view / filter / time)
        int FOOTER_H = LIST_ROW_H;
        int headerY    = contentY + CTRL_H + 2;
        int listStartY = headerY + LIST_ROW_H + 1;
        int listEndY   = contentY + contentH - FOOTER_H;
        int listH      = listEndY - listStartY;
        final int visRows = listH / LIST_ROW_H;

        // Both modes draw different columns over the same cachedSupplyDrops, which initSupplyTab
        // has already filtered for the current mode.
        if (supplyMode == SupplyMode.LOCATIONS) {
            // ---- Locations header + columns -------------------------------
            int cX = contentX;
            int cY = contentX + 50;
            int cZ = contentX + 100;
            int cStatus = contentX + 160;
            int cSource = contentX + 290;
            int cAge    = contentX + 360;

            g.method_25294(contentX, headerY - 1, contentX + contentW, headerY + LIST_ROW_H - 2, 0x44222244);
            g.method_51433(this.field_22793, "X", cX, headerY, 0xAAAAAA, false);
            g.method_51433(this.field_22793, "Y", cY, headerY, 0xAAAAAA, false);
            g.method_51433(this.field_22793, "Z", cZ, headerY, 0xAAAAAA, false);
            g.method_51433(this.field_22793, "Status", cStatus, headerY, 0xAAAAAA, false);
            g.method_51433(this.field_22793, "Source", cSource, headerY, 0xAAAAAA, false);
            // The config flag is read on every frame, so toggling it changes the column header and
            // the row values together.
            boolean absTs = cody.bgplus.client.config.ModConfig.get().supplyDropAbsoluteTimestamp;
            g.method_51433(this.field_22793, absTs ? "When (UTC)" : "Age",
                    cAge, headerY, 0xAAAAAA, false);

            int maxScroll = Math.max(0, cachedSupplyDrops.size() - visRows);
            supplyScrollRow = class_3532.method_15340(supplyScrollRow, 0, maxScroll);

            g.method_44379(contentX, listStartY, contentX + contentW, listEndY);
            if (cachedSupplyDrops.isEmpty()) {
                g.method_25300(this.field_22793, "No supply drops recorded yet",
                    contentX + contentW / 2, listStartY + listH / 2 - 4, 0x888888);
            } else {
                for (int i = 0; i < visRows && i + supplyScrollRow < cachedSupplyDrops.size(); i++) {
                    SupplyDropTracker.SupplyDrop d = cachedSupplyDrops.get(i + supplyScrollRow);
                    int rowY = listStartY + i * LIST_ROW_H;

                    // Zebra stripe
                    if (i % 2 == 0) {
                        g.method_25294(contentX, rowY, contentX + contentW, rowY + LIST_ROW_H - 1, 0x15FFFFFF);
                    }
                    // Hover highlight
                    if (mx >= contentX && mx < contentX + contentW && my >= rowY && my < rowY + LIST_ROW_H - 1) {
                        g.method_25294(contentX, rowY, contentX + contentW, rowY + LIST_ROW_H - 1, 0x22FFFFFF);
                    }

                    g.method_51433(this.field_22793, String.valueOf(d.landX), cX, rowY, 0xEEEEEE, false);
                    g.method_51433(this.field_22793, String.valueOf(d.landY), cY, rowY, 0xEEEEEE, false);
                    g.method_51433(this.field_22793, String.valueOf(d.landZ), cZ, rowY, 0xEEEEEE, false);

                    // Status column: Active / Taken by <name>
                    if (!d.collected) {
                        g.method_51433(this.field_22793, "§aActive§r", cStatus, rowY, 0xFFFFFF, false);
                    } else {
                        // Shows the collector's name when it is known; the text is truncated to
                        // end 4 pixels before the Source column.
                        String takenBy = d.collectedBy != null ? "Taken by " + d.collectedBy : "Taken";
                        g.method_51433(this.field_22793, truncatePx(takenBy, cSource - cStatus - 4),
                                cStatus, rowY, 0x888888, false);
                    }

                    // Source badge (Client vs Community)
                    boolean isCommunity = d.source == SupplyDropTracker.Source.COMMUNITY;
                    g.method_51433(this.field_22793,
                            isCommunity ? "§bCommunity§r" : "§fClient§r",
                            cSource, rowY, 0xFFFFFF, false);

                    // Age (default) or absolute landed timestamp (per toggle).
                    String ageStr = absTs
                            ? SUPPLY_DATE_FMT.format(
                                  java.time.Instant.ofEpochMilli(d.landedMs))
                            : fmtAge(d.landedMs);
                    // Age text is recomputed from the current time on every frame, so it keeps
                    // counting while the screen is open. Absolute times use the UTC pattern MM/dd
                    // HH:mm.
                    g.method_51433(this.field_22793, ageStr, cAge, rowY, 0x666666, false);
                }
            }
            g.method_44380();

            // Scroll bar (same as the table areas)
            if (cachedSupplyDrops.size() > visRows && visRows > 0) {
                int maxSc = Math.max(0, cachedSupplyDrops.size() - visRows);
                int sbX   = contentX + contentW - 2;
                float r   = (float) visRows / cachedSupplyDrops.size();
                int sbH   = Math.max(8, (int) (listH * r));
                int sbOff = maxSc > 0 ? (int) ((listH - sbH) * ((float) supplyScrollRow / maxSc)) : 0;
                g.method_25294(sbX, listStartY,         sbX + 2, listStartY + listH, 0xFF1A1A1A);
                g.method_25294(sbX, listStartY + sbOff, sbX + 2, listStartY + sbOff + sbH, 0xFF888888);
            }
        } else {
            // ---- History header + columns ---------------------------------
            //   Player: collector name
            //   Drop XYZ: "X Y Z", space separated
            //   Collected: date only ("MM/dd")
            int cPlayer = contentX;
            // History columns: the player name gets up to 106 pixels, the coordinates up to 166
            // pixels, then comes the collection date.
            int cDropXYZ = contentX + 110;
            int cWhen   = contentX + 280;

            g.method_25294(contentX, headerY - 1, contentX + contentW, headerY + LIST_ROW_H - 2, 0x44222244);
            g.method_51433(this.field_22793, "Player",   cPlayer,  headerY, 0xAAAAAA, false);
            g.method_51433(this.field_22793, "Drop XYZ", cDropXYZ, headerY, 0xAAAAAA, false);
            g.method_51433(this.field_22793, "Collected", cWhen,   headerY, 0xAAAAAA, false);

            int maxScroll = Math.max(0, cachedSupplyDrops.size() - visRows);
            supplyScrollRow = class_3532.method_15340(supplyScrollRow, 0, maxScroll);

            g.method_44379(contentX, listStartY, contentX + contentW, listEndY);
            if (cachedSupplyDrops.isEmpty()) {
                g.method_25300(this.field_22793, "No collections recorded yet",
                    contentX + contentW / 2, listStartY + listH / 2 - 4, 0x888888);
            } else {
                for (int i = 0; i < visRows && i + supplyScrollRow < cachedSupplyDrops.size(); i++) {
                    SupplyDropTracker.SupplyDrop d = cachedSupplyDrops.get(i + supplyScrollRow);
                    int rowY = listStartY + i * LIST_ROW_H;

                    // Zebra stripe + hover highlight (same conventions as Locations)
                    if (i % 2 == 0) {
                        g.method_25294(contentX, rowY, contentX + contentW, rowY + LIST_ROW_H - 1, 0x15FFFFFF);
                    }
                    if (mx >= contentX && mx < contentX + contentW && my >= rowY && my < rowY + LIST_ROW_H - 1) {
                        g.method_25294(contentX, rowY, contentX + contentW, rowY + LIST_ROW_H - 1, 0x22FFFFFF);
                    }

                    // Player name
                    String playerDisp = (d.collectedBy != null ? d.collectedBy : "?");
                    // Uncollected drops from before this cycle have no collector, so they show ?.
                    g.method_51433(this.field_22793, truncatePx(playerDisp, cDropXYZ - cPlayer - 4),
                            cPlayer, rowY, 0xEEEEEE, false);

                    // Drop XYZ
                    String xyz = d.landX + " " + d.landY + " " + d.landZ;
                    g.method_51433(this.field_22793, truncatePx(xyz, cWhen - cDropXYZ - 4),
                            cDropXYZ, rowY, 0xAAFFAA, false);

                    // Collected date — MM/dd
                    String when = d.collectedMs > 0
                            ? SUPPLY_DATE_ONLY.format(java.time.Instant.ofEpochMilli(d.collectedMs))
                            : "?";
                    // A collectedMs of 0 or less counts as unknown. Otherwise only the UTC month
                    // and day are shown, so two collections on the same day show the same date.
                    g.method_51433(this.field_22793, when, cWhen, rowY, 0xAAAAAA, false);
                }
            }
            g.method_44380();

            if (cachedSupplyDrops.size() > visRows && visRows > 0) {
                int maxSc = Math.max(0, cachedSupplyDrops.size() - visRows);
                int sbX   = contentX + contentW - 2;
                float r   = (float) visRows / cachedSupplyDrops.size();
                int sbH   = Math.max(8, (int) (listH * r));
                int sbOff = maxSc > 0 ? (int) ((listH - sbH) * ((float) supplyScrollRow / maxSc)) : 0;
                g.method_25294(sbX, listStartY,         sbX + 2, listStartY + listH, 0xFF1A1A1A);
                g.method_25294(sbX, listStartY + sbOff, sbX + 2, listStartY + sbOff + sbH, 0xFF888888);
            }
        }

        // ---- Footer ----------------------------------------------------
        int footerY = contentY + contentH - 9;
        g.method_25294(contentX, footerY - 2, contentX + contentW, footerY - 1, 0xFF282828);
        // The footer counts come from the tracker directly and take none of the mode, source,
        // collector or window filters.
        int active = SupplyDropTracker.get().activeCount();
        int total  = SupplyDropTracker.get().allDrops().size();
        g.method_51433(this.field_22793,
                active + " active this Myrk  ·  " + total + " total recorded",
                contentX, footerY, 0x666666, false);
    }

    // ---- Supply-drop date format (used by both views) --------------------------

    private static final java.time.format.DateTimeFormatter SUPPLY_DATE_FMT =
            java.time.format.DateTimeFormatter.ofPattern("MM/dd HH:mm")
                    .withZone(java.time.ZoneOffset.UTC);
    /**
     * Both formatters are fixed to UTC, so a drop shows the same date on every client whatever its
     * local zone. The Locations header says When (UTC) to match.
     */
    private static final java.time.format.DateTimeFormatter SUPPLY_DATE_ONLY =
            java.time.format.DateTimeFormatter.ofPattern("MM/dd")
                    .withZone(java.time.ZoneOffset.UTC);

    /** Relative time — "Ns ago" / "Nm ago" / "Nh ago" / "Nd ago". Used in the
     *  Locations view when absolute timestamps are turned off. */
    private static String fmtAge(long epochMs) {
        // A negative difference, meaning a timestamp in the future, prints just now.
        long ms = System.currentTimeMillis() - epochMs;
        if (ms < 0) return "just now";
        long s = ms / 1000;
        // Each unit switches at twice the next unit: 119 s shows 119s ago and 120 s shows 2m ago,
        // 7,200 s shows 2h ago, and 172,800 s shows 2d ago.
        if (s < 120) return s + "s ago";
        long m = s / 60;
        if (m < 120) return m + "m ago";
        long h = m / 60;
        if (h < 48) return h + "h ago";
        return (h / 24) + "d ago";
    }

    /**
     * Draws in priority order: setup hints when the endpoint or token is missing, then the status
     * line, then a loading message while a fetch runs, then the load prompt when the needed cache
     * is null, and otherwise the chosen table.
     */
    private void renderCommunityTab(net.minecraft.class_332 g, int mx, int my) {
        var config = cody.bgplus.client.config.ModConfig.get();
        int cx     = contentX + contentW / 2;
        int cy     = contentY + contentH / 2;

        // These checks match the early return in initCommunityTab, so in both cases no buttons
        // exist and only text is drawn.
        if (config.communityEndpointUrl.isBlank()) {
            g.method_25300(this.field_22793, "§7Community sheet not configured",
                cx, cy - 14, 0xFFFFFF);
            g.method_25300(this.field_22793, "§8Set endpoint URL in §7Settings → Community Sheet",
                cx, cy - 2, 0xFFFFFF);
            return;
        }
        if (config.communityToken.isBlank()) {
            g.method_25300(this.field_22793, "§eEndpoint configured",
                cx, cy - 22, 0xFFFFFF);
            g.method_25300(this.field_22793, "§7Click §fConnect §7in §7Settings → Community Sheet",
                cx, cy - 10, 0xFFFFFF);
            g.method_25300(this.field_22793, "§8to register and start sharing data.",
                cx, cy + 2, 0xFFFFFF);
            return;
        }

        // Status row
        int row2Y = contentY + ROW_H + 4;
        // The status text sits two pixels below the top edge of the admin button, which
        // initCommunityTab places at contentY + ROW_H + 2.
        String statusText = "§7Connected as §a" + config.communityUsername
                + " §8(" + config.communityRole + ")";
        // The admin "Manage Players" button sits right-aligned on this row, so the
        // status text is clipped to stay clear of it.
        boolean admin = "admin".equals(config.communityRole);
        // Admins lose 120 pixels, for the 114-pixel button plus a gap; everyone else keeps all but
        // 2 pixels.
        g.method_51433(this.field_22793, truncatePx(statusText, contentW - (admin ? 120 : 2)),
                contentX, row2Y, 0xFFFFFF, false);

        // Sub-tab content starts after 2 top rows (3 for the leaderboard with its
        // category row, 4 when the skill-picker row is shown too).
        final int rows = communitySubTab != CommunitySubTab.LEADERBOARD ? 2
                : (leaderCategory.hasSkills() ? 4 : 3);
        // Must match the rows built by initCommunityTab. Two rows put the data at contentY + 32;
        // three rows put it at contentY + 48, below the category row at contentY + 32; four rows
        // put it at contentY + 64, below the skill picker at contentY + 48.
        int dataY   = contentY + rows * (ROW_H + 2);

        // The flag is checked before the caches, so while a fetch runs any older cached data is
        // hidden as well.
        if (communityDataLoading) {
            g.method_25300(this.field_22793, "§7Loading community data...",
                cx, dataY + (contentY + contentH - dataY) / 2 - 4, 0xFFFFFF);
            return;
        }

        // Loot and the fishing board need cachedCommunityData, and the other boards need
        // cachedPlayerStats; each view checks only the cache it uses.
        if (communitySubTab == CommunitySubTab.LOOT) {
            if (cachedCommunityData == null) { promptLoad(g, cx, dataY); return; }
            renderCommunityLoot(g, mx, my, dataY);
        } else {
            // Fishing comes from the community data; the other boards use per-player stats.
            if (leaderCategory == LeaderCategory.FISHING) {
                if (cachedCommunityData == null) { promptLoad(g, cx, dataY); return; }
                renderFishLeaderboard(g, mx, my, dataY);
            } else {
                if (cachedPlayerStats == null) { promptLoad(g, cx, dataY); return; }
                renderLeaderboards(g, mx, my, dataY);
            }
        }
    }

    /**
     * Centres the prompt vertically in the area between dataY and the bottom of the content.
     */
    private void promptLoad(net.minecraft.class_332 g, int cx, int dataY) {
        g.method_25300(this.field_22793, "§8Click §7↺ §8to load community data",
            cx, dataY + (contentY + contentH - dataY) / 2 - 4, 0xFFFFFF);
    }

    /** One ranked row of a player leaderboard. */
    @Environment(EnvType.CLIENT)
    private record LeaderRow(String username, long value, String valueStr) {}

    /** Builds the ranked list for the active category (+ skill). Class = player level,
     *  Coins = coin count; the skill kinds rank by the exact-named skill's level, or a
     *  per-player TOTAL (sum of that kind's levels) when no skill is chosen. Sorted desc, >0 only. */
    private java.util.List<LeaderRow> computeLeaderboard() {
        // Never returns null: the list is empty when the stats have not arrived, so callers can
        // take size() directly.
        java.util.List<LeaderRow> out = new java.util.ArrayList<>();
        if (cachedPlayerStats == null) return out;
        if (leaderCategory == LeaderCategory.CLASS) {
            for (CommunityClient.PlayerStats p : cachedPlayerStats) {
                // Players with a zero or negative value are left off every board.
                if (p.classLevel() > 0)
                    out.add(new LeaderRow(p.username(), p.classLevel(), "Lv " + p.classLevel()));
            }
        } else if (leaderCategory == LeaderCategory.COINS) {
            for (CommunityClient.PlayerStats p : cachedPlayerStats) {
                if (p.coins() > 0)
                    out.add(new LeaderRow(p.username(), p.coins(),
                            String.format("%,d", p.coins())));
            }
        } else {
            // PROFESSION, PROFICIENCY and REPUTATION reach this branch. FISHING would too, but
            // renderCommunityTab never sends it here.
            String kind = leaderCategory.kind();
            java.util.List<String> skills = skillsForCategory(leaderCategory);
            // An index out of range, for example after the stats changed, behaves as Total.
            final String pick = (leaderSkillIdx >= 0 && leaderSkillIdx < skills.size())
                    ? skills.get(leaderSkillIdx) : null;        // null = Total
            for (CommunityClient.PlayerStats p : cachedPlayerStats) {
                long total = 0;                                  // Total: sum of this kind; otherwise the picked skill's level
                for (CommunityClient.SkillLevel s : p.skills()) {
                    if (!kind.equals(s.kind())) continue;
                    if (pick == null) total += s.level();        // Total: every skill in the kind
                    else if (s.name().equalsIgnoreCase(pick)) total = s.level(); // exact skill
                }
                // With a skill picked, the last matching entry of that kind wins if a player lists
                // the same name twice. Only positive values are ranked.
                if (total > 0) out.add(new LeaderRow(p.username(), total, "Lv " + total));
            }
        }
        // Sorted by value, highest first. List.sort is stable, so ties keep their order in
        // cachedPlayerStats.
        out.sort((a, b) -> Long.compare(b.value(), a.value()));
        return out;
    }

    // Per-player boards for Class / Prof / Proficiency / Reputation / Coins. A player
    // gets ONE entry per category. Columns: Rank · Player · Level/Amount.
    private void renderLeaderboards(net.minecraft.class_332 g, int mx, int my, int startY) {
        var config = cody.bgplus.client.config.ModConfig.get();
        int cx = contentX + contentW / 2;
        java.util.List<LeaderRow> rows = computeLeaderboard();

        // A switch expression over an enum must cover every constant; FISHING is listed although
        // renderCommunityTab sends that category to renderFishLeaderboard.
        String title = switch (leaderCategory) {
            case CLASS      -> "Class Level";
            case PROFESSION -> "Profession";
            case PROFICIENCY-> "Proficiency";
            case REPUTATION -> "Reputation";
            case COINS      -> "Coins";
            case FISHING    -> "Fishing";
        };
        // Appends the chosen skill name or Total, using the same index fallback as
        // computeLeaderboard so the title and the rows agree.
        if (leaderCategory.hasSkills()) {
            java.util.List<String> skills = skillsForCategory(leaderCategory);
            title += " — " + ((leaderSkillIdx >= 0 && leaderSkillIdx < skills.size())
                    ? skills.get(leaderSkillIdx) : "Total");
        }

        int headerY  = startY;
        // The list runs from one row below the header to one footer row above the content bottom.
        // Without the skill row, dataY is contentY + 48, so at contentH 254 listH = 243 − 60 =
        // 183, which gives 16 rows.
        int listStartY = headerY + LIST_ROW_H + 1, listEndY = contentY + contentH - LIST_ROW_H;
        int listH = listEndY - listStartY, visRows = listH / LIST_ROW_H;
        // The value column sits 90 pixels in from the right edge, so it follows the content width,
        // unlike the fixed columns of the other tables.
        int cVal = contentX + contentW - 90;

        g.method_25294(contentX, headerY - 1, contentX + contentW, headerY + LIST_ROW_H - 2, 0x44222244);
        g.method_51433(this.field_22793, title,         contentX, headerY, 0xAAAAAA, false);
        g.method_51433(this.field_22793, "Level/Amount", cVal,    headerY, 0xAAAAAA, false);

        int maxScroll = Math.max(0, rows.size() - visRows);
        // All three community views share this scroll row. Switching category resets it to 0, and
        // this clamp covers lists that shrink after a refresh.
        communityScrollRow = class_3532.method_15340(communityScrollRow, 0, maxScroll);
        g.method_44379(contentX, listStartY, contentX + contentW, listEndY);
        if (rows.isEmpty()) {
            g.method_25300(this.field_22793, "§8No data yet for this category",
                cx, listStartY + listH / 2 - 4, 0xFFFFFF);
        } else {
            for (int i = 0; i < visRows && i + communityScrollRow < rows.size(); i++) {
                LeaderRow e = rows.get(i + communityScrollRow);
                int rowY = listStartY + i * LIST_ROW_H;
                // Detects the player's own row by comparing with the configured username,
                // case-sensitively; that row gets a yellow tint instead of the zebra stripe.
                boolean isMe = e.username().equals(config.communityUsername);
                if (isMe)            g.method_25294(contentX, rowY, contentX + contentW, rowY + LIST_ROW_H - 1, 0x22FFFF00);
                else if (i % 2 == 0) g.method_25294(contentX, rowY, contentX + contentW, rowY + LIST_ROW_H - 1, 0x15FFFFFF);

                // Ranks count from the top of the whole list, not of the visible window: at scroll
                // row 10, the first visible row is rank 11.
                int rank = i + communityScrollRow + 1;
                // The top three ranks get their own colours; every later rank shares one grey.
                int rankColor = rank == 1 ? 0xFFDD22 : rank == 2 ? 0xCCCCCC : rank == 3 ? 0xCC7733 : 0x666666;
                g.method_51433(this.field_22793, rank + ".",                     contentX,      rowY, rankColor, false);
                // The name starts 18 pixels in, after the rank text, and is truncated to end 4
                // pixels before the value column.
                g.method_51433(this.field_22793, truncatePx(e.username(), cVal - contentX - 22),
                        contentX + 18, rowY, isMe ? 0xFFDD44 : 0xEEEEEE, false);
                g.method_51433(this.field_22793, e.valueStr(),                   cVal,          rowY, 0xFFFFAA, false);
            }
        }
        g.method_44380();

        if (rows.size() > visRows && visRows > 0) {
            int sbX = contentX + contentW - 2;
            float ratio = (float) visRows / rows.size();
            int sbH = Math.max(8, (int)(listH * ratio));
            int sbOff = maxScroll > 0 ? (int)((listH - sbH) * ((float) communityScrollRow / maxScroll)) : 0;
            g.method_25294(sbX, listStartY,         sbX + 2, listStartY + listH, 0xFF1A1A1A);
            g.method_25294(sbX, listStartY + sbOff, sbX + 2, listStartY + sbOff + sbH, 0xFF888888);
        }

        int footerY = contentY + contentH - 9;
        g.method_25294(contentX, footerY - 2, contentX + contentW, footerY - 1, 0xFF282828);
        // Counts only players with a positive value in this category, not every player in the
        // stats.
        g.method_51433(this.field_22793, rows.size() + " player" + (rows.size() != 1 ? "s" : "") + " ranked",
            contentX, footerY, 0x666666, false);
    }

    // Community Fishing Leaderboard — Rank · Player · Catches · Biggest · Discoveries.
    private void renderFishLeaderboard(net.minecraft.class_332 g, int mx, int my, int startY) {
        // Expects cachedCommunityData to be non-null; renderCommunityTab checks this before
        // calling.
        java.util.List<CommunityClient.FishLeaderboardEntry> entries = cachedCommunityData.fishingLeaderboard();
        var config = cody.bgplus.client.config.ModConfig.get();
        int cx     = contentX + contentW / 2;

        int headerY  = startY;
        int listStartY = headerY + LIST_ROW_H + 1, listEndY = contentY + contentH - LIST_ROW_H;
        int listH = listEndY - listStartY, visRows = listH / LIST_ROW_H;

        int cPlayer = contentX;          // rank + name fill up to cCatches
        int cCatches = contentX + 164;
        int cBiggest = contentX + 220;
        int cDisc    = contentX + 338;

        g.method_25294(contentX, headerY - 1, contentX + contentW, headerY + LIST_ROW_H - 2, 0x44222244);
        g.method_51433(this.field_22793, "Player",      cPlayer,  headerY, 0xAAAAAA, false);
        g.method_51433(this.field_22793, "Catches",    cCatches, headerY, 0xAAAAAA, false);
        g.method_51433(this.field_22793, "Biggest",    cBiggest, headerY, 0xAAAAAA, false);
        g.method_51433(this.field_22793, "Discoveries", cDisc,   headerY, 0xAAAAAA, false);

        int maxScroll = Math.max(0, entries.size() - visRows);
        communityScrollRow = class_3532.method_15340(communityScrollRow, 0, maxScroll);

        g.method_44379(contentX, listStartY, contentX + contentW, listEndY);
        if (entries.isEmpty()) {
            g.method_25300(this.field_22793, "§8No community fishing data yet", cx, listStartY + listH / 2 - 4, 0xFFFFFF);
        } else {
            for (int i = 0; i < visRows && i + communityScrollRow < entries.size(); i++) {
                CommunityClient.FishLeaderboardEntry e = entries.get(i + communityScrollRow);
                int rowY = listStartY + i * LIST_ROW_H;
                boolean isMe = e.username().equals(config.communityUsername);
                if (isMe) g.method_25294(contentX, rowY, contentX + contentW, rowY + LIST_ROW_H - 1, 0x22FFFF00);
                else if (i % 2 == 0) g.method_25294(contentX, rowY, contentX + contentW, rowY + LIST_ROW_H - 1, 0x15FFFFFF);
                if (mx >= contentX && mx < contentX + contentW && my >= rowY && my < rowY + LIST_ROW_H - 1)
                    g.method_25294(contentX, rowY, contentX + contentW, rowY + LIST_ROW_H - 1, 0x22FFFFFF);

                int rank = i + communityScrollRow + 1;
                int rankColor = rank == 1 ? 0xFFDD22 : rank == 2 ? 0xCCCCCC : rank == 3 ? 0xCC7733 : 0x666666;
                g.method_51433(this.field_22793, rank + ".", contentX, rowY, rankColor, false);
                String name = e.username();
                // The name starts 18 pixels in, after the rank, and is truncated to end 2 pixels
                // before the Catches column.
                g.method_51433(this.field_22793, truncatePx(name, cCatches - cPlayer - 20),
                        cPlayer + 18, rowY, isMe ? 0xFFDD44 : 0xEEEEEE, false);

                g.method_51433(this.field_22793, String.valueOf(e.totalCatches()), cCatches, rowY, 0xFFFFAA, false);
                // A zero or negative biggest size or discovery count shows a dash instead of 0.
                // Sizes use one decimal here, against two in the local fishing table.
                g.method_51433(this.field_22793,
                    e.biggestCm() > 0 ? String.format("%.1f cm", e.biggestCm()) : "—",
                    cBiggest, rowY, 0xAAFFFF, false);
                g.method_51433(this.field_22793,
                    e.discoveries() > 0 ? String.valueOf(e.discoveries()) : "—",
                    cDisc, rowY, 0xAAFFAA, false);
            }
        }
        g.method_44380();

        if (entries.size() > visRows && visRows > 0) {
            int sbX = contentX + contentW - 2;
            float ratio = (float) visRows / entries.size();
            int sbH = Math.max(8, (int)(listH * ratio));
            int sbOff = maxScroll > 0 ? (int)((listH - sbH) * ((float) communityScrollRow / maxScroll)) : 0;
            g.method_25294(sbX, listStartY,         sbX + 2, listStartY + listH, 0xFF1A1A1A);
            g.method_25294(sbX, listStartY + sbOff, sbX + 2, listStartY + sbOff + sbH, 0xFF888888);
        }

        int footerY = contentY + contentH - 9;
        g.method_25294(contentX, footerY - 2, contentX + contentW, footerY - 1, 0xFF282828);
        g.method_51433(this.field_22793, entries.size() + " player" + (entries.size() != 1 ? "s" : "") + " in community",
            contentX, footerY, 0x666666, false);
    }

    private void renderCommunityLoot(net.minecraft.class_332 g, int mx, int my, int startY) {
        // Per-item totals and chest counts come from the summary; the average column is derived
        // from them here.
        CommunityClient.CommunityLootSummary summary = cachedCommunityData.lootSummary();
        java.util.List<CommunityClient.CommunityLootItem> items = summary.items();
        int cx     = contentX + contentW / 2;

        int headerY  = startY;
        int listStartY = headerY + LIST_ROW_H + 1, listEndY = contentY + contentH - LIST_ROW_H;
        int listH = listEndY - listStartY, visRows = listH / LIST_ROW_H;

        int cName   = contentX;
        int cTotal  = contentX + 176;
        int cAvg    = contentX + 220;
        int cChests = contentX + 310;

        g.method_25294(contentX, headerY - 1, contentX + contentW, headerY + LIST_ROW_H - 2, 0x44222244);
        g.method_51433(this.field_22793, "Item",      cName,   headerY, 0xAAAAAA, false);
        g.method_51433(this.field_22793, "Total",   cTotal,  headerY, 0xAAAAAA, false);
        g.method_51433(this.field_22793, "Avg/Chest", cAvg,  headerY, 0xAAAAAA, false);
        g.method_51433(this.field_22793, "Chests",  cChests, headerY, 0xAAAAAA, false);

        int maxScroll = Math.max(0, items.size() - visRows);
        communityScrollRow = class_3532.method_15340(communityScrollRow, 0, maxScroll);

        g.method_44379(contentX, listStartY, contentX + contentW, listEndY);
        if (items.isEmpty()) {
            g.method_25300(this.field_22793, "§8No community loot data yet", cx, listStartY + listH / 2 - 4, 0xFFFFFF);
        } else {
            for (int i = 0; i < visRows && i + communityScrollRow < items.size(); i++) {
                CommunityClient.CommunityLootItem it = items.get(i + communityScrollRow);
                int rowY = listStartY + i * LIST_ROW_H;
                if (i % 2 == 0) g.method_25294(contentX, rowY, contentX + contentW, rowY + LIST_ROW_H - 1, 0x15FFFFFF);
                if (mx >= contentX && mx < contentX + contentW && my >= rowY && my < rowY + LIST_ROW_H - 1)
                    g.method_25294(contentX, rowY, contentX + contentW, rowY + LIST_ROW_H - 1, 0x22FFFFFF);

                // Empty display names fall back to the id, as null ones do.
                String name = it.displayName() != null && !it.displayName().isEmpty() ? it.displayName() : it.id();
                g.method_51433(this.field_22793, truncatePx(name, cTotal - cName - 4),  cName,   rowY, 0xEEEEEE, false);
                g.method_51433(this.field_22793, String.valueOf(it.total()),            cTotal,  rowY, 0xFFFFAA, false);
                // Averages over all community chests, not only those containing the item: 30 items
                // over 12 chests shows 2.50. A chest count of 0 shows 0.00 instead of dividing by
                // zero.
                double avg = summary.chestCount() > 0 ? (double) it.total() / summary.chestCount() : 0;
                g.method_51433(this.field_22793, String.format("%.2f", avg),            cAvg,    rowY, 0xAAFFAA, false);
                g.method_51433(this.field_22793, String.valueOf(it.chests()),           cChests, rowY, 0xAAAAAA, false);
            }
        }
        g.method_44380();

        if (items.size() > visRows && visRows > 0) {
            int sbX = contentX + contentW - 2;
            float ratio = (float) visRows / items.size();
            int sbH = Math.max(8, (int)(listH * ratio));
            int sbOff = maxScroll > 0 ? (int)((listH - sbH) * ((float) communityScrollRow / maxScroll)) : 0;
            g.method_25294(sbX, listStartY,         sbX + 2, listStartY + listH, 0xFF1A1A1A);
            g.method_25294(sbX, listStartY + sbOff, sbX + 2, listStartY + sbOff + sbH, 0xFF888888);
        }

        int footerY = contentY + contentH - 9;
        g.method_25294(contentX, footerY - 2, contentX + contentW, footerY - 1, 0xFF282828);
        // Pluralises each count separately, for example "1 community chest · 4 item types".
        g.method_51433(this.field_22793,
            summary.chestCount() + " community chest" + (summary.chestCount() != 1 ? "s" : "")
                + " · " + items.size() + " item type" + (items.size() != 1 ? "s" : ""),
            contentX, footerY, 0x666666, false);
    }

    // -------------------------------------------------------------------------
    // XP Stats tab rendering
    // -------------------------------------------------------------------------
    private void renderXpTab(net.minecraft.class_332 g) {
        // Reads the live ProfessionTracker list on every frame, so rates and progress update while
        // the screen is open without a rebuild.
        List<ProfessionTracker.Entry> entries = allProfessions();

        // ---- Column header (fixed, no scroll) ----------------------------------
        int headerY = contentY + 1;
        int cName   = contentX;
        int cLevel  = contentX + 110;
        int cBar    = contentX + 130;
        int barW    = 65;
        // The percentage text starts 3 pixels after the end of the 65-pixel bar.
        int cPct    = cBar + barW + 3;
        int cCurr   = contentX + 236;
        int cAvg    = contentX + 286;
        int cPeak   = contentX + 334;

        g.method_25294(contentX, headerY - 1, contentX + contentW, headerY + 9, 0x44222244);
        g.method_51433(this.field_22793, "Profession / Skill", cName,  headerY, 0xAAAAAA, false);
        g.method_51433(this.field_22793, "Lv",               cLevel, headerY, 0xAAAAAA, false);
        g.method_51433(this.field_22793, "Progress",         cBar,   headerY, 0xAAAAAA, false);
        g.method_51433(this.field_22793, "XP/hr",            cCurr,  headerY, 0xAAAAAA, false);
        g.method_51433(this.field_22793, "Avg",              cAvg,   headerY, 0xAAAAAA, false);
        g.method_51433(this.field_22793, "Peak",             cPeak,  headerY, 0xAAAAAA, false);

        // ---- Scrollable list ---------------------------------------------------
        int listStartY = contentY + 12;
        // The list starts just below the 12-pixel header and has no footer row, so at contentH 254
        // it holds 242 / 11 = 22 rows.
        int listH      = contentH - 12;
        int visRows    = listH / LIST_ROW_H;
        int maxScroll = Math.max(0, entries.size() - visRows);
        xpScrollRow = class_3532.method_15340(xpScrollRow, 0, maxScroll);

        // Checked after the scroll clamp, which has already reset the row to 0, so a list that
        // later fills starts at its top.
        if (entries.isEmpty()) {
            g.method_25300(this.field_22793,
                "No XP data — enable XP Tracker and gain some XP",
                contentX + contentW / 2, listStartY + 30, 0x777777);
            return;
        }

        g.method_44379(contentX, listStartY, contentX + contentW, listStartY + listH);
        for (int i = 0; i < visRows && i + xpScrollRow < entries.size(); i++) {
            ProfessionTracker.Entry e = entries.get(i + xpScrollRow);
            int rowY = listStartY + i * LIST_ROW_H;

            if (i % 2 == 0) {
                g.method_25294(contentX, rowY, contentX + contentW, rowY + LIST_ROW_H - 1, 0x15FFFFFF);
            }

            // Name — truncated in pixels to stay before the level column
            g.method_51433(this.field_22793, truncatePx(e.name, cLevel - cName - 2), cName, rowY, 0xEEEEEE, false);

            // Level — show prestige adjacent if present
            if (e.level > 0) {
                // The prestige is appended in grey only when it is positive; level 45 at prestige
                // 2 shows 45(P2).
                String lv = e.prestige > 0 ? e.level + "§7(P" + e.prestige + ")§r" : String.valueOf(e.level);
                g.method_51433(this.field_22793, lv, cLevel, rowY, 0xFFFF88, false);
            }

            // Progress bar + percentage
            int barY = rowY + 2;
            g.method_25294(cBar, barY, cBar + barW, barY + 5, 0xFF1C1C1C);
            if (e.percent > 0) {
                // percent is a fraction of one; 0.4 fills (int)(65 × 0.4) = 26 pixels of the
                // 65-pixel bar.
                int filled = (int)(barW * class_3532.method_15363(e.percent, 0f, 1f));
                g.method_25294(cBar, barY, cBar + filled, barY + 5, 0xFF2E9B55);
            }
            g.method_51433(this.field_22793, String.format("%.1f%%", e.percent * 100f), cPct, rowY, 0xAAFFAA, false);

            // Current XP/hr
            if (e.cachedXpRatePerMs > 0) {
                // Rates are stored per millisecond, and multiplying by 3,600,000 gives a rate per
                // hour; 0.5 XP/ms shows as 1.80M.
                long ph = (long)(e.cachedXpRatePerMs * 3_600_000f);
                g.method_51433(this.field_22793, fmtNum(ph), cCurr, rowY, 0xAAEEFF, false);
            } else {
                g.method_51433(this.field_22793, "--", cCurr, rowY, 0x444455, false);
            }

            // Lifetime average XP/hr
            float avgRate = e.allTimeAvgXpRatePerMs();
            if (avgRate > 0) {
                long ph = (long)(avgRate * 3_600_000f);
                g.method_51433(this.field_22793, fmtNum(ph), cAvg, rowY, 0x88CCFF, false);
            } else {
                g.method_51433(this.field_22793, "--", cAvg, rowY, 0x444455, false);
            }

            // Peak XP/hr — gold tint
            if (e.peakXpRatePerMs > 0) {
                long ph = (long)(e.peakXpRatePerMs * 3_600_000f);
                g.method_51433(this.field_22793, fmtNum(ph), cPeak, rowY, 0xFFBB55, false);
            } else {
                g.method_51433(this.field_22793, "--", cPeak, rowY, 0x444455, false);
            }
        }
        g.method_44380();

        // Right-edge scroll indicator
        if (entries.size() > visRows && visRows > 0) {
            int sbX   = contentX + contentW - 2;
            float r   = (float) visRows / entries.size();
            int sbH   = Math.max(8, (int)(listH * r));
            int sbOff = maxScroll > 0
                ? (int)((listH - sbH) * ((float) xpScrollRow / maxScroll)) : 0;
            g.method_25294(sbX, listStartY,         sbX + 2, listStartY + listH, 0xFF1A1A1A);
            g.method_25294(sbX, listStartY + sbOff,  sbX + 2, listStartY + sbOff + sbH, 0xFF888888);
        }
    }

    // -------------------------------------------------------------------------
    // Level Calculator tab rendering
    // -------------------------------------------------------------------------
    private void renderLevelCalcTab(net.minecraft.class_332 g) {
        // Positions mirror initLevelCalcTab: the first input row is at contentY + ROW_H + 4, the
        // second ROW_H + 3 lower, and the text is offset 3 pixels to sit inside the 14-pixel
        // boxes.
        int y = contentY + ROW_H + 4;   // after profession quick-select row

        // Labels for the two inputs (match widget positions from initLevelCalcTab)
        g.method_51433(this.field_22793, "Current Level:", contentX, y + 3, 0xCCCCCC, false);
        y += ROW_H + 3;
        g.method_51433(this.field_22793, "Target Level:", contentX, y + 3, 0xCCCCCC, false);

        // Selected profession info — absolute positions to the right of the input boxes
        ProfessionTracker.Entry sel = findProfession(calcProfession);
        int infoX = contentX + 140;   // start right after the 95px label + 38px box + gap
        // Three pixels below the first input row, so the info text lines up with the label text.
        int iy    = contentY + ROW_H + 7;          // aligned with first input row text
        if (sel != null) {
            g.method_51433(this.field_22793,
                "§7tracker: §a" + String.format("%.1f%%", sel.percent * 100f),
                infoX, iy, 0xFFFFFF, false);
            // Current session rate
            if (sel.cachedXpRatePerMs > 0) {
                long sessRate = (long)(sel.cachedXpRatePerMs * 3_600_000f);
                g.method_51433(this.field_22793,
                    "§7rate: §b" + fmtNum(sessRate) + " §7XP/hr",
                    infoX, iy + ROW_H + 3, 0xFFFFFF, false);
            } else {
                // Fall back to lifetime average when no live session rate
                float avgRate = sel.allTimeAvgXpRatePerMs();
                if (avgRate > 0) {
                    long avgRateHr = (long)(avgRate * 3_600_000f);
                    g.method_51433(this.field_22793,
                        "§7avg: §3" + fmtNum(avgRateHr) + " §7XP/hr",
                        infoX, iy + ROW_H + 3, 0xFFFFFF, false);
                }
            }
        }

        // ---- Calculation results ----------------------------------------------
        // Results start below the two input rows.
        int resY = contentY + ROW_H + 4 + (ROW_H + 3) * 2 + 6;

        // Parsed from the live box text on every frame, so the results follow typing immediately.
        int curLevel = safeParseLevel(levelEdit);
        int tarLevel = safeParseLevel(targetEdit);

        // Resolve the best rate to use for time predictions
        float effectiveRate = -1f;
        String rateSource = "";
        // Prefers the live session rate and falls back to the lifetime average. When neither is
        // positive it stays at −1, which hides the time lines below.
        if (sel != null) {
            if (sel.cachedXpRatePerMs > 0) {
                effectiveRate = sel.cachedXpRatePerMs;
                rateSource = "session";
            } else {
                float avg = sel.allTimeAvgXpRatePerMs();
                if (avg > 0) { effectiveRate = avg; rateSource = "avg"; }
            }
        }

        if (curLevel > 0) {
            // XP remaining in current level
            long xpThisLevel = xpRequired(curLevel);
            // The tracked fraction is applied to whichever level is typed. With no profession
            // selected it is 0, and the full requirement counts as remaining.
            double pct = sel != null ? class_3532.method_15363(sel.percent, 0f, 1f) : 0.0;
            // Example: level 2 needs 5,400 XP, so at 25 % progress xpDone = 1,350 and xpLeft =
            // 4,050.
            long xpDone  = (long)(pct * xpThisLevel);
            long xpLeft  = xpThisLevel - xpDone;

            // Label the raw requirement first (leftmost element)
            g.method_51433(this.field_22793,
                "Lv " + curLevel + " \u2192 " + (curLevel + 1) + ":  " + fmtNum(xpThisLevel)
                + " XP  (§e" + fmtNum(xpLeft) + " §7remaining§r)",
                contentX, resY, 0xDDDDDD, false);
            resY += LIST_ROW_H;

            if (effectiveRate > 0) {
                // XP divided by XP per millisecond gives milliseconds: 4,050 XP at 0.5 XP/ms is
                // 8,100 ms, shown as 8s.
                long msNext = (long)(xpLeft / effectiveRate);
                g.method_51433(this.field_22793,
                    "Time to next level: §a" + fmtTime(msNext) + " §8(" + rateSource + " rate§8)",
                    contentX, resY, 0xFFFFFF, false);
                resY += LIST_ROW_H;

                // Time to target level (when target > current+1)
                if (tarLevel > curLevel + 1) {
                    // Sum XP from next full level to (target-1), then add remaining in curLevel
                    long totalLeft = xpLeft;
                    // Adds the full requirement of each level strictly between the current and
                    // target levels. From level 2 to 5 with 4,050 left: 4,050 + 8,532 + 11,915 =
                    // 24,497 XP.
                    for (int lv = curLevel + 1; lv < tarLevel; lv++) {
                        totalLeft += xpRequired(lv);
                    }
                    long msTarget = (long)(totalLeft / effectiveRate);
                    g.method_51433(this.field_22793,
                        "Time to Lv " + tarLevel + ": §b" + fmtTime(msTarget)
                        + " §8(" + rateSource + " rate§8)",
                        contentX, resY, 0xFFFFFF, false);
                    resY += LIST_ROW_H;
                }
            } else {
                g.method_51433(this.field_22793,
                    "§7Gain XP to generate a rate estimate", contentX, resY, 0x555555, false);
                resY += LIST_ROW_H;
            }
        }

        resY += 3;
        g.method_25294(contentX, resY, contentX + contentW, resY + 1, 0xFF2A2A2A);
        resY += 3;

        // ---- XP reference table — column headers --------------------------------
        int cLevelCol = contentX;
        int cRel      = contentX + 26;
        int cXPLev    = contentX + 110;
        g.method_51433(this.field_22793, "Lv",          cLevelCol, resY, 0x888888, false);
        g.method_51433(this.field_22793, "XP to next", cRel,      resY, 0x888888, false);
        g.method_51433(this.field_22793, "Total XP",   cXPLev,    resY, 0x888888, false);
        resY += LIST_ROW_H;

        // The table fills whatever height the result lines leave, so it shows fewer rows when more
        // result lines are drawn.
        int tableH    = contentY + contentH - resY;
        int visRows   = tableH / LIST_ROW_H;
        // The reference table always covers levels 1 to 50, so the last scroll position shows
        // level 50 in the bottom row.
        int maxSc     = Math.max(0, 50 - visRows);
        calcScrollRow = class_3532.method_15340(calcScrollRow, 0, maxSc);

        g.method_44379(contentX, resY, contentX + contentW, resY + tableH);
        for (int i = 0; i < visRows; i++) {
            int lv = 1 + calcScrollRow + i;
            if (lv > 50) break;
            int rowY = resY + i * LIST_ROW_H;

            if (i % 2 == 0) {
                // The stripe covers only the left half, where the three columns sit; the
                // current-level highlight below spans the full width.
                g.method_25294(contentX, rowY, contentX + contentW / 2, rowY + LIST_ROW_H - 1, 0x15FFFFFF);
            }

            // Highlights the typed current level when it lies between 1 and 50 and its row is on
            // screen.
            boolean isCurLv = (lv == curLevel);
            int color = isCurLv ? 0xFFFF66 : 0xCCCCCC;
            if (isCurLv) {
                g.method_25294(contentX, rowY, contentX + contentW, rowY + LIST_ROW_H - 1, 0x22FFFF00);
            }
            g.method_51433(this.field_22793, String.valueOf(lv),         cLevelCol, rowY, color, false);
            g.method_51433(this.field_22793, fmtNum(xpRequired(lv)),            cRel,      rowY, color, false);
            g.method_51433(this.field_22793, fmtNum(totalXpRequired(lv)), cXPLev,    rowY, color, false);
        }
        g.method_44380();
    }

    /**
     * Wheel events go first to the widgets, with logical coordinates. If none of them uses the
     * event, the active tab's scroll row moves by three rows per notch.
     */
    @Override
    public boolean method_25401(double mx, double my, double sx, double sy) {
        // Let normal widget-level scroll pass through first
        if (super.method_25401(mx / scale, my / scale, sx, sy)) return true;
        // Any positive vertical amount scrolls up by 3 and anything else, 0 included, scrolls down
        // by 3; the size of the amount is ignored.
        int delta = sy > 0 ? -3 : 3;   // 3 rows per notch
        switch (activeTab) {
            // Only the lower bound is enforced here. The render methods clamp the upper bound
            // against their list length on the next frame.
            case LOOT         -> lootScrollRow     = Math.max(0, lootScrollRow + delta);
            case XP           -> xpScrollRow       = Math.max(0, xpScrollRow + delta);
            case LEVEL_CALC   -> calcScrollRow     = Math.max(0, calcScrollRow + delta);
            case FISHING      -> fishingScrollRow  = Math.max(0, fishingScrollRow + delta);
            case SUPPLY       -> supplyScrollRow   = Math.max(0, supplyScrollRow + delta);
            case COMMUNITY    -> communityScrollRow = Math.max(0, communityScrollRow + delta);
        }
        // Always reports the event as handled, even when the tab has nothing to scroll.
        return true;
    }

    @Override public boolean method_25421() { return false; }

    // -------------------------------------------------------------------------
    // XP formula
    //
    // f(n) = 2500 + 36250 * (1.08^(n-1) - 1)
    // -------------------------------------------------------------------------

    /** XP required to level from {@code level} to {@code level+1}. */
    public static long xpRequired(int level) {
        // A level of 0 or less needs no XP, so non-positive input returns 0.
        if (level <= 0) return 0L;
        // Worked values: level 1 → 2,500; level 2 → 2,500 + 36,250 × 0.08 = 5,400; level 3 → 2,500
        // + 36,250 × 0.1664 = 8,532; level 4 → 11,915 after rounding.
        return Math.round(2500.0 + 36_250.0 * (Math.pow(1.08, level - 1) - 1.0));
    }

    /** Cumulative XP from level 1 to {@code level} (i.e. sum of xpRequired(1..level-1)). */
    public static long totalXpRequired(int level) {
        // Sums one rounded term per level: totalXpRequired(1) = 0, totalXpRequired(2) = 2,500 and
        // totalXpRequired(3) = 7,900. The loop runs once per level below the argument.
        long total = 0L;
        for (int lv = 1; lv < level; lv++) total += xpRequired(lv);
        return total;
    }

    // -------------------------------------------------------------------------
    // Utility helpers
    // -------------------------------------------------------------------------

    /**
     * Truncate {@code s} with an ellipsis so its rendered pixel width ≤ {@code maxPx}.
     */
    private String truncatePx(String s, int maxPx) {
        // A string that already fits is returned unchanged, without an ellipsis.
        if (this.field_22793.method_1727(s) <= maxPx) return s;
        // Removes one character at a time and re-measures with the ellipsis attached. It stops at
        // one character, so a very small maxPx still yields that character plus the ellipsis,
        // which can be wider than maxPx.
        while (s.length() > 1 && this.field_22793.method_1727(s + "…") > maxPx) {
            s = s.substring(0, s.length() - 1);
        }
        return s + "…";
    }

    private List<ProfessionTracker.Entry> allProfessions() {
        // Only show professions that actually have data worth surfacing — a
        // captured level, a measured rate-per-hour, OR at least one historical
        // gain (lastXpGainMs > 0).
        List<ProfessionTracker.Entry> out = new ArrayList<>();
        // The list holds the tracker's own entry objects, so the values drawn from them are
        // current on every frame.
        for (ProfessionTracker.Entry e : ProfessionTracker.professions) {
            if (e.level > 0 || e.cachedXpRatePerMs > 0 || e.lastXpGainMs > 0) out.add(e);
        }
        return out;
    }

    /** Only professions that have a level captured — used for the Level Calc picker. */
    private List<ProfessionTracker.Entry> professionsWithLevel() {
        // Order follows ProfessionTracker.professions, which fixes the button order in the Level
        // Calc row.
        List<ProfessionTracker.Entry> out = new ArrayList<>();
        for (ProfessionTracker.Entry e : ProfessionTracker.professions) {
            if (e.level > 0) out.add(e);
        }
        return out;
    }

    private ProfessionTracker.Entry findProfession(String name) {
        // Null means no selection. Names match case-insensitively, and the first match wins.
        if (name == null) return null;
        for (ProfessionTracker.Entry e : ProfessionTracker.professions) {
            if (e.name.equalsIgnoreCase(name)) return e;
        }
        return null;
    }

    private static int safeParseLevel(net.minecraft.class_342 box) {
        // A null box (tab never opened) and empty text both read as 0, meaning no level, which
        // hides the result lines.
        if (box == null || box.method_1882().isEmpty()) return 0;
        try {
            // A typed 0 is raised to 1, so only an empty box hides the results. Text too large for
            // an int falls into the catch and reads as 0.
            return Math.max(1, Integer.parseInt(box.method_1882()));
        } catch (NumberFormatException ex) {
            return 0;
        }
    }

    private static String fmtNum(long n) {
        // Examples: 9,999 → 9999, 12,345 → 12.3K, 1,500,000 → 1.50M; below 10,000 the exact number
        // is shown.
        if (n >= 1_000_000) return String.format("%.2fM", n / 1_000_000.0);
        if (n >= 10_000)    return String.format("%.1fK", n / 1_000.0);
        return String.valueOf(n);
    }

    private static String fmtTime(long ms) {
        // Negative durations print ?.
        if (ms < 0) return "?";
        // Examples: 45,000 ms → 45s, 90,000 ms → 1m 30s, 3,725,000 ms → 1h 2m; seconds are dropped
        // once hours appear.
        long s = ms / 1000; if (s < 60) return s + "s";
        long m = s / 60;    if (m < 60) return m + "m " + s % 60 + "s";
        long h = m / 60;    return h + "h " + m % 60 + "m";
    }
}
