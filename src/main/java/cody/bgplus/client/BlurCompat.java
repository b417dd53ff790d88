package cody.bgplus.client;

import cody.bgplus.BlockgamePlus;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashSet;
import java.util.Set;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.loader.api.FabricLoader;

/**
 * Companion-mod integration: tells Blur+ to skip applying its blur to
 * Blockgame+ screens.
 *
 * Blur+ exposes a "forceDisabledScreens" exclusion list in its config
 * (blur.json); our screen classes are added to it.
 *
 * We only touch Blur+'s config when it's installed or its config exists, and we
 * MERGE our entries into any existing list rather than overwriting it.
 */
@Environment(EnvType.CLIENT)
public final class BlurCompat {

    private BlurCompat() {}

    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();

    /** Blockgame+ screen classes we want Blur+ to fully exclude from its blur. */
    private static final String[] SCREENS = {
        "cody.bgplus.client.gui.HudLayoutScreen",
        "cody.bgplus.client.gui.StatsScreen",
        "cody.bgplus.client.gui.TeleportMenuScreen",
        "cody.bgplus.client.gui.TeleportEditScreen",
        "cody.bgplus.client.gui.AdminPlayersScreen",
        "cody.bgplus.client.gui.ExploreRejoinScreen"
    };

    /** Possible Blur+ mod ids. */
    private static final String[] BLUR_MOD_IDS = {"blur", "blur-plus", "blurplus", "blurmod"};

    /** Best-effort exclusion; the result is ignored. */
    public static void ensureExcluded() { apply(); }

    /**
     * One loaded id from the candidate list is enough to count Blur+ as installed.
     */
    private static boolean blurInstalled() {
        for (String id : BLUR_MOD_IDS) {
            if (FabricLoader.getInstance().isModLoaded(id)) return true;
        }
        return false;
    }

    /** Forces the exclusion and returns a chat-ready status message. */
    public static String reapply() {
        boolean cfgExists = Files.exists(
            FabricLoader.getInstance().getConfigDir().resolve("blur.json"));
        // Mirrors the check in apply() so a missing Blur+ is reported without touching the file
        // system further.
        if (!cfgExists && !blurInstalled()) {
            return "§e[Blockgame+] Blur+ not detected — nothing to fix.";
        }
        return switch (apply()) {
            case WROTE     -> "§a[Blockgame+] Blur+ updated — Blockgame+ screens will no longer be blurred. §7(Restart or relaunch if any are still blurred.)";
            case UNCHANGED -> "§a[Blockgame+] Blur+ already configured — Blockgame+ screens are excluded.";
            case NO_BLUR   -> "§e[Blockgame+] Blur+ not detected — nothing to fix.";
            case ERROR     -> "§c[Blockgame+] Couldn't update Blur+ config (see log).";
        };
    }

    private enum Result { WROTE, UNCHANGED, NO_BLUR, ERROR }

    private static Result apply() {
        Path file = FabricLoader.getInstance().getConfigDir().resolve("blur.json");
        boolean exists = Files.exists(file);
        // With neither the config file nor the mod present, nothing is written, so no blur.json is
        // ever created for an absent mod.
        if (!exists && !blurInstalled()) return Result.NO_BLUR;

        try {
            JsonObject root;
            if (exists) {
                JsonElement parsed = JsonParser.parseString(Files.readString(file));
                // A file whose top level is not a JSON object is treated as empty, and its old
                // content is replaced if our entries get written.
                root = parsed.isJsonObject() ? parsed.getAsJsonObject() : new JsonObject();
            } else {
                root = new JsonObject();
            }

            // A missing or non-array value starts as an empty list; existing entries are kept and
            // ours are only appended.
            JsonArray arr = root.has("forceDisabledScreens") && root.get("forceDisabledScreens").isJsonArray()
                    ? root.getAsJsonArray("forceDisabledScreens")
                    : new JsonArray();

            Set<String> have = new HashSet<>();
            // Only primitive entries are compared; objects or arrays stay in the list but never
            // count as a match.
            for (JsonElement e : arr) if (e.isJsonPrimitive()) have.add(e.getAsString());

            boolean changed = false;
            for (String fqcn : SCREENS) {
                // Set.add returns false for a name already present, so repeated runs never add
                // duplicates.
                if (have.add(fqcn)) { arr.add(fqcn); changed = true; }
            }
            // When every screen is already listed the file is left untouched.
            if (!changed) return Result.UNCHANGED;

            // Needed when the array was freshly created; for an existing array it puts back the
            // same instance.
            root.add("forceDisabledScreens", arr);
            Files.writeString(file, GSON.toJson(root));
            BlockgamePlus.LOGGER.info("[Blockgame+] Registered HUD Layout editor with Blur+ exclusions ({}).",
                exists ? "merged" : "created");
            return Result.WROTE;
        } catch (Exception e) {
            BlockgamePlus.LOGGER.warn("[Blockgame+] Could not update Blur+ config: {}", e.getMessage());
            return Result.ERROR;
        }
    }
}
