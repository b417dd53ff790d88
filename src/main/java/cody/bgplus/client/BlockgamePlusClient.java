/*
 * Sets up the client side once at startup: it loads the saved config, rewrites a few stored values
 * and saves the changes, loads the fishing and supply-drop trackers, then constructs and registers
 * each feature. After that it hooks world join and disconnect, builds the /bgplus command tree and
 * registers the keybinds. State is shared through the ModConfig.get() instance, which is changed
 * in place and written through AutoConfig's holder, and through the static key fields. Those
 * fields are assigned in registerKeybinds and then read by the end-of-tick handler and by the
 * listener attached to container screens.
 */
package cody.bgplus.client;

import cody.bgplus.client.config.ModConfig;
import cody.bgplus.client.config.ModMenuIntegration;
import cody.bgplus.client.features.AirWidgetFeature;
import cody.bgplus.client.features.BootyHudFeature;
import cody.bgplus.client.features.BootyStateManager;
import cody.bgplus.client.features.BootyTrackerFeature;
import cody.bgplus.client.features.CoinHudFeature;
import cody.bgplus.client.features.CooldownFeature;
import cody.bgplus.client.features.HungerAlertFeature;
import cody.bgplus.client.features.LeaderboardFeature;
import cody.bgplus.client.features.LootPingFeature;
import cody.bgplus.client.features.MapExportFeature;
import cody.bgplus.client.features.PartyFeature;
import cody.bgplus.client.features.PartyPingFeature;
import cody.bgplus.client.features.ProfileFeature;
import cody.bgplus.client.gui.HudLayoutScreen;
import cody.bgplus.client.gui.StatsScreen;
import cody.bgplus.client.mixin.BossHealthOverlayAccessor;
import cody.bgplus.client.stats.FishingTracker;
import cody.bgplus.client.stats.LootStatsTracker;
import cody.bgplus.client.stats.SupplyDropTracker;

import com.mojang.brigadier.arguments.StringArgumentType;

import java.util.Map;

import me.shedaniel.autoconfig.AutoConfig;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.command.v2.ClientCommandManager;
import net.fabricmc.fabric.api.client.command.v2.ClientCommandRegistrationCallback;
import net.fabricmc.fabric.api.client.command.v2.FabricClientCommandSource;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.keybinding.v1.KeyBindingHelper;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.client.screen.v1.ScreenEvents;
import net.fabricmc.fabric.api.client.screen.v1.ScreenKeyboardEvents;
import net.minecraft.class_1703;
import net.minecraft.class_1799;
import net.minecraft.class_2561;
import net.minecraft.class_304;
import net.minecraft.class_310;
import net.minecraft.class_345;
import net.minecraft.class_3675;
import net.minecraft.class_465;
import net.minecraft.class_9290;
import net.minecraft.class_9334;

/**
 * Client-side entry point. Registers the features, commands and keybinds.
 */
@Environment(EnvType.CLIENT)
public class BlockgamePlusClient implements ClientModInitializer {
    /**
     * Null until registerKeybinds assigns them. The end-of-tick lambda and the container-screen
     * key listener read these statics, and both are registered only after the assignments in the
     * same startup call.
     */
    public static class_304 openSettingsKey;
    public static class_304 openLayoutEditorKey;
    public static class_304 addLootPingItemKey;
    public static class_304 toggleBootyTrackerKey;
    public static class_304 archiveBootyKey;
    public static class_304 generateExploreSetKey;
    public static class_304 profileRefreshKey;
    public static class_304 copyBossBarDebugKey;
    public static class_304 copyContainerDebugKey;
    public static class_304 openStatsKey;
    public static class_304 partyPingKey;
    public static class_304 exportMapKey;
    public static class_304 togglePartyRelayKey;
    public static class_304 toggleSpellCyclerKey;
    public static class_304 openTeleportMenuKey;

