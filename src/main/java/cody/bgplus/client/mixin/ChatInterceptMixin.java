package cody.bgplus.client.mixin;

import cody.bgplus.client.CoinTracker;
import cody.bgplus.client.ContainerGuard;
import cody.bgplus.client.CooldownTracker;
import cody.bgplus.client.PartyTracker;
import cody.bgplus.client.ProfileTracker;
import cody.bgplus.client.ServerGuard;
import cody.bgplus.client.community.CommunityClient;
import cody.bgplus.client.config.ModConfig;
import cody.bgplus.client.features.CoinHudFeature;
import cody.bgplus.client.features.LeaderboardFeature;
import cody.bgplus.client.features.PartyFeature;
import cody.bgplus.client.features.SpellCyclerFeature;
import cody.bgplus.client.stats.FishingTracker;
import cody.bgplus.client.stats.SupplyDropTracker;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1799;
import net.minecraft.class_2799;
import net.minecraft.class_310;
import net.minecraft.class_634;
import net.minecraft.class_7439;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Intercepts system chat messages.
 *
 * Coin and balance messages are hidden from chat and fed to the coin HUD.
 * Cooldown messages are recorded and, if configured, hidden.
 * On death (with auto-respawn on): a background thread sends the respawn request 2 s later,
 * then 2 s after that an optional /bal and /profile refresh.
 * Fishing, supply drop, party, quest coin, bank deposit and level-up messages feed their trackers.
 */
@Environment(EnvType.CLIENT)
@Mixin(class_634.class)
public class ChatInterceptMixin {

    /**
     * Example: "[CD] 3.5s Cooldown Remaining" gives group 1 = "3.5". find() is used, so text
     * before or after the tag is allowed.
     */
    private static final Pattern CD_PATTERN = Pattern.compile("\\[CD\\]\\s+([\\d.]+)s\\s+Cooldown Remaining");

    // Death message contains "[Grim Reaper]" — distinguishes death from other system messages.
    private static final String DEATH_MARKER = "[Grim Reaper]";

    // ── Fishing ──────────────────────────────────────────────────────────────
    // Sized:    "You caught a Common Snapper. It's HUGE! 35.43 cm / 13.95 inches"
    //           "You caught a Common Snapper. It's tiny! 4.2 cm / 1.65 inches"
    // No-size:  "You caught a Old Boot."  — some fish have no size line
    private static final Pattern FISH_CAUGHT_SIZED = Pattern.compile(
            "You caught a ([^.]+)\\. (?:It's (HUGE|tiny)! )?([\\d.]+) cm / [\\d.]+ inches");
    /**
     * Anchored with $, so a sized line, which ends in "inches", never matches here. Only a line
     * ending right after the fish name does.
     */
    private static final Pattern FISH_CAUGHT_NO_SIZE = Pattern.compile(
            "You caught a ([^.]+)\\.$");
    // Multi-catch: "You reeled in some Fish."
    private static final Pattern FISH_REELED_IN = Pattern.compile(
            "You reeled in some ([^.]+)\\.");
    // First discovery of a fish
    private static final Pattern FISH_DISCOVERY = Pattern.compile(
            "^Discovery! (.+)$");

    // ── Supply drops ─────────────────────────────────────────────────────────
    // Landing:   "A supply drop has landed in Myrkheim at -123 64 456."
    private static final Pattern SUPPLY_LANDED = Pattern.compile(
            "A supply drop has landed in Myrkheim at (-?\\d+) (\\d+) (-?\\d+)\\.");
    // Collected: "PlayerName opened the supply drop at -123 64 456!"
    private static final Pattern SUPPLY_COLLECTED = Pattern.compile(
            "([A-Za-z0-9_]+) opened the supply drop at (-?\\d+) (\\d+) (-?\\d+)!");

    // Party state changes. We never hide the chat — only use these to refresh the GUI.
    private static final Pattern PARTY_SELF_JOIN = Pattern.compile(
            "You successfully joined .+?'s party\\.");
    private static final Pattern PARTY_SELF_LEFT = Pattern.compile(
            "You left .+?'s party\\.");
    private static final Pattern PARTY_OTHER_JOIN = Pattern.compile(
            "[A-Za-z0-9_]+ joined your party!");
    private static final Pattern PARTY_OTHER_LEFT = Pattern.compile(
            "[A-Za-z0-9_]+ has left the party\\.");

