package cody.bgplus.client.features;

import cody.bgplus.client.ServerGuard;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_2561;
import net.minecraft.class_2680;
import net.minecraft.class_2818;
import net.minecraft.class_310;
import net.minecraft.class_3620;

/**
 * Stitches top-down map tiles from loaded chunks and writes them under
 * {@code <gameDir>/bgplus/map-export/<dim>/region_<rx>_<rz>.png} — one
 * 512×512 PNG per region (= 32×32 chunks).
 *
 * <p>Block → colour is picked in this order:
 * <ul>
 *   <li>{@link #OVERRIDE_IDS} — fixed colours for blocks the engine underrates
 *       (mycelium, mushroom blocks and stem);</li>
 *   <li>the block's texture colour from {@link BlockColorSampler}, when
 *       {@code ModConfig.mapTextureColors} is on and the sampler returns one;</li>
 *   <li>otherwise the engine's own map colour
 *       ({@code BlockState.getMapColor} + {@code MapColor.getRenderColor}).</li>
 * </ul>
 * On top of that:
 * <ul>
 *   <li>{@link #IGNORE_IDS} — decorations (mushrooms, grass, ferns) the scan
 *       looks past to the real floor beneath;</li>
 *   <li>shading — relief from the heightmap: a surface is bright when it's
 *       higher than the block to its north, dark when lower.</li>
 * </ul>
 *
 * <p>Throttled (at most 12 chunks per scan, one scan every 500 ms) and
 * memory-capped (at most {@link #CANVAS_CACHE} in-memory region canvases;
 * LRU-evicted tiles are flushed to disk). Capture and flush errors are caught
 * and logged.
 */
@Environment(EnvType.CLIENT)
public final class MapExportFeature {
    /**
     * Tile edge in pixels equals RCHUNKS * 16 blocks, one pixel per block column; changing one
     * without the other breaks the px/pz offsets in captureChunk.
     */
    private static final int REGION = 512;        // pixels per region tile
    private static final int RCHUNKS = 32;        // chunks per region tile edge
    private static final long THROTTLE_MS = 500L;
    private static final long FLUSH_MS = 10_000L;
    private static final int MAX_CHUNKS_PER_CYCLE = 12;  // bound frame cost even at high view distance
    /**
     * Evicting a canvas writes it to disk first. A small cache therefore costs extra PNG encodes
     * when moving back and forth across region borders, but loses no pixels.
     */
    private static final int CANVAS_CACHE = 16;   // max region canvases resident in memory

    /** Force-a-colour overrides: blocks the engine underrates. */
    private static final Map<String, Integer> OVERRIDE_IDS = new HashMap<>();
    /** Blocks skipped so the scan reaches the surface beneath them. */
    private static final Set<String> IGNORE_IDS = new HashSet<>();
    static {
        OVERRIDE_IDS.put("minecraft:mycelium", 0x6E5F70);              // dark purple-gray
        OVERRIDE_IDS.put("minecraft:brown_mushroom_block", 0x8A6A44); // brown
        OVERRIDE_IDS.put("minecraft:red_mushroom_block", 0xBE3B2F);   // red
        OVERRIDE_IDS.put("minecraft:mushroom_stem", 0xCBC6B8);         // pale stem

        IGNORE_IDS.add("minecraft:brown_mushroom");
        IGNORE_IDS.add("minecraft:red_mushroom");
        IGNORE_IDS.add("minecraft:short_grass");
        IGNORE_IDS.add("minecraft:tall_grass");
        IGNORE_IDS.add("minecraft:fern");
        IGNORE_IDS.add("minecraft:large_fern");
    }

    private final BlockColorSampler sampler = new BlockColorSampler();
    private Map<net.minecraft.class_2248, Integer> overrides; // resolved lazily, post-registry
    private Set<net.minecraft.class_2248> ignore;
    private long lastCaptureMs = 0;
    private long lastFlushMs = 0;
    private String dimPath = "";
    /**
     * Keyed like regions: cx in the high 32 bits, cz in the low. Entries are removed only by a
     * reset, dimension change or disconnect, so a seen chunk is not repainted before then.
     */
    private final HashSet<Long> seenChunks = new HashSet<>();

    /** A 512×512 pixel canvas for one region plus a per-pixel height buffer. */
    @Environment(EnvType.CLIENT)
    private static final class Canvas {
        final int rx, rz;
        final BufferedImage img;
        final int[] height = new int[REGION * REGION];
        boolean dirty = false;
        Canvas(int rx, int rz, BufferedImage img) {
            this.rx = rx; this.rz = rz; this.img = img;
            // Integer.MIN_VALUE marks a pixel with no captured height yet.
            Arrays.fill(this.height, Integer.MIN_VALUE);
        }
    }

