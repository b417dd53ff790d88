package cody.bgplus.client.config;

import java.util.ArrayList;
import java.util.List;

import me.shedaniel.autoconfig.AutoConfig;
import me.shedaniel.autoconfig.ConfigData;
import me.shedaniel.autoconfig.annotation.Config;
import me.shedaniel.autoconfig.annotation.ConfigEntry;
import me.shedaniel.autoconfig.serializer.GsonConfigSerializer;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

/**
 * This name is the config file name and the prefix of the screen's translation keys. Changing it
 * starts users on a fresh file with all defaults. Nothing in this class overrides
 * validatePostLoad, so the BoundedDiscrete ranges below only limit the config screen sliders. A
 * hand-edited file can hold any value.
 */
@Config(name = "bgplus")
@Environment(EnvType.CLIENT)
public class ModConfig implements ConfigData {

    @ConfigEntry.Category("general")
    @ConfigEntry.Gui.Tooltip
    public String serverFilter = "";

    /**
     * Excluded because the screen has no editor for lists of TeleportEntry. Gson reads each
     * element through TeleportEntry's no-arg constructor.
     */
    @ConfigEntry.Category("general")
    @ConfigEntry.Gui.Excluded
    public List<TeleportEntry> teleportSpots = new ArrayList<>();

    // Auto-respawn after dying. Toggle off to see the death screen and click
    // Respawn manually instead.
    @ConfigEntry.Category("general")
    @ConfigEntry.Gui.Tooltip
    public boolean deathAutoRespawn = true;

    // Forces vanilla's "GUI Scale" (0 = Auto, 1-4 = fixed scale).
    @ConfigEntry.Category("general")
    @ConfigEntry.BoundedDiscrete(min = 0, max = 4)
    @ConfigEntry.Gui.Tooltip
    public int forceGuiScale = 0;

    // %-scale for the stats screen.
    @ConfigEntry.Category("general")
    @ConfigEntry.BoundedDiscrete(min = 50, max = 200)
    @ConfigEntry.Gui.Tooltip
    public int statsScreenScalePercent = 100;

    // Capture explored map terrain.
    @ConfigEntry.Category("general")
    @ConfigEntry.Gui.Tooltip
    public boolean mapCaptureEnabled = true;

    // Default map-server address. Stays editable.
    public static final String DEFAULT_MAP_SERVER_URL = "http://mapserver.example:1076";

    // Client-side upload switch: off = this client never sends its map chunks
    // anywhere. Independent of mapCaptureEnabled.
    @ConfigEntry.Category("general")
    @ConfigEntry.Gui.Tooltip
    public boolean mapUploadEnabled = true;

    // URL of the map server instance to upload chunks to.
    @ConfigEntry.Category("general")
    @ConfigEntry.Gui.Tooltip
    public String mapServerUrl = DEFAULT_MAP_SERVER_URL;

    // Apply custom colors to map tiles. Off = vanilla block colors; on = the
    // custom palette.
    @ConfigEntry.Category("general")
    @ConfigEntry.Gui.Tooltip
    public boolean mapTextureColors = false;

    // ── Hunger alert ────────────────────────────────────────────────────── //

    @ConfigEntry.Category("hunger_alert")
    @ConfigEntry.Gui.Tooltip
    public boolean hungerAlertEnabled = true;

    /**
     * Limited to 0–20 on the screen. The default is 10.
     */
    @ConfigEntry.Category("hunger_alert")
    @ConfigEntry.BoundedDiscrete(min = 0, max = 20)
    @ConfigEntry.Gui.Tooltip
    public int thirstThreshold = 10;

    /**
     * Seconds, limited to 5–120 on the screen. The default is 30.
     */
    @ConfigEntry.Category("hunger_alert")
    @ConfigEntry.BoundedDiscrete(min = 5, max = 120)
    @ConfigEntry.Gui.Tooltip
    public int checkIntervalSeconds = 30;

    /**
     * ONCE or REPEAT, shown as a button that cycles in declaration order.
     */
    @ConfigEntry.Category("hunger_alert")
    @ConfigEntry.Gui.Tooltip
    @ConfigEntry.Gui.EnumHandler(option = ConfigEntry.Gui.EnumHandler.EnumDisplayOption.BUTTON)
    public AlertMode alertMode = AlertMode.REPEAT;

    /**
     * Selects between vanillaSoundId and customSoundFile below.
     */
    @ConfigEntry.Category("hunger_alert")
    @ConfigEntry.Gui.Tooltip
    @ConfigEntry.Gui.EnumHandler(option = ConfigEntry.Gui.EnumHandler.EnumDisplayOption.BUTTON)
    public SoundSource soundSource = SoundSource.VANILLA;

    /**
     * A namespaced sound id in the form "namespace:path".
     */
    @ConfigEntry.Category("hunger_alert")
    @ConfigEntry.Gui.Tooltip
    public String vanillaSoundId = "minecraft:block.note_block.bell";

    /**
     * File name only, with no directory part.
     */
    @ConfigEntry.Category("hunger_alert")
    @ConfigEntry.Gui.Tooltip
    public String customSoundFile = "alert.ogg";

    // Capturing regex for the hydration (thirst) number. Group 1 must be the
    // number.
    @ConfigEntry.Category("hunger_alert")
    @ConfigEntry.Gui.Tooltip
    public String hydrationRegex = "🧪 (\\d+)/\\d+";

    /**
     * Range is 0–100. The default is 75.
     */
    @ConfigEntry.Category("hunger_alert")
    @ConfigEntry.BoundedDiscrete(min = 0, max = 100)
    @ConfigEntry.Gui.Tooltip
    public int volume = 75;

    // ── Coin counter ───────────────────────────────────────────────────── //

    @ConfigEntry.Category("coin_counter")
    @ConfigEntry.Gui.Tooltip
    public boolean coinCounterEnabled = true;

    /**
     * Positions carry no bound and are hidden from the screen, so they change only through code or
     * the file.
     */
    @ConfigEntry.Category("coin_counter")
    @ConfigEntry.Gui.Excluded
    public float balanceWidgetX = 0.02f;

