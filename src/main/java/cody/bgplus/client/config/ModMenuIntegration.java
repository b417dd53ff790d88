/*
 * Assembles the client's settings screen from Cloth Config entry builders and hands Mod Menu a
 * factory for it. buildScreen reads the ModConfig object once, seeds each entry from it and gives
 * each entry a save consumer that writes the edited value back. Some boolean entries are one-shot
 * actions: they start false, store nothing, and when saved ON they run an archive, an import, a
 * sound test or an upload, or set one of the two static pending flags. The saving runnable
 * persists the holder, then acts on those flags, then compares the explore settings with values
 * snapshotted at build time.
 */
package cody.bgplus.client.config;

import cody.bgplus.client.BlurCompat;
import cody.bgplus.client.ConfigPortability;
import cody.bgplus.client.community.CommunityClient;
import cody.bgplus.client.features.AlertSound;
import cody.bgplus.client.features.BootyStateManager;
import cody.bgplus.client.features.ProfessionFeature;
import cody.bgplus.client.features.TabbedOutClickFeature;
import cody.bgplus.client.gui.ExploreRejoinScreen;
import cody.bgplus.client.stats.LootRecord;
import cody.bgplus.client.stats.LootStatsTracker;
import cody.bgplus.client.stats.SupplyDropTracker;
import cody.bgplus.client.stats.TrackedDimension;

import com.terraformersmc.modmenu.api.ConfigScreenFactory;
import com.terraformersmc.modmenu.api.ModMenuApi;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import me.shedaniel.autoconfig.AutoConfig;
import me.shedaniel.clothconfig2.api.ConfigBuilder;
import me.shedaniel.clothconfig2.api.ConfigCategory;
import me.shedaniel.clothconfig2.api.ConfigEntryBuilder;
import me.shedaniel.clothconfig2.impl.builders.DropdownMenuBuilder;
import me.shedaniel.clothconfig2.impl.builders.SubCategoryBuilder;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_124;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_437;

/**
 * Builds the Cloth Config screen exposed through Mod Menu.
 */
@Environment(EnvType.CLIENT)
public class ModMenuIntegration implements ModMenuApi {

    /**
     * Set by the "Export Config" / "Import Newest Config" toggles and acted on
     * in the saving runnable, after the config itself has been saved.
     */
    private static boolean pendingConfigExport = false;
    /**
     * Static rather than local so the save consumers and the saving runnable of one screen reach
     * the same field; the runnable is the only place either flag goes back to false.
     */
    private static boolean pendingConfigImport = false;

    /**
     * Wraps msg with class_2561.method_43470 and passes it to field_1724.method_7353. When
     * field_1724 is null the text is dropped without an error, so an export or import result can
     * be lost silently; the caller still performs the operation first.
     */
    private static void notifyChat(String msg) {
        class_310 mc = class_310.method_1551();
        if (mc.field_1724 != null) {
            mc.field_1724.method_7353(class_2561.method_43470(msg), false);
        }
    }

    /** Friendly sound choices for the vanilla-sound dropdown. If your preferred
     *  ID isn't listed, type it freely into the field — the dropdown accepts
     *  any string. */
    private static final List<String> VANILLA_SOUNDS = List.of(
        "minecraft:block.note_block.bell",
        "minecraft:block.note_block.pling",
        "minecraft:block.note_block.chime",
        "minecraft:block.note_block.harp",
        "minecraft:block.note_block.guitar",
        "minecraft:block.note_block.xylophone",
        "minecraft:block.note_block.iron_xylophone",
        "minecraft:block.note_block.cow_bell",
        "minecraft:block.note_block.didgeridoo",
        "minecraft:block.note_block.bit",
        "minecraft:block.note_block.banjo",
        "minecraft:entity.experience_orb.pickup",
        "minecraft:entity.player.levelup",
        "minecraft:ui.toast.challenge_complete",
        "minecraft:ui.toast.in",
        "minecraft:entity.arrow.hit_player",
        "minecraft:block.anvil.land",
        "minecraft:item.totem.use",
        "minecraft:entity.lightning_bolt.thunder"
    );

    /**
     * Mod Menu calls the returned factory with the current screen as parent each time the settings
     * are opened, so each opening runs buildScreen afresh: new snapshots, entries seeded with
     * current values, and every action toggle reset to false.
     */
    @Override
    public ConfigScreenFactory<?> getModConfigScreenFactory() {
        return ModMenuIntegration::buildScreen;
    }

