/*
 * Runs the game client as Cody against a local relay server. Bob joins as a second relay client,
 * driven by reflection on a separately loaded copy of PartyRelayClient. Each test starts a game,
 * joins, points the config at the relay and places Cody; tearDown disconnects Bob before leaving
 * and restores the two saved URLs. Most tests first go through joinParty, which fires the silent
 * /p read and answers it with a party screen. They then wait in bounded tick loops for the relay
 * to carry health, pings and alerts between the two clients.
 */
package cody.bgplus.client.features;

import static org.junit.jupiter.api.Assertions.*;

import bgplus.stub.relay.RelayServer;

import cody.bgplus.client.ContainerGuard;
import cody.bgplus.client.PartyTracker;
import cody.bgplus.client.ProfessionTracker;
import cody.bgplus.client.community.PartyRelayClient;
import cody.bgplus.client.config.ModConfig;

import com.mojang.authlib.GameProfile;

import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.BooleanSupplier;

import net.minecraft.class_310;
import net.minecraft.class_742;
import net.minecraft.client.main.ConsoleGame;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** The party HUD (silent /p read, relay, glow, alerts) and party pings. */
class PartyFeatureTest {

    /**
     * Started once in startServer and stopped in stopServer, so all tests share one relay.
     */
    private static RelayServer server;
    /** A second relay client ("Bob"): PartyRelayClient loaded once more on its own. */
    private static Class<?> bob;
    private ConsoleGame game;
    /** The settings the test points elsewhere, put back after it. */
    private String endpoint, relayUrl;

    @BeforeAll
    static void startServer() throws Exception {
        server = RelayServer.start(0, 0, Files.createTempDirectory("bgplus-tiles"));
        String name = PartyRelayClient.class.getName();
        URL classes = PartyRelayClient.class.getProtectionDomain().getCodeSource().getLocation();
        // Loads child-first only for names that start with PartyRelayClient's name, which also
        // covers its nested classes. Those classes are defined again from the same code location,
        // so Bob's copy has static state separate from the game's client. Every other class comes
        // from the parent loader and is shared.
        bob = new URLClassLoader(new URL[]{ classes }, PartyFeatureTest.class.getClassLoader()) {
            @Override protected Class<?> loadClass(String n, boolean resolve) throws ClassNotFoundException {
                if (!n.startsWith(name)) return super.loadClass(n, resolve);
                // Takes the per-name lock and reuses a class that is already defined, since
                // defining the same name twice in one loader throws LinkageError.
                synchronized (getClassLoadingLock(n)) {
                    Class<?> c = findLoadedClass(n);
                    return c != null ? c : findClass(n);
                }
            }
        }.loadClass(name);
    }

    @AfterAll
    static void stopServer() throws InterruptedException {
        server.stop();
    }

    @BeforeEach
    void setUp() {
        game = ConsoleGame.start();
        game.act("join localhost");
        ModConfig cfg = ModConfig.get();
        // Both URLs are saved before they are pointed at the test relay, so that tearDown can
        // restore them.
        endpoint = cfg.communityEndpointUrl;
        relayUrl = cfg.partyRelayUrl;
        cfg.serverFilter = "";
        cfg.communityEndpointUrl = "";
        cfg.communityToken = "token";
        cfg.partyHudEnabled = true;
        cfg.partyRelayUrl = server.relayUrl();
        // Cleared so that a guard left by an earlier test can't hold back the silent reads.
        ContainerGuard.reset();
        game.act("player {\"name\":\"Cody\",\"health\":20,\"maxHealth\":20,\"x\":0,\"y\":64,\"z\":0}");
    }

    @AfterEach
    void tearDown() {
        // Bob is disconnected before Cody leaves, so the next test starts with no second client on
        // the relay.
        bob("disconnect");
        game.act("leave");
        ModConfig cfg = ModConfig.get();
        cfg.partyHudEnabled = false;
        cfg.communityToken = "";
        cfg.communityEndpointUrl = endpoint;
        cfg.partyRelayUrl = relayUrl;
    }