    @ConfigEntry.Category("coin_counter")
    @ConfigEntry.Gui.Excluded
    public float balanceWidgetY = 0.04f;

    /**
     * A plain float with no bound, so the screen accepts any value, including zero or negatives.
     */
    @ConfigEntry.Category("coin_counter")
    @ConfigEntry.Gui.Tooltip
    public float widgetScale = 1.0f;

    @ConfigEntry.Category("coin_counter")
    @ConfigEntry.Gui.Tooltip
    public boolean alwaysVisible = true;

    /**
     * Seconds, 10–120 on the screen.
     */
    @ConfigEntry.Category("coin_counter")
    @ConfigEntry.BoundedDiscrete(min = 10, max = 120)
    @ConfigEntry.Gui.Tooltip
    public int fadeOutSeconds = 15;

    // Which side of the screen the balance widget anchors to.
    @ConfigEntry.Category("coin_counter")
    @ConfigEntry.Gui.Tooltip
    @ConfigEntry.Gui.EnumHandler(option = ConfigEntry.Gui.EnumHandler.EnumDisplayOption.BUTTON)
    public CoinCounterSide coinCounterSide = CoinCounterSide.TOP;

    // Debounce window, in seconds, for balance updates.
    @ConfigEntry.Category("coin_counter")
    @ConfigEntry.BoundedDiscrete(min = 3, max = 15)
    @ConfigEntry.Gui.Tooltip
    public int coinDebounceSeconds = 5;

    // Seconds between /balance queries to the server.
    @ConfigEntry.Category("coin_counter")
    @ConfigEntry.BoundedDiscrete(min = 30, max = 300)
    @ConfigEntry.Gui.Tooltip
    public int balanceRefreshSeconds = 60;

    // ── Coin rate graph ────────────────────────────────────────────────── //

    @ConfigEntry.Category("coin_counter")
    @ConfigEntry.Gui.Tooltip
    public boolean showCoinRate = true;

    /**
     * PER_MINUTE or PER_HOUR.
     */
    @ConfigEntry.Category("coin_counter")
    @ConfigEntry.Gui.Tooltip
    @ConfigEntry.Gui.EnumHandler(option = ConfigEntry.Gui.EnumHandler.EnumDisplayOption.BUTTON)
    public CoinRateUnit coinRateUnit = CoinRateUnit.PER_MINUTE;

    /**
     * Range is 1–30. The default is 5.
     */
    @ConfigEntry.Category("coin_counter")
    @ConfigEntry.BoundedDiscrete(min = 1, max = 30)
    @ConfigEntry.Gui.Tooltip
    public int coinRateBacklog = 5;

    /**
     * Minutes, 1–10 on the screen.
     */
    @ConfigEntry.Category("coin_counter")
    @ConfigEntry.BoundedDiscrete(min = 1, max = 10)
    @ConfigEntry.Gui.Tooltip
    public int coinRateUpdateMinutes = 1;

    // ── Loot ping ──────────────────────────────────────────────────────── //

    @ConfigEntry.Category("loot_ping")
    @ConfigEntry.Gui.Tooltip
    public boolean lootPingEnabled = true;

    /**
     * Picks between lootPingVanillaSoundId and lootPingCustomSoundFile.
     */
    @ConfigEntry.Category("loot_ping")
    @ConfigEntry.Gui.Tooltip
    @ConfigEntry.Gui.EnumHandler(option = ConfigEntry.Gui.EnumHandler.EnumDisplayOption.BUTTON)
    public SoundSource lootPingSoundSource = SoundSource.VANILLA;

    @ConfigEntry.Category("loot_ping")
    @ConfigEntry.Gui.Tooltip
    public String lootPingVanillaSoundId = "minecraft:entity.experience_orb.pickup";

    @ConfigEntry.Category("loot_ping")
    @ConfigEntry.Gui.Tooltip
    public String lootPingCustomSoundFile = "ping.ogg";

    /**
     * Range is 0–100, the same as the hunger-alert volume.
     */
    @ConfigEntry.Category("loot_ping")
    @ConfigEntry.BoundedDiscrete(min = 0, max = 100)
    @ConfigEntry.Gui.Tooltip
    public int lootPingVolume = 75;

    @ConfigEntry.Category("loot_ping")
    @ConfigEntry.Gui.Tooltip
    public String lootChestName = "Booty";

    /**
     * Hidden from the screen, empty by default.
     */
    @ConfigEntry.Category("loot_ping")
    @ConfigEntry.Gui.Excluded
    public List<String> watchedItems = new ArrayList<>();

    // ── Booty tracker ──────────────────────────────────────────────────── //

    @ConfigEntry.Category("booty_tracker")
    @ConfigEntry.Gui.Tooltip
    public boolean bootyTrackerEnabled = false;

    @ConfigEntry.Category("booty_tracker")
    @ConfigEntry.Gui.Tooltip
    public boolean bootyWidgetEnabled = true;

    // Toggle each HUD row independently
    @ConfigEntry.Category("booty_tracker")
    @ConfigEntry.Gui.Tooltip
    public boolean showChestCounter = true;

    @ConfigEntry.Category("booty_tracker")
    @ConfigEntry.Gui.Tooltip
    public boolean showStructureCounter = true;

    @ConfigEntry.Category("booty_tracker")
    @ConfigEntry.Gui.Excluded
    public float bootyWidgetX = 0.02f;

    @ConfigEntry.Category("booty_tracker")
    @ConfigEntry.Gui.Excluded
    public float bootyWidgetY = 0.10f;

    @ConfigEntry.Category("booty_tracker")
    @ConfigEntry.Gui.Tooltip
    public float bootyWidgetScale = 1.0f;

    /**
     * Range is 4–64. supplyDropMatchRadius uses the same bounds.
     */
    @ConfigEntry.Category("booty_tracker")
    @ConfigEntry.BoundedDiscrete(min = 4, max = 64)
    @ConfigEntry.Gui.Tooltip
    public int clusterRadius = 16;