    /**
     * Returns the finished screen; parent is where Cloth goes back when it closes. Every plain
     * save consumer closes over the config reference captured below, so edits land on that object
     * until the saving runnable persists it. Several consumers instead call ModConfig.get() when
     * they run, which reads the holder again at save time.
     */
    public static class_437 buildScreen(class_437 parent) {
            // Read once per screen build: the initial value of each entry comes from this object,
            // and the plain consumers write back into the same object.
            ModConfig config = ModConfig.get();

            // Snapshot Explore-Set-relevant fields so the save hook can tell
            // "did these actually change" and only then kick off a rejoin.
            final boolean snapHideOwn = config.exploreHideOwn;
            final boolean snapAsDest = config.exploreAsDestination;
            // Copied into a fresh HashSet so the removeIf/add calls made by the structure toggles
            // on the live list cannot change the snapshot. As a set, order and duplicates are
            // ignored in the later comparison, but case and surrounding spaces still count.
            final Set<String> snapHidden =
                    new HashSet<>(config.exploreHiddenStructures);

            // The saving runnable is given to Cloth, which runs it once per save after applying
            // the entries' save consumers; that ordering is what lets it read the pending flags
            // those consumers set during the same save.
            ConfigBuilder builder = ConfigBuilder.create()
                    .setParentScreen(parent)
                    .setTitle(class_2561.method_43471("text.autoconfig.bgplus.title"))
                    .setSavingRunnable(() -> {
                        // Persisting comes first, so the values just applied by the consumers are
                        // written before export copies anything or import changes anything.
                        AutoConfig.getConfigHolder(ModConfig.class).save();

                        // The flag is cleared before export runs, so even if export throws, the
                        // request does not fire again on the next save. The export is handled
                        // before the import, so when both toggles are saved ON together, export
                        // runs first.
                        if (pendingConfigExport) {
                            pendingConfigExport = false;
                            // ConfigPortability.export() returns a String that is shown unchanged;
                            // notifyChat drops it when field_1724 is null.
                            notifyChat(ConfigPortability.export());
                        }
                        if (pendingConfigImport) {
                            pendingConfigImport = false;
                            // Like export, importNewest returns a String that is shown as-is, and
                            // its flag is cleared before the call.
                            notifyChat(ConfigPortability.importNewest());
                        }

                        // Only rebuild waypoints and prompt a rejoin when the
                        // explore settings actually differ from the snapshot.
                        ModConfig cfg = ModConfig.get();
                        // ModConfig.get() is read again here rather than reusing config, so the
                        // values checked are the ones current after any import above. True when
                        // either boolean differs or the hidden list differs as a set. Example:
                        // snapshot {Ruins}; the user turns a Tower toggle OFF, the list becomes
                        // [Ruins, Tower], {Ruins, Tower} ≠ {Ruins}, so waypoints are rebuilt. The
                        // same names in another order give false.
                        boolean exploreChanged =
                                cfg.exploreHideOwn != snapHideOwn
                                || cfg.exploreAsDestination != snapAsDest
                                || !new HashSet<>(cfg.exploreHiddenStructures).equals(snapHidden);

                        if (exploreChanged) {
                            // Waypoints are rebuilt from cfg before any dialog, so the new explore
                            // filter is applied even when field_1724 is null and no rejoin prompt
                            // is shown.
                            BootyStateManager.get().rebuildWaypoints(cfg);
                            class_310 mc = class_310.method_1551();
                            // Without field_1724 there is no rejoin dialog; the rebuild above has
                            // already run. The ExploreRejoinScreen is given null as its argument.
                            if (mc.field_1724 != null) {
                                // mc.execute lets Cloth finish closing the
                                // config screen before we open the rejoin
                                // confirm dialog.
                                mc.method_18858(
                                        () -> mc.method_1507(
                                                new ExploreRejoinScreen(null)));
                            }
                        }
                    });

            // One entry builder serves every category and sub-category below; each chain ends in
            // build() and the result is added to its tab.
            ConfigEntryBuilder e = builder.entryBuilder();

            // General tab: a few stored fields plus several one-shot action toggles. Each action
            // toggle is created with false and has no config field, so it shows OFF every time the
            // screen opens and only its side effect lasts.
            ConfigCategory generalTab = builder.getOrCreateCategory(
                    class_2561.method_43471("text.autoconfig.bgplus.category.general"));
            // The stored filter is the text exactly as typed, with no trimming, unlike the
            // community endpoint URL further down; an empty string is also the default.
            generalTab.addEntry(e.startStrField(
                    class_2561.method_43471("text.autoconfig.bgplus.option.serverFilter"),
                    config.serverFilter)
                    .setDefaultValue("")
                    .setTooltip(tooltip("text.autoconfig.bgplus.option.serverFilter.@Tooltip"))
                    .setSaveConsumer(v -> config.serverFilter = v)
                    .build());
            // A plain stored toggle. Its tooltip rows come from tooltip(), which resolves the key
            // and wraps the text into short rows, so long lang strings need no manual line breaks.
            generalTab.addEntry(e.startBooleanToggle(
                    class_2561.method_43471("text.autoconfig.bgplus.option.deathAutoRespawn"),
                    config.deathAutoRespawn)
                    .setDefaultValue(true)
                    .setTooltip(tooltip("text.autoconfig.bgplus.option.deathAutoRespawn.@Tooltip"))
                    .setSaveConsumer(v -> config.deathAutoRespawn = v)
                    .build());
            // The slider limits input to 0..4, so only five values can be stored. The tooltip rows
            // are built literally here, not from a lang key, so they are not wrapped by tooltip().
            generalTab.addEntry(e.startIntSlider(
                    class_2561.method_43470("Force GUI Scale"),
                    config.forceGuiScale, 0, 4)
                    .setDefaultValue(0)
                    .setTooltip(
                        class_2561.method_43470("Restores your preferred GUI scale every"),
                        class_2561.method_43470("time you join a world or server."),
                        class_2561.method_43470(""),
                        class_2561.method_43470("0 = Off  (don't touch it)"),
                        class_2561.method_43470("1 = Small"),
                        class_2561.method_43470("2 = Normal"),
                        class_2561.method_43470("3 = Large"),
                        class_2561.method_43470("4 = Very Large"))
                    .setTextGetter(v -> class_2561.method_43470(switch (v) {
                        // Labels per slider position; any value outside 0..4 falls to default and
                        // is shown as its plain number, e.g. 7 shows as "7".
                        case 0 -> "Off";
                        case 1 -> "Small (1)";
                        case 2 -> "Normal (2)";
                        case 3 -> "Large (3)";
                        case 4 -> "Very Large (4)";
                        default -> String.valueOf(v);
                    }))
                    .setSaveConsumer(v -> config.forceGuiScale = v)
                    .build());

            // This only stores the flag; nothing in this consumer touches existing map data, which
            // is why the tooltip points at a command to run after changing it.
            generalTab.addEntry(e.startBooleanToggle(
                    class_2561.method_43470("Team Map: texture colors (experimental)"),
                    config.mapTextureColors)
                    .setDefaultValue(false)
                    .setTooltip(
                        class_2561.method_43470("OFF = reliable vanilla map colors (per-block, never"),
                        class_2561.method_43470("shows a block's side). ON = sample real block textures"),
                        class_2561.method_43470("(prettier, but can mis-color custom blocks)."),
                        class_2561.method_43470(""),
                        class_2561.method_43470("After changing, run /bgplus map reset and re-explore."))
                    .setSaveConsumer(v -> config.mapTextureColors = v)
                    .build());

            // Stored as a whole percent from 50 to 200, not as a fraction; the getter only appends
            // the sign, e.g. a stored 125 shows as "125%".
            generalTab.addEntry(e.startIntSlider(
                    class_2561.method_43470("Stats Screen Scale"),
                    config.statsScreenScalePercent, 50, 200)
                    .setDefaultValue(100)
                    .setTooltip(
                        class_2561.method_43470("Size of the Stats screen (Loot / XP /"),
                        class_2561.method_43470("Fishing / Supply / Community)."),
                        class_2561.method_43470(""),
                        class_2561.method_43470("100% = default. Higher = bigger text"),
                        class_2561.method_43470("and panel; lower = smaller."))
                    .setTextGetter(v -> class_2561.method_43470(v + "%"))
                    .setSaveConsumer(v -> config.statsScreenScalePercent = v)
                    .build());

            // Action toggle for the reset. The value never reaches config, so saving it ON once
            // runs the reset once; the next opening shows it OFF again.
            generalTab.addEntry(e.startBooleanToggle(
                    class_2561.method_43470("Force New Myrk Reset"), false)
                    .setDefaultValue(false)
                    .setTooltip(
                        class_2561.method_43470("Use when the auto-reset prompt didn't appear."),
                        class_2561.method_43470("Archives your Booty waypoints and clears"),
                        class_2561.method_43470("the Xaero map tile data for Myrk."),
                        class_2561.method_43470(""),
                        class_2561.method_43470("⚠ You must NOT be in Myrkhiem when you"),
                        class_2561.method_43470("trigger this. Leave the dimension first."),
                        class_2561.method_43470(""),
                        class_2561.method_43470("HOW TO USE: leave Myrk, open config,"),
                        class_2561.method_43470("toggle this ON, click Save. Confirmation"),
                        class_2561.method_43470("appears in chat."),
                        class_2561.method_43470(""),
                        class_2561.method_43470("The 'This Myrk' loot view resets on its"),
                        class_2561.method_43470("own based on real-world time."))
                    .setSaveConsumer(v -> {
                        // Only a saved ON acts; an untouched toggle saves false and leaves here.
                        if (!v) return;
                        class_310 mc = class_310.method_1551();
                        // The level identifier below needs field_1724, so the reset is skipped
                        // silently when it is null.
                        if (mc.field_1724 == null) return;
                        // The level identifier is taken as text through the method_37908,
                        // method_27983 and method_29177 chain, so the check below is a plain
                        // string comparison.
                        String dim = mc.field_1724.method_37908()
                                .method_27983().method_29177().toString();
                        // While that identifier equals minecraft:resource the reset is refused and
                        // the user is told to leave first; nothing is archived in that case.
                        if ("minecraft:resource".equals(dim)) {
                            mc.field_1724.method_7353(class_2561.method_43470(
                                    "[Blockgame+] Please leave Myrkhiem first, then "
                                    + "open config and use this button again.")
                                    .method_27692(class_124.field_1061), false);
                            return;
                        }
                        // archiveAndReset gets the current ModConfig.get() and returns a tag,
                        // which the confirmation message shows so the archived data can be found
                        // by that name.
                        String tag = BootyStateManager
                                .get().archiveAndReset(ModConfig.get());
                        mc.field_1724.method_7353(class_2561.method_43470(
                                "§a[Blockgame+] New Myrk started! Waypoints and map "
                                + "tiles archived as §f" + tag + "§a."), false);
                    })
                    .build());

            // Action toggle with no config field. A saved ON calls BlurCompat.reapply and relays
            // the status string it returns.
            generalTab.addEntry(e.startBooleanToggle(
                    class_2561.method_43470("Fix Blur+ (un-blur HUD editor)"), false)
                    .setDefaultValue(false)
                    .setTooltip(
                        class_2561.method_43470("If you use the Blur+ mod, this adds the Blockgame+"),
                        class_2561.method_43470("HUD Layout editor to its exclusion list so the live"),
                        class_2561.method_43470("HUD stays crisp while you place widgets."),
                        class_2561.method_43470(""),
                        class_2561.method_43470("This runs automatically on startup and world join —"),
                        class_2561.method_43470("use this only if the editor is still blurred."),
                        class_2561.method_43470(""),
                        class_2561.method_43470("HOW TO USE: toggle ON, click Save. A status"),
                        class_2561.method_43470("message appears in chat. Restart if still blurred."))
                    .setSaveConsumer(v -> {
                        if (!v) return;
                        // reapply runs even when field_1724 is null; only the status message is
                        // dropped in that case.
                        String status = BlurCompat.reapply();
                        class_310 mc = class_310.method_1551();
                        if (mc.field_1724 != null) {
                            mc.field_1724.method_7353(class_2561.method_43470(status), false);
                        }
                    })
                    .build());

            // This entry does not export anything itself. Its consumer only raises
            // pendingConfigExport, so the export happens in the saving runnable after the holder
            // has been saved.
            generalTab.addEntry(e.startBooleanToggle(
                    class_2561.method_43470("Export Config"), false)
                    .setDefaultValue(false)
                    .setTooltip(
                        class_2561.method_43470("Save a copy of all Blockgame+ settings to"),
                        class_2561.method_43470("bgplus/config-exports/ so you can back them up"),
                        class_2561.method_43470("or share your setup with friends."),
                        class_2561.method_43470(""),
                        class_2561.method_43470("Toggle ON + Save. Filename appears in chat."))
                    .setSaveConsumer(v -> {
                        // A saved false leaves the flag as it is rather than clearing it; clearing
                        // happens only in the saving runnable.
                        if (v) pendingConfigExport = true;
                    })
                    .build());

            // Same deferred pattern as the export toggle: the consumer raises pendingConfigImport
            // and the saving runnable performs the import after saving.
            generalTab.addEntry(e.startBooleanToggle(
                    class_2561.method_43470("Import Newest Config"), false)
                    .setDefaultValue(false)
                    .setTooltip(
                        class_2561.method_43470("Load the most recent file from"),
                        class_2561.method_43470("bgplus/config-exports/ and apply it."),
                        class_2561.method_43470(""),
                        class_2561.method_43470("Drop a shared export into that folder first."),
                        class_2561.method_43470("Toggle ON + Save. A few settings (HUD layout,"),
                        class_2561.method_43470("server filter) may need a rejoin/restart."))
                    .setSaveConsumer(v -> {
                        // Setting the flag here, rather than importing inside the consumer, keeps
                        // the import from running while other entries in the same save are still
                        // writing their values into config.
                        if (v) pendingConfigImport = true;
                    })
                    .build());

            // Alert tab: sound settings followed by a test toggle that plays them once, and the
            // pattern used to read a value from text.
            ConfigCategory alertTab = builder.getOrCreateCategory(
                    class_2561.method_43471("text.autoconfig.bgplus.category.hunger_alert"));
            alertTab.addEntry(e.startBooleanToggle(
                    class_2561.method_43471("text.autoconfig.bgplus.option.hungerAlertEnabled"),
                    config.hungerAlertEnabled)
                    .setDefaultValue(true)
                    .setTooltip(tooltip("text.autoconfig.bgplus.option.hungerAlertEnabled.@Tooltip"))
                    .setSaveConsumer(v -> config.hungerAlertEnabled = v)
                    .build());
            // Threshold is limited to 0..20 by the slider; the default 10 is the midpoint of that
            // range.
            alertTab.addEntry(e.startIntSlider(
                    class_2561.method_43471("text.autoconfig.bgplus.option.thirstThreshold"),
                    config.thirstThreshold, 0, 20)
                    .setDefaultValue(10)
                    .setTooltip(tooltip("text.autoconfig.bgplus.option.thirstThreshold.@Tooltip"))
                    .setSaveConsumer(v -> config.thirstThreshold = v)
                    .build());
            // Interval in seconds, 5..120; the low bound of 5 means the stored interval can never
            // be zero.
            alertTab.addEntry(e.startIntSlider(
                    class_2561.method_43471("text.autoconfig.bgplus.option.checkIntervalSeconds"),
                    config.checkIntervalSeconds, 5, 120)
                    .setDefaultValue(30)
                    .setTooltip(tooltip("text.autoconfig.bgplus.option.checkIntervalSeconds.@Tooltip"))
                    .setSaveConsumer(v -> config.checkIntervalSeconds = v)
                    .build());
            // The name provider builds a lang key from the constant's name, e.g. REPEAT becomes
            // text.autoconfig.bgplus.option.alertMode.REPEAT, so renaming an enum constant needs a
            // matching key.
            alertTab.addEntry(e.startEnumSelector(
                    class_2561.method_43471("text.autoconfig.bgplus.option.alertMode"),
                    ModConfig.AlertMode.class, config.alertMode)
                    .setDefaultValue(ModConfig.AlertMode.REPEAT)
                    .setTooltip(tooltip("text.autoconfig.bgplus.option.alertMode.@Tooltip"))
                    .setEnumNameProvider(v -> class_2561.method_43471(
                            "text.autoconfig.bgplus.option.alertMode." + v.name()))
                    .setSaveConsumer(v -> config.alertMode = v)
                    .build());
            // Labels come from the text.autoconfig.bgplus.option.soundSource prefix; the loot,
            // fishing and party source selectors reuse the same prefix, so one set of keys labels
            // them all.
            alertTab.addEntry(e.startEnumSelector(
                    class_2561.method_43471("text.autoconfig.bgplus.option.soundSource"),
                    ModConfig.SoundSource.class, config.soundSource)
                    .setDefaultValue(ModConfig.SoundSource.VANILLA)
                    .setTooltip(tooltip("text.autoconfig.bgplus.option.soundSource.@Tooltip"))
                    .setEnumNameProvider(v -> class_2561.method_43471(
                            "text.autoconfig.bgplus.option.soundSource." + v.name()))
                    .setSaveConsumer(v -> config.soundSource = v)
                    .build());
            // TopCellElementBuilder.of with the identity function s -> s stores whatever is typed
            // as the id unchanged, and setSuggestionMode(true) lets that text differ from
            // VANILLA_SOUNDS. Nothing here checks that the id exists.
            alertTab.addEntry(e.startDropdownMenu(
                    class_2561.method_43471("text.autoconfig.bgplus.option.vanillaSoundId"),
                    DropdownMenuBuilder.TopCellElementBuilder.of(
                            config.vanillaSoundId, s -> s))
                    .setSelections(VANILLA_SOUNDS)
                    .setDefaultValue("minecraft:block.note_block.bell")
                    .setTooltip(tooltip("text.autoconfig.bgplus.option.vanillaSoundId.@Tooltip"))
                    .setSaveConsumer(v -> config.vanillaSoundId = v)
                    .setSuggestionMode(true)
                    .build());
            // The filename is stored as typed; the default alert.ogg is only what the reset button
            // restores.
            alertTab.addEntry(e.startStrField(
                    class_2561.method_43471("text.autoconfig.bgplus.option.customSoundFile"),
                    config.customSoundFile)
                    .setDefaultValue("alert.ogg")
                    .setTooltip(tooltip("text.autoconfig.bgplus.option.customSoundFile.@Tooltip"))
                    .setSaveConsumer(v -> config.customSoundFile = v)
                    .build());
            // Volume is kept as a 0..100 integer and handed unconverted to AlertSound.test below.
            alertTab.addEntry(e.startIntSlider(
                    class_2561.method_43471("text.autoconfig.bgplus.option.volume"),
                    config.volume, 0, 100)
                    .setDefaultValue(75)
                    .setTooltip(tooltip("text.autoconfig.bgplus.option.volume.@Tooltip"))
                    .setSaveConsumer(v -> config.volume = v)
                    .build());
            alertTab.addEntry(e.startBooleanToggle(
                    class_2561.method_43470("▶ Test Alert Sound"), false)
                    .setDefaultValue(false)
                    .setTooltip(class_2561.method_43470(
                            "Toggle ON + Save to play the hydration-alert sound once."))
                    .setSaveConsumer(v -> {
                        // Plays once using the config fields as they are when this consumer runs.
                        // The third argument, "hunger-pings", sits in the same slot that the other
                        // test toggles fill with "loot-pings", "fishing-sounds" or "party-sounds".
                        if (v) AlertSound.test(config.soundSource, config.vanillaSoundId,
                                "hunger-pings", config.customSoundFile, config.volume);
                    })
                    .build());
            // The default pattern has one capture group: the digits before the slash. For example,
            // a matching segment ending in " 7/20" captures 7. The text is stored as typed; it is
            // not compiled or checked on this screen.
            alertTab.addEntry(e.startStrField(
                    class_2561.method_43471("text.autoconfig.bgplus.option.hydrationRegex"),
                    config.hydrationRegex)
                    .setDefaultValue("\uD83E\uDDEA (\\d+)/\\d+")
                    .setTooltip(tooltip("text.autoconfig.bgplus.option.hydrationRegex.@Tooltip"))
                    .setSaveConsumer(v -> config.hydrationRegex = v)
                    .build());

            // Coin counter tab: visibility, timing and rate-display settings, ending with a
            // text-only hint row.
            ConfigCategory coinTab = builder.getOrCreateCategory(
                    class_2561.method_43471("text.autoconfig.bgplus.category.coin_counter"));
            coinTab.addEntry(e.startBooleanToggle(
                    class_2561.method_43471("text.autoconfig.bgplus.option.coinCounterEnabled"),
                    config.coinCounterEnabled)
                    .setDefaultValue(true)
                    .setTooltip(tooltip("text.autoconfig.bgplus.option.coinCounterEnabled.@Tooltip"))
                    .setSaveConsumer(v -> config.coinCounterEnabled = v)
                    .build());
            coinTab.addEntry(e.startBooleanToggle(
                    class_2561.method_43471("text.autoconfig.bgplus.option.alwaysVisible"),
                    config.alwaysVisible)
                    .setDefaultValue(true)
                    .setTooltip(tooltip("text.autoconfig.bgplus.option.alwaysVisible.@Tooltip"))
                    .setSaveConsumer(v -> config.alwaysVisible = v)
                    .build());
            // Fade time in seconds, 10..120; the default 15 sits near the low end.
            coinTab.addEntry(e.startIntSlider(
                    class_2561.method_43471("text.autoconfig.bgplus.option.fadeOutSeconds"),
                    config.fadeOutSeconds, 10, 120)
                    .setDefaultValue(15)
                    .setTooltip(tooltip("text.autoconfig.bgplus.option.fadeOutSeconds.@Tooltip"))
                    .setSaveConsumer(v -> config.fadeOutSeconds = v)
                    .build());
            // A float field bounded by setMin/setMax to 0.5..3.0, where 1.0 is the unscaled size;
            // the other widget scale fields use the same bounds.
            coinTab.addEntry(e.startFloatField(
                    class_2561.method_43471("text.autoconfig.bgplus.option.widgetScale"),
                    config.widgetScale)
                    .setDefaultValue(1.0f)
                    .setMin(0.5f).setMax(3.0f)
                    .setTooltip(tooltip("text.autoconfig.bgplus.option.widgetScale.@Tooltip"))
                    .setSaveConsumer(v -> config.widgetScale = v)
                    .build());
            // The enum label key is built as text.autoconfig.bgplus.option.coinCounterSide plus
            // the constant name, e.g. TOP gives ...coinCounterSide.TOP.
            coinTab.addEntry(e.startEnumSelector(
                    class_2561.method_43471("text.autoconfig.bgplus.option.coinCounterSide"),
                    ModConfig.CoinCounterSide.class, config.coinCounterSide)
                    .setDefaultValue(ModConfig.CoinCounterSide.TOP)
                    .setTooltip(tooltip("text.autoconfig.bgplus.option.coinCounterSide.@Tooltip"))
                    .setEnumNameProvider(v -> class_2561.method_43471(
                            "text.autoconfig.bgplus.option.coinCounterSide." + v.name()))
                    .setSaveConsumer(v -> config.coinCounterSide = v)
                    .build());

            // Debounce in whole seconds, limited to 3..15 by the slider; default 5.
            coinTab.addEntry(e.startIntSlider(
                    class_2561.method_43471("text.autoconfig.bgplus.option.coinDebounceSeconds"),
                    config.coinDebounceSeconds, 3, 15)
                    .setDefaultValue(5)
                    .setTooltip(tooltip("text.autoconfig.bgplus.option.coinDebounceSeconds.@Tooltip"))
                    .setSaveConsumer(v -> config.coinDebounceSeconds = v)
                    .build());
            // Refresh interval in seconds, 30..300; the default 60 is one minute.
            coinTab.addEntry(e.startIntSlider(
                    class_2561.method_43471("text.autoconfig.bgplus.option.balanceRefreshSeconds"),
                    config.balanceRefreshSeconds, 30, 300)
                    .setDefaultValue(60)
                    .setTooltip(tooltip("text.autoconfig.bgplus.option.balanceRefreshSeconds.@Tooltip"))
                    .setSaveConsumer(v -> config.balanceRefreshSeconds = v)
                    .build());
            coinTab.addEntry(e.startBooleanToggle(
                    class_2561.method_43471("text.autoconfig.bgplus.option.showCoinRate"),
                    config.showCoinRate)
                    .setDefaultValue(true)
                    .setTooltip(tooltip("text.autoconfig.bgplus.option.showCoinRate.@Tooltip"))
                    .setSaveConsumer(v -> config.showCoinRate = v)
                    .build());
            // Rate unit labels come from text.autoconfig.bgplus.option.coinRateUnit.&lt;NAME&gt;,
            // so each constant needs its own key.
            coinTab.addEntry(e.startEnumSelector(
                    class_2561.method_43471("text.autoconfig.bgplus.option.coinRateUnit"),
                    ModConfig.CoinRateUnit.class, config.coinRateUnit)
                    .setDefaultValue(ModConfig.CoinRateUnit.PER_MINUTE)
                    .setTooltip(tooltip("text.autoconfig.bgplus.option.coinRateUnit.@Tooltip"))
                    .setEnumNameProvider(v -> class_2561.method_43471(
                            "text.autoconfig.bgplus.option.coinRateUnit." + v.name()))
                    .setSaveConsumer(v -> config.coinRateUnit = v)
                    .build());
            // Backlog is an integer count from 1 to 30, so it can never be zero; default 5.
            coinTab.addEntry(e.startIntSlider(
                    class_2561.method_43471("text.autoconfig.bgplus.option.coinRateBacklog"),
                    config.coinRateBacklog, 1, 30)
                    .setDefaultValue(5)
                    .setTooltip(tooltip("text.autoconfig.bgplus.option.coinRateBacklog.@Tooltip"))
                    .setSaveConsumer(v -> config.coinRateBacklog = v)
                    .build());
            // Update period in minutes, 1..10; the default 1 equals the minimum.
            coinTab.addEntry(e.startIntSlider(
                    class_2561.method_43471("text.autoconfig.bgplus.option.coinRateUpdateMinutes"),
                    config.coinRateUpdateMinutes, 1, 10)
                    .setDefaultValue(1)
                    .setTooltip(tooltip("text.autoconfig.bgplus.option.coinRateUpdateMinutes.@Tooltip"))
                    .setSaveConsumer(v -> config.coinRateUpdateMinutes = v)
                    .build());

            // A description entry has no value or save consumer; it only displays the resolved
            // hint text.
            coinTab.addEntry(e.startTextDescription(
                    class_2561.method_43471("text.autoconfig.bgplus.option.layoutEditorHint"))
                    .build());

            // Loot ping tab: sound settings, the chest name and the watched-item list.
            ConfigCategory lootTab = builder.getOrCreateCategory(
                    class_2561.method_43471("text.autoconfig.bgplus.category.loot_ping"));
            lootTab.addEntry(e.startBooleanToggle(
                    class_2561.method_43471("text.autoconfig.bgplus.option.lootPingEnabled"),
                    config.lootPingEnabled)
                    .setDefaultValue(true)
                    .setTooltip(tooltip("text.autoconfig.bgplus.option.lootPingEnabled.@Tooltip"))
                    .setSaveConsumer(v -> config.lootPingEnabled = v)
                    .build());
            // This selector reuses the soundSource label keys of the alert tab, but it saves into
            // the separate lootPingSoundSource field.
            lootTab.addEntry(e.startEnumSelector(
                    class_2561.method_43471("text.autoconfig.bgplus.option.lootPingSoundSource"),
                    ModConfig.SoundSource.class, config.lootPingSoundSource)
                    .setDefaultValue(ModConfig.SoundSource.VANILLA)
                    .setTooltip(tooltip("text.autoconfig.bgplus.option.lootPingSoundSource.@Tooltip"))
                    .setEnumNameProvider(v -> class_2561.method_43471(
                            "text.autoconfig.bgplus.option.soundSource." + v.name()))
                    .setSaveConsumer(v -> config.lootPingSoundSource = v)
                    .build());
            // Like the alert dropdown, typed text is stored verbatim; the default is one of the
            // VANILLA_SOUNDS entries.
            lootTab.addEntry(e.startDropdownMenu(
                    class_2561.method_43471("text.autoconfig.bgplus.option.lootPingVanillaSoundId"),
                    DropdownMenuBuilder.TopCellElementBuilder.of(
                            config.lootPingVanillaSoundId, s -> s))
                    .setSelections(VANILLA_SOUNDS)
                    .setDefaultValue("minecraft:entity.experience_orb.pickup")
                    .setTooltip(tooltip("text.autoconfig.bgplus.option.lootPingVanillaSoundId.@Tooltip"))
                    .setSaveConsumer(v -> config.lootPingVanillaSoundId = v)
                    .setSuggestionMode(true)
                    .build());
            lootTab.addEntry(e.startStrField(
                    class_2561.method_43471("text.autoconfig.bgplus.option.lootPingCustomSoundFile"),
                    config.lootPingCustomSoundFile)
                    .setDefaultValue("ping.ogg")
                    .setTooltip(tooltip("text.autoconfig.bgplus.option.lootPingCustomSoundFile.@Tooltip"))
                    .setSaveConsumer(v -> config.lootPingCustomSoundFile = v)
                    .build());
            lootTab.addEntry(e.startIntSlider(
                    class_2561.method_43471("text.autoconfig.bgplus.option.lootPingVolume"),
                    config.lootPingVolume, 0, 100)
                    .setDefaultValue(75)
                    .setTooltip(tooltip("text.autoconfig.bgplus.option.lootPingVolume.@Tooltip"))
                    .setSaveConsumer(v -> config.lootPingVolume = v)
                    .build());
            // Test toggle for the loot ping. It reads the four lootPing fields as they are when
            // its consumer runs, and the toggle value itself is not stored.
            lootTab.addEntry(e.startBooleanToggle(
                    class_2561.method_43470("▶ Test Loot Ping Sound"), false)
                    .setDefaultValue(false)
                    .setTooltip(class_2561.method_43470(
                            "Toggle ON + Save to play the loot-ping sound once."))
                    .setSaveConsumer(v -> {
                        if (v) AlertSound.test(config.lootPingSoundSource,
                                config.lootPingVanillaSoundId,
                                "loot-pings",
                                config.lootPingCustomSoundFile,
                                config.lootPingVolume);
                    })
                    .build());
            // The chest name is stored as typed, with no trimming; "Booty" is the reset default.
            lootTab.addEntry(e.startStrField(
                    class_2561.method_43471("text.autoconfig.bgplus.option.lootChestName"),
                    config.lootChestName)
                    .setDefaultValue("Booty")
                    .setTooltip(tooltip("text.autoconfig.bgplus.option.lootChestName.@Tooltip"))
                    .setSaveConsumer(v -> config.lootChestName = v)
                    .build());
            // A null list is shown as empty. The list is copied on the way in and copied again in
            // the consumer, so config.watchedItems never shares a list object with the editor.
            // Example: null shows as []; saving one entry stores a new one-element list.
            lootTab.addEntry(e.startStrList(
                    class_2561.method_43471("text.autoconfig.bgplus.option.watchedItems"),
                    new ArrayList<>(
                            config.watchedItems != null
                                    ? config.watchedItems
                                    : List.of()))
                    .setDefaultValue(new ArrayList<>())
                    .setTooltip(tooltip("text.autoconfig.bgplus.option.watchedItems.@Tooltip"))
                    .setSaveConsumer(v -> config.watchedItems = new ArrayList<>(v))
                    .build());
            lootTab.addEntry(e.startTextDescription(
                    class_2561.method_43471("text.autoconfig.bgplus.option.lootPingKeybindHint"))
                    .build());

            // Booty tab: tracker toggles, waypoint colors, explore-mode filters and one-shot
            // import/export actions.
            ConfigCategory bootyTab = builder.getOrCreateCategory(
                    class_2561.method_43471("text.autoconfig.bgplus.category.booty_tracker"));
            bootyTab.addEntry(e.startBooleanToggle(
                    class_2561.method_43471("text.autoconfig.bgplus.option.bootyTrackerEnabled"),
                    config.bootyTrackerEnabled)
                    .setDefaultValue(false)
                    .setTooltip(tooltip("text.autoconfig.bgplus.option.bootyTrackerEnabled.@Tooltip"))
                    .setSaveConsumer(v -> config.bootyTrackerEnabled = v)
                    .build());
            bootyTab.addEntry(e.startBooleanToggle(
                    class_2561.method_43471("text.autoconfig.bgplus.option.bootyWidgetEnabled"),
                    config.bootyWidgetEnabled)
                    .setDefaultValue(true)
                    .setTooltip(tooltip("text.autoconfig.bgplus.option.bootyWidgetEnabled.@Tooltip"))
                    .setSaveConsumer(v -> config.bootyWidgetEnabled = v)
                    .build());
            bootyTab.addEntry(e.startBooleanToggle(
                    class_2561.method_43471("text.autoconfig.bgplus.option.showChestCounter"),
                    config.showChestCounter)
                    .setDefaultValue(true)
                    .setTooltip(tooltip("text.autoconfig.bgplus.option.showChestCounter.@Tooltip"))
                    .setSaveConsumer(v -> config.showChestCounter = v)
                    .build());
            bootyTab.addEntry(e.startBooleanToggle(
                    class_2561.method_43471("text.autoconfig.bgplus.option.showStructureCounter"),
                    config.showStructureCounter)
                    .setDefaultValue(true)
                    .setTooltip(tooltip("text.autoconfig.bgplus.option.showStructureCounter.@Tooltip"))
                    .setSaveConsumer(v -> config.showStructureCounter = v)
                    .build());
            bootyTab.addEntry(e.startFloatField(
                    class_2561.method_43471("text.autoconfig.bgplus.option.bootyWidgetScale"),
                    config.bootyWidgetScale)
                    .setDefaultValue(1.0f)
                    .setMin(0.5f).setMax(3.0f)
                    .setTooltip(tooltip("text.autoconfig.bgplus.option.bootyWidgetScale.@Tooltip"))
                    .setSaveConsumer(v -> config.bootyWidgetScale = v)
                    .build());
            // Radius 4..64, default 16. The import action below reads this value through
            // cfg.clusterRadius when it merges files.
            bootyTab.addEntry(e.startIntSlider(
                    class_2561.method_43471("text.autoconfig.bgplus.option.clusterRadius"),
                    config.clusterRadius, 4, 64)
                    .setDefaultValue(16)
                    .setTooltip(tooltip("text.autoconfig.bgplus.option.clusterRadius.@Tooltip"))
                    .setSaveConsumer(v -> config.clusterRadius = v)
                    .build());
            // Color index limited to 0..15. The defaults for chest, structure and explore
            // waypoints (14, 6 and 11) are all different.
            bootyTab.addEntry(e.startIntSlider(
                    class_2561.method_43471("text.autoconfig.bgplus.option.waypointColor"),
                    config.waypointColor, 0, 15)
                    .setDefaultValue(14)
                    .setTooltip(tooltip("text.autoconfig.bgplus.option.waypointColor.@Tooltip"))
                    .setSaveConsumer(v -> config.waypointColor = v)
                    .build());
            bootyTab.addEntry(e.startIntSlider(
                    class_2561.method_43471("text.autoconfig.bgplus.option.structureWaypointColor"),
                    config.structureWaypointColor, 0, 15)
                    .setDefaultValue(6)
                    .setTooltip(tooltip("text.autoconfig.bgplus.option.structureWaypointColor.@Tooltip"))
                    .setSaveConsumer(v -> config.structureWaypointColor = v)
                    .build());

            bootyTab.addEntry(e.startIntSlider(
                    class_2561.method_43471("text.autoconfig.bgplus.option.exploreWaypointColor"),
                    config.exploreWaypointColor, 0, 15)
                    .setDefaultValue(11)
                    .setTooltip(tooltip("text.autoconfig.bgplus.option.exploreWaypointColor.@Tooltip"))
                    .setSaveConsumer(v -> config.exploreWaypointColor = v)
                    .build());

            // Explore-mode (teammate structure sharing) options. Changes here
            // prompt a rejoin when saved.
            bootyTab.addEntry(e.startBooleanToggle(
                    class_2561.method_43470("Explore: hide my own"),
                    config.exploreHideOwn)
                    .setDefaultValue(false)
                    .setTooltip(
                        class_2561.method_43470("In the explore set, hide structures you've personally"),
                        class_2561.method_43470("opened — so you only chase teammates' waypoints."),
                        class_2561.method_43470(""),
                        class_2561.method_43470("Changing this prompts a rejoin (Xaero reloads waypoints"),
                        class_2561.method_43470("on world load)."))
                    .setSaveConsumer(v -> config.exploreHideOwn = v)
                    .build());
            // Like exploreHideOwn above, this only writes the field; the saving runnable compares
            // it with snapAsDest to decide whether to rebuild waypoints and prompt a rejoin.
            bootyTab.addEntry(e.startBooleanToggle(
                    class_2561.method_43470("Explore: as destination waypoints"),
                    config.exploreAsDestination)
                    .setDefaultValue(false)
                    .setTooltip(
                        class_2561.method_43470("Mark explore waypoints as Xaero \"destination\" waypoints"),
                        class_2561.method_43470("(beam/guidance). Prompts a rejoin on change."))
                    .setSaveConsumer(v -> config.exploreAsDestination = v)
                    .build());
            // Per-structure-category visibility in explore mode. A sub-category
            // of toggles (default ON = showing). Turning one OFF lists its type
            // in exploreHiddenStructures.
            SubCategoryBuilder structGroup = e.startSubCategory(
                    class_2561.method_43470("Explore: structures to show"))
                    .setExpanded(false)
                    .setTooltip(
                        class_2561.method_43470("Turn a structure type OFF to hide its waypoints while"),
                        class_2561.method_43470("in explore mode. All ON = show everything (default)."),
                        class_2561.method_43470("(Prompts a rejoin on change.)"));
            // One toggle per name returned by knownCategories(). Hidden entries for names not in
            // that list get no toggle, and they are left in the list because the consumers below
            // only remove entries that match their own name.
            for (String cat : BootyStateManager.knownCategories()) {
                // A category shows unless some hidden entry equals it after trimming, ignoring
                // case; e.g. a hidden " ruins " hides the category Ruins.
                boolean shown = config.exploreHiddenStructures.stream()
                        .noneMatch(h -> h.trim().equalsIgnoreCase(cat));
                structGroup.add(e.startBooleanToggle(
                        class_2561.method_43470("Show " + cat), shown)
                        .setDefaultValue(true)
                        .setTooltip(class_2561.method_43470(
                                "Show \"" + cat + "\" waypoints in explore mode."))
                        .setSaveConsumer(v -> {
                            // Uses ModConfig.get() rather than config. Every trimmed,
                            // case-insensitive match is removed first, then cat is added back in
                            // its own spelling only when OFF, so a name is never listed twice and
                            // ON leaves it absent. Example: [" ruins ", "RUINS"] with Ruins OFF
                            // becomes ["Ruins"].
                            ModConfig cfg = ModConfig.get();
                            cfg.exploreHiddenStructures.removeIf(h -> h.trim().equalsIgnoreCase(cat));
                            if (!v) cfg.exploreHiddenStructures.add(cat);
                        })
                        .build());
            }
            // The sub-category goes in as a single entry after the loop and starts collapsed; an
            // empty knownCategories() gives an empty group.
            bootyTab.addEntry(structGroup.build());
            // The folder name is stored exactly as typed, with no trimming or path checks on this
            // screen.
            bootyTab.addEntry(e.startStrField(
                    class_2561.method_43471("text.autoconfig.bgplus.option.bootyXaeroFolder"),
                    config.bootyXaeroFolder)
                    .setDefaultValue("Multiplayer_mc.blockgame.info")
                    .setTooltip(tooltip("text.autoconfig.bgplus.option.bootyXaeroFolder.@Tooltip"))
                    .setSaveConsumer(v -> config.bootyXaeroFolder = v)
                    .build());
            bootyTab.addEntry(e.startBooleanToggle(
                    class_2561.method_43471("text.autoconfig.bgplus.option.autoArchivePrompt"),
                    config.autoArchivePrompt)
                    .setDefaultValue(true)
                    .setTooltip(tooltip("text.autoconfig.bgplus.option.autoArchivePrompt.@Tooltip"))
                    .setSaveConsumer(v -> config.autoArchivePrompt = v)
                    .build());
            // This only stores the flag; the tooltip rows are literal texts, so they are not
            // wrapped by tooltip().
            bootyTab.addEntry(e.startBooleanToggle(
                    class_2561.method_43470("Sync Community Waypoints"),
                    config.bootyCommunitySync)
                    .setDefaultValue(true)
                    .setTooltip(
                        class_2561.method_43470("On world join, merge the community's shared Myrk"),
                        class_2561.method_43470("chest/structure waypoints into your map."),
                        class_2561.method_43470(""),
                        class_2561.method_43470("Built from everyone's uploaded loot records, so your"),
                        class_2561.method_43470("own chests are already shared automatically."),
                        class_2561.method_43470("Duplicates within the cluster radius are skipped."),
                        class_2561.method_43470(""),
                        class_2561.method_43470("Requires being connected to the Community Sheet."))
                    .setSaveConsumer(v -> config.bootyCommunitySync = v)
                    .build());
            bootyTab.addEntry(e.startTextDescription(
                    class_2561.method_43471("text.autoconfig.bgplus.option.bootyRecordHint"))
                    .build());
            bootyTab.addEntry(e.startTextDescription(
                    class_2561.method_43471("text.autoconfig.bgplus.option.bootyExploreHint"))
                    .build());
            bootyTab.addEntry(e.startTextDescription(
                    class_2561.method_43471("text.autoconfig.bgplus.option.bootyExportImportHint"))
                    .build());
            // Action toggle with no config field. A saved ON calls exportState and then reports
            // the returned filename.
            bootyTab.addEntry(e.startBooleanToggle(
                    class_2561.method_43470("Export Waypoints Now"), false)
                    .setDefaultValue(false)
                    .setTooltip(
                        class_2561.method_43470("Saves all your Myrk booty waypoints to a file in"),
                        class_2561.method_43470("bgplus/exports/ that you can share with friends."),
                        class_2561.method_43470(""),
                        class_2561.method_43470("Toggle ON and click Save. The filename appears in chat."))
                    .setSaveConsumer(v -> {
                        // A saved false does nothing, so opening and saving the screen for other
                        // reasons never writes an export.
                        if (!v) return;
                        class_310 mc = class_310.method_1551();
                        String filename = BootyStateManager
                                .get().exportState();
                        // exportState has already run at this point; a null field_1724 only
                        // suppresses the message naming the file.
                        if (mc.field_1724 != null) {
                            mc.field_1724.method_7353(class_2561.method_43470(
                                    "§a[Blockgame+] Waypoints exported: §fbgplus/exports/"
                                    + filename + "\n§7Share that file, or import it on another instance."),
                                    false);
                        }
                    })
                    .build());
            bootyTab.addEntry(e.startBooleanToggle(
                    class_2561.method_43470("Import Newest Export File"), false)
                    .setDefaultValue(false)
                    .setTooltip(
                        class_2561.method_43470("Merges the most recent booty_*.json in"),
                        class_2561.method_43470("bgplus/exports/ into your waypoints (duplicates"),
                        class_2561.method_43470("within the cluster radius are skipped)."),
                        class_2561.method_43470(""),
                        class_2561.method_43470("To import a specific file instead, use"),
                        class_2561.method_43470("/bgplus booty import <filename>."),
                        class_2561.method_43470(""),
                        class_2561.method_43470("Toggle ON and click Save."))
                    .setSaveConsumer(v -> {
                        if (!v) return;
                        class_310 mc = class_310.method_1551();
                        BootyStateManager mgr = BootyStateManager.get();
                        // A null name means there is no file to import: an error message is shown
                        // and nothing is merged.
                        String newest = mgr.newestExportFilename();
                        if (newest == null) {
                            if (mc.field_1724 != null) {
                                mc.field_1724.method_7353(class_2561.method_43470(
                                        "§c[Blockgame+] No export files found in bgplus/exports/."), false);
                            }
                            return;
                        }
                        ModConfig cfg = ModConfig.get();
                        // The count is read as new chests on success and as failure when negative.
                        // Example: 3 leads to a rebuild and "Imported 3"; -1 gives the failure
                        // message and no rebuild; 0 still rebuilds and reports zero.
                        int count = mgr.importAndMerge(newest, cfg.clusterRadius);
                        if (count >= 0) {
                            // The rebuild uses the same cfg that supplied the radius, so the
                            // merged chests are placed with the current waypoint settings.
                            mgr.rebuildWaypoints(cfg);
                            if (mc.field_1724 != null) {
                                mc.field_1724.method_7353(class_2561.method_43470(
                                        "§a[Blockgame+] Imported §f" + count
                                        + "§a new chest(s) from §f" + newest + "§a."), false);
                            }
                        } else if (mc.field_1724 != null) {
                            mc.field_1724.method_7353(class_2561.method_43470(
                                    "§c[Blockgame+] Failed to import §f" + newest + "§c."), false);
                        }
                    })
                    .build());
            bootyTab.addEntry(e.startTextDescription(
                    class_2561.method_43471("text.autoconfig.bgplus.option.bootyArchiveHint"))
                    .build());
            bootyTab.addEntry(e.startTextDescription(
                    class_2561.method_43471("text.autoconfig.bgplus.option.bootyLayoutHint"))
                    .build());

            // Cooldown tab: the widget settings, then a header row followed by the spell cycler
            // settings.
            ConfigCategory cooldownTab = builder.getOrCreateCategory(
                    class_2561.method_43471("text.autoconfig.bgplus.category.cooldown"));
            cooldownTab.addEntry(e.startBooleanToggle(
                    class_2561.method_43471("text.autoconfig.bgplus.option.cooldownWidgetEnabled"),
                    config.cooldownWidgetEnabled)
                    .setDefaultValue(true)
                    .setTooltip(tooltip("text.autoconfig.bgplus.option.cooldownWidgetEnabled.@Tooltip"))
                    .setSaveConsumer(v -> config.cooldownWidgetEnabled = v)
                    .build());
            cooldownTab.addEntry(e.startBooleanToggle(
                    class_2561.method_43471("text.autoconfig.bgplus.option.cooldownSuppressChat"),
                    config.cooldownSuppressChat)
                    .setDefaultValue(true)
                    .setTooltip(tooltip("text.autoconfig.bgplus.option.cooldownSuppressChat.@Tooltip"))
                    .setSaveConsumer(v -> config.cooldownSuppressChat = v)
                    .build());
            cooldownTab.addEntry(e.startBooleanToggle(
                    class_2561.method_43471("text.autoconfig.bgplus.option.cooldownStackUp"),
                    config.cooldownStackUp)
                    .setDefaultValue(false)
                    .setTooltip(tooltip("text.autoconfig.bgplus.option.cooldownStackUp.@Tooltip"))
                    .setSaveConsumer(v -> config.cooldownStackUp = v)
                    .build());
            // Same 0.5..3.0 bounds as the other widget scales; 1.0 is unscaled.
            cooldownTab.addEntry(e.startFloatField(
                    class_2561.method_43471("text.autoconfig.bgplus.option.cooldownWidgetScale"),
                    config.cooldownWidgetScale)
                    .setDefaultValue(1.0f)
                    .setMin(0.5f).setMax(3.0f)
                    .setTooltip(tooltip("text.autoconfig.bgplus.option.cooldownWidgetScale.@Tooltip"))
                    .setSaveConsumer(v -> config.cooldownWidgetScale = v)
                    .build());
            cooldownTab.addEntry(e.startTextDescription(
                    class_2561.method_43471("text.autoconfig.bgplus.option.cooldownLayoutHint"))
                    .build());

            // A text-only row placed as a header before the spell cycler entries that follow.
            cooldownTab.addEntry(e.startTextDescription(
                    class_2561.method_43471("text.autoconfig.bgplus.option.spellCyclerHeader"))
                    .build());
            cooldownTab.addEntry(e.startBooleanToggle(
                    class_2561.method_43471("text.autoconfig.bgplus.option.spellCyclerEnabled"),
                    config.spellCyclerEnabled)
                    .setDefaultValue(false)
                    .setTooltip(tooltip("text.autoconfig.bgplus.option.spellCyclerEnabled.@Tooltip"))
                    .setSaveConsumer(v -> config.spellCyclerEnabled = v)
                    .build());
            // Trigger labels are built from the constant name under the spellCycleTrigger prefix;
            // the default is INDIVIDUAL.
            cooldownTab.addEntry(e.startEnumSelector(
                    class_2561.method_43471("text.autoconfig.bgplus.option.spellCycleTrigger"),
                    ModConfig.SpellCycleTrigger.class, config.spellCycleTrigger)
                    .setDefaultValue(ModConfig.SpellCycleTrigger.INDIVIDUAL)
                    .setTooltip(tooltip("text.autoconfig.bgplus.option.spellCycleTrigger.@Tooltip"))
                    .setEnumNameProvider(v -> class_2561.method_43471(
                            "text.autoconfig.bgplus.option.spellCycleTrigger." + v.name()))
                    .setSaveConsumer(v -> config.spellCycleTrigger = v)
                    .build());
            cooldownTab.addEntry(e.startEnumSelector(
                    class_2561.method_43471("text.autoconfig.bgplus.option.spellCycleDirection"),
                    ModConfig.SpellCycleDirection.class, config.spellCycleDirection)
                    .setDefaultValue(ModConfig.SpellCycleDirection.RIGHT)
                    .setTooltip(tooltip("text.autoconfig.bgplus.option.spellCycleDirection.@Tooltip"))
                    .setEnumNameProvider(v -> class_2561.method_43471(
                            "text.autoconfig.bgplus.option.spellCycleDirection." + v.name()))
                    .setSaveConsumer(v -> config.spellCycleDirection = v)
                    .build());
            // setYesNoTextSupplier replaces the stock yes/no labels with two lang keys, picking
            // .on for true and .off for false.
            cooldownTab.addEntry(e.startBooleanToggle(
                    class_2561.method_43471("text.autoconfig.bgplus.option.spellCycleRespectCooldown"),
                    config.spellCycleRespectCooldown)
                    .setDefaultValue(true)
                    .setYesNoTextSupplier(b -> class_2561.method_43471(
                            b ? "text.autoconfig.bgplus.option.spellCycleRespectCooldown.on"
                              : "text.autoconfig.bgplus.option.spellCycleRespectCooldown.off"))
                    .setTooltip(tooltip("text.autoconfig.bgplus.option.spellCycleRespectCooldown.@Tooltip"))
                    .setSaveConsumer(v -> config.spellCycleRespectCooldown = v)
                    .build());

            // Profile buff tab: the title text to match, widget display options and a refresh
            // interval.
            ConfigCategory profileTab = builder.getOrCreateCategory(
                    class_2561.method_43471("text.autoconfig.bgplus.category.profile_buffs"));
            profileTab.addEntry(e.startBooleanToggle(
                    class_2561.method_43471("text.autoconfig.bgplus.option.profileBuffEnabled"),
                    config.profileBuffEnabled)
                    .setDefaultValue(false)
                    .setTooltip(tooltip("text.autoconfig.bgplus.option.profileBuffEnabled.@Tooltip"))
                    .setSaveConsumer(v -> config.profileBuffEnabled = v)
                    .build());
            // The title is stored as typed; the default "Character Stats" is only restored by the
            // reset button.
            profileTab.addEntry(e.startStrField(
                    class_2561.method_43471("text.autoconfig.bgplus.option.profileScreenTitle"),
                    config.profileScreenTitle)
                    .setDefaultValue("Character Stats")
                    .setTooltip(tooltip("text.autoconfig.bgplus.option.profileScreenTitle.@Tooltip"))
                    .setSaveConsumer(v -> config.profileScreenTitle = v)
                    .build());
            profileTab.addEntry(e.startBooleanToggle(
                    class_2561.method_43471("text.autoconfig.bgplus.option.profileWidgetEnabled"),
                    config.profileWidgetEnabled)
                    .setDefaultValue(true)
                    .setTooltip(tooltip("text.autoconfig.bgplus.option.profileWidgetEnabled.@Tooltip"))
                    .setSaveConsumer(v -> config.profileWidgetEnabled = v)
                    .build());
            profileTab.addEntry(e.startFloatField(
                    class_2561.method_43471("text.autoconfig.bgplus.option.profileWidgetScale"),
                    config.profileWidgetScale)
                    .setDefaultValue(1.0f)
                    .setMin(0.5f).setMax(3.0f)
                    .setTooltip(tooltip("text.autoconfig.bgplus.option.profileWidgetScale.@Tooltip"))
                    .setSaveConsumer(v -> config.profileWidgetScale = v)
                    .build());
            profileTab.addEntry(e.startBooleanToggle(
                    class_2561.method_43471("text.autoconfig.bgplus.option.profileShowEffectDetails"),
                    config.profileShowEffectDetails)
                    .setDefaultValue(true)
                    .setTooltip(tooltip("text.autoconfig.bgplus.option.profileShowEffectDetails.@Tooltip"))
                    .setSaveConsumer(v -> config.profileShowEffectDetails = v)
                    .build());
            profileTab.addEntry(e.startBooleanToggle(
                    class_2561.method_43471("text.autoconfig.bgplus.option.profileAbbreviateEffects"),
                    config.profileAbbreviateEffects)
                    .setDefaultValue(false)
                    .setTooltip(tooltip("text.autoconfig.bgplus.option.profileAbbreviateEffects.@Tooltip"))
                    .setSaveConsumer(v -> config.profileAbbreviateEffects = v)
                    .build());
            // Alignment labels come from
            // text.autoconfig.bgplus.option.profileTextAlign.&lt;NAME&gt;; the default is LEFT.
            profileTab.addEntry(e.startEnumSelector(
                    class_2561.method_43471("text.autoconfig.bgplus.option.profileTextAlign"),
                    ModConfig.ProfileTextAlign.class, config.profileTextAlign)
                    .setDefaultValue(ModConfig.ProfileTextAlign.LEFT)
                    .setTooltip(tooltip("text.autoconfig.bgplus.option.profileTextAlign.@Tooltip"))
                    .setEnumNameProvider(v -> class_2561.method_43471(
                            "text.autoconfig.bgplus.option.profileTextAlign." + v.name()))
                    .setSaveConsumer(v -> config.profileTextAlign = v)
                    .build());
            // Refresh interval in seconds, 60..3600 (one minute to one hour); the default is 300.
            profileTab.addEntry(e.startIntSlider(
                    class_2561.method_43471("text.autoconfig.bgplus.option.profileRefreshSeconds"),
                    config.profileRefreshSeconds, 60, 3600)
                    .setDefaultValue(300)
                    .setTooltip(tooltip("text.autoconfig.bgplus.option.profileRefreshSeconds.@Tooltip"))
                    .setSaveConsumer(v -> config.profileRefreshSeconds = v)
                    .build());
            profileTab.addEntry(e.startTextDescription(
                    class_2561.method_43471("text.autoconfig.bgplus.option.profileRefreshHint"))
                    .build());
            profileTab.addEntry(e.startTextDescription(
                    class_2561.method_43471("text.autoconfig.bgplus.option.profileLayoutHint"))
                    .build());

            // Fishing tab. Unlike most tabs, its labels and tooltips are literal texts rather than
            // lang keys.
            ConfigCategory fishingTab = builder.getOrCreateCategory(
                    class_2561.method_43470("Fishing Utils"));
            fishingTab.addEntry(e.startBooleanToggle(
                    class_2561.method_43470("Enable Fishing Utils"),
                    config.fishingUtilsEnabled)
                    .setDefaultValue(false)
                    .setTooltip(class_2561.method_43470("Master switch for all Fishing Utils features."))
                    .setSaveConsumer(v -> config.fishingUtilsEnabled = v)
                    .build());

            fishingTab.addEntry(e.startBooleanToggle(
                    class_2561.method_43470("Fish Bite Sound"),
                    config.fishingBiteSoundEnabled)
                    .setDefaultValue(true)
                    .setTooltip(class_2561.method_43470("Play a sound when a fish bites your line."))
                    .setSaveConsumer(v -> config.fishingBiteSoundEnabled = v)
                    .build());

            // The tooltip is literal but the labels still come from the shared soundSource keys.
            fishingTab.addEntry(e.startEnumSelector(
                    class_2561.method_43470("Bite Sound Source"),
                    ModConfig.SoundSource.class, config.fishingBiteSoundSource)
                    .setDefaultValue(ModConfig.SoundSource.VANILLA)
                    .setTooltip(
                        class_2561.method_43470("VANILLA = use a built-in Minecraft sound."),
                        class_2561.method_43470("CUSTOM  = play a .ogg from fishing-sounds/."))
                    .setEnumNameProvider(v -> class_2561.method_43471(
                            "text.autoconfig.bgplus.option.soundSource." + v.name()))
                    .setSaveConsumer(v -> config.fishingBiteSoundSource = v)
                    .build());

            // The bite dropdown shares VANILLA_SOUNDS, and any typed id is stored unchanged.
            fishingTab.addEntry(e.startDropdownMenu(
                    class_2561.method_43470("Bite Vanilla Sound"),
                    DropdownMenuBuilder.TopCellElementBuilder.of(
                            config.fishingBiteVanillaSoundId, s -> s))
                    .setSelections(VANILLA_SOUNDS)
                    .setDefaultValue("minecraft:entity.experience_orb.pickup")
                    .setTooltip(
                        class_2561.method_43470("Sound played when Source = VANILLA."),
                        class_2561.method_43470("Type any valid sound ID or pick from the list."))
                    .setSaveConsumer(v -> config.fishingBiteVanillaSoundId = v)
                    .setSuggestionMode(true)
                    .build());

            fishingTab.addEntry(e.startStrField(
                    class_2561.method_43470("Bite Custom Sound File"),
                    config.fishingBiteCustomSoundFile)
                    .setDefaultValue("bite.ogg")
                    .setTooltip(
                        class_2561.method_43470("Filename inside the fishing-sounds/ folder"),
                        class_2561.method_43470("in your game directory. Used when Source = CUSTOM."))
                    .setSaveConsumer(v -> config.fishingBiteCustomSoundFile = v)
                    .build());

            // Volume 0..100 with a default of 100, the highest default among the sound sliders.
            fishingTab.addEntry(e.startIntSlider(
                    class_2561.method_43470("Bite Sound Volume"),
                    config.fishingBiteVolume, 0, 100)
                    .setDefaultValue(100)
                    .setTooltip(class_2561.method_43470("Volume of the bite alert sound (0–100)."))
                    .setSaveConsumer(v -> config.fishingBiteVolume = v)
                    .build());

            fishingTab.addEntry(e.startBooleanToggle(
                    class_2561.method_43470("▶ Test Bite Sound"), false)
                    .setDefaultValue(false)
                    .setTooltip(class_2561.method_43470(
                            "Toggle ON + Save to play the fishing bite sound once."))
                    .setSaveConsumer(v -> {
                        // Test toggle for the bite sound. It reads the fishing fields when its
                        // consumer runs and passes "fishing-sounds" as the third argument.
                        if (v) AlertSound.test(config.fishingBiteSoundSource,
                                config.fishingBiteVanillaSoundId,
                                "fishing-sounds",
                                config.fishingBiteCustomSoundFile,
                                config.fishingBiteVolume);
                    })
                    .build());

            fishingTab.addEntry(e.startBooleanToggle(
                    class_2561.method_43470("Suppress Catch Messages"),
                    config.fishingChatSuppressEnabled)
                    .setDefaultValue(false)
                    .setTooltip(
                        class_2561.method_43470("Hides 'You caught a...' and 'You reeled in"),
                        class_2561.method_43470("some...' messages from chat."),
                        class_2561.method_43470("Catches are still tracked in the Stats screen."))
                    .setSaveConsumer(v -> config.fishingChatSuppressEnabled = v)
                    .build());

            fishingTab.addEntry(e.startBooleanToggle(
                    class_2561.method_43470("Suppress 'Biggest' Record Messages"),
                    config.fishingChatSuppressBigPb)
                    .setDefaultValue(false)
                    .setTooltip(
                        class_2561.method_43470("Hides 'You've never seen it this big"),
                        class_2561.method_43470("before!' from chat."),
                        class_2561.method_43470("The record is still counted in the Stats screen."))
                    .setSaveConsumer(v -> config.fishingChatSuppressBigPb = v)
                    .build());

            fishingTab.addEntry(e.startBooleanToggle(
                    class_2561.method_43470("Suppress 'Smallest' Record Messages"),
                    config.fishingChatSuppressSmallPb)
                    .setDefaultValue(false)
                    .setTooltip(
                        class_2561.method_43470("Hides 'You've never seen it this small"),
                        class_2561.method_43470("before!' from chat."),
                        class_2561.method_43470("The record is still counted in the Stats screen."))
                    .setSaveConsumer(v -> config.fishingChatSuppressSmallPb = v)
                    .build());

            fishingTab.addEntry(e.startBooleanToggle(
                    class_2561.method_43470("Suppress Discovery Messages"),
                    config.fishingChatSuppressDiscovery)
                    .setDefaultValue(false)
                    .setTooltip(
                        class_2561.method_43470("Hides 'Discovery! ...' and 'You recorded"),
                        class_2561.method_43470("its info into your fishing compendium.'"),
                        class_2561.method_43470("New species are still highlighted blue in"),
                        class_2561.method_43470("the Stats screen until you hover over them."))
                    .setSaveConsumer(v -> config.fishingChatSuppressDiscovery = v)
                    .build());

            // This consumer does more than store a value: it also starts or stops a feature, and
            // it may override what the user chose.
            fishingTab.addEntry(e.startBooleanToggle(
                    class_2561.method_43470("Tabbed-Out Right Click"),
                    config.fishingTabbedOutRightClick)
                    .setDefaultValue(false)
                    .setTooltip(
                        class_2561.method_43470("Press the configured hotkey while Minecraft"),
                        class_2561.method_43470("is in the background to cast/reel your"),
                        class_2561.method_43470("fishing rod without tabbing back in."),
                        class_2561.method_43470(""),
                        class_2561.method_43470("Only fires when holding a fishing rod"),
                        class_2561.method_43470("and no menu/inventory is open."),
                        class_2561.method_43470(""),
                        class_2561.method_43470("TIP: Press F3+P in-game to stop Minecraft"),
                        class_2561.method_43470("pausing when you click away — required for"),
                        class_2561.method_43470("this feature to work properly."),
                        class_2561.method_43470(""),
                        class_2561.method_43470("Windows only. Saving ON on other platforms"),
                        class_2561.method_43470("shows a warning and does nothing."))
                    .setSaveConsumer(v -> {
                        // When isWindows() is false, a saved ON is forced back to false, a warning
                        // is shown, and the consumer returns before install or uninstall is
                        // called.
                        if (v && !TabbedOutClickFeature.isWindows()) {
                            config.fishingTabbedOutRightClick = false;
                            class_310 mc = class_310.method_1551();
                            if (mc.field_1724 != null) {
                                mc.field_1724.method_7353(class_2561.method_43470(
                                        "§c[Blockgame+] Tabbed-out right click is a "
                                        + "Windows-only feature — it has been left disabled."), false);
                            }
                            return;
                        }
                        // On the allowed path the field is written first, then install or
                        // uninstall is called to match. uninstall runs whenever this consumer gets
                        // false, even if the feature was already off.
                        config.fishingTabbedOutRightClick = v;
                        if (v)
                            TabbedOutClickFeature.get().install();
                        else
                            TabbedOutClickFeature.get().uninstall();
                    })
                    .build());

            // The dropdown offers the keys of AVAILABLE_KEYS, but the identity parser also stores
            // text that is not one of them. The eight names in the tooltip are literal text and do
            // not come from that map.
            fishingTab.addEntry(e.startDropdownMenu(
                    class_2561.method_43470("Tabbed-Out Click Key"),
                    DropdownMenuBuilder.TopCellElementBuilder.of(
                            config.tabbedOutClickKey, s -> s))
                    .setSelections(new ArrayList<>(TabbedOutClickFeature.AVAILABLE_KEYS.keySet()))
                    .setDefaultValue("RIGHT_ALT")
                    .setTooltip(
                        class_2561.method_43470("Which key triggers the click while tabbed out."),
                        class_2561.method_43470("Takes effect immediately — no need to"),
                        class_2561.method_43470("toggle the feature off and back on."),
                        class_2561.method_43470(""),
                        class_2561.method_43470("RIGHT_ALT    — Right Alt key (default)"),
                        class_2561.method_43470("INSERT       — Insert key"),
                        class_2561.method_43470("SCROLL_LOCK  — Scroll Lock key"),
                        class_2561.method_43470("PAUSE_BREAK  — Pause/Break key"),
                        class_2561.method_43470("RIGHT_CTRL   — Right Ctrl key"),
                        class_2561.method_43470("NUMPAD_0     — Numpad 0"),
                        class_2561.method_43470("NUMPAD_MULTIPLY — Numpad *"),
                        class_2561.method_43470("NUMPAD_DIVIDE   — Numpad /"))
                    .setSaveConsumer(v -> config.tabbedOutClickKey = v)
                    .build());

            // XP tracker tab: toggles, three collapsible "what to show" groups, timing sliders,
            // flash and rate settings.
            ConfigCategory xpTab = builder.getOrCreateCategory(
                    class_2561.method_43471("text.autoconfig.bgplus.category.xp_tracker"));
            xpTab.addEntry(e.startBooleanToggle(
                    class_2561.method_43471("text.autoconfig.bgplus.option.xpTrackerEnabled"),
                    config.xpTrackerEnabled)
                    .setDefaultValue(false)
                    .setTooltip(tooltip("text.autoconfig.bgplus.option.xpTrackerEnabled.@Tooltip"))
                    .setSaveConsumer(v -> config.xpTrackerEnabled = v)
                    .build());
            xpTab.addEntry(e.startBooleanToggle(
                    class_2561.method_43471("text.autoconfig.bgplus.option.xpTrackerWidgetEnabled"),
                    config.xpTrackerWidgetEnabled)
                    .setDefaultValue(true)
                    .setTooltip(tooltip("text.autoconfig.bgplus.option.xpTrackerWidgetEnabled.@Tooltip"))
                    .setSaveConsumer(v -> config.xpTrackerWidgetEnabled = v)
                    .build());
            // Display mode labels come from the xpTrackerDisplayMode prefix plus the constant
            // name; the default is DYNAMIC.
            xpTab.addEntry(e.startEnumSelector(
                    class_2561.method_43471("text.autoconfig.bgplus.option.xpTrackerDisplayMode"),
                    ModConfig.XpDisplayMode.class, config.xpTrackerDisplayMode)
                    .setDefaultValue(ModConfig.XpDisplayMode.DYNAMIC)
                    .setTooltip(tooltip("text.autoconfig.bgplus.option.xpTrackerDisplayMode.@Tooltip"))
                    .setEnumNameProvider(v -> class_2561.method_43471(
                            "text.autoconfig.bgplus.option.xpTrackerDisplayMode." + v.name()))
                    .setSaveConsumer(v -> config.xpTrackerDisplayMode = v)
                    .build());
            // "What to Show" sub-categories.
            SubCategoryBuilder proficiencyGroup = e.startSubCategory(
                    class_2561.method_43471("text.autoconfig.bgplus.option.xpTrackerProficiencyGroup"))
                    .setExpanded(false)
                    .setTooltip(tooltip("text.autoconfig.bgplus.option.xpTrackerProficiencyGroup.@Tooltip"));
            // The four proficiency toggles each write their own field and all default to shown.
            proficiencyGroup.add(e.startBooleanToggle(
                    class_2561.method_43471("text.autoconfig.bgplus.option.xpTrackerShowHealing"),
                    config.xpTrackerShowHealing)
                    .setDefaultValue(true)
                    .setTooltip(tooltip("text.autoconfig.bgplus.option.xpTrackerShowHealing.@Tooltip"))
                    .setSaveConsumer(v -> config.xpTrackerShowHealing = v)
                    .build());
            proficiencyGroup.add(e.startBooleanToggle(
                    class_2561.method_43471("text.autoconfig.bgplus.option.xpTrackerShowMelee"),
                    config.xpTrackerShowMelee)
                    .setDefaultValue(true)
                    .setTooltip(tooltip("text.autoconfig.bgplus.option.xpTrackerShowMelee.@Tooltip"))
                    .setSaveConsumer(v -> config.xpTrackerShowMelee = v)
                    .build());
            proficiencyGroup.add(e.startBooleanToggle(
                    class_2561.method_43471("text.autoconfig.bgplus.option.xpTrackerShowMagic"),
                    config.xpTrackerShowMagic)
                    .setDefaultValue(true)
                    .setTooltip(tooltip("text.autoconfig.bgplus.option.xpTrackerShowMagic.@Tooltip"))
                    .setSaveConsumer(v -> config.xpTrackerShowMagic = v)
                    .build());
            proficiencyGroup.add(e.startBooleanToggle(
                    class_2561.method_43471("text.autoconfig.bgplus.option.xpTrackerShowRanged"),
                    config.xpTrackerShowRanged)
                    .setDefaultValue(true)
                    .setTooltip(tooltip("text.autoconfig.bgplus.option.xpTrackerShowRanged.@Tooltip"))
                    .setSaveConsumer(v -> config.xpTrackerShowRanged = v)
                    .build());
            // The group goes into the tab as one entry, after all four toggles have been added to
            // it.
            xpTab.addEntry(proficiencyGroup.build());

            // The reputation group holds a master toggle and then one toggle per known reputation
            // name, or two hint rows if there are none.
            SubCategoryBuilder repGroup = e.startSubCategory(
                    class_2561.method_43471("text.autoconfig.bgplus.option.xpTrackerReputationsGroup"))
                    .setExpanded(false)
                    .setTooltip(tooltip("text.autoconfig.bgplus.option.xpTrackerReputationsGroup.@Tooltip"));
            repGroup.add(e.startBooleanToggle(
                    class_2561.method_43471("text.autoconfig.bgplus.option.xpTrackerShowReputations"),
                    config.xpTrackerShowReputations)
                    .setDefaultValue(true)
                    .setTooltip(tooltip("text.autoconfig.bgplus.option.xpTrackerShowReputations.@Tooltip"))
                    .setSaveConsumer(v -> config.xpTrackerShowReputations = v)
                    .build());

            // One toggle per reputation name seen so far, so users can hide
            // individual reputations.
            List<String> knownReps =
                    ProfessionFeature.knownReputationNames();
            // When knownReputationNames() returns an empty list, two description rows replace the
            // per-name toggles. Since the list is read only while building, a name that appears
            // later needs the screen to be reopened.
            if (knownReps.isEmpty()) {
                repGroup.add(e.startTextDescription(
                        class_2561.method_43470("§7No reputations detected yet — open §f/reputations §7once,"))
                        .build());
                repGroup.add(e.startTextDescription(
                        class_2561.method_43470("§7then reopen this screen to see per-reputation toggles."))
                        .build());
            } else {
                for (String repName : knownReps) {
                    // Same rule as the structure toggles: a reputation shows unless a hidden entry
                    // equals its name after trimming, ignoring case.
                    boolean shown = config.xpTrackerHiddenReputations.stream()
                            .noneMatch(h -> h.trim().equalsIgnoreCase(repName));
                    repGroup.add(e.startBooleanToggle(
                            class_2561.method_43470("Show " + repName), shown)
                            .setDefaultValue(true)
                            .setTooltip(class_2561.method_43470("Show \"" + repName + "\" on the XP widget."))
                            .setSaveConsumer(v -> {
                                // Uses ModConfig.get() at save time, removes every
                                // case-insensitive trimmed match, then adds repName back only when
                                // OFF, so each name appears at most once in
                                // xpTrackerHiddenReputations.
                                ModConfig cfg = ModConfig.get();
                                cfg.xpTrackerHiddenReputations
                                        .removeIf(h -> h.trim().equalsIgnoreCase(repName));
                                if (!v) cfg.xpTrackerHiddenReputations.add(repName);
                            })
                            .build());
                }
            }
            // Added after the if/else, so the group exists in the tab either way, holding toggles
            // or hint rows.
            xpTab.addEntry(repGroup.build());

            // The profession group holds ten toggles, each writing its own field and defaulting to
            // shown.
            SubCategoryBuilder profGroup = e.startSubCategory(
                    class_2561.method_43471("text.autoconfig.bgplus.option.xpTrackerProfessionGroup"))
                    .setExpanded(false)
                    .setTooltip(tooltip("text.autoconfig.bgplus.option.xpTrackerProfessionGroup.@Tooltip"));
            profGroup.add(e.startBooleanToggle(
                    class_2561.method_43471("text.autoconfig.bgplus.option.xpTrackerShowMining"),
                    config.xpTrackerShowMining)
                    .setDefaultValue(true)
                    .setTooltip(tooltip("text.autoconfig.bgplus.option.xpTrackerShowMining.@Tooltip"))
                    .setSaveConsumer(v -> config.xpTrackerShowMining = v)
                    .build());
            profGroup.add(e.startBooleanToggle(
                    class_2561.method_43471("text.autoconfig.bgplus.option.xpTrackerShowLogging"),
                    config.xpTrackerShowLogging)
                    .setDefaultValue(true)
                    .setTooltip(tooltip("text.autoconfig.bgplus.option.xpTrackerShowLogging.@Tooltip"))
                    .setSaveConsumer(v -> config.xpTrackerShowLogging = v)
                    .build());
            profGroup.add(e.startBooleanToggle(
                    class_2561.method_43471("text.autoconfig.bgplus.option.xpTrackerShowArchaeology"),
                    config.xpTrackerShowArchaeology)
                    .setDefaultValue(true)
                    .setTooltip(tooltip("text.autoconfig.bgplus.option.xpTrackerShowArchaeology.@Tooltip"))
                    .setSaveConsumer(v -> config.xpTrackerShowArchaeology = v)
                    .build());
            profGroup.add(e.startBooleanToggle(
                    class_2561.method_43471("text.autoconfig.bgplus.option.xpTrackerShowFishing"),
                    config.xpTrackerShowFishing)
                    .setDefaultValue(true)
                    .setTooltip(tooltip("text.autoconfig.bgplus.option.xpTrackerShowFishing.@Tooltip"))
                    .setSaveConsumer(v -> config.xpTrackerShowFishing = v)
                    .build());
            profGroup.add(e.startBooleanToggle(
                    class_2561.method_43471("text.autoconfig.bgplus.option.xpTrackerShowHerbalism"),
                    config.xpTrackerShowHerbalism)
                    .setDefaultValue(true)
                    .setTooltip(tooltip("text.autoconfig.bgplus.option.xpTrackerShowHerbalism.@Tooltip"))
                    .setSaveConsumer(v -> config.xpTrackerShowHerbalism = v)
                    .build());
            profGroup.add(e.startBooleanToggle(
                    class_2561.method_43471("text.autoconfig.bgplus.option.xpTrackerShowHunting"),
                    config.xpTrackerShowHunting)
                    .setDefaultValue(true)
                    .setTooltip(tooltip("text.autoconfig.bgplus.option.xpTrackerShowHunting.@Tooltip"))
                    .setSaveConsumer(v -> config.xpTrackerShowHunting = v)
                    .build());
            profGroup.add(e.startBooleanToggle(
                    class_2561.method_43471("text.autoconfig.bgplus.option.xpTrackerShowCooking"),
                    config.xpTrackerShowCooking)
                    .setDefaultValue(true)
                    .setTooltip(tooltip("text.autoconfig.bgplus.option.xpTrackerShowCooking.@Tooltip"))
                    .setSaveConsumer(v -> config.xpTrackerShowCooking = v)
                    .build());
            profGroup.add(e.startBooleanToggle(
                    class_2561.method_43471("text.autoconfig.bgplus.option.xpTrackerShowRunecarving"),
                    config.xpTrackerShowRunecarving)
                    .setDefaultValue(true)
                    .setTooltip(tooltip("text.autoconfig.bgplus.option.xpTrackerShowRunecarving.@Tooltip"))
                    .setSaveConsumer(v -> config.xpTrackerShowRunecarving = v)
                    .build());
            profGroup.add(e.startBooleanToggle(
                    class_2561.method_43471("text.autoconfig.bgplus.option.xpTrackerShowAlchemy"),
                    config.xpTrackerShowAlchemy)
                    .setDefaultValue(true)
                    .setTooltip(tooltip("text.autoconfig.bgplus.option.xpTrackerShowAlchemy.@Tooltip"))
                    .setSaveConsumer(v -> config.xpTrackerShowAlchemy = v)
                    .build());
            profGroup.add(e.startBooleanToggle(
                    class_2561.method_43471("text.autoconfig.bgplus.option.xpTrackerShowClassLevel"),
                    config.xpTrackerShowClassLevel)
                    .setDefaultValue(true)
                    .setTooltip(tooltip("text.autoconfig.bgplus.option.xpTrackerShowClassLevel.@Tooltip"))
                    .setSaveConsumer(v -> config.xpTrackerShowClassLevel = v)
                    .build());
            // The group is added once, after all ten toggles are in it.
            xpTab.addEntry(profGroup.build());
            // Active window in seconds, 5..300; default 30.
            xpTab.addEntry(e.startIntSlider(
                    class_2561.method_43471("text.autoconfig.bgplus.option.xpTrackerActiveSeconds"),
                    config.xpTrackerActiveSeconds, 5, 300)
                    .setDefaultValue(30)
                    .setTooltip(tooltip("text.autoconfig.bgplus.option.xpTrackerActiveSeconds.@Tooltip"))
                    .setSaveConsumer(v -> config.xpTrackerActiveSeconds = v)
                    .build());
            // Refresh interval 120..3600 seconds; the default 120 equals the minimum, so the
            // slider can only be raised from it.
            xpTab.addEntry(e.startIntSlider(
                    class_2561.method_43471("text.autoconfig.bgplus.option.xpTrackerRefreshSeconds"),
                    config.xpTrackerRefreshSeconds, 120, 3600)
                    .setDefaultValue(120)
                    .setTooltip(tooltip("text.autoconfig.bgplus.option.xpTrackerRefreshSeconds.@Tooltip"))
                    .setSaveConsumer(v -> config.xpTrackerRefreshSeconds = v)
                    .build());
            // A plain stored toggle, off by default.
            xpTab.addEntry(e.startBooleanToggle(
                    class_2561.method_43471("text.autoconfig.bgplus.option.xpTrackerSuppressBossBars"),
                    config.xpTrackerSuppressBossBars)
                    .setDefaultValue(false)
                    .setTooltip(tooltip("text.autoconfig.bgplus.option.xpTrackerSuppressBossBars.@Tooltip"))
                    .setSaveConsumer(v -> config.xpTrackerSuppressBossBars = v)
                    .build());

            // Flash widget side + durations.
            xpTab.addEntry(e.startEnumSelector(
                    class_2561.method_43471("text.autoconfig.bgplus.option.xpFlashSide"),
                    ModConfig.XpFlashSide.class, config.xpFlashSide)
                    .setDefaultValue(ModConfig.XpFlashSide.RIGHT)
                    .setTooltip(tooltip("text.autoconfig.bgplus.option.xpFlashSide.@Tooltip"))
                    .setEnumNameProvider(v -> class_2561.method_43471(
                            "text.autoconfig.bgplus.option.xpFlashSide." + v.name()))
                    .setSaveConsumer(v -> config.xpFlashSide = v)
                    .build());
            // Flash display time 1..30 seconds, default 3; together with the fade slider below it
            // gives how long a flash lasts.
            xpTab.addEntry(e.startIntSlider(
                    class_2561.method_43471("text.autoconfig.bgplus.option.xpFlashDisplaySeconds"),
                    config.xpFlashDisplaySeconds, 1, 30)
                    .setDefaultValue(3)
                    .setTooltip(tooltip("text.autoconfig.bgplus.option.xpFlashDisplaySeconds.@Tooltip"))
                    .setSaveConsumer(v -> config.xpFlashDisplaySeconds = v)
                    .build());
            // Fade may be 0, which allows no fade period; default 2. Example: display 3 plus fade
            // 2 spans 5 seconds.
            xpTab.addEntry(e.startIntSlider(
                    class_2561.method_43471("text.autoconfig.bgplus.option.xpFlashFadeSeconds"),
                    config.xpFlashFadeSeconds, 0, 10)
                    .setDefaultValue(2)
                    .setTooltip(tooltip("text.autoconfig.bgplus.option.xpFlashFadeSeconds.@Tooltip"))
                    .setSaveConsumer(v -> config.xpFlashFadeSeconds = v)
                    .build());
            // Content labels come from the xpFlashContent prefix plus the constant name; the
            // default is XP_ONLY.
            xpTab.addEntry(e.startEnumSelector(
                    class_2561.method_43471("text.autoconfig.bgplus.option.xpFlashContent"),
                    ModConfig.XpFlashContent.class, config.xpFlashContent)
                    .setDefaultValue(ModConfig.XpFlashContent.XP_ONLY)
                    .setTooltip(tooltip("text.autoconfig.bgplus.option.xpFlashContent.@Tooltip"))
                    .setEnumNameProvider(v -> class_2561.method_43471(
                            "text.autoconfig.bgplus.option.xpFlashContent." + v.name()))
                    .setSaveConsumer(v -> config.xpFlashContent = v)
                    .build());
            xpTab.addEntry(e.startBooleanToggle(
                    class_2561.method_43471("text.autoconfig.bgplus.option.xpTrackerShowXpRate"),
                    config.xpTrackerShowXpRate)
                    .setDefaultValue(true)
                    .setTooltip(tooltip("text.autoconfig.bgplus.option.xpTrackerShowXpRate.@Tooltip"))
                    .setSaveConsumer(v -> config.xpTrackerShowXpRate = v)
                    .build());
            // The rate unit default is PER_HOUR, while the coin rate unit defaults to PER_MINUTE.
            xpTab.addEntry(e.startEnumSelector(
                    class_2561.method_43471("text.autoconfig.bgplus.option.xpRateUnit"),
                    ModConfig.XpRateUnit.class, config.xpRateUnit)
                    .setDefaultValue(ModConfig.XpRateUnit.PER_HOUR)
                    .setTooltip(tooltip("text.autoconfig.bgplus.option.xpRateUnit.@Tooltip"))
                    .setEnumNameProvider(v -> class_2561.method_43471(
                            "text.autoconfig.bgplus.option.xpRateUnit." + v.name()))
                    .setSaveConsumer(v -> config.xpRateUnit = v)
                    .build());
            // Backlog 1..30, default 5, the same range and default as the coin rate backlog.
            xpTab.addEntry(e.startIntSlider(
                    class_2561.method_43471("text.autoconfig.bgplus.option.xpRateBacklog"),
                    config.xpRateBacklog, 1, 30)
                    .setDefaultValue(5)
                    .setTooltip(tooltip("text.autoconfig.bgplus.option.xpRateBacklog.@Tooltip"))
                    .setSaveConsumer(v -> config.xpRateBacklog = v)
                    .build());
            // Update period 1..10 minutes, default 1, again matching the coin rate update slider.
            xpTab.addEntry(e.startIntSlider(
                    class_2561.method_43471("text.autoconfig.bgplus.option.xpRateUpdateMinutes"),
                    config.xpRateUpdateMinutes, 1, 10)
                    .setDefaultValue(1)
                    .setTooltip(tooltip("text.autoconfig.bgplus.option.xpRateUpdateMinutes.@Tooltip"))
                    .setSaveConsumer(v -> config.xpRateUpdateMinutes = v)
                    .build());
            // Same 0.5..3.0 bounds as the other widget scales.
            xpTab.addEntry(e.startFloatField(
                    class_2561.method_43471("text.autoconfig.bgplus.option.xpTrackerWidgetScale"),
                    config.xpTrackerWidgetScale)
                    .setDefaultValue(1.0f)
                    .setMin(0.5f).setMax(3.0f)
                    .setTooltip(tooltip("text.autoconfig.bgplus.option.xpTrackerWidgetScale.@Tooltip"))
                    .setSaveConsumer(v -> config.xpTrackerWidgetScale = v)
                    .build());
            xpTab.addEntry(e.startTextDescription(
                    class_2561.method_43471("text.autoconfig.bgplus.option.xpTrackerLayoutHint"))
                    .build());

            // Community tab: endpoint, connection status, connect and disconnect actions, and bulk
            // upload of local history.
            ConfigCategory communityTab = builder.getOrCreateCategory(
                    class_2561.method_43470("Community Sheet"));
            // The URL is trimmed before storing, e.g. " x " is stored as "x", so the isEmpty and
            // isBlank checks elsewhere see no stray spaces.
            communityTab.addEntry(e.startStrField(
                    class_2561.method_43470("Endpoint URL"), config.communityEndpointUrl)
                    .setDefaultValue("")
                    .setTooltip(
                        class_2561.method_43470("Google Apps Script web app URL."),
                        class_2561.method_43470("Leave blank to disable community features."),
                        class_2561.method_43470(""),
                        class_2561.method_43470("Ask the server admin for this URL."))
                    .setSaveConsumer(v -> config.communityEndpointUrl = v.trim())
                    .build());
            // The status is computed once at build time and does not update while the screen is
            // open. With an empty token and empty URL it reads not configured; with an empty token
            // and a URL set it reads not connected; with a token it shows the username and role.
            String connStatus = config.communityToken.isEmpty()
                    ? (config.communityEndpointUrl.isEmpty() ? "§cStatus: Not configured" : "§eStatus: Not connected")
                    : "§aStatus: Connected as §f" + config.communityUsername + " §a(" + config.communityRole + ")";
            communityTab.addEntry(e.startTextDescription(
                    class_2561.method_43470(connStatus)).build());
            // Action toggle with no config field; a saved ON tries to register with the endpoint.
            communityTab.addEntry(e.startBooleanToggle(
                    class_2561.method_43470("Connect to Community"), false)
                    .setDefaultValue(false)
                    .setTooltip(
                        class_2561.method_43470("Registers your Minecraft username with the"),
                        class_2561.method_43470("community endpoint and stores a personal token."),
                        class_2561.method_43470(""),
                        class_2561.method_43470("You must be in the approved-players list first"),
                        class_2561.method_43470("(ask a server admin to add you)."),
                        class_2561.method_43470(""),
                        class_2561.method_43470("Toggle ON and click Save to connect."))
                    .setSaveConsumer(v -> {
                        if (!v) return;
                        ModConfig cfg = ModConfig.get();
                        // The URL is read through ModConfig.get() when the consumer runs; a blank
                        // value, including one of only spaces, stops here with a message and
                        // nothing is sent.
                        if (cfg.communityEndpointUrl.isBlank()) {
                            class_310 mc = class_310.method_1551();
                            if (mc.field_1724 != null) mc.field_1724.method_7353(
                                    class_2561.method_43470(
                                            "§c[Blockgame+] Set the endpoint URL first."), false);
                            return;
                        }
                        class_310 mc = class_310.method_1551();
                        // The username comes from the method_1548().method_1676() chain; the same
                        // value is sent to register and stored on success.
                        String username = mc.method_1548().method_1676();
                        if (mc.field_1724 != null) mc.field_1724.method_7353(
                                class_2561.method_43470(
                                        "§7[Blockgame+] Connecting as §f" + username + "§7..."), false);
                        // The result is handled inside mc.execute, so the config is changed and
                        // messages are posted through that executor, not directly in the callback.
                        CommunityClient.register(
                                cfg.communityEndpointUrl, username,
                                result -> mc.execute(() -> {
                                    // On success three fields are set and the holder is saved
                                    // right here, because no entry on this screen writes those
                                    // fields and so nothing else would save them.
                                    if (result.isSuccess()) {
                                        cfg.communityToken    = result.token();
                                        cfg.communityUsername = username;
                                        cfg.communityRole     = result.role();
                                        AutoConfig.getConfigHolder(ModConfig.class).save();
                                        if (mc.field_1724 != null) mc.field_1724.method_7353(
                                                class_2561.method_43470(
                                                        "§a[Blockgame+] Connected as §f" + username
                                                        + " §a(role: " + result.role() + ")!"), false);
                                    } else if (result.isPending()) {
                                        if (mc.field_1724 != null) mc.field_1724.method_7353(
                                                class_2561.method_43470(
                                                        "§e[Blockgame+] Request pending — ask a server admin to approve §f"
                                                        + username + "§e."), false);
                                    } else {
                                        // Any other result is shown with result.error(); the
                                        // stored credentials are left unchanged.
                                        if (mc.field_1724 != null) mc.field_1724.method_7353(
                                                class_2561.method_43470(
                                                        "§c[Blockgame+] Connection failed: " + result.error()), false);
                                    }
                                }));
                    })
                    .build());
            // Action toggle: clears the three community fields to empty strings and saves at once,
            // so the status row reads not connected, or not configured if the URL is empty, the
            // next time the screen is built.
            communityTab.addEntry(e.startBooleanToggle(
                    class_2561.method_43470("Disconnect / Clear Token"), false)
                    .setDefaultValue(false)
                    .setTooltip(
                        class_2561.method_43470("Clears the stored token and username."),
                        class_2561.method_43470("Your data in the sheet is not affected."),
                        class_2561.method_43470(""),
                        class_2561.method_43470("Toggle ON and click Save to disconnect."))
                    .setSaveConsumer(v -> {
                        if (!v) return;
                        ModConfig cfg = ModConfig.get();
                        cfg.communityToken    = "";
                        cfg.communityUsername = "";
                        cfg.communityRole     = "";
                        AutoConfig.getConfigHolder(ModConfig.class).save();
                        class_310 mc = class_310.method_1551();
                        if (mc.field_1724 != null) mc.field_1724.method_7353(
                                class_2561.method_43470(
                                        "§7[Blockgame+] Community token cleared. "
                                        + "You are now disconnected."), false);
                    })
                    .build());
            communityTab.addEntry(e.startTextDescription(
                    class_2561.method_43470("§8Supply drops are shared automatically when both"))
                    .build());
            communityTab.addEntry(e.startTextDescription(
                    class_2561.method_43470("§8the endpoint URL and your token are set."))
                    .build());

            // Like the connection status, this text is fixed at build time from
            // communityHistoryUploaded.
            String uploadStatus = config.communityHistoryUploaded
                    ? "§aHistorical data: already uploaded"
                    : "§7Historical data: not yet uploaded";
            communityTab.addEntry(e.startTextDescription(
                    class_2561.method_43470(uploadStatus)).build());
            // Action toggle; a saved ON gathers all local records and uploads them in two chained
            // calls.
            communityTab.addEntry(e.startBooleanToggle(
                    class_2561.method_43470("Upload Existing Data"), false)
                    .setDefaultValue(false)
                    .setTooltip(
                        class_2561.method_43470("Uploads your locally recorded loot records"),
                        class_2561.method_43470("and supply drops to the community sheet."),
                        class_2561.method_43470(""),
                        class_2561.method_43470("Fishing history is skipped (no server-side"),
                        class_2561.method_43470("dedup — only new catches go forward)."),
                        class_2561.method_43470(""),
                        class_2561.method_43470("Safe to run again — the sheet deduplicates"),
                        class_2561.method_43470("by coords + timestamp automatically."),
                        class_2561.method_43470(""),
                        class_2561.method_43470("Toggle ON and click Save to start."),
                        class_2561.method_43470("Progress appears in chat."))
                    .setSaveConsumer(v -> {
                        if (!v) return;
                        ModConfig cfg = ModConfig.get();
                        // A blank token stops the upload with a message; the endpoint URL is not
                        // checked separately here.
                        if (cfg.communityToken.isBlank()) {
                            class_310 mc = class_310.method_1551();
                            if (mc.field_1724 != null) mc.field_1724.method_7353(
                                    class_2561.method_43470(
                                            "§c[Blockgame+] Connect to the community sheet first."), false);
                            return;
                        }
                        class_310 mc = class_310.method_1551();

                        // Collect all local loot records across every dimension.
                        List<LootRecord> allLoot =
                                new ArrayList<>();
                        // Collects records from each TrackedDimension in declaration order via
                        // query(d.id, 0L); a dimension with no records adds nothing.
                        for (TrackedDimension d
                                : TrackedDimension.values()) {
                            allLoot.addAll(LootStatsTracker.get()
                                    .query(d.id, 0L));
                        }
                        // Collect all local supply drops.
                        List<SupplyDropTracker.SupplyDrop> allDrops =
                                SupplyDropTracker.get().allDrops();

                        // Totals are taken before the upload starts and are used only in the
                        // progress message; the completion message uses the counts that the
                        // callbacks report.
                        int lootTotal  = allLoot.size();
                        int dropsTotal = allDrops.size();

                        if (mc.field_1724 != null) mc.field_1724.method_7353(
                                class_2561.method_43470(
                                        "§7[Blockgame+] Uploading §f" + lootTotal
                                        + "§7 loot records and §f" + dropsTotal
                                        + "§7 supply drops... (this may take a minute)"), false);

                        // Upload supply drops first, then loot records.
                        CommunityClient.bulkSubmitSupplyDrops(
                                cfg.communityEndpointUrl, cfg.communityToken,
                                cfg.communityUsername, allDrops,
                                (dropsAdded, dropsSent) ->
                                CommunityClient.bulkSubmitLootRecords(
                                        cfg.communityEndpointUrl, cfg.communityToken,
                                        cfg.communityUsername, allLoot,
                                        (lootAdded, lootSent) -> mc.execute(() -> {
                                            // Runs only after the loot callback, which is started
                                            // from the drops callback, so drops go first. The flag
                                            // is set and saved however many records were added.
                                            // Example message: 40/50 loot and 3/3 drops, i.e.
                                            // added/sent for each.
                                            cfg.communityHistoryUploaded = true;
                                            AutoConfig.getConfigHolder(ModConfig.class).save();
                                            if (mc.field_1724 != null) mc.field_1724.method_7353(
                                                    class_2561.method_43470(
                                                            "§a[Blockgame+] Upload complete — §f"
                                                            + lootAdded + "§a/" + lootSent + " loot records, §f"
                                                            + dropsAdded + "§a/" + dropsSent
                                                            + " supply drops added to community sheet."), false);
                                        })));
                    })
                    .build());

            // Supply drop tab: tracking, timestamp display, waypoints, match radius and waypoint
            // color.
            ConfigCategory supplyTab = builder.getOrCreateCategory(
                    class_2561.method_43470("Supply Drop Tracker"));
            supplyTab.addEntry(e.startBooleanToggle(
                    class_2561.method_43470("Enable Supply Drop Tracker"),
                    config.supplyDropTrackerEnabled)
                    .setDefaultValue(true)
                    .setTooltip(
                        class_2561.method_43470("Intercept supply-drop landing and"),
                        class_2561.method_43470("collection messages and record them."))
                    .setSaveConsumer(v -> config.supplyDropTrackerEnabled = v)
                    .build());
            supplyTab.addEntry(e.startBooleanToggle(
                    class_2561.method_43470("Show Absolute Timestamps"),
                    config.supplyDropAbsoluteTimestamp)
                    .setDefaultValue(false)
                    .setTooltip(
                        class_2561.method_43470("Show exact MM/dd HH:mm (UTC) dates in"),
                        class_2561.method_43470("the Supply tab Age column instead of"),
                        class_2561.method_43470("relative times like '2h ago'."))
                    .setSaveConsumer(v -> config.supplyDropAbsoluteTimestamp = v)
                    .build());
            supplyTab.addEntry(e.startBooleanToggle(
                    class_2561.method_43470("Show Waypoints"),
                    config.supplyDropWaypointEnabled)
                    .setDefaultValue(true)
                    .setTooltip(
                        class_2561.method_43470("Write Xaero minimap waypoints for"),
                        class_2561.method_43470("uncollected drops. Waypoints are"),
                        class_2561.method_43470("removed when a drop is collected."))
                    .setSaveConsumer(v -> config.supplyDropWaypointEnabled = v)
                    .build());
            // Match radius 4..64 blocks, default 16, the same range and default as the booty
            // cluster radius.
            supplyTab.addEntry(e.startIntSlider(
                    class_2561.method_43470("Collection Match Radius"),
                    config.supplyDropMatchRadius, 4, 64)
                    .setDefaultValue(16)
                    .setTooltip(
                        class_2561.method_43470("Euclidean XZ distance (blocks) used"),
                        class_2561.method_43470("to match 'opened at' player position"),
                        class_2561.method_43470("to the nearest known drop landing site."))
                    .setSaveConsumer(v -> config.supplyDropMatchRadius = v)
                    .build());
            // Color index 0..15, default 10.
            supplyTab.addEntry(e.startIntSlider(
                    class_2561.method_43470("Waypoint Color"),
                    config.supplyDropWaypointColor, 0, 15)
                    .setDefaultValue(10)
                    .setTooltip(
                        class_2561.method_43470("Xaero color index (0–15) for supply-drop"),
                        class_2561.method_43470("waypoints. Default 10 = bright green."))
                    .setSaveConsumer(v -> config.supplyDropWaypointColor = v)
                    .build());

            // ── Action Bar ────────────────────────────────────────────────────
            ConfigCategory actionBarTab = builder.getOrCreateCategory(class_2561.method_43470("Action Bar"));
            // Action bar tab. These entries are chained on fewer lines but follow the same
            // build-and-add pattern as the others.
            actionBarTab.addEntry(e.startBooleanToggle(class_2561.method_43470("Enable Movable Action Bar"),
                    config.actionBarEnabled).setDefaultValue(false)
                    .setTooltip(class_2561.method_43470("Relocate the server's action-bar stats to a"),
                            class_2561.method_43470("draggable HUD widget (set position in the"),
                            class_2561.method_43470("HUD Layout editor)."))
                    .setSaveConsumer(v -> config.actionBarEnabled = v).build());
            // The name provider shows the WHOLE label for WHOLE and the split label for any other
            // constant.
            actionBarTab.addEntry(e.startEnumSelector(class_2561.method_43470("Layout Mode"),
                    ModConfig.ActionBarMode.class, config.actionBarMode)
                    .setDefaultValue(ModConfig.ActionBarMode.WHOLE)
                    .setTooltip(class_2561.method_43470("WHOLE = one draggable block (keeps colors)."),
                            class_2561.method_43470("SPLIT = each stat individually draggable."))
                    .setEnumNameProvider(v -> class_2561.method_43470(
                            v == ModConfig.ActionBarMode.WHOLE ? "Whole line (one widget)" : "Split (each stat)"))
                    .setSaveConsumer(v -> config.actionBarMode = v).build());
            actionBarTab.addEntry(e.startBooleanToggle(class_2561.method_43470("Hide Vanilla Action Bar"),
                    config.actionBarHideVanilla).setDefaultValue(true)
                    .setTooltip(class_2561.method_43470("Hide the vanilla action bar above the hotbar"),
                            class_2561.method_43470("while the widget is enabled."))
                    .setSaveConsumer(v -> config.actionBarHideVanilla = v).build());
            actionBarTab.addEntry(e.startBooleanToggle(class_2561.method_43470("Hide Hotbar Overlays (creative look)"),
                    config.actionBarHideHotbarOverlays).setDefaultValue(false)
                    .setTooltip(class_2561.method_43470("Also hide health, armor, food, air, mount"),
                            class_2561.method_43470("health, and the XP bar/level above the hotbar"),
                            class_2561.method_43470("for a clean creative-style hotbar."),
                            class_2561.method_43470(""),
                            class_2561.method_43470("The hotbar itself stays visible."))
                    .setSaveConsumer(v -> config.actionBarHideHotbarOverlays = v).build());
            actionBarTab.addEntry(e.startBooleanToggle(class_2561.method_43470("Air / Drowning Widget"),
                    config.airWidgetEnabled).setDefaultValue(true)
                    .setTooltip(class_2561.method_43470("Restores an air indicator when 'Hide Hotbar Overlays'"),
                            class_2561.method_43470("is on. Auto-shows only while underwater. Position it in"),
                            class_2561.method_43470("the HUD Layout editor."))
                    .setSaveConsumer(v -> config.airWidgetEnabled = v).build());
            // Same 0.5..3.0 bounds as the other widget scales.
            actionBarTab.addEntry(e.startFloatField(class_2561.method_43470("Widget Scale"), config.actionBarScale)
                    .setDefaultValue(1.0f).setMin(0.5f).setMax(3.0f)
                    .setTooltip(class_2561.method_43470("Uniform scale of the action-bar widget (0.5–3.0).")).setSaveConsumer(v -> config.actionBarScale = v).build());
            actionBarTab.addEntry(e.startBooleanToggle(class_2561.method_43470("Background Panel"),
                    config.actionBarBackground).setDefaultValue(false)
                    .setTooltip(class_2561.method_43470("Draw a semi-transparent panel behind the widget"),
                            class_2561.method_43470("(behind each stat in Split mode) for readability."))
                    .setSaveConsumer(v -> config.actionBarBackground = v).build());
            actionBarTab.addEntry(e.startBooleanToggle(class_2561.method_43470("Vertical Stack (Whole mode)"),
                    config.actionBarVertical).setDefaultValue(false)
                    .setTooltip(class_2561.method_43470("In Whole mode, stack each stat on its own line"),
                            class_2561.method_43470("instead of one horizontal line."))
                    .setSaveConsumer(v -> config.actionBarVertical = v).build());

            // Change-flash: tint a chosen stat when its value drops/rises.
            actionBarTab.addEntry(e.startBooleanToggle(class_2561.method_43470("Flash On Change"),
                    config.actionBarFlashEnabled).setDefaultValue(true)
                    .setTooltip(class_2561.method_43470("Flash a stat's color when its value changes:"),
                            class_2561.method_43470("drops = hurt color, rises = heal color."),
                            class_2561.method_43470("Targets the stat matching the field below."))
                    .setSaveConsumer(v -> config.actionBarFlashEnabled = v).build());
            // The match is stored as typed; the default is a single symbol character, which the
            // tooltip ties to health.
            actionBarTab.addEntry(e.startStrField(class_2561.method_43470("Flash Stat Match"),
                    config.actionBarFlashMatch).setDefaultValue("❤")
                    .setTooltip(class_2561.method_43470("Which stat to flash (substring). Default ❤ = health."))
                    .setSaveConsumer(v -> config.actionBarFlashMatch = v).build());
            // Both flash colors are stored as raw text; no hex parsing or validation happens on
            // this screen.
            actionBarTab.addEntry(e.startStrField(class_2561.method_43470("Hurt Color (hex)"),
                    config.actionBarHurtColor).setDefaultValue("8B0000")
                    .setTooltip(class_2561.method_43470("Hex color flashed when the value drops. Default 8B0000 (dark red)."))
                    .setSaveConsumer(v -> config.actionBarHurtColor = v).build());
            actionBarTab.addEntry(e.startStrField(class_2561.method_43470("Heal Color (hex)"),
                    config.actionBarHealColor).setDefaultValue("55FF55")
                    .setTooltip(class_2561.method_43470("Hex color flashed when the value rises. Default 55FF55 (green)."))
                    .setSaveConsumer(v -> config.actionBarHealColor = v).build());
            // Flash duration 1..5 whole seconds, default 1.
            actionBarTab.addEntry(e.startIntSlider(class_2561.method_43470("Flash Duration (s)"),
                    config.actionBarFlashSeconds, 1, 5).setDefaultValue(1)
                    .setTooltip(class_2561.method_43470("How long a change-flash lasts before reverting."))
                    .setSaveConsumer(v -> config.actionBarFlashSeconds = v).build());

            // Static per-stat colors: always recolor a specific stat
            // (independent of change), as a list of "match=hex" strings,
            // e.g. 🧪=55AAFF.
            actionBarTab.addEntry(e.startStrList(class_2561.method_43470("Static Stat Colors"),
                    new ArrayList<>(config.actionBarStatColors)).setDefaultValue(new ArrayList<>())
                    .setTooltip(class_2561.method_43470("Per-stat color overrides as \"match=hex\""),
                            class_2561.method_43470("e.g. 🧪=55AAFF turns hydration light blue."),
                            class_2561.method_43470("Empty = keep the server's colors."))
                    .setSaveConsumer(v -> config.actionBarStatColors = new ArrayList<>(v)).build());
            // The default pattern splits on runs of two or more whitespace characters. Example: "A
            // B   C" splits into A, B and C, while "Mana 20" stays one piece.
            actionBarTab.addEntry(e.startStrField(class_2561.method_43470("Split Regex"),
                    config.actionBarSplitRegex).setDefaultValue("\\s{2,}")
                    .setTooltip(class_2561.method_43470("SPLIT mode only — regex used to break the"),
                            class_2561.method_43470("action-bar line into individual stats."),
                            class_2561.method_43470("Default splits on runs of 2+ spaces."))
                    .setSaveConsumer(v -> config.actionBarSplitRegex = v).build());
            actionBarTab.addEntry(e.startTextDescription(
                    class_2561.method_43470("\u00a77Position the widget(s) in the HUD Layout editor (bind a key in Controls, or open it from Settings).")).build());

            // Self low-health alert (your own ❤).
            actionBarTab.addEntry(e.startBooleanToggle(class_2561.method_43470("Self Low-Health Alert"),
                    config.selfLowHealthNotify).setDefaultValue(false)
                    .setTooltip(class_2561.method_43470("Play a sound when YOUR OWN health (the action-bar ❤)"),
                            class_2561.method_43470("drops below the threshold. Works even when not in a party."))
                    .setSaveConsumer(v -> config.selfLowHealthNotify = v).build());
            // Threshold 5..95 percent, default 30.
            actionBarTab.addEntry(e.startIntSlider(class_2561.method_43470("Self Low-Health Threshold %"),
                    config.selfLowHealthThreshold, 5, 95).setDefaultValue(30)
                    .setTooltip(class_2561.method_43470("Alert when you are at or below this % health."))
                    .setSaveConsumer(v -> config.selfLowHealthThreshold = v).build());
            // This selector has no tooltip; its labels reuse the shared soundSource keys.
            actionBarTab.addEntry(e.startEnumSelector(class_2561.method_43470("Self Low-Health Sound Source"),
                    ModConfig.SoundSource.class, config.selfLowHealthSoundSource)
                    .setDefaultValue(ModConfig.SoundSource.VANILLA)
                    .setEnumNameProvider(v -> class_2561.method_43471("text.autoconfig.bgplus.option.soundSource." + v.name()))
                    .setSaveConsumer(v -> config.selfLowHealthSoundSource = v).build());
            // The dropdown default is one of VANILLA_SOUNDS, and typed ids are stored unchanged.
            actionBarTab.addEntry(e.startDropdownMenu(class_2561.method_43470("Self Low-Health Vanilla Sound"),
                    DropdownMenuBuilder.TopCellElementBuilder.of(config.selfLowHealthVanillaSound, s -> s))
                    .setSelections(VANILLA_SOUNDS).setDefaultValue("minecraft:block.note_block.pling")
                    .setTooltip(class_2561.method_43470("Sound event id (used when source = Vanilla)."))
                    .setSaveConsumer(v -> config.selfLowHealthVanillaSound = v).setSuggestionMode(true).build());
            actionBarTab.addEntry(e.startStrField(class_2561.method_43470("Self Low-Health Custom Sound File"),
                    config.selfLowHealthSoundFile).setDefaultValue("lowhealth.ogg")
                    .setTooltip(class_2561.method_43470("File in the 'party-sounds' folder (used when source = Custom)."))
                    .setSaveConsumer(v -> config.selfLowHealthSoundFile = v).build());
            // Volume 0..100, default 90; this slider sets no tooltip.
            actionBarTab.addEntry(e.startIntSlider(class_2561.method_43470("Self Low-Health Alert Volume"),
                    config.selfLowHealthVolume, 0, 100).setDefaultValue(90)
                    .setSaveConsumer(v -> config.selfLowHealthVolume = v).build());
            actionBarTab.addEntry(e.startBooleanToggle(class_2561.method_43470("\u25b6 Test Self Low-Health Sound"), false)
                    .setDefaultValue(false)
                    .setTooltip(class_2561.method_43470("Toggle ON + Save to play your low-health sound once."))
                    .setSaveConsumer(v -> {
                        // Test toggle for the self low-health sound. It passes "party-sounds" as
                        // the third argument, the same value the party tests use.
                        if (v) AlertSound.test(config.selfLowHealthSoundSource,
                                config.selfLowHealthVanillaSound, "party-sounds",
                                config.selfLowHealthSoundFile, config.selfLowHealthVolume);
                    }).build());

            // ── Chat Channel ──────────────────────────────────────────────────
            ConfigCategory channelTab = builder.getOrCreateCategory(class_2561.method_43470("Chat Channel"));
            // Chat channel tab: the channel widget, input tint colors, and click-to-cycle
            // commands.
            channelTab.addEntry(e.startBooleanToggle(class_2561.method_43470("Channel Widget"),
                    config.chatChannelEnabled).setDefaultValue(false)
                    .setTooltip(class_2561.method_43470("Show the current chat channel (the ✉ part of"),
                            class_2561.method_43470("the action bar) as its own movable widget,"),
                            class_2561.method_43470("separate from the rest of the action bar."),
                            class_2561.method_43470(""),
                            class_2561.method_43470("Position it in the HUD Layout editor."))
                    .setSaveConsumer(v -> config.chatChannelEnabled = v).build());
            // The match is stored as typed; the default is a single symbol character.
            channelTab.addEntry(e.startStrField(class_2561.method_43470("Channel Match"),
                    config.chatChannelMatch).setDefaultValue("✉")
                    .setTooltip(class_2561.method_43470("Which action-bar segment is the channel (substring). Default ✉."))
                    .setSaveConsumer(v -> config.chatChannelMatch = v).build());
            channelTab.addEntry(e.startFloatField(class_2561.method_43470("Widget Scale"),
                    config.chatChannelScale).setDefaultValue(1.0f).setMin(0.5f).setMax(3.0f)
                    .setTooltip(class_2561.method_43470("Scale of the channel widget (0.5–3.0)."))
                    .setSaveConsumer(v -> config.chatChannelScale = v).build());
            channelTab.addEntry(e.startBooleanToggle(class_2561.method_43470("Color Chat Input By Channel"),
                    config.chatChannelColorInput).setDefaultValue(true)
                    .setTooltip(class_2561.method_43470("While typing, tint the chat box text to match"),
                            class_2561.method_43470("the current channel — so it's obvious which"),
                            class_2561.method_43470("channel you're about to send to."))
                    .setSaveConsumer(v -> config.chatChannelColorInput = v).build());
            // Four "keyword=hex" pairs are the default. The list is copied in and out like the
            // other string lists, so defaults and stored values never share a list object.
            channelTab.addEntry(e.startStrList(class_2561.method_43470("Channel Colors"),
                    new ArrayList<>(config.chatChannelColors))
                    .setDefaultValue(new ArrayList<>(List.of(
                            "town=55AAFF", "nation=FFFF55", "party=FF55FF", "local=AAAAAA")))
                    .setTooltip(class_2561.method_43470("\"keyword=hex\" — keyword is matched against the"),
                            class_2561.method_43470("channel text. e.g. town=55AAFF (light blue)."),
                            class_2561.method_43470("Unmatched channels (general) use the default color."))
                    .setSaveConsumer(v -> config.chatChannelColors = new ArrayList<>(v)).build());
            channelTab.addEntry(e.startBooleanToggle(class_2561.method_43470("Only Show While Chatting"),
                    config.chatChannelOnlyWhenChatOpen).setDefaultValue(false)
                    .setTooltip(class_2561.method_43470("Hide the channel widget during normal play and"),
                            class_2561.method_43470("only show it while the chat box is open."))
                    .setSaveConsumer(v -> config.chatChannelOnlyWhenChatOpen = v).build());
            channelTab.addEntry(e.startBooleanToggle(class_2561.method_43470("Click To Swap Channel"),
                    config.chatChannelClickSwap).setDefaultValue(false)
                    .setTooltip(class_2561.method_43470("While chat is open, click the channel widget to"),
                            class_2561.method_43470("cycle to the next channel (runs the next command"),
                            class_2561.method_43470("in the list below). Pairs well with the option above."))
                    .setSaveConsumer(v -> config.chatChannelClickSwap = v).build());
            // The commands are stored in list order; the tooltip says a click cycles through that
            // order. The default holds five entries.
            channelTab.addEntry(e.startStrList(class_2561.method_43470("Channel Swap Commands"),
                    new ArrayList<>(config.chatChannelCycleCommands))
                    .setDefaultValue(new ArrayList<>(List.of(
                            "/townychat:g", "/townychat:lc", "/townychat:tc",
                            "/townychat:nc", "/townychat:pc")))
                    .setTooltip(class_2561.method_43470("Ordered commands a click cycles through, one per"),
                            class_2561.method_43470("channel. Leading slash optional. Defaults to"),
                            class_2561.method_43470("Blockgame's TownyChat commands"),
                            class_2561.method_43470("(g=general, lc=local, tc=town, nc=nation, pc=party)."))
                    .setSaveConsumer(v -> config.chatChannelCycleCommands = new ArrayList<>(v)).build());

            // ── Party HUD ─────────────────────────────────────────────────────
            ConfigCategory partyTab = builder.getOrCreateCategory(class_2561.method_43470("Party HUD"));
            // Party tab: roster display, glow, death and low-health alerts, pings and relay
            // settings.
            partyTab.addEntry(e.startBooleanToggle(class_2561.method_43470("Party HUD"),
                    config.partyHudEnabled).setDefaultValue(false)
                    .setTooltip(class_2561.method_43470("Show a roster of your current party with each"),
                            class_2561.method_43470("member's skin face and a live health bar."),
                            class_2561.method_43470(""),
                            class_2561.method_43470("Roster comes from /p (read silently); health is"),
                            class_2561.method_43470("read from members' entities, so it only fills"),
                            class_2561.method_43470("while they're loaded / in render range."),
                            class_2561.method_43470(""),
                            class_2561.method_43470("Position it in the HUD Layout editor."))
                    .setSaveConsumer(v -> config.partyHudEnabled = v).build());
            partyTab.addEntry(e.startBooleanToggle(class_2561.method_43470("Show Face Icons"),
                    config.partyShowFace).setDefaultValue(true)
                    .setTooltip(class_2561.method_43470("Render each member's skin face beside their name."))
                    .setSaveConsumer(v -> config.partyShowFace = v).build());
            partyTab.addEntry(e.startBooleanToggle(class_2561.method_43470("Show Health Bars"),
                    config.partyShowHealth).setDefaultValue(true)
                    .setTooltip(class_2561.method_43470("Show a live health bar per member. Only fills when"),
                            class_2561.method_43470("the member is loaded/in range (server limitation)."))
                    .setSaveConsumer(v -> config.partyShowHealth = v).build());
            partyTab.addEntry(e.startBooleanToggle(class_2561.method_43470("Show Header"),
                    config.partyShowHeader).setDefaultValue(true)
                    .setTooltip(class_2561.method_43470("Show a header line with the party name + member count."))
                    .setSaveConsumer(v -> config.partyShowHeader = v).build());
            partyTab.addEntry(e.startBooleanToggle(class_2561.method_43470("Show Buff Icons"),
                    config.partyShowBuffs).setDefaultValue(true)
                    .setTooltip(class_2561.method_43470("Show little icons of each member's active buffs"),
                            class_2561.method_43470("beside their name. Shared over the relay (needs"),
                            class_2561.method_43470("Profile Buffs enabled on their client)."))
                    .setSaveConsumer(v -> config.partyShowBuffs = v).build());
            // Same 0.5..3.0 bounds as the other widget scales.
            partyTab.addEntry(e.startFloatField(class_2561.method_43470("Widget Scale"),
                    config.partyWidgetScale).setDefaultValue(1.0f).setMin(0.5f).setMax(3.0f)
                    .setTooltip(class_2561.method_43470("Scale of the party widget (0.5–3.0). Or scroll over it in the layout editor."))
                    .setSaveConsumer(v -> config.partyWidgetScale = v).build());
            partyTab.addEntry(e.startBooleanToggle(class_2561.method_43470("Glow Party Members"),
                    config.partyGlowEnabled).setDefaultValue(true)
                    .setTooltip(class_2561.method_43470("Give party members a client-side glowing outline"),
                            class_2561.method_43470("(visible through walls). Purely cosmetic — only"),
                            class_2561.method_43470("you see it."))
                    .setSaveConsumer(v -> config.partyGlowEnabled = v).build());
            // The glow color is stored as typed text; no hex check happens here.
            partyTab.addEntry(e.startStrField(class_2561.method_43470("Glow Color"),
                    config.partyGlowColor).setDefaultValue("55AAFF")
                    .setTooltip(class_2561.method_43470("Outline color as RRGGBB hex. Default 55AAFF (light blue)."))
                    .setSaveConsumer(v -> config.partyGlowColor = v).build());
            partyTab.addEntry(e.startBooleanToggle(class_2561.method_43470("Death Alert"),
                    config.partyDeathNotify).setDefaultValue(true)
                    .setTooltip(class_2561.method_43470("Play a sound when a party member dies."),
                            class_2561.method_43470("(Their entity must be loaded / in range to detect it.)"))
                    .setSaveConsumer(v -> config.partyDeathNotify = v).build());
            // Labels reuse the shared soundSource keys; no tooltip is set.
            partyTab.addEntry(e.startEnumSelector(class_2561.method_43470("Death Sound Source"),
                    ModConfig.SoundSource.class, config.partyDeathSoundSource)
                    .setDefaultValue(ModConfig.SoundSource.VANILLA)
                    .setEnumNameProvider(v -> class_2561.method_43471("text.autoconfig.bgplus.option.soundSource." + v.name()))
                    .setSaveConsumer(v -> config.partyDeathSoundSource = v).build());
            // The default id here is not one of VANILLA_SOUNDS; it is still kept because the
            // dropdown stores any text unchanged.
            partyTab.addEntry(e.startDropdownMenu(class_2561.method_43470("Death Vanilla Sound"),
                    DropdownMenuBuilder.TopCellElementBuilder.of(config.partyDeathVanillaSound, s -> s))
                    .setSelections(VANILLA_SOUNDS).setDefaultValue("minecraft:entity.wither.spawn")
                    .setTooltip(class_2561.method_43470("Sound event id (used when source = Vanilla)."))
                    .setSaveConsumer(v -> config.partyDeathVanillaSound = v).setSuggestionMode(true).build());
            partyTab.addEntry(e.startStrField(class_2561.method_43470("Death Custom Sound File"),
                    config.partyDeathSoundFile).setDefaultValue("death.ogg")
                    .setTooltip(class_2561.method_43470("File in the 'party-sounds' folder (used when source = Custom)."))
                    .setSaveConsumer(v -> config.partyDeathSoundFile = v).build());
            // Volume 0..100, default 70.
            partyTab.addEntry(e.startIntSlider(class_2561.method_43470("Death Alert Volume"),
                    config.partyDeathVolume, 0, 100).setDefaultValue(70)
                    .setTooltip(class_2561.method_43470("Death-alert volume (0–100)."))
                    .setSaveConsumer(v -> config.partyDeathVolume = v).build());
            partyTab.addEntry(e.startBooleanToggle(class_2561.method_43470("\u25b6 Test Death Sound"), false)
                    .setDefaultValue(false)
                    .setTooltip(class_2561.method_43470("Toggle ON + Save to play the death-alert sound once."))
                    .setSaveConsumer(v -> {
                        // Test toggle for the death sound; it reads the partyDeath fields when its
                        // consumer runs and passes "party-sounds".
                        if (v) AlertSound.test(config.partyDeathSoundSource,
                                config.partyDeathVanillaSound, "party-sounds",
                                config.partyDeathSoundFile, config.partyDeathVolume);
                    }).build());
            partyTab.addEntry(e.startBooleanToggle(class_2561.method_43470("Low-Health Alert"),
                    config.partyLowHealthNotify).setDefaultValue(true)
                    .setTooltip(class_2561.method_43470("Play a sound + flash a member red when their health"),
                            class_2561.method_43470("drops below the threshold. Great for healers."))
                    .setSaveConsumer(v -> config.partyLowHealthNotify = v).build());
            // Threshold 5..95 percent, default 40, above the self alert's default of 30.
            partyTab.addEntry(e.startIntSlider(class_2561.method_43470("Low-Health Threshold %"),
                    config.partyLowHealthThreshold, 5, 95).setDefaultValue(40)
                    .setTooltip(class_2561.method_43470("Alert when a member is at or below this % health."))
                    .setSaveConsumer(v -> config.partyLowHealthThreshold = v).build());
            partyTab.addEntry(e.startEnumSelector(class_2561.method_43470("Low-Health Sound Source"),
                    ModConfig.SoundSource.class, config.partyLowHealthSoundSource)
                    .setDefaultValue(ModConfig.SoundSource.VANILLA)
                    .setEnumNameProvider(v -> class_2561.method_43471("text.autoconfig.bgplus.option.soundSource." + v.name()))
                    .setSaveConsumer(v -> config.partyLowHealthSoundSource = v).build());
            // The low-health dropdown default matches the self low-health default id.
            partyTab.addEntry(e.startDropdownMenu(class_2561.method_43470("Low-Health Vanilla Sound"),
                    DropdownMenuBuilder.TopCellElementBuilder.of(config.partyLowHealthVanillaSound, s -> s))
                    .setSelections(VANILLA_SOUNDS).setDefaultValue("minecraft:block.note_block.pling")
                    .setTooltip(class_2561.method_43470("Sound event id (used when source = Vanilla)."))
                    .setSaveConsumer(v -> config.partyLowHealthVanillaSound = v).setSuggestionMode(true).build());
            partyTab.addEntry(e.startStrField(class_2561.method_43470("Low-Health Custom Sound File"),
                    config.partyLowHealthSoundFile).setDefaultValue("lowhealth.ogg")
                    .setTooltip(class_2561.method_43470("File in the 'party-sounds' folder (used when source = Custom)."))
                    .setSaveConsumer(v -> config.partyLowHealthSoundFile = v).build());
            // Volume 0..100, default 80; no tooltip is set.
            partyTab.addEntry(e.startIntSlider(class_2561.method_43470("Low-Health Alert Volume"),
                    config.partyLowHealthVolume, 0, 100).setDefaultValue(80)
                    .setSaveConsumer(v -> config.partyLowHealthVolume = v).build());
            partyTab.addEntry(e.startBooleanToggle(class_2561.method_43470("\u25b6 Test Low-Health Sound"), false)
                    .setDefaultValue(false)
                    .setTooltip(class_2561.method_43470("Toggle ON + Save to play the low-health sound once."))
                    .setSaveConsumer(v -> {
                        // Test toggle for the low-health sound, using the partyLowHealth fields
                        // and "party-sounds".
                        if (v) AlertSound.test(config.partyLowHealthSoundSource,
                                config.partyLowHealthVanillaSound, "party-sounds",
                                config.partyLowHealthSoundFile, config.partyLowHealthVolume);
                    }).build());

            // Party pings (requires connectivity)
            partyTab.addEntry(e.startBooleanToggle(class_2561.method_43470("Party Pings"),
                    config.partyPingEnabled).setDefaultValue(true)
                    .setTooltip(class_2561.method_43470("Drop an in-world marker for party members who also"),
                            class_2561.method_43470("run the mod (bind a key in Controls). Relayed via the"),
                            class_2561.method_43470("community backend — invisible to non-mod players."),
                            class_2561.method_43470(""),
                            class_2561.method_43470("Requires being connected (a community token) + a party."))
                    .setSaveConsumer(v -> config.partyPingEnabled = v).build());
            // Ping duration 5..120 seconds, default 30.
            partyTab.addEntry(e.startIntSlider(class_2561.method_43470("Ping Duration (s)"),
                    config.partyPingDurationSeconds, 5, 120).setDefaultValue(30)
                    .setTooltip(class_2561.method_43470("How long a ping stays on-screen after it's last seen."))
                    .setSaveConsumer(v -> config.partyPingDurationSeconds = v).build());
            partyTab.addEntry(e.startBooleanToggle(class_2561.method_43470("Ping Sound"),
                    config.partyPingSound).setDefaultValue(true)
                    .setTooltip(class_2561.method_43470("Play a sound when a teammate drops a new ping (and when you ping)."))
                    .setSaveConsumer(v -> config.partyPingSound = v).build());
            // This source selector has no vanilla-id dropdown next to it; only a custom file field
            // follows.
            partyTab.addEntry(e.startEnumSelector(class_2561.method_43470("Ping Sound Source"),
                    ModConfig.SoundSource.class, config.partyPingSoundSource)
                    .setDefaultValue(ModConfig.SoundSource.VANILLA)
                    .setEnumNameProvider(v -> class_2561.method_43471("text.autoconfig.bgplus.option.soundSource." + v.name()))
                    .setTooltip(class_2561.method_43470("Default sound, or a custom file. Only affects your client."))
                    .setSaveConsumer(v -> config.partyPingSoundSource = v).build());
            partyTab.addEntry(e.startStrField(class_2561.method_43470("Ping Custom Sound File"),
                    config.partyPingSoundFile).setDefaultValue("ping.ogg")
                    .setTooltip(class_2561.method_43470("File in the 'party-sounds' folder (used when source = Custom)."))
                    .setSaveConsumer(v -> config.partyPingSoundFile = v).build());

            // Real-time self-hosted relay (accurate health).
            partyTab.addEntry(e.startBooleanToggle(class_2561.method_43470("Real-Time Relay (live health)"),
                    config.partyRelayEnabled).setDefaultValue(true)
                    .setTooltip(class_2561.method_43470("Connect to a self-hosted relay so members self-report"),
                            class_2561.method_43470("accurate health (any range, sub-second) instead of the"),
                            class_2561.method_43470("laggy/limited entity read. Falls back automatically when"),
                            class_2561.method_43470("the relay is offline. Requires a community token + party."))
                    .setSaveConsumer(v -> config.partyRelayEnabled = v).build());
            // The relay address is stored exactly as typed, with no trimming, unlike the community
            // endpoint URL.
            partyTab.addEntry(e.startStrField(class_2561.method_43470("Relay URL"),
                    config.partyRelayUrl).setDefaultValue("ws://relay.example:1076/party")
                    .setTooltip(class_2561.method_43470("WebSocket URL, e.g. ws://your-host:port/party"))
                    .setSaveConsumer(v -> config.partyRelayUrl = v).build());

            // Builds the screen only after every category and entry has been added; entries added
            // after this call would not appear.
            return builder.build();
    }