    private static Object bob(String method, Object... args) {
        try {
            // Invokes, as a static method, the first public method of Bob's class with the given
            // name. Method.invoke unboxes the arguments, and any reflection failure is rethrown
            // unchecked.
            for (Method m : bob.getMethods()) if (m.getName().equals(method)) return m.invoke(null, args);
            throw new NoSuchMethodException(method);
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
    }

    private static String head(int slot, String name, String rank) {
        // For example, head(1, "Bob", "Member") gives a player_head in slot 1, named Bob, with the
        // lore line Rank: Member; the roster is built from such items.
        return "{\"slot\":" + slot + ",\"id\":\"minecraft:player_head\",\"name\":\"" + name + "\",\"lore\":[\"Rank: " + rank + "\"]}";
    }

    /** A party join line, the silent /p it triggers, and the party screen the server answers with. */
    private List<String> joinParty() {
        game.act("chat Bob joined your party!");
        boolean sent = false;
        // Ticks at most 100 times, until a tick's output shows the /p command sent to the server.
        for (int i = 0; i < 100 && !sent; i++) sent = game.act("tick").contains("[server] /p");
        assertTrue(sent, "no silent /p");
        // This is the server's reply: Cody as Leader, Bob as Member and the barrier in slot 8. Its
        // output is returned so callers can check that nothing opened visibly.
        return game.act("open {\"title\":\"Cody's Party\",\"items\":[" + head(0, "Cody", "Leader") + ","
                + head(1, "Bob", "Member") + ",{\"slot\":8,\"id\":\"minecraft:barrier\",\"name\":\"Leave Party\"}]}");
    }

    private boolean ticksUntil(BooleanSupplier done) {
        // Runs at most 200 ticks. The condition is checked once more afterwards and its result is
        // returned, so it is true even if the condition only turned true on the last tick.
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) game.act("tick");
        return done.getAsBoolean();
    }

    @Test
    void partyReadWaitsWhileAnotherSilentReadIsOut() {
        // Marks the professions read as still out; a /p sent now would have its reply taken by
        // that screen.
        ProfessionTracker.pendingAutoClose = true;
        game.act("chat Bob joined your party!");
        assertFalse(game.act("tick 30").contains("[server] /p"), "/p would take the professions screen");
        ProfessionTracker.pendingAutoClose = false;
        // Once that flag is cleared, the party read goes ahead.
        assertTrue(ticksUntil(() -> PartyTracker.pendingPartyRead), "no /p once the other read is done");
    }

    /** Cody (the game) and Bob both on the relay, in the party's channel. */
    private void bothOnRelay() {
        joinParty();
        // Calls Bob's update with the party name, the token and his name on every check. It waits
        // until that call returns null and both clients report as connected.
        assertTrue(ticksUntil(() -> bob("update", "Cody's Party", "token", "Bob") == null
                && PartyRelayClient.isConnected() && (boolean) bob("isConnected")), "relay not connected");
    }

    @Test
    void partyScreenIsReadSilentlyIntoRosterHudAndGlow() {
        List<String> out = joinParty();
        // The read is silent, so the party screen is never reported as opened.
        assertFalse(String.join("\n", out).contains("[screen] opened"), out.toString());
        assertEquals("Cody's Party", PartyTracker.partyName);
        assertEquals(List.of("Cody:Leader", "Bob:Member"), PartyTracker.members.stream().map(m -> m.name + ":" + m.rank).toList());
        assertTrue(String.join("\n", game.act("hud")).contains("\"Cody's Party (2)\""));

        // Bob, a party member, gives true from method_5851 and the colour 0xFF0000 from the hex
        // string FF0000; Eve, outside the party, gives false.
        class_742 bobEntity = new class_742(class_310.method_1551().field_1687, new GameProfile(UUID.randomUUID(), "Bob"));
        class_742 stranger = new class_742(class_310.method_1551().field_1687, new GameProfile(UUID.randomUUID(), "Eve"));
        ModConfig.get().partyGlowColor = "FF0000";
        assertTrue(bobEntity.method_5851());
        assertEquals(0xFF0000, bobEntity.method_22861());
        assertFalse(stranger.method_5851());
        // Set back so that later tests see this colour.
        ModConfig.get().partyGlowColor = "55AAFF";
    }