    /** Access-ordered LRU — entries evicted to honour {@link #CANVAS_CACHE} are flushed. */
    private final LinkedHashMap<Long, Canvas> canvases = new LinkedHashMap<Long, Canvas>(17, 0.75f, true) {
        @Override protected boolean removeEldestEntry(Map.Entry<Long, Canvas> e) {
            // Runs after put, so the map briefly holds 17 entries, and the eldest is written
            // before it is dropped. clear() never calls this, so clearing discards unsaved pixels.
            if (size() > CANVAS_CACHE) { flush(e.getValue()); return true; }
            return false;
        }
    };

    public void register() {
        INSTANCE = this; // for resetLocalTiles()
        // World left -> flush everything so tiles are complete on disk.
        ClientPlayConnectionEvents.DISCONNECT.register((h, c) -> {
            // Must flush before dimPath is blanked, because outDir() builds the target folder from
            // it.
            flushAll();
            canvases.clear(); seenChunks.clear(); dimPath = "";
        });
        ClientTickEvents.END_CLIENT_TICK.register(client -> {
            if (client.field_1724 == null || client.field_1687 == null) return;
            if (!ServerGuard.isAllowed()) return;
            if (!cody.bgplus.client.config.ModConfig.get().mapCaptureEnabled) return;
            long now = System.currentTimeMillis();
            // lastCaptureMs starts at 0, so the first tick in a world captures at once.
            if (now - lastCaptureMs >= THROTTLE_MS) {
                lastCaptureMs = now;
                try { captureNearby(client); } catch (Throwable t) {
                    cody.bgplus.BlockgamePlus.LOGGER.warn("[Blockgame+] map capture: {}", t.toString());
                }
            }
            // Runs every 10 s whether or not a capture happened; only dirty canvases are written.
            if (now - lastFlushMs >= FLUSH_MS) { lastFlushMs = now; flushAll(); }
        });
    }

    private void captureNearby(class_310 mc) {
        ensureResolved();
        String dp = mc.field_1687.method_27983().method_29177().method_12832();
        // Old canvases are flushed while dimPath still names the old dimension, so they land in
        // its folder. Assigning dimPath first would write them into the new one.
        if (!dp.equals(dimPath)) {
            // Dimension changed — flush the old one's canvases and start fresh.
            flushAll(); canvases.clear(); seenChunks.clear(); dimPath = dp;
        }
        int pcx = mc.field_1724.method_24515().method_10263() >> 4;
        int pcz = mc.field_1724.method_24515().method_10260() >> 4;
        // Scan radius in chunks is the method_38521 value clamped to 2..12, so 32 gives 12 and 1
        // gives 2.
        int r = Math.max(2, Math.min(12, mc.field_1690.method_38521()));
        int done = 0;
        // Visit loaded chunks in rings out from the player so exploring paints
        // nearest land first; at most MAX_CHUNKS_PER_CYCLE chunks per cycle.
        for (int ring = 0; ring <= r && done < MAX_CHUNKS_PER_CYCLE; ring++) {
            for (int dx = -ring; dx <= ring && done < MAX_CHUNKS_PER_CYCLE; dx++) {
                for (int dz = -ring; dz <= ring && done < MAX_CHUNKS_PER_CYCLE; dz++) {
                    // Keeps only the square ring's border: ring 0 is the player's chunk, and ring
                    // k has 8k chunks (ring 2: 16).
                    if (Math.max(Math.abs(dx), Math.abs(dz)) != ring) continue;
                    int cx = pcx + dx, cz = pcz + dz;
                    // Example: cx = -1, cz = 2 gives 0xFFFFFFFF00000002. Masking cz stops its sign
                    // bits from overwriting cx.
                    long ck = ((long) cx << 32) ^ (cz & 0xFFFFFFFFL);
                    if (seenChunks.contains(ck)) continue;
                    if (!mc.field_1687.method_2935().method_12123(cx, cz)) continue;
                    // A chunk is marked seen only if it painted at least one pixel. A chunk with
                    // nothing drawable is retried every scan and doesn't count toward the
                    // per-cycle limit.
                    if (captureChunk(mc, cx, cz)) { seenChunks.add(ck); done++; }
                }
            }
        }
    }