    /** Word-wraps the translated text of a lang key into tooltip rows of at
     *  most {@link #TOOLTIP_WRAP_CHARS} characters, splitting on spaces.
     *  One wrapped line = one tooltip row. */
    private static final int TOOLTIP_WRAP_CHARS = 45;

    /**
     * Produces the tooltip rows for a lang key; each returned element is one row.
     */
    private static class_2561[] tooltip(String key) {
        // The key is resolved with method_43471 and flattened by getString, so wrapping works on
        // the resolved text and the rows are built as literal texts.
        String text = class_2561.method_43471(key).getString();
        List<class_2561> lines = new ArrayList<>();
        // Splitting on a single space means a run of spaces gives empty words, which are joined
        // back with spaces, so spacing runs survive. Newlines are not treated specially.
        String[] words = text.split(" ");
        StringBuilder line = new StringBuilder();
        for (String word : words) {
            // A row is flushed when a space plus the word would pass 45. Because the check
            // requires a non-empty row, a first word longer than 45 stays whole on its own row.
            // Example: a 40-char row plus a 5-char word gives 46, so it flushes; a 4-char word
            // gives 45 and is appended.
            if (line.length() > 0 && line.length() + 1 + word.length() > TOOLTIP_WRAP_CHARS) {
                lines.add(class_2561.method_43470(line.toString()));
                line = new StringBuilder(word);
            } else {
                if (line.length() > 0) line.append(' ');
                line.append(word);
            }
        }
        // Adds the last partial row. Empty text leaves the row empty, so an empty array is
        // returned.
        if (line.length() > 0) lines.add(class_2561.method_43470(line.toString()));
        // The list is turned into an array to fit the setTooltip parameters, which take any number
        // of texts.
        return lines.toArray(new class_2561[0]);
    }
}
