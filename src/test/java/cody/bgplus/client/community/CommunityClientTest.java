/*
 * Runs the community features end to end against a CommunitySheetServer on a free loopback port.
 * Each test points communityEndpointUrl at that server, clears the stored credentials and joins,
 * then drives connect, upload, stats screen and admin actions through the game UI. It calls
 * CommunityClient directly to act as other users. await turns callback calls into blocking
 * results, while until and screenUntil poll by ticking because replies arrive asynchronously.
 * start saves and stop restores the four community settings, so the shared config is left as
 * found.
 */
package cody.bgplus.client.community;

import static org.junit.jupiter.api.Assertions.*;

import bgplus.stub.community.CommunitySheetServer;
import cody.bgplus.client.config.ModConfig;
import cody.bgplus.client.stats.SupplyDropTracker;

import java.net.ServerSocket;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.minecraft.class_310;
import net.minecraft.client.main.ConsoleGame;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** The community backend, played through the game against its stand-in on a loopback port. */
class CommunityClientTest {

    private final ConsoleGame game = ConsoleGame.start();
    private final ModConfig cfg = ModConfig.get();
    private CommunitySheetServer server;
    private String url;
    /** The settings the test changes, put back after it. */
    private String endpoint, token, username, role;

    @BeforeEach
    void start() throws Exception {
        endpoint = cfg.communityEndpointUrl;
        token = cfg.communityToken;
        username = cfg.communityUsername;
        role = cfg.communityRole;
        // Port 0 lets the system pick a free port.
        server = CommunitySheetServer.start(0);
        url = server.url();
        cfg.communityEndpointUrl = url;
        cfg.communityToken = cfg.communityUsername = cfg.communityRole = "";
        class_310.method_1551().method_1507(null);
        game.act("join play.blockgame.info");
    }

    @AfterEach
    void stop() {
        server.stop();
        cfg.communityEndpointUrl = endpoint;
        cfg.communityToken = token;
        cfg.communityUsername = username;
        cfg.communityRole = role;
    }

    /**
     * Hands the call a callback that completes a future, then blocks up to 10 s. A callback that
     * never fires throws TimeoutException, failing the test instead of stalling it.
     */
    static <T> T await(Consumer<Consumer<T>> call) throws Exception {
        CompletableFuture<T> f = new CompletableFuture<>();
        call.accept(f::complete);
        return f.get(10, TimeUnit.SECONDS);
    }

    /** Ticks until a line containing {@code text} is printed. */
    private String until(String text) {
        // At most 200 ticks, scanning each tick's printed lines. fail is generic so it can stand
        // as the return value.
        for (int i = 0; i < 200; i++)
            for (String l : game.act("tick")) if (l.contains(text)) return l;
        return fail("never printed: " + text);
    }

    /** Ticks until the open screen shows {@code text} and is done loading. */
    private String screenUntil(String text) {
        for (int i = 0; i < 200; i++) {
            String s = String.join("\n", game.act("screen"));
            // Waiting for "Loading" to disappear keeps a half-filled screen from being returned.
            if (s.contains(text) && !s.contains("Loading")) return s;
            game.act("tick");
        }
        return fail("screen never showed: " + text);
    }

    /** Settings → Community Sheet → one toggle, then Save. */
    private void settings(String toggle) {
        game.act("modmenu");
        game.act("click Community Sheet");
        game.act("click " + toggle);
        game.act("click Save");
    }

    private String connect(String name) {
        game.act("player {\"name\":\"" + name + "\"}");
        settings("Connect to Community");
        // Returns the first mod chat line printed after Save.
        return until("[Blockgame+] ");
    }

    private void openCommunityTab() {
        game.act("key open_stats");
        game.act("click Community");
    }

    private String register(String name) throws Exception {
        // The token is null while the user is still pending, which the revoke test relies on.
        return CommunityClientTest.<CommunityClient.RegisterResult>await(cb -> CommunityClient.register(url, name, cb)).token();
    }

    @Test
    void connectGivesTokenAndRoleSecondUserPendingUntilApproved() throws Exception {
        assertTrue(connect("Alice").endsWith("Connected as Alice (role: admin)!"));
        String admin = cfg.communityToken;
        assertFalse(admin.isBlank());
        // Bob's pending request leaves Alice's stored token in place.
        assertTrue(connect("Bob").contains("Request pending"));
        assertEquals(admin, cfg.communityToken);
        assertTrue(CommunityClientTest.<Boolean>await(cb -> CommunityClient.adminApprove(url, admin, "Alice", "Bob", cb)));
        assertTrue(connect("Bob").endsWith("Connected as Bob (role: player)!"));
        assertEquals("Bob", cfg.communityUsername);
    }

