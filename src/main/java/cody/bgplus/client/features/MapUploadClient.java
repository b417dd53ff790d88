package cody.bgplus.client.features;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

/**
 * Uploads finished region tiles to the community map server:
 * {@code POST <base>/map/tile?dim=&rx=&rz=&token=} with a PNG body.
 *
 * <p>Fire-and-forget on a single background thread — map capture keeps painting
 * even if the server is slow or down; failures are logged at debug level only.
 */
@Environment(EnvType.CLIENT)
public final class MapUploadClient {
    private MapUploadClient() {}

    /**
     * One daemon thread: uploads run one at a time in submission order on an unbounded queue, and
     * pending uploads don't keep the JVM alive at exit.
     */
    private static final ExecutorService POOL = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "bgplus-map-upload");
        t.setDaemon(true);
        return t;
    });

    /** Queue one tile upload. No-op if base/token are blank or bytes are null. */
    public static void upload(String base, String token, String dim, int rx, int rz, byte[] png) {
        if (base == null || base.isBlank() || token == null || token.isBlank() || png == null) return;
        POOL.submit(() -> {
            HttpURLConnection conn = null;
            try {
                // dim and token are URL-encoded; base is used as given, and rx, rz are plain
                // integers.
                String url = base + "/map/tile?dim=" + enc(dim)
                        + "&rx=" + rx + "&rz=" + rz + "&token=" + enc(token);
                conn = (HttpURLConnection) new URL(url).openConnection();
                conn.setRequestMethod("POST");
                conn.setRequestProperty("Content-Type", "image/png");
                conn.setDoOutput(true);
                conn.setConnectTimeout(8000);
                conn.setReadTimeout(15000);
                try (OutputStream out = conn.getOutputStream()) { out.write(png); }
                // Reading the response code completes the request. A non-2xx result is only
                // logged, never retried.
                int code = conn.getResponseCode();
                conn.disconnect();
                if (code < 200 || code >= 300) {
                    cody.bgplus.BlockgamePlus.LOGGER.debug("[Blockgame+] tile upload HTTP {} for {},{}", code, rx, rz);
                }
            } catch (Exception e) {
                if (conn != null) conn.disconnect();
                cody.bgplus.BlockgamePlus.LOGGER.debug("[Blockgame+] tile upload failed ({},{}): {}", rx, rz, e.getMessage());
            }
        });
    }

    private static String enc(String s) {
        return java.net.URLEncoder.encode(s == null ? "" : s, StandardCharsets.UTF_8);
    }
}