    /**
     * Order matters. ModConfig.register() runs first because every later step reads
     * ModConfig.get(). Each stored-value rewrite saves right away, so it is already on disk before
     * the features read the config. The hooks, commands and keybinds come last, once the trackers
     * are loaded.
     */
    @Override
    public void onInitializeClient() {
        // Must come before any ModConfig.get() call, including the one just below, since the
        // rewrites read and change that instance.
        ModConfig.register();

        // Clear a legacy serverFilter value so the mod works on any server by
        // default; the user can still set a specific IP from Mod Menu if desired.
        ModConfig cfg = ModConfig.get();
        // The stored value is trimmed before the compare, so an exact match wrapped in spaces is
        // also cleared. Any other value, including one that differs only in case, is left as the
        // user set it.
        if ("mc.blockgame.info".equals(cfg.serverFilter.trim())) {
            cfg.serverFilter = "";
            // Saving right away writes the empty value to disk, so the match fails on the next
            // launch and the rewrite runs only once.
            AutoConfig.getConfigHolder(ModConfig.class).save();
        }

        // Apply BlurCompat's exclusion at startup and again on every join.
        BlurCompat.ensureExcluded();
        // A separate JOIN listener from the session reset below. Each listener does one
        // independent job on every join.
        net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents.JOIN
                .register((h, s, c) -> BlurCompat.ensureExcluded());

        // Reset the per-session stats on every world join.
        net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents.JOIN
                .register((h, s, c) -> SessionTracker.reset());

        // Loaded here so that FishingTracker.catchesSince, which the /bgplus session summary uses,
        // has the stored catches to work from.
        FishingTracker.get().load();
        // Community supply drops: load persisted local tracker state and rebuild
        // local markers from it.
        SupplyDropTracker.get().load();
        // Called after load() so the rebuilt markers come from the state that was just read back,
        // not from an empty tracker.
        SupplyDropTracker.get().rebuildWaypoints(ModConfig.get());

        // Fill in the default service URLs for any that are blank.
        {
            // Collects the three checks so that AutoConfig writes the file at most once, and not
            // at all when every URL is already set.
            boolean dirty = false;
            if (cfg.communityEndpointUrl.isBlank()) {
                cfg.communityEndpointUrl = ModConfig.DEFAULT_COMMUNITY_ENDPOINT;
                dirty = true;
            }
            // Both null and blank count as unset here. communityEndpointUrl above is tested only
            // with isBlank().
            if (cfg.partyRelayUrl == null || cfg.partyRelayUrl.isBlank()) {
                cfg.partyRelayUrl = "ws://relay.example:1076/party";
                dirty = true;
            }
            if (cfg.mapServerUrl == null || cfg.mapServerUrl.isBlank()) {
                cfg.mapServerUrl = "http://relay.example:1076";
                dirty = true;
            }
            // A single save covers one, two or three filled fields. For example, if only
            // mapServerUrl was blank, one field changes and one save happens.
            if (dirty) AutoConfig.getConfigHolder(ModConfig.class).save();
        }

        // Blank the old default bootyXaeroFolder so the resolver auto-detects
        // the correct folder.
        {
            // Null is turned into "" first so trim() and the compare below can't fail. A stored
            // folder that matches after trimming is cleared so the resolver picks the folder
            // itself.
            String f = cfg.bootyXaeroFolder == null ? "" : cfg.bootyXaeroFolder.trim();
            if ("Multiplayer_mc.blockgame.info".equals(f)) {
                cfg.bootyXaeroFolder = "";
                AutoConfig.getConfigHolder(ModConfig.class).save();
            }
        }

        // Migrate the legacy "only show these" explore filter into the hidden
        // list: every known category that was not shown becomes hidden, then the
        // legacy filter is cleared.
        {
            // Runs only while the old show-only list has entries. Every known category not named
            // in it is added to the hidden list. Example: known categories A, B and C, a filter of
            // [" a "] and an empty hidden list give hidden [B, C]. Matching trims and ignores
            // case.
            if (cfg.exploreStructureFilter != null && !cfg.exploreStructureFilter.isEmpty()) {
                for (String cat : BootyStateManager.knownCategories()) {
                    boolean wasShown = cfg.exploreStructureFilter.stream()
                            .anyMatch(s -> s.trim().equalsIgnoreCase(cat));
                    // Stops duplicates: a category that the hidden list already holds in any case
                    // or spacing is not added a second time.
                    boolean alreadyHidden = cfg.exploreHiddenStructures.stream()
                            .anyMatch(h -> h.trim().equalsIgnoreCase(cat));
                    if (!wasShown && !alreadyHidden) {
                        cfg.exploreHiddenStructures.add(cat);
                    }
                }
                // Clearing and then saving leaves the list empty on disk, so the guard above skips
                // the whole block on later launches.
                cfg.exploreStructureFilter.clear();
                AutoConfig.getConfigHolder(ModConfig.class).save();
            }
        }

        // Each feature is built and registered once here. The instances are not stored, so
        // anything they need later has to be set up inside register().
        new HungerAlertFeature().register();
        new CoinHudFeature().register();
        new LootPingFeature().register();
        new BootyTrackerFeature().register();
        new BootyHudFeature().register();
        new ProfileFeature().register();
        new CooldownFeature().register();
        new cody.bgplus.client.features.SpellCyclerFeature().register();
        new cody.bgplus.client.features.ProfessionFeature().register();
        new cody.bgplus.client.features.LootRecorderFeature().register();
        new cody.bgplus.client.features.FishingUtilsFeature().register();
        new cody.bgplus.client.features.ActionBarFeature().register();

        // Party / health-link features.
        new PartyFeature().register();
        new PartyPingFeature().register();
        new MapExportFeature().register();
        new AirWidgetFeature().register();
        new LeaderboardFeature().register();
        // The option is read only once, here at startup. In this method a later change to
        // fishingTabbedOutRightClick does not call install().
        if (ModConfig.get().fishingTabbedOutRightClick) {
            cody.bgplus.client.features.TabbedOutClickFeature.get().install();
        }

        // Runs after every feature is registered, so command and key handlers only come into use
        // once the features they call have been set up.
        registerCommunityHooks();
        registerGuiScaleForcer();
        registerCommands();
        registerKeybinds();
        registerScreenKeybinds();
    }

    /** Wire the Apps Script community supply drops backend to world join/disconnect. */
    private void registerCommunityHooks() {
        // Record logout time on disconnect (use lastLogoutMs as the "since" for the next fetch).
        ClientPlayConnectionEvents.DISCONNECT.register((h, c) -> {
            // The logout time is recorded only when ServerGuard allows the current server. That
            // time becomes the lower bound of the fetch on the next join.
            if (ServerGuard.isAllowed()) {
                SupplyDropTracker.get().recordLogout();
            }
        });

        // On join, wait 5 seconds then fetch community drops since last logout.
        ClientPlayConnectionEvents.JOIN.register((h, s, c) -> {
            // On a server ServerGuard rejects, nothing is scheduled, so the community fetch never
            // starts there.
            if (!ServerGuard.isAllowed()) return;
            // The 5-second wait runs on its own thread so the client thread is not blocked.
            // c.execute then hands the fetch back to the client, where the config and tracker are
            // read.
            Thread t = new Thread(() -> {
                try {
                    // If the sleep is interrupted, the exception is dropped and the fetch is
                    // scheduled at once instead of after the full delay.
                    Thread.sleep(5000);
                } catch (InterruptedException ignored) {}
                c.execute(() -> {
                    ModConfig config = ModConfig.get();
                    // Checked after the delay, not at join time, so an endpoint that is blank when
                    // the task runs skips the fetch.
                    if (config.communityEndpointUrl.isBlank()) return;
                    // The since-time comes from the last recordLogout(), so the fetch asks only
                    // for drops reported after this client last disconnected.
                    long sinceMs = SupplyDropTracker.get().getLastLogoutMs();
                    SupplyDropTracker.get().fetchCommunityDrops(sinceMs, config);
                });
            }, "bgplus-community-join");
            // As a daemon thread, a wait still pending when the game exits does not keep the JVM
            // running.
            t.setDaemon(true);
            t.start();
        });
    }