    @Test
    void supplyDropsTravelBothWaysAsCommunityDrops() throws Exception {
        connect("Alice");
        game.act("chat A supply drop has landed in Myrkheim at -123 64 456.");
        game.act("tick");
        // Approves Bob before he registers, so the register call returns a usable token.
        CommunityClient.adminApprove(url, cfg.communityToken, "Alice", "Bob", ok -> {});
        String bob = register("Bob");
        // A since-time of 0 asks for every drop.
        List<SupplyDropTracker.SupplyDrop> seen = await(cb -> CommunityClient.fetchCommunityDrops(url, bob, 0L, cb));
        assertEquals(1, seen.size());
        assertEquals(SupplyDropTracker.Source.COMMUNITY, seen.get(0).source);
        assertEquals("Alice", seen.get(0).submittedBy);
        assertEquals(456, seen.get(0).landZ);

        // The older local drop at 300 70 -20 is moved 600,000 ms (10 minutes) back: landedMs
        // becomes collectedMs minus that. Bob's drop at the same spot then counts as a newer one
        // that must replace it as a community drop from Bob.
        game.act("chat Alice opened the supply drop at 300 70 -20!");   // an older drop at the spot of Bob's new one
        game.act("tick");
        for (SupplyDropTracker.SupplyDrop d : SupplyDropTracker.get().allDrops())
            if (d.landX == 300) d.landedMs = d.collectedMs -= 600_000;
        SupplyDropTracker.SupplyDrop theirs = new SupplyDropTracker.SupplyDrop();
        theirs.landedMs = System.currentTimeMillis();
        theirs.landX = 300; theirs.landY = 70; theirs.landZ = -20;
        CommunityClient.submitSupplyDrop(url, bob, "Bob", theirs);
        openCommunityTab();
        assertTrue(until("synced from community").contains("1 community supply drop waypoint"));
        assertTrue(SupplyDropTracker.get().allDrops().stream().anyMatch(d -> d.landX == 300
                && d.source == SupplyDropTracker.Source.COMMUNITY && "Bob".equals(d.submittedBy)));
    }

    @Test
    void uploadExistingDataReportsAddedAndSentAndRepeatAddsNothing() {
        // Posted before connecting, so only the upload below can send it.
        game.act("chat A supply drop has landed in Myrkheim at 11 64 22.");   // not connected yet: stays local
        connect("Alice");
        Pattern done = Pattern.compile("(\\d+)/(\\d+) loot records, (\\d+)/(\\d+) supply drops");
        settings("Upload Existing Data");
        Matcher first = done.matcher(until("Upload complete"));
        assertTrue(first.find());
        // Group 4 is the total supply drops, at least the one from before connecting. On a first
        // upload every record is added, so added equals total for both kinds.
        assertTrue(Integer.parseInt(first.group(4)) >= 1);
        assertEquals(first.group(3), first.group(4));
        assertEquals(first.group(1), first.group(2));
        settings("Upload Existing Data");
        Matcher again = done.matcher(until("Upload complete"));
        assertTrue(again.find());
        // The repeat upload sends the same totals but adds none.
        assertEquals("0/" + first.group(2) + " loot records, 0/" + first.group(4) + " supply drops", again.group());
        assertTrue(cfg.communityHistoryUploaded);
    }

    @Test
    void statsScreenShowsCommunityDataAndPlayerStats() {
        connect("Alice");
        game.act("chat You caught a Cod. It's HUGE! 31.5 cm / 12.4 inches");
        game.act("chat Congratulations, you reached level 42!");
        // At 20 ticks a second, 100 ticks is 5 s, past the 4 s wait.
        game.act("tick 100");                                  // the leaderboard upload waits 4 s after the last change
        openCommunityTab();
        assertTrue(screenUntil("Lv 42").contains("text \"Alice\""));
        game.act("click Fish");
        String fish = screenUntil("31.5 cm");
        assertTrue(fish.contains("1 player in community"));
    }

    @Test
    void adminApproveDenyPromoteRevokeFromManagePlayers() throws Exception {
        connect("Alice");
        register("Bob");
        register("Carol");
        openCommunityTab();
        game.act("click Manage Players");
        screenUntil("Carol");
        // Steps run in order, each waiting for its confirmation. Bob must be approved before he
        // can be promoted, demoted and then revoked, while Carol is denied.
        for (String[] step : new String[][]{{"Approve", "Approved Bob"}, {"Deny", "Denied Carol"},
                {"Promote", "Promoted Bob to admin"}, {"Demote", "Demoted Bob to player"}, {"Revoke", "Revoked Bob"}}) {
            game.act("click " + step[0]);
            screenUntil(step[1]);
        }
        List<CommunityClient.PlayerInfo> left = await(cb -> CommunityClient.adminFetchPlayers(url, cfg.communityToken, "Alice", cb));
        // After the deny and the revoke, only Alice is left.
        assertEquals(List.of(new CommunityClient.PlayerInfo("Alice", "admin")), left);
        assertNull(register("Bob"), "revoked: back to pending");
    }

    @Test
    void deadEndpointStillAnswersEveryCaller() throws Exception {
        String dead;
        // Opening and closing a ServerSocket yields a port with nothing listening, so every
        // request gets a connection error.
        try (ServerSocket s = new ServerSocket(0)) { dead = "http://127.0.0.1:" + s.getLocalPort() + "/exec"; }
        cfg.communityEndpointUrl = dead;
        assertTrue(connect("Alice").contains("Connection failed"));
        // Stale admin credentials make the tab and Manage Players try the endpoint and show their
        // empty states.
        cfg.communityToken = "stale";
        cfg.communityRole = "admin";
        openCommunityTab();
        screenUntil("Click ↺ to load community data");
        game.act("click Manage Players");
        screenUntil("No players found");
        assertFalse(CommunityClientTest.<Boolean>await(cb -> CommunityClient.adminRevoke(dead, "stale", "Alice", "Bob", cb)));
    }
}
