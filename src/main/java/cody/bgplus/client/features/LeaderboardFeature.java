package cody.bgplus.client.features;

import cody.bgplus.client.CoinTracker;
import cody.bgplus.client.ProfessionTracker;
import cody.bgplus.client.ServerGuard;
import cody.bgplus.client.community.CommunityClient;
import cody.bgplus.client.config.ModConfig;

import java.util.ArrayList;
import java.util.List;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.minecraft.class_310;

/**
 * Drives server-leaderboard uploads. Stats are read from the live trackers, and
 * an upload is sent a few seconds after the most recent change, shortly after
 * joining, and periodically while connected.
 */
@Environment(EnvType.CLIENT)
public class LeaderboardFeature {

    /** Quiet period after the last tracker change before an upload is sent. */
    private static final long DEBOUNCE_MS = 4000L;
    /** Periodic re-upload interval while connected. */
    private static final long PERIODIC_MS = 5 * 60_000L;
    /** Delay after join before the first (initial) upload. */
    private static final long JOIN_DELAY_MS = 16_000L;

    /** When the next upload is due; 0 = none pending. */
    private static volatile long uploadDueMs = 0L;
    /** Wall-clock time of the last upload attempt (for periodic timing). */
    private static volatile long lastUploadMs = 0L;
    /** Latest class level seen, for uploads triggered by skill events. */
    private static volatile int classLevelHint = 0;

    public void register() {
        // Seed an upload shortly after joining so the player shows up immediately.
        ClientPlayConnectionEvents.JOIN.register((handler, sender, client) -> {
            // Cleared so a level from the previous connection isn't uploaded for this one.
            classLevelHint = 0;
            long now = System.currentTimeMillis();
            uploadDueMs = now + JOIN_DELAY_MS;
            // Also restarts the periodic timer. The first upload comes 16 s after joining, and the
            // next periodic one 5 minutes after that.
            lastUploadMs = now; // suppress immediate double-fire
        });

        ClientTickEvents.END_CLIENT_TICK.register(client -> {
            // While blocked, a pending upload stays due and fires on the first allowed tick.
            if (client.field_1724 == null || !ServerGuard.isAllowed()) {
                return;
            }
            ModConfig cfg = ModConfig.get();
            // Without an endpoint and token nothing is sent, but pending schedules are kept.
            if (cfg.communityEndpointUrl.isBlank() || cfg.communityToken.isBlank()) {
                return;
            }
            long now = System.currentTimeMillis();
            // A scheduled upload also restarts the periodic interval. An upload at time t pushes
            // the next periodic one to t + 300000 ms.
            if (uploadDueMs != 0 && now >= uploadDueMs) {
                uploadDueMs = 0L;
                // The timers advance even if gatherAndUpload returns early with no player.
                gatherAndUpload(client, cfg);
                lastUploadMs = now;
            } else if (now - lastUploadMs >= PERIODIC_MS) {
                lastUploadMs = now;
                gatherAndUpload(client, cfg);
            }
        });
    }

    /** Builds the full snapshot from the live trackers and submits it. */
    private void gatherAndUpload(class_310 mc, ModConfig cfg) {
        if (mc.field_1724 == null) {
            return;
        }
        // Class level is the larger of the hint and any entry flagged as the class level.
        int classLevel = classLevelHint;
        long coins = parseCoins(CoinTracker.balance);
        List<CommunityClient.SkillLevel> skills = new ArrayList<>();
        for (ProfessionTracker.Entry e : ProfessionTracker.professions) {
            // Entries with null or blank names are left out of the snapshot.
            String name = e.name == null ? "" : e.name.trim();
            if (name.isEmpty()) {
                continue;
            }
            if (e.isClassLevel) {
                classLevel = Math.max(classLevel, e.level);
            } else {
                skills.add(new CommunityClient.SkillLevel(name, e.level, ProfessionFeature.skillKind(name)));
            }
        }
        CommunityClient.submitPlayerStats(cfg.communityEndpointUrl, cfg.communityToken,
                cfg.communityUsername, classLevel, coins, skills);
    }

    /** Called when a class-level up fires; (re)schedules an upload. */
    public static void noteClassLevel(int level) {
        // A non-positive level changes nothing but still schedules an upload.
        if (level > 0) {
            classLevelHint = level;
        }
        // Also reflect it in the profession list so the snapshot carries it.
        for (ProfessionTracker.Entry e : ProfessionTracker.professions) {
            // Only the first class-level entry is updated.
            if (e.isClassLevel) {
                if (level > 0) {
                    e.level = level;
                }
                break;
            }
        }
        scheduleUpload();
    }

    /** Called when a regular-skill level-up fires; (re)schedules an upload. */
    public static void noteSkillLevel(String skillName, int level) {
        if (skillName == null || skillName.isBlank()) {
            return;
        }
        String trimmed = skillName.trim();
        for (ProfessionTracker.Entry e : ProfessionTracker.professions) {
            // Matching is trimmed and case-insensitive. An unknown skill is appended below with
            // its level clamped to at least 0.
            if (e.name != null && e.name.trim().equalsIgnoreCase(trimmed)) {
                if (level > 0) {
                    e.level = level;
                }
                scheduleUpload();
                return;
            }
        }
        ProfessionTracker.Entry e = new ProfessionTracker.Entry();
        e.name = trimmed;
        e.level = Math.max(0, level);
        ProfessionTracker.professions.add(e);
        scheduleUpload();
    }

    /** Pushes the next upload out to DEBOUNCE_MS from now (rolling debounce). */
    private static void scheduleUpload() {
        // Each call moves the deadline. A burst of level-ups less than 4 s apart produces one
        // upload, 4 s after the last.
        uploadDueMs = System.currentTimeMillis() + DEBOUNCE_MS;
    }

    /** Strips "," separators and returns a long, or 0 if unknown/unparseable. */
    private static long parseCoins(String bal) {
        // "---" and null both count as an unknown balance.
        if (bal == null || bal.equals("---")) {
            return 0L;
        }
        try {
            // Parsed as a double and truncated: "1,234.56" becomes 1234. Values too large for a
            // long become Long.MAX_VALUE.
            return (long) Double.parseDouble(bal.replace(",", ""));
        } catch (NumberFormatException e) {
            return 0L;
        }
    }
}