    // ── Leaderboard contributions (level-ups only) ──
    // Class level: "... you reached level 58!"
    private static final Pattern CLASS_LEVELUP = Pattern.compile(
            "you reached level (\\d+)!");
    // Skill level: "You are now level 28 in Mounted Archery!"
    private static final Pattern SKILL_LEVELUP = Pattern.compile(
            "You are now level (\\d+) in (.+?)!");

    /**
     * Branches are tried in order and most return on the first match, so a line feeds at most one
     * tracker. Cooldown lines (when not hidden) and death lines do not return, so they continue to
     * the later checks.
     */
    @Inject(method = "method_43596", at = @At("HEAD"), cancellable = true)
    private void onHandleSystemChat(class_7439 packet, CallbackInfo ci) {
        // Overlay messages are action bar text — not chat.
        if (packet.comp_906()) return;

        // Gate: only on allowed servers.
        if (!ServerGuard.isAllowed()) return;

        String text = packet.comp_763().getString();

        // ── Coin message: cancel from chat + fire HUD ──────────────────────────────────────
        Matcher coinM = CoinHudFeature.COIN_PATTERN.matcher(text);
        // Checked first. A coin line is cancelled and returns here, so it never reaches the
        // balance, fishing or quest checks.
        if (coinM.find()) {
            int coins = Integer.parseInt(coinM.group(1));
            // Tracker updates go through execute(...) instead of running inline. The parsed count
            // is captured in a final local for the task.
            class_310.method_1551().execute(() -> CoinHudFeature.onCoinFound(coins));
            ci.cancel(); // <- never show in chat
            return;
        }

        // ── Balance response: captured during /bal auto-query ─────────────────────────────
        Matcher balM = CoinHudFeature.BALANCE_PATTERN.matcher(text);
        if (balM.find()) {
            final String raw = balM.group(1);
            class_310.method_1551().execute(() -> CoinHudFeature.onBalanceReceived(raw));
            ci.cancel(); // <- don't show held coins in chat either
            return;
        }

        // ── Cooldown message: record it, hide from chat if configured ─────────────────────
        Matcher cdM = CD_PATTERN.matcher(text);
        // This branch returns only when the line is hidden. Otherwise it falls through, so a
        // cooldown line can also match later patterns.
        if (cdM.find()) {
            // Parsed now, before the deferred task: "3.5" gives 3.5f.
            float secs = Float.parseFloat(cdM.group(1));
            class_310 mc = class_310.method_1551();
            // The item is looked up inside the task, so the hand is read when the task runs, not
            // when the packet arrived.
            mc.execute(() -> {
                // Prefer the item recorded at cast time; fall back to whatever's in the
                // main hand now.
                class_1799 item = SpellCyclerFeature.recentCastItem();
                if (item == null) {
                    // Copy of the current main-hand stack.
                    item = mc.field_1724 != null
                            ? mc.field_1724.method_6047().method_7972() : class_1799.field_8037;
                }
                CooldownTracker.set(item, secs);
            });
            // The cancel decision must be made here, before the handler returns. The tracker
            // update above is queued either way.
            ModConfig cfg = ModConfig.get();
            if (cfg.cooldownSuppressChat) {
                ci.cancel();
                return;
            }
        }

        // ── Death: optional delayed respawn + balance/profile refresh ─────────────────────
        if (text.contains(DEATH_MARKER)) {
            ModConfig config = ModConfig.get();
            if (config.deathAutoRespawn) {
                class_310 mc = class_310.method_1551();
                // The sleeps run on a separate thread so this handler is not held up. The respawn
                // request goes out about 2000 ms after the death line, and /bal and /profile about
                // 4000 ms after it. Each death line starts its own thread.
                Thread t = new Thread(() -> {
                    try {
                        // Slot 1 — the respawn request, ~2s after the death message.
                        Thread.sleep(2000);
                        mc.execute(() -> {
                            // The player may be gone by the time either task runs, so both
                            // re-check field_1724 before sending.
                            if (mc.field_1724 == null) return;
                            mc.field_1724.field_3944.method_52787(
                                    new class_2799(class_2799.class_2800.field_12774));
                        });

                        // Slot 2 — the balance + buff-profile sync, ~2s after the respawn request.
                        Thread.sleep(2000);
                        mc.execute(() -> {
                            if (mc.field_1724 == null) return;
                            // Config is read again here, so option changes made during the 4 s
                            // wait are honoured.
                            ModConfig cfg = ModConfig.get();
                            if (cfg.coinCounterEnabled) {
                                mc.field_1724.field_3944.method_45730("bal");
                                CoinTracker.lastAutoBalTime = System.currentTimeMillis();
                            }
                            if (cfg.profileBuffEnabled && ContainerGuard.canSendBackgroundCommand()) {
                                // The timestamp and pendingAutoClose are set before the command
                                // goes out, so they are already in place when the reply comes
                                // back.
                                ProfileTracker.lastAutoProfileTime = System.currentTimeMillis();
                                ProfileTracker.pendingAutoClose = true;
                                mc.field_1724.field_3944.method_45730("profile");
                            }
                        });
                    } catch (InterruptedException ignored) {
                    }
                }, "bgplus-death-refresh");
                // Daemon, so a pending refresh does not keep the JVM from exiting.
                t.setDaemon(true);
                t.start();
            }
        }

        // ── Fishing: parse catch result ───────────────────────────────────────────────────
        ModConfig fishCfg = ModConfig.get();
        // Sized is tried before no-size. Example: "You caught a Common Snapper. It's HUGE! 35.43
        // cm / 13.95 inches" gives name "Common Snapper", qualifier "HUGE" and sizeCm 35.43. The
        // inch figure is ignored.
        Matcher sizedM = FISH_CAUGHT_SIZED.matcher(text);
        if (sizedM.find()) {
            String name   = sizedM.group(1).trim();
            String qualifier = sizedM.group(2); // HUGE | tiny | null
            double sizeCm = Double.parseDouble(sizedM.group(3));
            FishingTracker.get().recordCatch(name, sizeCm, qualifier);
            // The upload always reports bigPb = false. A personal-best notice arrives as a later
            // line and only flags the local tracker.
            uploadFishCatch(fishCfg, name, sizeCm, qualifier);
            if (fishCfg.fishingChatSuppressEnabled) ci.cancel();
            return;
        }
        Matcher noSizeM = FISH_CAUGHT_NO_SIZE.matcher(text);
        if (noSizeM.find()) {
            String name = noSizeM.group(1).trim();
            // 0.0 cm stands for "no size" on both the tracker and the upload.
            FishingTracker.get().recordCatch(name, 0.0);
            uploadFishCatch(fishCfg, name, 0.0, null);
            if (fishCfg.fishingChatSuppressEnabled) ci.cancel();
            return;
        }
        // Multi-catch: "You reeled in some <Fish>."
        Matcher reeledM = FISH_REELED_IN.matcher(text);
        if (reeledM.find()) {
            String name = reeledM.group(1).trim();
            FishingTracker.get().recordCatch(name, 0.0);
            uploadFishCatch(fishCfg, name, 0.0, null);
            if (fishCfg.fishingChatSuppressEnabled) ci.cancel();
            return;
        }
        // Personal-best notices for the most recent catch.
        if (text.equals("You've never seen it this big before!")) {
            FishingTracker.get().flagLastCatchBigPb();
            if (fishCfg.fishingChatSuppressBigPb) ci.cancel();
            return;
        }
        if (text.equals("You've never seen it this small before!")) {
            FishingTracker.get().flagLastCatchSmallPb();
            if (fishCfg.fishingChatSuppressSmallPb) ci.cancel();
            return;
        }
        // "Discovery! <Fish>" flags the most recent catch as a discovery.
        Matcher discoveryM = FISH_DISCOVERY.matcher(text);
        // Anchored at both ends, so the whole line must start with "Discovery! ".
        if (discoveryM.find()) {
            FishingTracker.get().flagLastCatchDiscovery();
            if (fishCfg.fishingChatSuppressDiscovery) ci.cancel();
            return;
        }
        // Second line of the discovery sequence — also suppressed when the option is on.
        if (text.equals("You recorded its info into your fishing compendium.")) {
            // Returns even when not hidden, so this line reaches no later check.
            if (fishCfg.fishingChatSuppressDiscovery) ci.cancel();
            return;
        }

        // ── Supply drops: parse landing + collection ──────────────────────────────────────
        ModConfig supplyCfg = ModConfig.get();
        // With the tracker off, supply lines are not consumed and fall through to the party and
        // later checks.
        if (supplyCfg.supplyDropTrackerEnabled) {
            Matcher landedM = SUPPLY_LANDED.matcher(text);
            if (landedM.find()) {
                // Example: "... at -123 64 456." gives x = -123, y = 64, z = 456. Y takes no minus
                // sign, so a negative height never matches.
                int x = Integer.parseInt(landedM.group(1));
                int y = Integer.parseInt(landedM.group(2));
                int z = Integer.parseInt(landedM.group(3));
                class_310.method_1551().execute(() ->
                        SupplyDropTracker.get()
                                .recordLanding(x, y, z, ModConfig.get()));
                return;
            }
            Matcher collectedM = SUPPLY_COLLECTED.matcher(text);
            if (collectedM.find()) {
                String player = collectedM.group(1);
                int x = Integer.parseInt(collectedM.group(2));
                int y = Integer.parseInt(collectedM.group(3));
                int z = Integer.parseInt(collectedM.group(4));
                class_310.method_1551().execute(() ->
                        SupplyDropTracker.get()
                                .recordCollection(player, x, y, z, ModConfig.get()));
                return;
            }
        }

        // ── Party: refresh list on server-pushed join/leave lines (no chat suppression) ──
        // Clear local party on self-leave so the GUI doesn't show a stale membership.
        if (ModConfig.get().partyHudEnabled) {
            // Self-leave is checked first and clears the party outright. The other three lines
            // only ask for a refresh.
            if (PARTY_SELF_LEFT.matcher(text).find()) {
                class_310.method_1551().execute(PartyTracker::clear);
                return;
            }
            if (PARTY_SELF_JOIN.matcher(text).find()
                    || PARTY_OTHER_JOIN.matcher(text).find()
                    || PARTY_OTHER_LEFT.matcher(text).find()) {
                // Called inline, not through execute like the other tracker updates.
                PartyFeature.requestRefresh();
                return;
            }
        }

        // ── Quest-reward coin messages: counted as found coins, deliberately without
        // cancelling them. ───────────────────────────────────────────────────────────────────
        Matcher questCoinM = CoinHudFeature.QUEST_COIN_PATTERN.matcher(text);
        if (questCoinM.find()) {
            // Commas are stripped first, so "1,250" gives 1250. A zero-coin line adds nothing but
            // still ends the handler.
            int coins = Integer.parseInt(questCoinM.group(1).replace(",", ""));
            if (coins > 0) class_310.method_1551().execute(() -> CoinHudFeature.onCoinFound(coins));
            return;
        }

        // ── Bank deposits by this player change the balance, so request a fresh one. ──
        Matcher depositM = CoinHudFeature.BANK_DEPOSIT_PATTERN.matcher(text);
        if (depositM.find()) {
            String who = depositM.group(1);
            class_310 mc = class_310.method_1551();
            mc.execute(() -> {
                // Only this player's own deposits trigger a balance request, and the name compare
                // is exact and case-sensitive. Other players' deposits still return here.
                if (mc.field_1724 != null && who.equals(mc.field_1724.method_7334().getName())) {
                    CoinHudFeature.requestBalance();
                }
            });
            return;
        }

        // ── Leaderboard: levels only (never suppressed) ───────────────────────────────────
        Matcher skillUp = SKILL_LEVELUP.matcher(text);
        // Skill level-ups are checked before class level-ups. Each returns on a match, and neither
        // is cancelled.
        if (skillUp.find()) {
            int level = Integer.parseInt(skillUp.group(1));
            String skill = skillUp.group(2).trim();
            class_310.method_1551().execute(
                    () -> LeaderboardFeature.noteSkillLevel(skill, level));
            return;
        }
        // The pattern is case-sensitive and starts with lowercase "you", so a line beginning "You
        // reached level" does not match.
        Matcher classUp = CLASS_LEVELUP.matcher(text);
        if (classUp.find()) {
            int level = Integer.parseInt(classUp.group(1));
            class_310.method_1551().execute(
                    () -> LeaderboardFeature.noteClassLevel(level));
            return;
        }
    }

    /**
     * Uploads the just-parsed fishing catch to the community backend, if community features are
     * configured.
     */
    private static void uploadFishCatch(ModConfig cfg, String name, double cm, String qualifier) {
        // Both URL and token must be non-blank. The username is passed as-is, blank or not, and
        // the timestamp is taken when the line is parsed.
        if (cfg.communityEndpointUrl.isBlank() || cfg.communityToken.isBlank()) return;
        long tsMs = System.currentTimeMillis();
        CommunityClient.submitFishingCatch(
                cfg.communityEndpointUrl, cfg.communityToken, cfg.communityUsername,
                tsMs, name, cm, qualifier, /* bigPb= */ false);
    }
}