    /**
     * Shift the in-game GUI scale if the user configured one.
     *
     * Runs on join after a short delay so vanilla has finished its own init
     * (applying its last-saved guiScale setting) before we override it.
     * Setting to 0 means "leave alone".
     */
    private void registerGuiScaleForcer() {
        // A JOIN listener of its own. On each join it reads forceGuiScale again, so a changed
        // setting applies on the next world join.
        net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents.JOIN
                .register((h, s, c) -> {
                    int scale = ModConfig.get().forceGuiScale;
                    // Zero or a negative value leaves the game's own scale untouched, and no
                    // thread is started.
                    if (scale <= 0) return;
                    Thread t = new Thread(() -> {
                        // A 2-second wait on a daemon thread. An interrupt is ignored and the
                        // scale is applied early.
                        try { Thread.sleep(2000); } catch (InterruptedException ignored) {}
                        c.execute(() -> {
                            // Runs inside c.execute, so writing the option with method_41748 and
                            // the method_15993 call right after it both happen on the client
                            // thread, in this order.
                            c.field_1690.field_1868.method_41748(scale);
                            c.method_15993();
                        });
                    }, "bgplus-gui-scale");
                    t.setDaemon(true);
                    t.start();
                });
    }

    /**
     * Register per-screen hotkeys. Fabric API's ScreenKeyboardEvents lets us attach
     * keyboard listeners to screens as they open. Used currently for the container debug copy.
     */
    private void registerScreenKeybinds() {
        // AFTER_INIT fires each time a screen is set up. Only class_465 screens get a listener,
        // which is attached to that screen instance and bound through the pattern variable
        // containerScreen.
        ScreenEvents.AFTER_INIT.register((mc, screen, width, height) -> {
            if (!(screen instanceof class_465<?> containerScreen)) return;
            ScreenKeyboardEvents.afterKeyPress(screen).register((s, key, scancode, modifiers) -> {
                // Every key press on the screen reaches this lambda. Only a press for which
                // copyContainerDebugKey.method_1417 returns true goes on to build the dump.
                if (!copyContainerDebugKey.method_1417(key, scancode)) return;
                class_1703 menu = containerScreen.method_17577();
                StringBuilder sb = new StringBuilder();
                sb.append("Title: ").append(containerScreen.method_25440().getString()).append("\n");
                // The total counts every slot, but the loop below skips empty stacks and prints
                // each one under its real slot index. So if only slots 0 and 3 hold items, the
                // lines are [0] and [3].
                sb.append("Total slots: ").append(menu.field_7761.size()).append("\n");
                for (int i = 0; i < menu.field_7761.size(); i++) {
                    class_1799 stack = menu.field_7761.get(i).method_7677();
                    if (stack.method_7960()) continue;
                    sb.append("[").append(i).append("] ").append(stack.method_7964().getString())
                      .append(" x").append(stack.method_7947()).append("\n");
                    // The lore component may be missing, so it is checked for null. Each of its
                    // lines is printed under its item with a "  >> " prefix.
                    class_9290 lore = stack.method_57824(class_9334.field_49632);
                    if (lore != null) {
                        for (class_2561 line : lore.comp_2400())
                            sb.append("  >> ").append(line.getString()).append("\n");
                    }
                }
                // trim() removes the newline at the end of the last line before the text is placed
                // on the clipboard.
                mc.field_1774.method_1455(sb.toString().trim());
                // The clipboard copy already happened even without a player. Only the confirmation
                // message needs field_1724, so it is null-checked.
                if (mc.field_1724 != null)
                    mc.field_1724.method_7353(class_2561.method_43470("§a[Blockgame+] Container info copied to clipboard."), true);
            });
        });
    }