    // Waypoint colour indices (0–15):
    // 0 black, 1 dark blue, 2 dark green, 3 dark aqua, 4 dark red, 5 purple,
    // 6 gold, 7 gray, 8 dark gray, 9 blue, 10 green, 11 aqua, 12 red,
    // 13 pink, 14 yellow, 15 white.
    @ConfigEntry.Category("booty_tracker")
    @ConfigEntry.BoundedDiscrete(min = 0, max = 15)
    @ConfigEntry.Gui.Tooltip
    public int waypointColor = 14;

    // ── Structure discovery ────────────────────────────────────────────── //

    // Colour for structure-marker waypoints (distinct from chests)
    @ConfigEntry.Category("booty_tracker")
    @ConfigEntry.BoundedDiscrete(min = 0, max = 15)
    @ConfigEntry.Gui.Tooltip
    public int structureWaypointColor = 6;

    // Waypoint colour for explore destinations
    @ConfigEntry.Category("booty_tracker")
    @ConfigEntry.BoundedDiscrete(min = 0, max = 15)
    @ConfigEntry.Gui.Tooltip
    public int exploreWaypointColor = 11;

    // Hide your own discovered structures from the explore list
    @ConfigEntry.Category("booty_tracker")
    @ConfigEntry.Gui.Tooltip
    public boolean exploreHideOwn = false;

    // Also add the next explore destination as a waypoint.
    @ConfigEntry.Category("booty_tracker")
    @ConfigEntry.Gui.Tooltip
    public boolean exploreAsDestination = false;

    // Structure types selected for exploring
    @ConfigEntry.Category("booty_tracker")
    @ConfigEntry.Gui.Excluded
    public List<String> exploreStructureFilter = new ArrayList<>();

    // Structure types hidden from the explore queue.
    @ConfigEntry.Category("booty_tracker")
    @ConfigEntry.Gui.Excluded
    public List<String> exploreHiddenStructures = new ArrayList<>();

    @ConfigEntry.Category("booty_tracker")
    @ConfigEntry.Gui.Tooltip
    public String bootyXaeroFolder = "";

    // Ask before submitting a recording to the archive.
    @ConfigEntry.Category("booty_tracker")
    @ConfigEntry.Gui.Tooltip
    public boolean autoArchivePrompt = true;

    // "Community mode": share booty recordings with the community archive.
    // Off = local only.
    @ConfigEntry.Category("booty_tracker")
    @ConfigEntry.Gui.Tooltip
    public boolean bootyCommunitySync = true;

    // ── Cooldown widget ────────────────────────────────────────────────── //
    @ConfigEntry.Category("cooldown")
    @ConfigEntry.Gui.Tooltip
    public boolean cooldownWidgetEnabled = true;

    @ConfigEntry.Category("cooldown")
    @ConfigEntry.Gui.Tooltip
    public boolean cooldownSuppressChat = true;

    // Stack the ready-callouts vertically instead of side by side
    @ConfigEntry.Category("cooldown")
    @ConfigEntry.Gui.Tooltip
    public boolean cooldownStackUp = false;

    @ConfigEntry.Category("cooldown")
    @ConfigEntry.Gui.Excluded
    public float cooldownWidgetX = 0.38f;

    @ConfigEntry.Category("cooldown")
    @ConfigEntry.Gui.Excluded
    public float cooldownWidgetY = 0.3f;

    @ConfigEntry.Category("cooldown")
    @ConfigEntry.Gui.Tooltip
    public float cooldownWidgetScale = 1.0f;

    // ── Spell selection cycler ─────────────────────────────────────────── //

    @ConfigEntry.Category("cooldown")
    @ConfigEntry.Gui.Tooltip
    public boolean spellCyclerEnabled = false;

    /**
     * INDIVIDUAL or HOLD, cycled by button.
     */
    @ConfigEntry.Category("cooldown")
    @ConfigEntry.Gui.Tooltip
    @ConfigEntry.Gui.EnumHandler(option = ConfigEntry.Gui.EnumHandler.EnumDisplayOption.BUTTON)
    public SpellCycleTrigger spellCycleTrigger = SpellCycleTrigger.INDIVIDUAL;

    /**
     * Three constants. BACK_AND_FORTH is last in the cycle.
     */
    @ConfigEntry.Category("cooldown")
    @ConfigEntry.Gui.Tooltip
    @ConfigEntry.Gui.EnumHandler(option = ConfigEntry.Gui.EnumHandler.EnumDisplayOption.BUTTON)
    public SpellCycleDirection spellCycleDirection = SpellCycleDirection.RIGHT;

    @ConfigEntry.Category("cooldown")
    @ConfigEntry.Gui.Tooltip
    public boolean spellCycleRespectCooldown = true; // skip spells on cooldown automatically

    // ── Party HUD ──────────────────────────────────────────────────────── //

    @ConfigEntry.Category("party")
    @ConfigEntry.Gui.Tooltip
    public boolean partyHudEnabled = false;

    @ConfigEntry.Category("party")
    @ConfigEntry.Gui.Tooltip
    public boolean partyShowFace = true;

    @ConfigEntry.Category("party")
    @ConfigEntry.Gui.Tooltip
    public boolean partyShowHealth = true;

    @ConfigEntry.Category("party")
    @ConfigEntry.Gui.Tooltip
    public boolean partyShowHeader = true;

    @ConfigEntry.Category("party")
    @ConfigEntry.Gui.Tooltip
    public boolean partyShowBuffs = true;

    @ConfigEntry.Category("party")
    @ConfigEntry.Gui.Excluded
    public float partyWidgetX = 0.02f;

    @ConfigEntry.Category("party")
    @ConfigEntry.Gui.Excluded
    public float partyWidgetY = 0.3f;

    @ConfigEntry.Category("party")
    @ConfigEntry.Gui.Tooltip
    public float partyWidgetScale = 1.0f;

    // Glow highlight for party members, tinted with partyGlowColor (RRGGBB).
    @ConfigEntry.Category("party")
    @ConfigEntry.Gui.Tooltip
    public boolean partyGlowEnabled = true;

    /**
     * Six hex digits with no leading '#'.
     */
    @ConfigEntry.Category("party")
    @ConfigEntry.Gui.Tooltip
    public String partyGlowColor = "55AAFF";

