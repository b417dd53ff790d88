/*
 * Copies the config file to and from a shared exports folder under the game directory so settings
 * can move between instances. Export first saves the in-memory config so the file on disk is
 * current, then copies it under a timestamped name. Import picks the most recently modified .json
 * file in that folder, overwrites the config file with it and reloads it into memory. Both methods
 * catch every exception and return a colour-coded chat line instead of throwing.
 */
package cody.bgplus.client;

import cody.bgplus.client.config.ModConfig;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.stream.Stream;

import me.shedaniel.autoconfig.AutoConfig;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.loader.api.FabricLoader;

/**
 * Zero-setup config transfer via a shared folder. Export saves a timestamped
 * copy into {@code bgplus/config-exports/}. Import loads the NEWEST
 * *.json file in that folder — no typing filenames, no path dialogs.
 */
@Environment(EnvType.CLIENT)
public final class ConfigPortability {

    private ConfigPortability() {}

    private static Path exportsDir() {
        return FabricLoader.getInstance().getGameDir().resolve("bgplus").resolve("config-exports");
    }

    private static Path configFile() {
        return FabricLoader.getInstance().getConfigDir().resolve("bgplus.json");
    }

    /** Export the current config; returns a ready-to-print status line. */
    public static String export() {
        try {
            // Saving first writes any in-memory edits to bgplus.json, so the copy made below
            // reflects them.
            AutoConfig.getConfigHolder(ModConfig.class).save();
            Files.createDirectories(exportsDir());
            // The stamp has one-second resolution, so two exports in the same second get the same
            // name and the later one replaces the earlier.
            String ts = new SimpleDateFormat("yyyy-MM-dd_HHmmss").format(new Date());
            Path out = exportsDir().resolve("bgplus-config_" + ts + ".json");
            Files.copy(configFile(), out, StandardCopyOption.REPLACE_EXISTING);
            return "§a[Blockgame+] Config exported → §fbgplus/config-exports/" + out.getFileName()
                 + "\n§7Share that file; drop it in the same folder on another instance and use Import.";
        } catch (Exception ex) {
            return "§c[Blockgame+] Config export failed: " + ex.getMessage();
        }
    }

    /** Import the newest exported config; returns a ready-to-print status line. */
    public static String importNewest() {
        try {
            Path dir = exportsDir();
            if (!Files.isDirectory(dir))
                return "§e[Blockgame+] No exports found yet (bgplus/config-exports/). Use Export first.";

            // The newest file is chosen by modification time, not by the stamp in its name, so a
            // file dropped in later wins even if its name is older; files not ending in .json are
            // skipped.
            Path newest = null;
            long best = Long.MIN_VALUE;
            try (Stream<Path> s = Files.list(dir)) {
                for (Path p : (Iterable<Path>) s::iterator) {
                    if (!p.getFileName().toString().endsWith(".json")) continue;
                    long mt = Files.getLastModifiedTime(p).toMillis();
                    if (mt > best) { best = mt; newest = p; }
                }
            }
            if (newest == null)
                return "§e[Blockgame+] No .json exports found in bgplus/config-exports/.";

            Files.copy(newest, configFile(), StandardCopyOption.REPLACE_EXISTING);
            // The file is overwritten before load() so that the holder rereads the imported
            // values.
            AutoConfig.getConfigHolder(ModConfig.class).load();
            return "§a[Blockgame+] Imported §f" + newest.getFileName()
                 + "§a. Most settings apply now; a few (HUD layout, server filter) may need a rejoin/restart.";
        } catch (Exception ex) {
            return "§c[Blockgame+] Config import failed: " + ex.getMessage();
        }
    }
}