    /** @return true if the chunk actually contributed colours to its canvas. */
    private boolean captureChunk(class_310 mc, int cx, int cz) {
        class_2818 chunk = mc.field_1687.method_8497(cx, cz);
        // floorDiv keeps negative chunks in the right region: cx = -1 gives rx = -1, not 0.
        int rx = Math.floorDiv(cx, RCHUNKS), rz = Math.floorDiv(cz, RCHUNKS);
        Canvas canvas = canvasFor(rx, rz);
        net.minecraft.class_2338.class_2339 pos = new net.minecraft.class_2338.class_2339();
        boolean wrote = false;
        for (int bx = 0; bx < 16; bx++) for (int bz = 0; bz < 16; bz++) {
            int wx = cx * 16 + bx, wz = cz * 16 + bz;
            // Walk down past air and ignored decorations (up to 16 blocks) to the
            // real floor — otherwise they would cover the column.
            int minY = mc.field_1687.method_31607();
            int y = chunk.method_12005(net.minecraft.class_2902.class_2903.field_13202, bx, bz);
            class_2680 st = chunk.method_8320(pos.method_10103(wx, y, wz));
            int guard = 0;
            // At most 16 steps down. If the block is still air afterwards, the column stays
            // unpainted; an ignored decoration still there at the limit is painted itself.
            while (y > minY && guard++ < 16
                    && (st.method_26215() || ignore.contains(st.method_26204()))) {
                y--;
                st = chunk.method_8320(pos.method_10103(wx, y, wz));
            }
            if (st.method_26215()) continue;

            // Always 0..511, because the region came from floorDiv. For example, wx = -1 in rx =
            // -1 gives px = -1 + 512 = 511.
            int px = wx - canvas.rx * REGION;
            int pz = wz - canvas.rz * REGION;
            int idx = pz * REGION + px;

            // Relief shading: brighter when the surface is higher than the block to
            // its north, darker when lower. Liquids, and columns whose northern
            // neighbour's chunk isn't loaded, stay at normal brightness.
            class_3620.class_6594 br;
            // The block to the north is wz - 1, which lies in the neighbouring chunk when bz = 0.
            // That chunk's load state is what gets checked.
            if (!st.method_26227().method_15769()) br = class_3620.class_6594.field_34760; // liquid: flat
            else if (!mc.field_1687.method_2935().method_12123(wx >> 4, (wz - 1) >> 4)) br = class_3620.class_6594.field_34760;
            else {
                int curH = mc.field_1687.method_8624(net.minecraft.class_2902.class_2903.field_13202, wx, wz);
                int northH = mc.field_1687.method_8624(net.minecraft.class_2902.class_2903.field_13202, wx, wz - 1);
                // Only the sign counts: a 1-block step and a 20-block cliff shade the same.
                int dh = curH - northH;
                br = dh > 0 ? class_3620.class_6594.field_34761
                        : dh < 0 ? class_3620.class_6594.field_34759
                        : class_3620.class_6594.field_34760;
            }

            int argb;
            Integer ov = overrides.get(st.method_26204());
            if (ov != null) {
                argb = shade(ov, br); // override blocks keep their deliberate colour; only relief is added
            } else {
                // Texture colour when enabled and the sampler returns one (non-zero);
                // otherwise the flat map colour.
                int sampled = cody.bgplus.client.config.ModConfig.get().mapTextureColors
                        ? sampler.colorFor(st, mc.field_1687, pos) : 0;
                // A sampler result of exactly 0 counts as no colour, so a fully transparent black
                // sample falls back to the engine colour.
                if (sampled != 0) {
                    argb = shade(sampled, br); // apply relief to the sampled colour
                } else {
                    class_3620 col;
                    // A lookup that throws, or field_16008, leaves the column unpainted and its
                    // old pixel untouched.
                    try { col = st.method_26205(mc.field_1687, pos); } catch (Exception e) { continue; }
                    if (col == class_3620.field_16008) continue;
                    argb = col.method_15820(br); // engine MapColor applies the brightness itself
                }
            }
            canvas.img.setRGB(px, pz, argb);
            canvas.height[idx] = y;
            wrote = true;
        }
        // Set once per chunk and only if something was drawn, so chunks with nothing drawable
        // never cause a disk write.
        if (wrote) canvas.dirty = true;
        return wrote;
    }