    @ConfigEntry.Category("party")
    @ConfigEntry.Gui.Tooltip
    public boolean partyDeathNotify = true;

    /**
     * The party sound-source fields carry no EnumHandler annotation, so they use AutoConfig's
     * default enum widget, not the BUTTON used elsewhere.
     */
    @ConfigEntry.Category("party")
    @ConfigEntry.Gui.Tooltip
    public SoundSource partyDeathSoundSource = SoundSource.VANILLA;

    @ConfigEntry.Category("party")
    @ConfigEntry.Gui.Tooltip
    public String partyDeathVanillaSound = "minecraft:entity.wither.spawn";

    @ConfigEntry.Category("party")
    @ConfigEntry.Gui.Tooltip
    public String partyDeathSoundFile = "death.ogg";

    /**
     * Unlike the other volumes, this one has no BoundedDiscrete, so the screen accepts any integer
     * here.
     */
    @ConfigEntry.Category("party")
    @ConfigEntry.Gui.Tooltip
    public int partyDeathVolume = 70;

    // ── Party low-health warning ───────────────────────────────────────── //
    // Sound for "a party member dropped below X% max health".

    @ConfigEntry.Category("party")
    @ConfigEntry.Gui.Tooltip
    public boolean partyLowHealthNotify = true;

    /**
     * Percent of max health, 5–95. The default is 40.
     */
    @ConfigEntry.Category("party")
    @ConfigEntry.Gui.Tooltip
    @ConfigEntry.BoundedDiscrete(min = 5, max = 95)
    public int partyLowHealthThreshold = 40;

    @ConfigEntry.Category("party")
    @ConfigEntry.Gui.Tooltip
    public SoundSource partyLowHealthSoundSource = SoundSource.VANILLA;

    @ConfigEntry.Category("party")
    @ConfigEntry.Gui.Tooltip
    public String partyLowHealthVanillaSound = "minecraft:block.note_block.pling";

    @ConfigEntry.Category("party")
    @ConfigEntry.Gui.Tooltip
    public String partyLowHealthSoundFile = "lowhealth.ogg";

    /**
     * No bound, same as partyDeathVolume.
     */
    @ConfigEntry.Category("party")
    @ConfigEntry.Gui.Tooltip
    public int partyLowHealthVolume = 80;

    // ── Self low-health warning (action-bar) ───────────────────────────── //
    // Same idea as party low-health, but tracks the local player. Off by
    // default.

    @ConfigEntry.Category("action_bar")
    @ConfigEntry.Gui.Tooltip
    public boolean selfLowHealthNotify = false;

    /**
     * Percent, 5–95, with a lower default of 30 than the party threshold.
     */
    @ConfigEntry.Category("action_bar")
    @ConfigEntry.Gui.Tooltip
    @ConfigEntry.BoundedDiscrete(min = 5, max = 95)
    public int selfLowHealthThreshold = 30;

    @ConfigEntry.Category("action_bar")
    @ConfigEntry.Gui.Tooltip
    public SoundSource selfLowHealthSoundSource = SoundSource.VANILLA;

    @ConfigEntry.Category("action_bar")
    @ConfigEntry.Gui.Tooltip
    public String selfLowHealthVanillaSound = "minecraft:block.note_block.pling";

    @ConfigEntry.Category("action_bar")
    @ConfigEntry.Gui.Tooltip
    public String selfLowHealthSoundFile = "lowhealth.ogg";

    /**
     * No bound, unlike the 0–100 range on volume and lootPingVolume.
     */
    @ConfigEntry.Category("action_bar")
    @ConfigEntry.Gui.Tooltip
    public int selfLowHealthVolume = 90;

    @ConfigEntry.Category("party")
    @ConfigEntry.Gui.Tooltip
    public boolean partyPingEnabled = true;

    // Seconds between the client polling for other party members' pings.
    @ConfigEntry.Category("party")
    @ConfigEntry.Gui.Tooltip
    public int partyPingPollSeconds = 3;

    /**
     * Seconds, with no bound on the screen.
     */
    @ConfigEntry.Category("party")
    @ConfigEntry.Gui.Tooltip
    public int partyPingDurationSeconds = 30;

    @ConfigEntry.Category("party")
    @ConfigEntry.Gui.Tooltip
    public boolean partyPingSound = true;

    @ConfigEntry.Category("party")
    @ConfigEntry.Gui.Tooltip
    public SoundSource partyPingSoundSource = SoundSource.VANILLA;

    @ConfigEntry.Category("party")
    @ConfigEntry.Gui.Tooltip
    public String partyPingSoundFile = "ping.ogg";

    // Relay WebSocket server used to broadcast pings.
    public static final String DEFAULT_PARTY_RELAY_URL = "ws://mapserver.example:1076/party";

    @ConfigEntry.Category("party")
    @ConfigEntry.Gui.Tooltip
    public boolean partyRelayEnabled = true;

    /**
     * Defaults to DEFAULT_PARTY_RELAY_URL, which uses the ws scheme.
     */
    @ConfigEntry.Category("party")
    @ConfigEntry.Gui.Tooltip
    public String partyRelayUrl = DEFAULT_PARTY_RELAY_URL;

    // ── Profile buff display ───────────────────────────────────────────── //

    @ConfigEntry.Category("profile_buffs")
    @ConfigEntry.Gui.Tooltip
    public boolean profileBuffEnabled = false;

    @ConfigEntry.Category("profile_buffs")
    @ConfigEntry.Gui.Tooltip
    public String profileScreenTitle = "Character Stats";

    @ConfigEntry.Category("profile_buffs")
    @ConfigEntry.Gui.Tooltip
    public boolean profileWidgetEnabled = true;

    @ConfigEntry.Category("profile_buffs")
    @ConfigEntry.Gui.Excluded
    public float profileWidgetX = 0.02f;

    @ConfigEntry.Category("profile_buffs")
    @ConfigEntry.Gui.Excluded
    public float profileWidgetY = 0.18f;

    @ConfigEntry.Category("profile_buffs")
    @ConfigEntry.Gui.Tooltip
    public float profileWidgetScale = 1.0f;