    /** Client commands under /bgplus. */
    private void registerCommands() {
        // Registered through the client command callback. Every executes lambda returns 1,
        // including those that only report a failure message.
        ClientCommandRegistrationCallback.EVENT.register((dispatcher, registryAccess) ->
            dispatcher.register(ClientCommandManager.literal("bgplus")
                .then(ClientCommandManager.literal("copy")
                    .executes(ctx -> {
                        // The last action-bar text kept by ActionBarTracker is copied and echoed
                        // back exactly as stored.
                        String text = ActionBarTracker.lastText;
                        class_310.method_1551().field_1774.method_1455(text);
                        ctx.getSource().sendFeedback(class_2561.method_43470(
                            "[Blockgame+] Copied to clipboard: " + text));
                        return 1;
                    })
                )
                .then(ClientCommandManager.literal("booty")
                    // /bgplus booty archive — archive the current booty waypoints
                    // under a tag and reset the tracker for the new week.
                    .then(ClientCommandManager.literal("archive")
                        .executes(ctx -> {
                            class_310 mc = class_310.method_1551();
                            // A null tag means nothing was archived, so the command stays silent,
                            // as the archive keybind does.
                            String tag = BootyTrackerFeature.handleArchiveCommand(mc);
                            if (tag != null) ctx.getSource().sendFeedback(class_2561.method_43470(
                                "§a[Blockgame+] Booty waypoints archived as §f" + tag
                                + "§a. Tracker reset for the new week."));
                            return 1;
                        })
                    )
                    // /bgplus booty record <name> — records the nearby cluster
                    // of opened chests as a named structure and rebuilds the
                    // waypoints from the updated config.
                    .then(ClientCommandManager.literal("record")
                        .then(ClientCommandManager.argument("name", StringArgumentType.greedyString())
                            .executes(ctx -> {
                                class_310 mc = class_310.method_1551();
                                String name = StringArgumentType.getString(ctx, "name");
                                // A null result means no cluster was recorded. Waypoints are
                                // rebuilt only on success, and the failure message says why.
                                String result = BootyTrackerFeature.handleRecordCommand(mc, name);
                                if (result != null) {
                                    ModConfig config = ModConfig.get();
                                    BootyStateManager.get().rebuildWaypoints(config);
                                    ctx.getSource().sendFeedback(class_2561.method_43470(
                                        "§a[Blockgame+] Structure recorded: §f" + result
                                        + "§a. Waypoints updated."));
                                } else {
                                    ctx.getSource().sendFeedback(class_2561.method_43470(
                                        "§c[Blockgame+] No cluster with 2+ chests found nearby."
                                        + " Open all the structure's chests first, then run this command."));
                                }
                                return 1;
                            })
                        )
                    )
                    // /bgplus booty export — export the current state to a file
                    // in bgplus/exports/.
                    .then(ClientCommandManager.literal("export")
                        .executes(ctx -> {
                            class_310 mc = class_310.method_1551();
                            // The returned filename is used as-is in both the saved path and the
                            // import hint, so the user can paste it straight into the import
                            // command.
                            String filename = BootyTrackerFeature.handleExportCommand(mc);
                            ctx.getSource().sendFeedback(class_2561.method_43470(
                                "§a[Blockgame+] State exported: §fbgplus/exports/" + filename
                                + "\n§7Share this file or use §f/bgplus booty import " + filename
                                + " §7to load it on another instance."));
                            return 1;
                        })
                    )
                    // /bgplus booty import <filename> — merge a previously exported file.
                    .then(ClientCommandManager.literal("import")
                        .then(ClientCommandManager.argument("filename", StringArgumentType.greedyString())
                            .executes(ctx -> {
                                class_310 mc = class_310.method_1551();
                                String filename = StringArgumentType.getString(ctx, "filename");
                                // A negative count signals failure. Zero still counts as success
                                // and reports that no new chests were imported.
                                int count = BootyTrackerFeature.handleImportCommand(mc, filename);
                                if (count >= 0) {
                                    ctx.getSource().sendFeedback(class_2561.method_43470(
                                        "§a[Blockgame+] Imported §f" + count + "§a new chests from §f"
                                        + filename + "§a."));
                                } else {
                                    ctx.getSource().sendFeedback(class_2561.method_43470(
                                        "§c[Blockgame+] Import failed — make sure §f" + filename
                                        + "§c is in the §fbgplus/exports/§c folder."));
                                }
                                return 1;
                            })
                        )
                    )
                    // /bgplus booty explore — generate the explore set of chest
                    // waypoints. Also bound to a keybind for in-game use.
                    .then(ClientCommandManager.literal("explore")
                        .executes(ctx -> {
                            class_310 mc = class_310.method_1551();
                            // explore and explore reset both call handleExploreCommand. Only the
                            // feedback text differs.
                            int count = BootyTrackerFeature.handleExploreCommand(mc);
                            ctx.getSource().sendFeedback(class_2561.method_43470(
                                "§a[Blockgame+] Explore set created with §f" + count
                                + "§a chest waypoints. Open chests during your run to mark them visited."));
                            return 1;
                        })
                        // /bgplus booty explore reset — regenerate the explore set.
                        .then(ClientCommandManager.literal("reset")
                            .executes(ctx -> {
                                class_310 mc = class_310.method_1551();
                                int count = BootyTrackerFeature.handleExploreCommand(mc);
                                ctx.getSource().sendFeedback(class_2561.method_43470(
                                    "§a[Blockgame+] Explore set reset with §f" + count
                                    + "§a waypoints."));
                                return 1;
                            })
                        )
                    )
                    // /bgplus booty xaero — diagnose Xaero waypoint wiring. Shows
                    // the configured folder vs. what's actually on disk, the
                    // connected server's IP, and whether the waypoint file exists.
                    // Use when waypoints aren't appearing in Xaero's main screen.
                    .then(ClientCommandManager.literal("xaero")
                        .executes(ctx -> {
                            // Builds its report from the config, the file system and the current
                            // server entry. See printXaeroDiagnostic.
                            printXaeroDiagnostic(ctx.getSource());
                            return 1;
                        })
                    )
                )
                .then(ClientCommandManager.literal("profile")
                    // /bgplus profile refresh — re-send /profile and arm the
                    // auto-close so the buff slots are read without leaving the
                    // screen open.
                    .then(ClientCommandManager.literal("refresh")
                        .executes(ctx -> {
                            class_310 mc = class_310.method_1551();
                            // The flag is set before the command is sent, so it is already on when
                            // the /profile reply comes in.
                            ProfileTracker.pendingAutoClose = true;
                            if (mc.field_1724 != null) mc.field_1724.field_3944.method_45730("profile");
                            ctx.getSource().sendFeedback(class_2561.method_43470(
                                    "§7[Blockgame+] Sent §f/profile§7 — will auto-close after reading buff slots."));
                            return 1;
                        })
                    )
                )
                .then(ClientCommandManager.literal("session")
                    // Session summary — time, coins, fish, chests and XP since
                    // the session started.
                    .executes(ctx -> {
                        // Reads the SessionTracker start time, which the JOIN listener resets, so
                        // the totals cover the current world session.
                        printSessionSummary(ctx.getSource());
                        return 1;
                    })
                )
                .then(ClientCommandManager.literal("map")
                    // /bgplus map reset — clear the locally cached map tiles for
                    // the current dimension. The server's tiles stay untouched.
                    .then(ClientCommandManager.literal("reset")
                        .executes(ctx -> {
                            // A negative return signals that the reset could not run. Zero or more
                            // is the number of cleared tiles.
                            int n = MapExportFeature.resetLocalTiles();
                            if (n >= 0) {
                                ctx.getSource().sendFeedback(class_2561.method_43470(
                                    "§a[Blockgame+] Cleared §f" + n + "§a local map tile(s) for this dimension."
                                    + " Re-explore to regenerate.\n§7(For a full team wipe, also delete the"
                                    + " server's §fmaptiles/§7 folder.)"));
                            } else {
                                ctx.getSource().sendFeedback(class_2561.method_43470(
                                    "§c[Blockgame+] Map reset failed — are you in a world with the map feature on?"));
                            }
                            return 1;
                        })
                    )
                )
                .then(ClientCommandManager.literal("audio")
                    // /bgplus audio — Probe the OpenAL source pool by allocating
                    // until exhaustion, then immediately freeing the batch. Reports
                    // how many sources were free at the moment of the call.
                    .executes(ctx -> {
                        FabricClientCommandSource src = ctx.getSource();
                        // The probe is queued with execute rather than run inside the command
                        // callback. The captured src is used for the feedback once it has run.
                        class_310.method_1551().execute(() -> probeAudioPool(src));
                        return 1;
                    })
                )
            )
        );
    }