    private Canvas canvasFor(int rx, int rz) {
        long key = ((long) rx << 32) ^ (rz & 0xFFFFFFFFL);
        Canvas c = canvases.get(key);
        if (c != null) return c;
        // Resume an existing tile from disk so re-visiting paints on top.
        BufferedImage img = null;
        File f = tileFile(rx, rz);
        if (f.isFile()) {
            try { img = javax.imageio.ImageIO.read(f); } catch (Exception ignored) {}
        }
        // An unreadable file, a null read result or a tile of the wrong size starts a blank
        // transparent canvas. The next flush then overwrites the file on disk.
        if (img == null || img.getWidth() != REGION || img.getHeight() != REGION) {
            img = new BufferedImage(REGION, REGION, BufferedImage.TYPE_INT_ARGB);
        }
        c = new Canvas(rx, rz, img);
        // put may evict and flush the least recently used canvas.
        canvases.put(key, c);
        return c;
    }

    private File tileFile(int rx, int rz) {
        return outDir().resolve("region_" + rx + "_" + rz + ".png").toFile();
    }

    private java.nio.file.Path outDir() {
        return FabricLoader.getInstance().getGameDir()
                .resolve("bgplus").resolve("map-export")
                .resolve(dimPath.isEmpty() ? "unknown" : dimPath);
    }

    private void flush(Canvas c) {
        // dirty is cleared only after the file write succeeds, so a failed write is retried on the
        // next flush.
        if (c == null || !c.dirty) return;
        try {
            // Encode once: the same bytes go to disk and to the community server.
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            javax.imageio.ImageIO.write(c.img, "png", bos);
            byte[] bytes = bos.toByteArray();
            Files.createDirectories(outDir());
            Files.write(tileFile(c.rx, c.rz).toPath(), bytes);
            c.dirty = false;
            // Upload the tile to the server when enabled and a token + URL are
            // configured. Fire-and-forget on a background thread.
            cody.bgplus.client.config.ModConfig cfg = cody.bgplus.client.config.ModConfig.get();
            // Uploads follow a successful disk write only. A failed upload doesn't re-mark the
            // canvas dirty, so the tile isn't sent again until new pixels change it.
            if (cfg.mapUploadEnabled && !cfg.communityToken.isBlank() && !cfg.mapServerUrl.isBlank()) {
                MapUploadClient.upload(cfg.mapServerUrl, cfg.communityToken, dimPath, c.rx, c.rz, bytes);
            }
        } catch (Exception e) {
            cody.bgplus.BlockgamePlus.LOGGER.warn("[Blockgame+] tile flush failed: {}", e.getMessage());
        }
    }

    /**
     * flush adds and removes no entries, so iterating values here is not disturbed by it.
     */
    private void flushAll() { for (Canvas c : canvases.values()) flush(c); }

    /**
     * Delete every local region tile for the current dimension so the next visit
     * re-captures from scratch. Also drops the in-memory canvases and the
     * seen-chunk set so re-captured terrain lands on fresh images. Returns the
     * number of files deleted, or -1 if the feature isn't registered or the
     * reset failed.
     */
    public static int resetLocalTiles() {
        // Also -1 before register() has run.
        if (INSTANCE == null) return -1;
        return INSTANCE.doReset();
    }

    private int doReset() {
        // Cleared without flushing, so unsaved pixels are dropped rather than rewriting the tiles
        // about to be deleted.
        canvases.clear();
        seenChunks.clear();
        int deleted = 0;
        try {
            java.nio.file.Path dir = outDir();
            if (Files.isDirectory(dir)) {
                try (java.util.stream.Stream<java.nio.file.Path> s = Files.list(dir)) {
                    for (java.nio.file.Path p : (Iterable<java.nio.file.Path>) s::iterator) {
                        if (p.getFileName().toString().endsWith(".png")) {
                            // A file whose delete throws is skipped and not counted; the rest are
                            // still processed.
                            try { Files.deleteIfExists(p); deleted++; } catch (Exception ignored) {}
                        }
                    }
                }
            }
        } catch (Exception e) {
            cody.bgplus.BlockgamePlus.LOGGER.warn("[Blockgame+] map reset failed: {}", e.getMessage());
            return -1;
        }
        return deleted;
    }

    private static MapExportFeature INSTANCE;
    private static final BlockColorSampler DEBUG_SAMPLER = new BlockColorSampler();