    @ConfigEntry.Category("profile_buffs")
    @ConfigEntry.Gui.Tooltip
    public boolean profileShowEffectDetails = true;

    // Shorten effect names so more fit per row.
    @ConfigEntry.Category("profile_buffs")
    @ConfigEntry.Gui.Tooltip
    public boolean profileAbbreviateEffects = false;

    // Text alignment for the effect list.
    @ConfigEntry.Category("profile_buffs")
    @ConfigEntry.Gui.Tooltip
    @ConfigEntry.Gui.EnumHandler(option = ConfigEntry.Gui.EnumHandler.EnumDisplayOption.BUTTON)
    public ProfileTextAlign profileTextAlign = ProfileTextAlign.LEFT;

    /**
     * Range is 60–3600 seconds. The default of 300 is five minutes between refreshes.
     */
    @ConfigEntry.Category("profile_buffs")
    @ConfigEntry.BoundedDiscrete(min = 60, max = 3600)
    @ConfigEntry.Gui.Tooltip
    public int profileRefreshSeconds = 300;

    // ── Fishing Utilities ──────────────────────────────────────────────── //

    // Master switch. Off by default.
    @ConfigEntry.Category("fishing_utils")
    @ConfigEntry.Gui.Tooltip
    public boolean fishingUtilsEnabled = false;

    // Sound played on a fishing bite, vanilla sound or custom OGG.
    @ConfigEntry.Category("fishing_utils")
    @ConfigEntry.Gui.Tooltip
    public boolean fishingBiteSoundEnabled = true;

    /**
     * Chooses between fishingBiteVanillaSoundId and fishingBiteCustomSoundFile.
     */
    @ConfigEntry.Category("fishing_utils")
    @ConfigEntry.Gui.Tooltip
    @ConfigEntry.Gui.EnumHandler(option = ConfigEntry.Gui.EnumHandler.EnumDisplayOption.BUTTON)
    public SoundSource fishingBiteSoundSource = SoundSource.VANILLA;

    @ConfigEntry.Category("fishing_utils")
    @ConfigEntry.Gui.Tooltip
    public String fishingBiteVanillaSoundId = "minecraft:entity.experience_orb.pickup";

    @ConfigEntry.Category("fishing_utils")
    @ConfigEntry.Gui.Tooltip
    public String fishingBiteCustomSoundFile = "bite.ogg";

    /**
     * Range is 0–100. The default is full volume.
     */
    @ConfigEntry.Category("fishing_utils")
    @ConfigEntry.BoundedDiscrete(min = 0, max = 100)
    @ConfigEntry.Gui.Tooltip
    public int fishingBiteVolume = 100;

    // Chat-suppression filters for fishing chat lines. Off by default.
    @ConfigEntry.Category("fishing_utils")
    @ConfigEntry.Gui.Tooltip
    public boolean fishingChatSuppressEnabled = false;

    @ConfigEntry.Category("fishing_utils")
    @ConfigEntry.Gui.Tooltip
    public boolean fishingChatSuppressBigPb = false;

    @ConfigEntry.Category("fishing_utils")
    @ConfigEntry.Gui.Tooltip
    public boolean fishingChatSuppressSmallPb = false;

    @ConfigEntry.Category("fishing_utils")
    @ConfigEntry.Gui.Tooltip
    public boolean fishingChatSuppressDiscovery = false;

    // Synthetic right-click while the game window is out of focus.
    @ConfigEntry.Category("fishing_utils")
    @ConfigEntry.Gui.Tooltip
    public boolean fishingTabbedOutRightClick = false;

    // Key that triggers the tabbed-out click.
    @ConfigEntry.Category("fishing_utils")
    @ConfigEntry.Gui.Tooltip
    @ConfigEntry.Gui.Excluded
    public String tabbedOutClickKey = "RIGHT_ALT";

    // ── Supply drop tracker ────────────────────────────────────────────── //

    @ConfigEntry.Category("supply_drop")
    @ConfigEntry.Gui.Tooltip
    public boolean supplyDropTrackerEnabled = true;

    @ConfigEntry.Category("supply_drop")
    @ConfigEntry.Gui.Tooltip
    public boolean supplyDropWaypointEnabled = true;

    @ConfigEntry.Category("supply_drop")
    @ConfigEntry.Gui.Tooltip
    public boolean supplyDropAbsoluteTimestamp = false;

    /**
     * No Tooltip, unlike most entries. The range matches clusterRadius.
     */
    @ConfigEntry.Category("supply_drop")
    @ConfigEntry.BoundedDiscrete(min = 4, max = 64)
    public int supplyDropMatchRadius = 16;

    // Same colour indices as bootyTracker's waypointColor:
    // 0 black, 1 dark blue, 2 dark green, 3 dark aqua, 4 dark red,
    // 5 purple, 6 gold, 7 gray, 8 dark gray, 9 blue, 10 green,
    // 11 aqua, 12 red, 13 pink, 14 yellow, 15 white.
    @ConfigEntry.Category("supply_drop")
    @ConfigEntry.BoundedDiscrete(min = 0, max = 15)
    public int supplyDropWaypointColor = 10;

    /**
     * Sits in the action_bar category alongside the self low-health settings.
     */
    @ConfigEntry.Category("action_bar")
    @ConfigEntry.Gui.Tooltip
    public boolean actionBarEnabled = false;

    // How stat positions are defined:
    //   SPLIT = split the bar into segments, each with its own position + scale.
    //   WHOLE = keep the bar exactly as the server sends it.
    @ConfigEntry.Category("action_bar")
    @ConfigEntry.Gui.Tooltip
    @ConfigEntry.Gui.EnumHandler(option = ConfigEntry.Gui.EnumHandler.EnumDisplayOption.BUTTON)
    public ActionBarMode actionBarMode = ActionBarMode.WHOLE;

    @ConfigEntry.Category("action_bar")
    @ConfigEntry.Gui.Tooltip
    public boolean actionBarHideVanilla = true;

    @ConfigEntry.Category("action_bar")
    @ConfigEntry.Gui.Tooltip
    public boolean actionBarHideHotbarOverlays = false;