    /**
     * Uses one start time for every counter, so the fish and chest counts cover the same window as
     * the time played.
     */
    private static void printSessionSummary(FabricClientCommandSource src) {
        long start   = SessionTracker.startMs();
        // The duration is measured from the SessionTracker start, which is reset on every world
        // join.
        long durMs   = System.currentTimeMillis() - start;
        long coins   = SessionTracker.coins();
        long fish    = FishingTracker.get().catchesSince(start);
        int  chests  = LootStatsTracker.get().chestsSince(start);
        java.util.Map<String, Long> xp = SessionTracker.xpDescending();

        src.sendFeedback(class_2561.method_43470("§6§l=== Blockgame+ Session ==="));
        src.sendFeedback(class_2561.method_43470("§7Time played: §f" + fmtDuration(durMs)));
        // %,d adds grouping separators for the default locale, so 12345 prints as "12,345" in an
        // English locale.
        src.sendFeedback(class_2561.method_43470("§7Coins earned: §e+" + String.format("%,d", coins)));
        src.sendFeedback(class_2561.method_43470("§7Fish caught: §b" + fish));
        src.sendFeedback(class_2561.method_43470("§7Chests opened: §a" + chests));
        if (xp.isEmpty()) {
            src.sendFeedback(class_2561.method_43470("§7XP gained: §8none yet"));
        } else {
            src.sendFeedback(class_2561.method_43470("§7XP gained:"));
            int shown = 0;
            for (java.util.Map.Entry<String, Long> e : xp.entrySet()) {
                // The post-increment test lets shown take the values 0 to 7 through and breaks at
                // 8. At most eight skills are listed, in the iteration order of xpDescending().
                if (shown++ >= 8) break;
                src.sendFeedback(class_2561.method_43470(
                    "  §7• §f" + e.getKey() + " §a+" + String.format("%,d", e.getValue())));
            }
        }
    }

    /**
     * Compares the folder the config resolves to with the Multiplayer_ folders that exist under
     * xaero/minimap in the game directory.
     */
    private static void printXaeroDiagnostic(FabricClientCommandSource src) {
        cody.bgplus.client.config.ModConfig cfg = cody.bgplus.client.config.ModConfig.get();
        java.nio.file.Path root = net.fabricmc.loader.api.FabricLoader.getInstance()
            .getGameDir().resolve("xaero/minimap");
        String resolved = cody.bgplus.client.features.BootyStateManager.resolveXaeroFolder(cfg);
        // The expected waypoint file sits at a fixed subpath: the resolved folder, then
        // dim%minecraft$resource, then cm$new_1.txt.
        java.nio.file.Path wpFile = root.resolve(resolved).resolve("dim%minecraft$resource").resolve("cm$new_1.txt");
        // method_1558 can return null, for example when no server entry is active. Both it and
        // field_3761 are null-checked and replaced by "(none)".
        net.minecraft.class_642 server = net.minecraft.class_310.method_1551().method_1558();
        src.sendFeedback(class_2561.method_43470("§6=== Blockgame+ Xaero diagnostic ==="));
        src.sendFeedback(class_2561.method_43470("§7Config folder: §f" + (cfg.bootyXaeroFolder != null && !cfg.bootyXaeroFolder.isBlank() ? cfg.bootyXaeroFolder : "(blank → auto-detect)")));
        src.sendFeedback(class_2561.method_43470("§7Connected IP: §f" + (server != null && server.field_3761 != null ? server.field_3761 : "(none)")));
        src.sendFeedback(class_2561.method_43470("§7→ Using folder: §e" + resolved));
        // Lines are counted only when the file exists. A read error is dropped and the count stays
        // 0.
        boolean exists = java.nio.file.Files.exists(wpFile);
        long lines = 0;
        if (exists) {
            try (java.util.stream.Stream<String> st = java.nio.file.Files.lines(wpFile)) { lines = st.count(); }
            catch (Exception ignored) {}
        }
        src.sendFeedback(class_2561.method_43470("§7Waypoint file: " + (exists ? "§aexists §7(" + lines + " lines)" : "§cMISSING")));
        src.sendFeedback(class_2561.method_43470("§7Xaero server folders on disk:"));
        // Only directories whose names start with "Multiplayer_" are listed. If root is missing or
        // unreadable, the exception message is printed instead.
        try (java.util.stream.Stream<java.nio.file.Path> s = java.nio.file.Files.list(root)) {
            // A one-element array, because the forEach lambda can't assign to a local variable but
            // can set an array element.
            boolean[] any = {false};
            s.filter(java.nio.file.Files::isDirectory)
             .filter(p -> p.getFileName().toString().startsWith("Multiplayer_"))
             .forEach(p -> {
                 any[0] = true;
                 // Marks whether each listed folder has the same dim%minecraft$resource subfolder
                 // used for wpFile above.
                 boolean hasDim = java.nio.file.Files.isDirectory(p.resolve("dim%minecraft$resource"));
                 src.sendFeedback(class_2561.method_43470("  §8• §f" + p.getFileName() + (hasDim ? " §a[resource dim ✓]" : " §8[no resource dim]")));
             });
            // Printed only when the filtered stream produced no folders at all.
            if (!any[0]) src.sendFeedback(class_2561.method_43470("  §c(none — is Xaero installed, and have you opened the minimap here?)"));
        } catch (Exception e) { src.sendFeedback(class_2561.method_43470("  §c" + e.getMessage())); }
        src.sendFeedback(class_2561.method_43470("§7If the §efolder in use§7 has §a[resource dim ✓]§7 and shows your waypoint count, make sure that set is the active one in Xaero's waypoint menu."));
    }