    /**
     * Inspect the block you're looking at: prints its id, the colour the map
     * uses for it before relief shading (and how it was derived — override /
     * texture / MapColor), and the raw engine MapColor for comparison.
     */
    public static void status(class_310 mc) {
        if (mc.field_1724 == null || mc.field_1687 == null) return;
        net.minecraft.class_239 hit = mc.field_1724.method_5745(20.0D, 0.0F, false);
        if (!(hit instanceof net.minecraft.class_3965 bhr) || hit.method_17783() != net.minecraft.class_239.class_240.field_1332) {
            mc.field_1724.method_7353(class_2561.method_43470(
                    "§e[Blockgame+] Look directly at a block, then press, to inspect its map color."), false);
            return;
        }
        net.minecraft.class_2338 bp = bhr.method_17777();
        class_2680 st = mc.field_1687.method_8320(bp);
        String id = net.minecraft.class_7923.field_41175.method_10221(st.method_26204()).toString();
        cody.bgplus.client.config.ModConfig cfg = cody.bgplus.client.config.ModConfig.get();

        int rgb; String src;
        // Looks up by id string, so this works even before ensureResolved has filled the block
        // map.
        Integer ov = OVERRIDE_IDS.get(id);
        if (ov != null) { rgb = ov; src = "override"; }
        else {
            int s = cfg.mapTextureColors ? DEBUG_SAMPLER.colorFor(st, mc.field_1687, bp) : 0;
            if (s != 0) { rgb = s; src = "texture"; }
            else {
                class_3620 col;
                try { col = st.method_26205(mc.field_1687, bp); } catch (Exception e) { col = class_3620.field_16008; }
                // Shows the colour before relief, at field_34760, masked to 24 bits; field_16008
                // reports 0.
                rgb = col == class_3620.field_16008 ? 0 : col.method_15820(class_3620.class_6594.field_34760) & 0xFFFFFF;
                src = "MapColor #" + (col == class_3620.field_16008 ? "NONE" : col.field_16021);
            }
        }
        class_3620 raw;
        try { raw = st.method_26205(mc.field_1687, bp); } catch (Exception e) { raw = class_3620.field_16008; }
        String rawHex = raw == class_3620.field_16008 ? "NONE"
                : String.format("#%06X", raw.method_15820(class_3620.class_6594.field_34760) & 0xFFFFFF);
        String hex = String.format("#%06X", rgb & 0xFFFFFF);
        mc.field_1724.method_7353(class_2561.method_43470(
                "§e[Blockgame+] §f" + id + "\n§7map draws §f" + hex + " §7(" + src + ")"
                + "  ·  raw MapColor §f" + rawHex), false);
        cody.bgplus.BlockgamePlus.LOGGER.info("[Blockgame+] map color: {} -> {} ({}), rawMapColor {}", id, hex, src, rawHex);
    }

    private void ensureResolved() {
        // overrides doubles as the done flag, so resolution runs once, on the first capture rather
        // than at class load.
        if (overrides != null) return;
        overrides = new HashMap<>();
        ignore = new HashSet<>();
        for (Map.Entry<String, Integer> en : OVERRIDE_IDS.entrySet()) {
            net.minecraft.class_2248 b = blockOf(en.getKey());
            // Ids missing from the registry are dropped without error.
            if (b != null) overrides.put(b, en.getValue());
        }
        for (String id : IGNORE_IDS) {
            net.minecraft.class_2248 b = blockOf(id);
            if (b != null) ignore.add(b);
        }
    }

    private static net.minecraft.class_2248 blockOf(String id) {
        try {
            // A parse failure or an unknown id yields null.
            net.minecraft.class_2960 rl = net.minecraft.class_2960.method_60654(id);
            return net.minecraft.class_7923.field_41175.method_10250(rl)
                    ? net.minecraft.class_7923.field_41175.method_63535(rl) : null;
        } catch (Exception e) { return null; }
    }

    /** Multiply-brightness terrain shading; the hue is kept, only brightness scales. */
    private static int shade(int rgb, class_3620.class_6594 br) {
        // default covers any other brightness value, treated like field_34760.
        int m = switch (br) {
            case field_34761 -> 255;   // HIGH
            case field_34760  -> 220;   // NORMAL
            case field_34759   -> 180;   // LOW
            case field_34762  -> 135;   // LOWEST
            default           -> 220;
        };
        // Example at 220: 0x8A6A44 gives 138·220/255 = 119, 106 → 91 and 68 → 58, so 0xFF775B3A.
        // Alpha is forced opaque.
        int r = ((rgb >> 16) & 0xFF) * m / 255;
        int g = ((rgb >> 8) & 0xFF) * m / 255;
        int b = (rgb & 0xFF) * m / 255;
        return 0xFF000000 | (r << 16) | (g << 8) | b;
    }
}