    @ConfigEntry.Category("action_bar")
    @ConfigEntry.Gui.Tooltip
    public boolean airWidgetEnabled = true;

    @ConfigEntry.Category("action_bar")
    @ConfigEntry.Gui.Excluded
    public float airWidgetX = 0.52f;

    @ConfigEntry.Category("action_bar")
    @ConfigEntry.Gui.Excluded
    public float airWidgetY = 0.84f;

    @ConfigEntry.Category("action_bar")
    @ConfigEntry.Gui.Tooltip
    public float airWidgetScale = 1.0f;

    @ConfigEntry.Category("action_bar")
    @ConfigEntry.Gui.Tooltip
    public float actionBarScale = 1.0f;

    // Regex used to split the action-bar string into per-stat segments.
    @ConfigEntry.Category("action_bar")
    @ConfigEntry.Gui.Tooltip
    public String actionBarSplitRegex = "\\s*\\|\\s*";

    // Regex for segments to drop from display. Default strips the mail
    // envelope (✉).
    @ConfigEntry.Category("action_bar")
    @ConfigEntry.Gui.Tooltip
    public String actionBarExcludeRegex = "✉";

    // Draw a dark rectangle behind each action-bar stat to improve contrast.
    @ConfigEntry.Category("action_bar")
    @ConfigEntry.Gui.Tooltip
    public boolean actionBarBackground = false;

    // Stack the action-bar stats vertically instead of side by side.
    @ConfigEntry.Category("action_bar")
    @ConfigEntry.Gui.Tooltip
    public boolean actionBarVertical = false;

    // Flash a stat briefly when it changes.
    @ConfigEntry.Category("action_bar")
    @ConfigEntry.Gui.Tooltip
    public boolean actionBarFlashEnabled = true;

    // Token that marks the flashing stat in the action bar (e.g. the heart
    // icon in `🍖 8  |  ❤ 61`).
    @ConfigEntry.Category("action_bar")
    @ConfigEntry.Gui.Tooltip
    public String actionBarFlashMatch = "❤";

    // Hex colours (RGB) for the health flash: dark red on damage, green on
    // healing.
    @ConfigEntry.Category("action_bar")
    @ConfigEntry.Gui.Tooltip
    public String actionBarHurtColor = "8B0000";

    /**
     * Same six-digit hex form as actionBarHurtColor.
     */
    @ConfigEntry.Category("action_bar")
    @ConfigEntry.Gui.Tooltip
    public String actionBarHealColor = "55FF55";

    // How long the flash lasts after a change.
    @ConfigEntry.Category("action_bar")
    @ConfigEntry.BoundedDiscrete(min = 1, max = 5)
    @ConfigEntry.Gui.Tooltip
    public int actionBarFlashSeconds = 1;

    /**
     * Not excluded, so the screen shows this as an editable string list, empty by default.
     */
    @ConfigEntry.Category("action_bar")
    @ConfigEntry.Gui.Tooltip
    public List<String> actionBarStatColors = new ArrayList<>();

    @ConfigEntry.Category("action_bar")
    @ConfigEntry.Gui.Excluded
    public float actionBarWidgetX = 0.5f;

    @ConfigEntry.Category("action_bar")
    @ConfigEntry.Gui.Excluded
    public float actionBarWidgetY = 0.85f;

    // Per-segment positions and scales for SPLIT mode.
    @ConfigEntry.Category("action_bar")
    @ConfigEntry.Gui.Excluded
    public List<Float> actionBarStatX = new ArrayList<>();

    /**
     * The stat X, Y and scale lists are separate, and nothing in this class keeps them the same
     * length.
     */
    @ConfigEntry.Category("action_bar")
    @ConfigEntry.Gui.Excluded
    public List<Float> actionBarStatY = new ArrayList<>();

    @ConfigEntry.Category("action_bar")
    @ConfigEntry.Gui.Excluded
    public List<Float> actionBarStatScale = new ArrayList<>();

    // ── Chat-channel indicator ─────────────────────────────────────────── //
    // OFF by default.
    @ConfigEntry.Category("chat_channel")
    @ConfigEntry.Gui.Tooltip
    public boolean chatChannelEnabled = false;

    /**
     * Same default token as actionBarExcludeRegex. The two fields are stored separately, so
     * changing one leaves the other as it is.
     */
    @ConfigEntry.Category("chat_channel")
    @ConfigEntry.Gui.Tooltip
    public String chatChannelMatch = "✉";

    @ConfigEntry.Category("chat_channel")
    @ConfigEntry.Gui.Tooltip
    public float chatChannelScale = 1.0f;

    @ConfigEntry.Category("chat_channel")
    @ConfigEntry.Gui.Excluded
    public float chatChannelX = 0.5f;

    @ConfigEntry.Category("chat_channel")
    @ConfigEntry.Gui.Excluded
    public float chatChannelY = 0.8f;

    @ConfigEntry.Category("chat_channel")
    @ConfigEntry.Gui.Tooltip
    public boolean chatChannelColorInput = true;

    // Per-channel colour map: channel → hex colour (name=RRGGBB).
    @ConfigEntry.Category("chat_channel")
    @ConfigEntry.Gui.Tooltip
    public List<String> chatChannelColors = new ArrayList<>(List.of(
            "town=55AAFF", "nation=FFFF55", "party=FF55FF", "local=AAAAAA"));

    // Show the indicator only while the chat screen is open, rather than on
    // the HUD all the time.
    @ConfigEntry.Category("chat_channel")
    @ConfigEntry.Gui.Tooltip
    public boolean chatChannelOnlyWhenChatOpen = false;

    // Click the widget to cycle the outgoing channel through the commands
    // below, in list order.
    @ConfigEntry.Category("chat_channel")
    @ConfigEntry.Gui.Tooltip
    public boolean chatChannelClickSwap = false;

    /**
     * The default list is copied into an ArrayList because List.of is immutable and the list must
     * accept adds and removes. Gson replaces the whole list on load, so these defaults apply only
     * when the key is missing from the file, not merged with stored entries.
     */
    @ConfigEntry.Category("chat_channel")
    @ConfigEntry.Gui.Tooltip
    public List<String> chatChannelCycleCommands = new ArrayList<>(List.of(
            "/townychat:g", "/townychat:lc", "/townychat:tc", "/townychat:nc", "/townychat:pc"));

