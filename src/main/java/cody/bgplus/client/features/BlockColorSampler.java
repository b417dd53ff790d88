/*
 * Computes a 24-bit RGB color for a block state by averaging the visible pixels of one sprite
 * taken from the state's model quads, and multiplies in a per-position tint when the chosen quad
 * has one. colorFor is the entry point: fluid states are answered directly, and other states go
 * through a per-state cache filled by compute, which picks a quad and calls averageSprite, which
 * has its own per-sprite cache. Neither cache is ever cleared here.
 */
package cody.bgplus.client.features;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1011;
import net.minecraft.class_1058;
import net.minecraft.class_1087;
import net.minecraft.class_1163;
import net.minecraft.class_1937;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_2680;
import net.minecraft.class_310;
import net.minecraft.class_3486;
import net.minecraft.class_3610;
import net.minecraft.class_5819;
import net.minecraft.class_7764;
import net.minecraft.class_777;

/**
 * Samples the average RGB color of a block from the sprites of its baked model.
 */
@Environment(EnvType.CLIENT)
public final class BlockColorSampler {
    /**
     * Created once from the constant 42 and passed to every model quad query made by compute.
     */
    private final class_5819 rand = class_5819.method_43049(42L);
    /**
     * Each entry is {averageColor, tintIndex}; a color of 0 means no usable pixels were found and
     * a tint index of -1 means no tint lookup.
     */
    private final Map<class_2680, int[]> stateCache = new HashMap<>();
    /**
     * Keyed by object identity rather than equals, so each distinct sprite object is averaged at
     * most once.
     */
    private final Map<class_1058, Integer>   spriteCache = new IdentityHashMap<>();

    /** Returns the color for this state, or 0 if no sprite/model could supply pixels. */
    public int colorFor(class_2680 state, class_1937 world, class_2338 pos) {
        class_3610 fluid = state.method_26227();
        // When fluid.method_15769() is false, the result comes from the fluid alone and skips both
        // caches: one fluid tag gets a fixed color, and any other fluid takes
        // class_1163.method_4961's world-and-position value with its top byte masked off.
        if (!fluid.method_15769()) {
            if (fluid.method_15767(class_3486.field_15518)) return 0xd45a12;
            return class_1163.method_4961(world, pos) & 0x00ffffff;
        }

        // computeIfAbsent runs compute at most once per state, and the {0, -1} failure entry is
        // cached too, so a state that failed once is not sampled again.
        int[] entry = stateCache.computeIfAbsent(state, this::compute);
        int base = entry[0];
        // Returning here keeps 0 as the "no color" result and skips the tint lookup.
        if (base == 0) return 0;
        if (entry[1] >= 0) {
            // The tint is looked up on every call with the live world and position, using the tint
            // index stored in entry[1]; only the untinted base is cached. A returned -1 leaves
            // base unchanged.
            int tint = class_310.method_1551().method_1505()
                    .method_1697(state, world, pos, entry[1]);
            if (tint != -1) base = mul(base, tint);
        }
        // Dropping the top byte makes the result 0xRRGGBB with no alpha.
        return base & 0x00ffffff;
    }

    // Prefer an upward-facing quad; otherwise take the first quad whose sprite has visible pixels.
    private int[] compute(class_2680 state) {
        try {
            class_1087 model = class_310.method_1551()
                    .method_1541().method_3351().method_3335(state);
            // Quads from every direction come first, then the null-direction set; any exception
            // during model lookup or sampling falls through to {0, -1}. The second array value is
            // the quad's tint index when method_3360 is true, otherwise -1.
            List<class_777> quads = new ArrayList<>();
            for (class_2350 dir : class_2350.values()) quads.addAll(model.method_4707(state, dir, rand));
            quads.addAll(model.method_4707(state, null, rand));

            for (class_777 quad : quads) {
                if (quad.method_3358() != class_2350.field_11036) continue;
                int c = averageSprite(quad.method_35788());
                if (c != 0) return new int[]{c, quad.method_3360() ? quad.method_3359() : -1};
            }
            for (class_777 quad : quads) {
                int c = averageSprite(quad.method_35788());
                if (c != 0) return new int[]{c, quad.method_3360() ? quad.method_3359() : -1};
            }
        } catch (Throwable ignored) {}
        return new int[]{0, -1};
    }

    private int averageSprite(class_1058 sprite) {
        if (sprite == null) return 0;
        Integer hit = spriteCache.get(sprite);
        if (hit != null) return hit;
        int color = 0;
        try {
            class_7764 contents = sprite.method_45851();
            class_1011 img = contents.field_40539;
            if (img != null) {
                // Both sizes are clamped to the smaller of the contents size and the image size,
                // so a 16x16 sprite backed by a 16x32 image reads only 16x16 pixels, and a smaller
                // image is never read past its edge.
                int w = Math.min(contents.method_45807(),  img.method_4307());
                int h = Math.min(contents.method_45815(), img.method_4323());
                long r = 0, g = 0, b = 0, n = 0;
                for (int y = 0; y < h; y++) {
                    for (int x = 0; x < w; x++) {
                        int px = img.method_61940(x, y);
                        if ((px >>> 24 & 0xFF) < 16) continue; // skip near-transparent
                        r += px >> 16 & 0xFF;
                        g += px >>  8 & 0xFF;
                        b += px       & 0xFF;
                        n++;
                    }
                }
                // Integer averages per channel: three counted pixels with red 255, 255 and 0 give
                // r = 510 and 510 / 3 = 170. If every pixel has alpha below 16, n stays 0 and the
                // color stays 0.
                if (n > 0) color = (int)(r/n)<<16 | (int)(g/n)<<8 | (int)(b/n);
            }
        } catch (Throwable ignored) {}
        // Stored even when 0 or after an exception, so a sprite that yields nothing is not read
        // again.
        spriteCache.put(sprite, color);
        return color;
    }

    /**
     * Channel-wise multiply scaled back to 0..255 with integer division: red 200 times tint red
     * 128 gives 200 * 128 / 255 = 100. A tint of 0xFFFFFF leaves the color unchanged, and the
     * tint's top byte is ignored.
     */
    private static int mul(int rgb, int tint) {
        int r = (rgb>>16&0xff) * (tint>>16&0xff) / 255;
        int g = (rgb>>8 &0xff) * (tint>>8 &0xff) / 255;
        int b = (rgb    &0xff) * (tint    &0xff) / 255;
        return r<<16 | g<<8 | b;
    }
}
