/*
 * Each test feeds server chat lines with "chat" and checks what follows from them: entries in JSON
 * stats files, the Xaero waypoint file, commands sent to the server (the "[server]" lines), or a
 * leaderboard on a local stub server. Config fields and static tracker state are shared across
 * tests, so each test sets them inside try and puts them back in finally.
 */
package cody.bgplus.client.features;

import static org.junit.jupiter.api.Assertions.*;

import bgplus.stub.community.CommunitySheetServer;
import cody.bgplus.client.ContainerGuard;
import cody.bgplus.client.ProfessionTracker;
import cody.bgplus.client.ProfileTracker;
import cody.bgplus.client.community.CommunityClient;
import cody.bgplus.client.stats.SupplyDropTracker;

import com.google.gson.JsonObject;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;

/** Fishing lines → stats, leaderboard upload, supply drops → waypoints, death respawn. */
class ChatTrackersTest extends GameTest {

    @Test
    void catchPersonalBestAndDiscoveryLinesLandInTheFishingStats() throws Exception {
        // The catch line stays visible in chat. The personal-best and discovery lines that follow
        // flag that same catch record, not new ones.
        assertTrue(chatted(game.act("chat You caught a Common Snapper. It's HUGE! 35.43 cm / 13.95 inches")));
        game.act("chat You've never seen it this big before!");
        game.act("chat Discovery! Common Snapper");
        JsonObject c = last("bgplus/fishing-stats.json", "catches");
        assertEquals("Common Snapper", c.get("itemName").getAsString());
        assertEquals(35.43, c.get("sizeCm").getAsDouble());
        assertEquals("HUGE", c.get("qualifier").getAsString());
        assertTrue(c.get("isBigPb").getAsBoolean() && c.get("isDiscovery").getAsBoolean());
        assertFalse(c.get("isSmallPb").getAsBoolean());
    }

    @Test
    void suppressedCatchLinesAreStillRecorded() throws Exception {
        cfg.fishingChatSuppressEnabled = true;
        try {
            // With suppression on, the line is hidden from chat but still recorded. A catch line
            // without a size is stored as 0.0 cm.
            assertFalse(chatted(game.act("chat You reeled in some Mackerel.")));
        } finally {
            cfg.fishingChatSuppressEnabled = false;
        }
        assertEquals("Mackerel", last("bgplus/fishing-stats.json", "catches").get("itemName").getAsString());
        assertEquals(0.0, last("bgplus/fishing-stats.json", "catches").get("sizeCm").getAsDouble());
    }

    @Test
    void aLandedDropGetsAWaypointUntilSomeoneOpensIt() throws Exception {
        cfg.bootyXaeroFolder = "Multiplayer_fx";
        try {
            Path file = DIR.resolve("xaero/minimap/Multiplayer_fx/dim%minecraft$resource/cm$new_1.txt");
            Files.createDirectories(file.getParent());
            // A Home waypoint written in advance checks that the tracker adds and removes only its
            // own line.
            Files.writeString(file, "waypoint:Home:H:0:70:0:0:false:0:gui.xaero_default:false:0:0:false\n");
            game.act("chat A supply drop has landed in Myrkheim at -777 70 888.");
            assertTrue(Files.readString(file).contains("waypoint:Supply Drop:S:-777:70:888:10:false:0:gui.xaero_default:false:0:0:false"));

            // The opened drop is reported a few blocks from where it landed (-775, 885 vs -777,
            // 888), and the test expects it to be matched to that drop and marked collected by
            // Bob.
            game.act("chat Bob opened the supply drop at -775 70 885!");
            assertFalse(Files.readString(file).contains("Supply Drop:S:-777"));
            assertTrue(Files.readString(file).startsWith("waypoint:Home:H:0:70:0:"), "the player's own waypoint stays");
            assertTrue(SupplyDropTracker.get().allDrops().stream()
                    .anyMatch(d -> d.landX == -777 && d.collected && "Bob".equals(d.collectedBy)));
        } finally {
            cfg.bootyXaeroFolder = "";
        }
    }

    @Test
    void deathRespawnsThenRefreshesBalanceAndProfile() {
        cfg.profileBuffEnabled = true;
        ProfileTracker.lastAutoProfileTime = System.currentTimeMillis();
        ContainerGuard.reset();
        try {
            // The first death, with auto respawn off, must send nothing. Only the second one may
            // respawn.
            cfg.deathAutoRespawn = false;
            game.act("chat [Grim Reaper] You were slain by a Wolf.");
            cfg.deathAutoRespawn = true;
            game.act("chat [Grim Reaper] You were slain by a Bear.");
            String sent = act("tick 90");
            // split with limit -1 keeps trailing empty parts, so n occurrences give n+1 pieces; a
            // length of 2 means exactly one respawn.
            assertEquals(2, sent.split("\\[server] client_status perform_respawn", -1).length, "one respawn: " + sent);
            // /bal and /profile must both be sent after the respawn, not before it.
            String after = sent.substring(sent.indexOf("perform_respawn"));
            assertTrue(after.contains("[server] /bal") && after.contains("[server] /profile"), sent);
        } finally {
            cfg.profileBuffEnabled = false;
            ProfileTracker.pendingAutoClose = false;
        }
    }

    @Test
    void skillLevelsAndBalanceAreUploadedToTheLeaderboard() throws Exception {
        CommunitySheetServer server = CommunitySheetServer.start(0);
        try {
            String url = server.url();
            CompletableFuture<CommunityClient.RegisterResult> reg = new CompletableFuture<>();
            // Registration answers through a callback. The future turns that into a token the test
            // waits for, for up to 10 seconds.
            CommunityClient.register(url, "Ann", reg::complete);
            cfg.communityEndpointUrl = url;
            cfg.communityUsername = "Ann";
            cfg.communityToken = reg.get(10, TimeUnit.SECONDS).token();
            game.act("chat Balance: 2,500$");
            game.act("chat You are now level 28 in Mounted Archery!");
            // The upload happens asynchronously, so the board is polled once per tick for up to
            // 120 ticks. The first non-empty board must hold the balance and the skill.
            for (int i = 0; i < 120; i++) {
                game.act("tick");
                CompletableFuture<List<CommunityClient.PlayerStats>> got = new CompletableFuture<>();
                CommunityClient.fetchPlayerStats(url, cfg.communityToken, got::complete);
                List<CommunityClient.PlayerStats> board = got.get(10, TimeUnit.SECONDS);
                if (board.isEmpty()) continue;
                assertEquals(2500, board.get(0).coins());
                assertTrue(board.get(0).skills().stream().anyMatch(s -> s.name().equals("Mounted Archery") && s.level() == 28));
                return;
            }
            fail("nothing uploaded");
        } finally {
            server.stop();
            cfg.communityEndpointUrl = cfg.communityToken = cfg.communityUsername = "";
            // Removes the profession that the level-up line added to the static list, so later
            // tests do not see it.
            ProfessionTracker.professions.removeIf(e -> "Mounted Archery".equals(e.name));
        }
    }
}
