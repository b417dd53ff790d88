package cody.bgplus.client.features;

import cody.bgplus.client.config.ModConfig;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_310;
import net.minecraft.client.main.ConsoleGame;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;

/** The game on a server the filter allows, with no community endpoint (so nothing leaves this machine). */
abstract class GameTest {

    static final Path DIR = FabricLoader.getInstance().getGameDir();
    final ConsoleGame game = ConsoleGame.start();
    final ModConfig cfg = ModConfig.get();
    final class_310 mc = class_310.method_1551();

    @BeforeEach
    void join() {
        // An empty server filter lets the localhost join through, and an empty endpoint and token
        // keep uploads off.
        cfg.serverFilter = cfg.communityEndpointUrl = cfg.communityToken = "";
        game.act("join localhost");
    }

    @AfterEach
    void leave() {
        game.act("leave");
    }

    String act(String action) {
        // One string of all output lines, so contains can search every line at once.
        return String.join("\n", game.act(action));
    }

    /** The newest record of a JSON array in a file under the game dir. */
    static JsonObject last(String file, String array) throws Exception {
        JsonArray all = JsonParser.parseString(Files.readString(DIR.resolve(file))).getAsJsonObject().getAsJsonArray(array);
        // An empty array makes get(-1) throw, failing the test.
        return all.get(all.size() - 1).getAsJsonObject();
    }

    static boolean chatted(List<String> out) {
        return out.stream().anyMatch(l -> l.startsWith("[chat]"));
    }
}