    /**
     * Whole seconds only. 3,725,000 ms gives "1h 2m", dropping the seconds. 125,000 ms gives "2m
     * 05s". 9,000 ms gives "9s". A negative duration clamps to 0 and prints "0s".
     */
    private static String fmtDuration(long ms) {
        long s = Math.max(0, ms / 1000);
        long h = s / 3600;
        long m = (s % 3600) / 60;
        long sec = s % 60;
        if (h > 0) return h + "h " + m + "m";
        if (m > 0) return m + "m " + String.format("%02d", sec) + "s";
        return sec + "s";
    }

    /**
     * OpenAL source-pool audio diagnostic.
     *
     * <p>Free count: call alGenSources until it reports an error (at most 1024
     * times) to count how many sources were free at the moment of the call, then
     * immediately delete the probe batch.
     *
     * <p>AL error: read AL_ERROR after the probe and report which error it is;
     * if none, report the error that stopped the probe.
     *
     * <p>Total: read the device's {@code ALC_MONO_SOURCES} (0x1010) attribute.
     * Occupied = total − free.
     *
     * <p>Only a temporary probe batch is allocated and immediately freed.
     */
    private static void probeAudioPool(FabricClientCommandSource src) {
        // Clears any error left in the error state, so the checks below see only errors from this
        // probe.
        org.lwjgl.openal.AL10.alGetError(); // flush any stale error from previous frames

        java.util.List<Integer> probed = new java.util.ArrayList<>();
        int probeErr = org.lwjgl.openal.AL10.AL_NO_ERROR; // the error that stopped the probe
        // The cap of 1024 ends the loop even if the pool never fails. In that case free is at most
        // 1024.
        for (int i = 0; i < 1024; i++) {
            int s = org.lwjgl.openal.AL10.alGenSources();
            int err = org.lwjgl.openal.AL10.alGetError();
            // The name from a failed call is not added to probed, so only successfully made
            // sources are counted and deleted.
            if (err != org.lwjgl.openal.AL10.AL_NO_ERROR) { probeErr = err; break; }
            probed.add(s);
        }
        // Each successful call added one entry, so the count equals the sources that were free.
        // For example, 240 successes followed by a failure give free = 240.
        int free = probed.size();
        // Every probed source is deleted at once, which gives the pool back its earlier free
        // count.
        for (int s : probed) { org.lwjgl.openal.AL10.alDeleteSources(s); }

        // ── Read AL_ERROR after the probe, else the error that stopped it ─────
        int alErr = org.lwjgl.openal.AL10.alGetError();
        // A clean state after the deletes means the error worth reporting is the one that stopped
        // the probe. If the probe hit the cap, that stays AL_NO_ERROR.
        if (alErr == org.lwjgl.openal.AL10.AL_NO_ERROR) alErr = probeErr;
        // Known codes get names. Any other value is shown in hex.
        String errStr = switch (alErr) {
            case org.lwjgl.openal.AL10.AL_NO_ERROR              -> "§aNONE";
            case org.lwjgl.openal.AL10.AL_INVALID_NAME          -> "§cINVALID_NAME";
            case org.lwjgl.openal.AL10.AL_INVALID_ENUM          -> "§cINVALID_ENUM";
            case org.lwjgl.openal.AL10.AL_INVALID_VALUE         -> "§cINVALID_VALUE";
            case org.lwjgl.openal.AL10.AL_INVALID_OPERATION     -> "§cINVALID_OPERATION";
            case org.lwjgl.openal.AL10.AL_OUT_OF_MEMORY        -> "§cOUT_OF_MEMORY";
            default                                             -> "§c0x" + Integer.toHexString(alErr);
        };

        // ── Total sources via ALC_MONO_SOURCES (0x1010) ──────────────────────
        long alContext = org.lwjgl.openal.ALC10.alcGetCurrentContext();
        // The device is looked up from the current context. The source total below comes from that
        // device.
        long device = org.lwjgl.openal.ALC10.alcGetContextsDevice(alContext);
        // A value of 0 or less is treated as unknown. The status and the two counts then skip the
        // total.
        int monoSources = org.lwjgl.openal.ALC11.alcGetInteger(device, org.lwjgl.openal.ALC11.ALC_MONO_SOURCES);

        // ── Report ───────────────────────────────────────────────────────────
        String status;
        // An empty pool is reported first. Otherwise the pool is nearly full when free falls below
        // a tenth of the total. Example: a total of 255 with 20 free gives 20 < 25.5, so "Nearly
        // full".
        if (free == 0) {
            status = "§c⚠ POOL EXHAUSTED";
        } else if (monoSources > 0 && free < monoSources * 0.1) {
            status = "§e⚠ Nearly full";
        } else {
            status = "§aHealthy";
        }

        // Occupied is computed only when the total is known and not below free. Otherwise "?" is
        // shown instead of a negative number.
        String occupied = monoSources > 0 && monoSources >= free ? String.valueOf(monoSources - free) : "?";
        String total    = monoSources > 0 ? String.valueOf(monoSources) : "?";
        src.sendFeedback(class_2561.method_43470(
            "§a[Blockgame+] §7Audio pool: " + status
            + "§7  ·  §afree§7: §f" + free
            + "§7  ·  §coccupied§7: §f" + occupied
            + "§7  ·  §7total§7: §f" + total
            + "§7  ·  §7AL error§7: " + errStr));
        // The log line reports the same three values as the chat message. Its "allocated" slot
        // holds the total.
        cody.bgplus.BlockgamePlus.LOGGER.info(
            "[Blockgame+] Audio probe — free: {}, occupied: {}, allocated: {}, AL error: 0x{}",
            free, occupied, total, Integer.toHexString(alErr));
    }

