// Stand-in for Minecraft's Language (class_2477): English texts from every assets/*/lang/en_us.json on the class path.
package net.minecraft;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.JarURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.jar.JarFile;
import java.util.stream.Stream;

final class class_2477 {
    private static Map<String, String> texts;

    private class_2477() {}

    /** The English text for {@code key}, or the key itself when no language file has it. */
    static synchronized String get(String key) {
        // Loaded once on first lookup and kept; the game rebuilds its language table on each
        // resource reload.
        if (texts == null) texts = load();
        return texts.getOrDefault(key, key);
    }

    private static Map<String, String> load() {
        Map<String, String> all = new HashMap<>();
        try {
            Enumeration<URL> roots = class_2477.class.getClassLoader().getResources("assets");
            while (roots.hasMoreElements()) {
                URL root = roots.nextElement();
                if (root.getProtocol().equals("jar")) {
                    JarFile jar = ((JarURLConnection) root.openConnection()).getJarFile();
                    jar.stream().filter(e -> e.getName().matches("assets/[^/]+/lang/en_us\\.json"))
                            .forEach(e -> { try { read(jar.getInputStream(e), all); } catch (Exception ignored) {} });
                } else if (root.getProtocol().equals("file")) {
                    try (Stream<Path> dirs = Files.list(Path.of(root.toURI()))) {
                        for (Path ns : (Iterable<Path>) dirs::iterator) {
                            Path file = ns.resolve("lang/en_us.json");
                            if (Files.isRegularFile(file)) read(Files.newInputStream(file), all);
                        }
                    }
                }
            }
        } catch (Exception e) {
            System.err.println("Failed to load language files: " + e);
        }
        return all;
    }

    private static void read(InputStream in, Map<String, String> into) throws Exception {
        try (InputStreamReader r = new InputStreamReader(in, StandardCharsets.UTF_8)) {
            Map<String, String> m = new Gson().fromJson(r, new TypeToken<Map<String, String>>() {}.getType());
            if (m != null) into.putAll(m);
        }
    }
}