    // ── Booty Community ────────────────────────────────────────────────── //
    public static final String DEFAULT_COMMUNITY_ENDPOINT =
            "https://script.google.com/macros/s/YOUR_DEPLOYMENT_ID/exec";

    /**
     * Defaults to DEFAULT_COMMUNITY_ENDPOINT and stays editable on the screen.
     */
    @ConfigEntry.Category("community")
    @ConfigEntry.Gui.Tooltip
    public String communityEndpointUrl = DEFAULT_COMMUNITY_ENDPOINT;

    /**
     * Hidden from the screen, but written to the same JSON file as every other field.
     */
    @ConfigEntry.Category("community")
    @ConfigEntry.Gui.Excluded
    public String communityToken = ""; // session token

    @ConfigEntry.Category("community")
    @ConfigEntry.Gui.Excluded
    public String communityUsername = ""; // for display only

    /**
     * Hidden like the token and empty until set by code.
     */
    @ConfigEntry.Category("community")
    @ConfigEntry.Gui.Excluded
    public String communityRole = "";     // display only

    // Whether the full personal history has been uploaded yet.
    @ConfigEntry.Category("community")
    @ConfigEntry.Gui.Excluded
    public boolean communityHistoryUploaded = false;

    // ── XP tracker ─────────────────────────────────────────────────────── //
    // Separate enable + independent widget toggle.
    @ConfigEntry.Category("xp_tracker")
    @ConfigEntry.Gui.Tooltip
    public boolean xpTrackerEnabled = false;

    @ConfigEntry.Category("xp_tracker")
    @ConfigEntry.Gui.Tooltip
    public boolean xpTrackerWidgetEnabled = true;

    /**
     * DYNAMIC is the default. MANUAL is the other option.
     */
    @ConfigEntry.Category("xp_tracker")
    @ConfigEntry.Gui.Tooltip
    @ConfigEntry.Gui.EnumHandler(option = ConfigEntry.Gui.EnumHandler.EnumDisplayOption.BUTTON)
    public XpDisplayMode xpTrackerDisplayMode = XpDisplayMode.DYNAMIC;

    // Manually-tracked skills, in order.
    @ConfigEntry.Category("xp_tracker")
    @ConfigEntry.Gui.Excluded
    public List<String> xpTrackerManualList = new ArrayList<>(List.of(
            "Mining", "Logging", "Archaeology", "Fishing", "Herbalism", "Hunting",
            "Cooking", "Runecarving", "Alchemy"));

    // Combat filters.
    @ConfigEntry.Category("xp_tracker")
    @ConfigEntry.Gui.Tooltip
    public boolean xpTrackerShowHealing = true;

    @ConfigEntry.Category("xp_tracker")
    @ConfigEntry.Gui.Tooltip
    public boolean xpTrackerShowMelee = true;

    @ConfigEntry.Category("xp_tracker")
    @ConfigEntry.Gui.Tooltip
    public boolean xpTrackerShowMagic = true;

    @ConfigEntry.Category("xp_tracker")
    @ConfigEntry.Gui.Tooltip
    public boolean xpTrackerShowRanged = true;

    // Master reputation switch.
    @ConfigEntry.Category("xp_tracker")
    @ConfigEntry.Gui.Tooltip
    public boolean xpTrackerShowReputations = true;

    // Per-reputation hide list.
    @ConfigEntry.Category("xp_tracker")
    @ConfigEntry.Gui.Excluded
    public List<String> xpTrackerHiddenReputations = new ArrayList<>();

    @ConfigEntry.Category("xp_tracker")
    @ConfigEntry.Gui.Tooltip
    public boolean xpTrackerShowClassLevel = true;

    // Per-skill toggles.
    @ConfigEntry.Category("xp_tracker")
    @ConfigEntry.Gui.Tooltip
    public boolean xpTrackerShowMining = true;

    /**
     * There is one toggle for each default entry of xpTrackerManualList. A skill added to that
     * list gets no matching toggle here.
     */
    @ConfigEntry.Category("xp_tracker")
    @ConfigEntry.Gui.Tooltip
    public boolean xpTrackerShowLogging = true;

    @ConfigEntry.Category("xp_tracker")
    @ConfigEntry.Gui.Tooltip
    public boolean xpTrackerShowArchaeology = true;

    @ConfigEntry.Category("xp_tracker")
    @ConfigEntry.Gui.Tooltip
    public boolean xpTrackerShowFishing = true;

    @ConfigEntry.Category("xp_tracker")
    @ConfigEntry.Gui.Tooltip
    public boolean xpTrackerShowHerbalism = true;

    @ConfigEntry.Category("xp_tracker")
    @ConfigEntry.Gui.Tooltip
    public boolean xpTrackerShowHunting = true;

    @ConfigEntry.Category("xp_tracker")
    @ConfigEntry.Gui.Tooltip
    public boolean xpTrackerShowCooking = true;

    @ConfigEntry.Category("xp_tracker")
    @ConfigEntry.Gui.Tooltip
    public boolean xpTrackerShowRunecarving = true;

    @ConfigEntry.Category("xp_tracker")
    @ConfigEntry.Gui.Tooltip
    public boolean xpTrackerShowAlchemy = true;

    // Seconds an XP line stays active after a gain.
    @ConfigEntry.Category("xp_tracker")
    @ConfigEntry.BoundedDiscrete(min = 5, max = 300)
    @ConfigEntry.Gui.Tooltip
    public int xpTrackerActiveSeconds = 30;

    // Re-pull current levels every N seconds.
    @ConfigEntry.Category("xp_tracker")
    @ConfigEntry.BoundedDiscrete(min = 120, max = 3600)
    @ConfigEntry.Gui.Tooltip
    public int xpTrackerRefreshSeconds = 120;

    // Hide XP boss bars from the vanilla boss overlay.
    @ConfigEntry.Category("xp_tracker")
    @ConfigEntry.Gui.Tooltip
    public boolean xpTrackerSuppressBossBars = false;

