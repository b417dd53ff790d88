package cody.bgplus.client.features;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.image.BufferedImage;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.Test;

/** Job 32: loaded chunks are drawn top-down into 512×512 region tiles, written as PNG when the world is left. */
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

        BufferedImage tile = ImageIO.read(DIR.resolve("bgplus/map-export/overworld/region_1_3.png").toFile());
        assertEquals(0xFF6D9930, tile.getRGB(488, 464), "grass under the short grass, normal brightness");
        assertEquals(0xFF5E5160, tile.getRGB(489, 464), "mycelium's own colour");
        assertEquals(0xFF7FB238, tile.getRGB(489, 465), "higher than its northern neighbour: bright");
        assertEquals(0, tile.getRGB(488, 465) >>> 24, "nothing there");
    }
}
