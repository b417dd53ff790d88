/*
 * Places blocks through the console game and ticks so the chunks get drawn. It then leaves the
 * world so the tiles are flushed. The first test checks the PNG written under the game directory,
 * and the second checks the tile listing held by a local relay server. The second test polls for
 * up to five seconds, because the listing is read over HTTP after leave returns.
 */
package cody.bgplus.client.features;

import static org.junit.jupiter.api.Assertions.*;

import bgplus.stub.relay.RelayServer;

import java.awt.image.BufferedImage;
import java.net.URI;
import java.nio.file.Files;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.Test;

/** Loaded chunks are drawn top-down into 512×512 region tiles, written as PNG when the world is left and sent to the map server. */
class MapExportTest extends GameTest {

    @Test
    void surfaceColoursReliefOverridesAndDecorationsReachTheTile() throws Exception {
        game.act("player {\"x\":1000,\"y\":70,\"z\":2000}");
        game.act("block 1000 64 2000 minecraft:grass_block");
        game.act("block 1000 65 2000 minecraft:short_grass");
        game.act("block 1001 64 2000 minecraft:mycelium");
        game.act("block 1001 66 2001 minecraft:grass_block");
        game.act("tick 11");
        game.act("leave");

        // Block x 1000 is in region 1 at pixel 1000 − 512 = 488, and z 2000 is in region 3 at 2000
        // − 3 × 512 = 464. So the tile is region_1_3, and the placed blocks map to pixels 488..489
        // by 464..465.
        BufferedImage tile = ImageIO.read(DIR.resolve("bgplus/map-export/overworld/region_1_3.png").toFile());
        assertEquals(0xFF6D9930, tile.getRGB(488, 464), "grass under the short grass, normal brightness");
        assertEquals(0xFF5E5160, tile.getRGB(489, 464), "mycelium's own colour");
        assertEquals(0xFF7FB238, tile.getRGB(489, 465), "higher than its northern neighbour: bright");
        // The top byte of getRGB's ARGB value is alpha, and 0 means nothing was drawn for x 1000,
        // z 2001.
        assertEquals(0, tile.getRGB(488, 465) >>> 24, "nothing there");
    }

    @Test
    void tilesReachTheMapServer() throws Exception {
        // The relay is started on port 0, and mapUrl() gives the address the client is pointed at.
        RelayServer server = RelayServer.start(0, 0, Files.createTempDirectory("bgplus-tiles"));
        // Saved so that the finally block can restore it.
        String mapUrl = cfg.mapServerUrl;
        cfg.mapServerUrl = server.mapUrl();
        cfg.communityToken = "token";
        try {
            game.act("player {\"x\":0,\"y\":64,\"z\":0}");
            game.act("block 5 63 5 minecraft:grass_block");
            game.act("tick 15");
            game.act("leave"); // flushes the tiles, which go to the map server
            String list = "";
            // Reads /map every 50 ms, up to 100 times, until the tile for block 5, 5 is listed as
            // region 0 0.
            for (int i = 0; i < 100 && !list.contains("overworld 0 0"); i++) {
                Thread.sleep(50);
                list = new String(URI.create(server.mapUrl() + "/map").toURL().openStream().readAllBytes());
            }
            assertTrue(list.contains("overworld 0 0"), list);
        } finally {
            cfg.mapServerUrl = mapUrl;
            cfg.communityToken = "";
            server.stop();
        }
    }
}