    // "Gain flash" — a short-lived readout at the left/right of the screen
    // whenever XP is gained.
    @ConfigEntry.Category("xp_tracker")
    @ConfigEntry.Gui.Tooltip
    @ConfigEntry.Gui.EnumHandler(option = ConfigEntry.Gui.EnumHandler.EnumDisplayOption.BUTTON)
    public XpFlashSide xpFlashSide = XpFlashSide.RIGHT;

    // Seconds the readout stays fully visible before fading.
    @ConfigEntry.Category("xp_tracker")
    @ConfigEntry.BoundedDiscrete(min = 1, max = 30)
    @ConfigEntry.Gui.Tooltip
    public int xpFlashDisplaySeconds = 3;

    // How long the readout takes to fade out after the display time ends.
    @ConfigEntry.Category("xp_tracker")
    @ConfigEntry.BoundedDiscrete(min = 0, max = 10)
    @ConfigEntry.Gui.Tooltip
    public int xpFlashFadeSeconds = 2;

    // What the gain readout shows — the gained XP, the % of the level gained,
    // or both.
    @ConfigEntry.Category("xp_tracker")
    @ConfigEntry.Gui.Tooltip
    @ConfigEntry.Gui.EnumHandler(option = ConfigEntry.Gui.EnumHandler.EnumDisplayOption.BUTTON)
    public XpFlashContent xpFlashContent = XpFlashContent.XP_ONLY;

    // ── XP rate graph ──────────────────────────────────────────────────── //
    @ConfigEntry.Category("xp_tracker")
    @ConfigEntry.Gui.Tooltip
    public boolean xpTrackerShowXpRate = true;

    /**
     * PER_HOUR by default, unlike coinRateUnit.
     */
    @ConfigEntry.Category("xp_tracker")
    @ConfigEntry.Gui.Tooltip
    @ConfigEntry.Gui.EnumHandler(option = ConfigEntry.Gui.EnumHandler.EnumDisplayOption.BUTTON)
    public XpRateUnit xpRateUnit = XpRateUnit.PER_HOUR;

    /**
     * Range is 1–30, matching coinRateBacklog.
     */
    @ConfigEntry.Category("xp_tracker")
    @ConfigEntry.BoundedDiscrete(min = 1, max = 30)
    @ConfigEntry.Gui.Tooltip
    public int xpRateBacklog = 5;

    // Minutes between XP samples.
    @ConfigEntry.Category("xp_tracker")
    @ConfigEntry.BoundedDiscrete(min = 1, max = 10)
    @ConfigEntry.Gui.Tooltip
    public int xpRateUpdateMinutes = 1;

    /**
     * Hidden float position, like the other widget positions.
     */
    @ConfigEntry.Category("xp_tracker")
    @ConfigEntry.Gui.Excluded
    public float xpTrackerWidgetX = 0.75f;

    @ConfigEntry.Category("xp_tracker")
    @ConfigEntry.Gui.Excluded
    public float xpTrackerWidgetY = 0.04f;

    @ConfigEntry.Category("xp_tracker")
    @ConfigEntry.Gui.Tooltip
    public float xpTrackerWidgetScale = 1.0f;

    /**
     * Client-only, like the outer class.
     */
    @Environment(EnvType.CLIENT)
    public enum XpFlashSide { LEFT, RIGHT }

    @Environment(EnvType.CLIENT)
    public enum XpFlashContent { XP_ONLY, PERCENT_ONLY, XP_AND_PERCENT }

    @Environment(EnvType.CLIENT)
    public enum XpRateUnit { PER_MINUTE, PER_HOUR }

    @Environment(EnvType.CLIENT)
    public enum XpDisplayMode { DYNAMIC, MANUAL }

    @Environment(EnvType.CLIENT)
    public enum ProfileTextAlign { LEFT, CENTER, RIGHT }

    @Environment(EnvType.CLIENT)
    public enum CoinCounterSide { TOP, BOTTOM, LEFT, RIGHT }

    @Environment(EnvType.CLIENT)
    public enum CoinRateUnit { PER_MINUTE, PER_HOUR }

    @Environment(EnvType.CLIENT)
    public enum AlertMode { ONCE, REPEAT }

    /**
     * Enum constants are stored by name. Renaming or removing one leaves an older file's value
     * unreadable. BUTTON display cycles through the constants in declaration order.
     */
    @Environment(EnvType.CLIENT)
    public enum SoundSource { VANILLA, CUSTOM }

    @Environment(EnvType.CLIENT)
    public enum SpellCycleTrigger { INDIVIDUAL, HOLD }

    @Environment(EnvType.CLIENT)
    public enum SpellCycleDirection { RIGHT, LEFT, BACK_AND_FORTH }

    @Environment(EnvType.CLIENT)
    public enum ActionBarMode { WHOLE, SPLIT }

    /**
     * A plain holder stored inside teleportSpots. The list is hidden from the config screen, so
     * entries change only through code or the file.
     */
    @Environment(EnvType.CLIENT)
    public static class TeleportEntry {
        /**
         * Defaults to "" so an entry is never null after default construction.
         */
        public String name = "";
        public String command = "";

        /**
         * Gson builds entries through this no-arg constructor, so a stored entry missing "name" or
         * "command" keeps "" rather than null.
         */
        public TeleportEntry() {}

        /**
         * Stores both arguments as given, with no check for null or empty text.
         */
        public TeleportEntry(String name, String command) {
            this.name = name;
            this.command = command;
        }
    }

    /**
     * Must run before any get() call. The serializer writes every public field as JSON, keyed by
     * the field name. Renaming a field drops the value a user saved under the old name, and the
     * initializer default applies again.
     */
    public static void register() {
        AutoConfig.register(ModConfig.class, GsonConfigSerializer::new);
    }

    /**
     * Returns the single instance AutoConfig holds after register(), so call register() first.
     * Field changes made through this object are seen by every other caller at once. They stay in
     * memory until the holder saves them.
     */
    public static ModConfig get() {
        return AutoConfig.getConfigHolder(ModConfig.class).getConfig();
    }
}