    /**
     * All fifteen bindings are registered under "key.categories.bgplus" with the same key type and
     * default. The single end-of-tick handler at the bottom then acts on them.
     */
    private void registerKeybinds() {
        openSettingsKey  = KeyBindingHelper.registerKeyBinding(new class_304(
            "key.bgplus.open_settings",
            class_3675.class_307.field_1668,
            class_3675.field_16237.method_1444(),   // unbound by default; user sets their own
            "key.categories.bgplus"
        ));

        openLayoutEditorKey = KeyBindingHelper.registerKeyBinding(new class_304(
            "key.bgplus.open_layout_editor",
            class_3675.class_307.field_1668,
            class_3675.field_16237.method_1444(),
            "key.categories.bgplus"
        ));

        addLootPingItemKey = KeyBindingHelper.registerKeyBinding(new class_304(
            "key.bgplus.add_loot_ping_item",
            class_3675.class_307.field_1668,
            class_3675.field_16237.method_1444(),
            "key.categories.bgplus"
        ));

        toggleBootyTrackerKey = KeyBindingHelper.registerKeyBinding(new class_304(
            "key.bgplus.toggle_booty_tracker",
            class_3675.class_307.field_1668,
            class_3675.field_16237.method_1444(),
            "key.categories.bgplus"
        ));

        archiveBootyKey = KeyBindingHelper.registerKeyBinding(new class_304(
            "key.bgplus.archive_booty",
            class_3675.class_307.field_1668,
            class_3675.field_16237.method_1444(),   // ARCHIVE — save weekly set and reset
            "key.categories.bgplus"
        ));

        generateExploreSetKey = KeyBindingHelper.registerKeyBinding(new class_304(
            "key.bgplus.generate_explore_set",
            class_3675.class_307.field_1668,
            class_3675.field_16237.method_1444(),   // EXPLORE — generate the explore set of chest waypoints
            "key.categories.bgplus"
        ));

        profileRefreshKey = KeyBindingHelper.registerKeyBinding(new class_304(
            "key.bgplus.profile_refresh",
            class_3675.class_307.field_1668,
            class_3675.field_16237.method_1444(),   // PROFILE REFRESH — re-send /profile, auto-close the reply
            "key.categories.bgplus"
        ));

        copyBossBarDebugKey = KeyBindingHelper.registerKeyBinding(new class_304(
            "key.bgplus.copy_bossbar_debug",
            class_3675.class_307.field_1668,
            class_3675.field_16237.method_1444(),   // DEBUG — copy all active boss bar titles to clipboard
            "key.categories.bgplus"
        ));

        copyContainerDebugKey = KeyBindingHelper.registerKeyBinding(new class_304(
            "key.bgplus.copy_container_debug",
            class_3675.class_307.field_1668,
            class_3675.field_16237.method_1444(),   // DEBUG — copy all slot items + lore to clipboard
            "key.categories.bgplus"
        ));

        openStatsKey = KeyBindingHelper.registerKeyBinding(new class_304(
            "key.bgplus.open_stats",
            class_3675.class_307.field_1668,
            class_3675.field_16237.method_1444(),   // STATS — open the stats screen
            "key.categories.bgplus"
        ));

        partyPingKey = KeyBindingHelper.registerKeyBinding(new class_304(
            "key.bgplus.party_ping",
            class_3675.class_307.field_1668,
            class_3675.field_16237.method_1444(),   // PARTY PING — ping teammates
            "key.categories.bgplus"
        ));

        exportMapKey = KeyBindingHelper.registerKeyBinding(new class_304(
            "key.bgplus.export_map",
            class_3675.class_307.field_1668,
            class_3675.field_16237.method_1444(),   // MAP — map export status
            "key.categories.bgplus"
        ));

        togglePartyRelayKey = KeyBindingHelper.registerKeyBinding(new class_304(
            "key.bgplus.toggle_party_relay",
            class_3675.class_307.field_1668,
            class_3675.field_16237.method_1444(),   // PARTY LINK — toggle the party relay connection
            "key.categories.bgplus"
        ));

        toggleSpellCyclerKey = KeyBindingHelper.registerKeyBinding(new class_304(
            "key.bgplus.toggle_spell_cycler",
            class_3675.class_307.field_1668,
            class_3675.field_16237.method_1444(),   // SPELL CYCLER — toggle the spell cycler
            "key.categories.bgplus"
        ));

        openTeleportMenuKey = KeyBindingHelper.registerKeyBinding(new class_304(
            "key.bgplus.open_teleport_menu",
            class_3675.class_307.field_1668,
            class_3675.field_16237.method_1444(),
            "key.categories.bgplus"
        ));

        // After each client tick, every while loop repeats as long as its binding's method_1436
        // returns true. The keys that open screens act only when client.field_1755 is null, and
        // otherwise do nothing.
        ClientTickEvents.END_CLIENT_TICK.register(client -> {
            while (openSettingsKey.method_1436()) {
                if (client.field_1755 == null) {
                    client.method_1507(ModMenuIntegration.buildScreen(null));
                }
            }

            while (openLayoutEditorKey.method_1436()) {
                if (client.field_1755 == null) {
        client.method_1507(new HudLayoutScreen(null));
                }
            }

            // The item logic lives in LootPingFeature.addItemInHand, which gets the client.
            while (addLootPingItemKey.method_1436()) {
                LootPingFeature.addItemInHand(client);
            }

            // Flips the saved flag and writes it at once, so the new state survives a restart. The
            // message is sent only if there is a player.
            while (toggleBootyTrackerKey.method_1436()) {
                ModConfig config = ModConfig.get();
                config.bootyTrackerEnabled = !config.bootyTrackerEnabled;
                AutoConfig.getConfigHolder(ModConfig.class).save();
                if (client.field_1724 != null) {
                    client.field_1724.method_7353(
                        class_2561.method_43470("§e[Blockgame+] Booty Tracker " +
                            (config.bootyTrackerEnabled ? "§aenabled" : "§cdisabled")),
                        true);
                }
            }

            while (archiveBootyKey.method_1436()) {
                // Shares the archive handler with /bgplus booty archive. A null tag means nothing
                // was archived, so no message is shown.
                String tag = BootyTrackerFeature.handleArchiveCommand(client);
                if (tag != null && client.field_1724 != null) {
                    client.field_1724.method_7353(
                        class_2561.method_43470("§a[Blockgame+] Archived as §f" + tag + "§a. Booty tracker reset."),
                        false);
                }
            }

            while (generateExploreSetKey.method_1436()) {
                // Uses the same handler as /bgplus booty explore. The count is reported whenever a
                // player exists.
                int count = BootyTrackerFeature.handleExploreCommand(client);
                if (client.field_1724 != null) {
                    client.field_1724.method_7353(
                        class_2561.method_43470("§a[Blockgame+] Explore set generated — §f" + count + "§a waypoints. Open chests to mark them visited."),
                        false);
                }
            }

            while (profileRefreshKey.method_1436()) {
                // The same steps as /bgplus profile refresh, without the chat confirmation.
                ProfileTracker.pendingAutoClose = true;
                if (client.field_1724 != null) client.field_1724.field_3944.method_45730("profile");
            }

            while (openStatsKey.method_1436()) {
                if (client.field_1755 == null) {
        client.method_1507(new StatsScreen());
                }
            }

            while (partyPingKey.method_1436()) {
                PartyPingFeature.tryPing(client);
            }

            while (exportMapKey.method_1436()) {
                MapExportFeature.status(client);
            }

            while (togglePartyRelayKey.method_1436()) {
                // Turning the link off also calls PartyRelayClient.disconnect(). Turning it on
                // only saves the flag in this handler.
                ModConfig cfg = ModConfig.get();
                cfg.partyRelayEnabled = !cfg.partyRelayEnabled;
                AutoConfig.getConfigHolder(ModConfig.class).save();
                if (!cfg.partyRelayEnabled) {
                    cody.bgplus.client.community.PartyRelayClient.disconnect();
                }
                if (client.field_1724 != null) {
                    client.field_1724.method_7353(
                        class_2561.method_43470("§e[Blockgame+] Party link " +
                            (cfg.partyRelayEnabled ? "§aON" : "§cOFF §7(disconnected — no health/pings to or from others)")),
                        true);
                }
            }

            while (openTeleportMenuKey.method_1436()) {
                if (client.field_1755 == null) {
                    client.method_1507(new cody.bgplus.client.gui.TeleportMenuScreen(null));
                }
            }

            // The mode text in the message depends on spellCycleRespectCooldown, which this key
            // does not change.
            while (toggleSpellCyclerKey.method_1436()) {
                ModConfig cfg = ModConfig.get();
                cfg.spellCyclerEnabled = !cfg.spellCyclerEnabled;
                AutoConfig.getConfigHolder(ModConfig.class).save();
                if (client.field_1724 != null) {
                    String mode = cfg.spellCycleRespectCooldown ? "§7(respect cooldown)" : "§7(machine gun)";
                    client.field_1724.method_7353(
                        class_2561.method_43470("§e[Blockgame+] Spell Cycler " +
                            (cfg.spellCyclerEnabled ? "§aON " + mode : "§cOFF")),
                        true);
                }
            }

            while (copyBossBarDebugKey.method_1436()) {
                // The cast works through the BossHealthOverlayAccessor mixin, which exposes the
                // overlay's map of bars keyed by UUID.
                Map<java.util.UUID, class_345> events =
                    ((BossHealthOverlayAccessor) client.field_1705.method_1740()).bgplus_getEvents();
                // With no bars, a message is shown and continue goes back to the loop test, so
                // nothing is copied.
                if (events.isEmpty()) {
                    if (client.field_1724 != null) {
                        client.field_1724.method_7353(
                            class_2561.method_43470("§e[Blockgame+] No active boss bars."), true);
                    }
                    continue;
                }
                // All boss bars on one line, separated by " | ": 1. "Title" 0.5432
                StringBuilder sb = new StringBuilder();
                // Numbering starts at 1 and follows the map's iteration order. With two bars the
                // text reads 1. "A" 0.5432 | 2. "B" 1.0000, and i − 1 ends up as the bar count.
                int i = 1;
                for (class_345 bar : events.values()) {
                    if (sb.length() > 0) sb.append(" | ");
                    sb.append(i++).append(". \"")
                      .append(bar.method_5414().getString())
                      .append("\" ")
                      .append(String.format("%.4f", bar.method_5412()));
                }
                // The clipboard text has no trailing separator, because " | " is added only before
                // the second and later bars.
                client.field_1774.method_1455(sb.toString());
                if (client.field_1724 != null) {
                    client.field_1724.method_7353(
                        class_2561.method_43470("§a[Blockgame+] Copied " + (i - 1) + " boss bar(s) to clipboard."), true);
                }
            }
        });
    }
}