    @Test
    void relayClientsShareHealthAndPingsAndLeaveClearsThem() {
        // Cody's health of 120 out of 150 is read from the action bar before he joins the relay.
        game.act("actionbar ❤ 120/150  🧪 11/20");
        bothOnRelay();
        // getHealth gives the current and maximum health as a two-element float array.
        assertTrue(ticksUntil(() -> bob("getHealth", "Cody") instanceof float[] h && h[0] == 120f && h[1] == 150f),
                "Bob never saw Cody's health");

        // Bob pings at 3, 64, 4 while Cody stands at 0, 64, 0: √(3² + 0² + 4²) = 5, which is the
        // 5m shown on the HUD.
        bob("sendPing", 3, 64, 4, "minecraft:overworld", "minecraft:chest", true);
        bob("sendHealth", 18, 20, true);
        String seen = String.join("\n", game.act("tick 80"));
        assertTrue(seen.contains("[sound] minecraft:block.note_block.bell"), seen);
        assertTrue(String.join("\n", game.act("hud")).contains("⚑ Bob: chest — 5m"));
        assertEquals(18f, PartyRelayClient.getHealth("Bob")[0]);

        // Cody looks at a stone block and pings it. Bob's map of pings is keyed by the lowercase
        // name, cody.
        game.act("block 0 63 2 minecraft:stone");
        game.act("player {\"look\":[0,63,2]}");
        assertTrue(String.join("\n", game.act("key party_ping")).contains("Pinged stone"));
        assertTrue(ticksUntil(() -> ((Map<?, ?>) bob("pings")).containsKey("cody")), "Bob never got Cody's ping");
        game.act("tick 5");
        // Cody's ping goes through the action bar, yet his health stays at the last ❤ value read
        // from it.
        assertEquals(120f, ((float[]) bob("getHealth", "Cody"))[0], "the ping on the action bar keeps Cody's last ❤");

        // Once Bob disconnects, Cody's side must drop both his pings and his health.
        bob("disconnect");
        assertTrue(ticksUntil(() -> PartyRelayClient.pings().isEmpty() && PartyRelayClient.getHealth("Bob") == null));
    }

    @Test
    void lowHealthAndDeathOfAMemberAlertOnce() {
        bothOnRelay();
        // Dropping Bob from 20 to 6 health must play the pling exactly once in 40 ticks. Split
        // with limit −1 keeps trailing empty parts, so the number of parts minus one is the number
        // of plings.
        bob("sendHealth", 20, 20, true);
        game.act("tick 20");
        bob("sendHealth", 6, 20, true);
        String seen = String.join("\n", game.act("tick 40"));
        assertEquals(1, seen.split("block.note_block.pling", -1).length - 1, seen);

        // Health 0 with false as the last argument must play the wither spawn sound.
        bob("sendHealth", 0, 20, false);
        assertTrue(String.join("\n", game.act("tick 40")).contains("[sound] minecraft:entity.wither.spawn"));
    }

    @Test
    void anotherPartyDropsTheOldPartysHealth() {
        bothOnRelay();
        bob("sendHealth", 7, 20, true);
        assertTrue(ticksUntil(() -> PartyRelayClient.getHealth("Bob") != null), "Bob's health never came");
        // Switching to another party's name, without Bob leaving, must clear his health within one
        // tick.
        PartyTracker.partyName = "Eve's Party";
        game.act("tick");
        assertNull(PartyRelayClient.getHealth("Bob"), "Bob's health from the old party is still shown");
    }
}
