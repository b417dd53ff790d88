/*
 * Checks translation coverage in two ways. The first test scans every .java file under
 * src/main/java for quoted translation keys. It also expands enum selectors by loading the named
 * nested ModConfig enum through reflection and appending each constant's name. It then requires
 * every collected key to translate to something other than itself, and the English lang file to
 * hold no key beyond them. The second test opens the config screen through ConsoleGame and gathers
 * every text it can show, including each state of toggles and enum buttons. It fails on any text
 * that still contains a raw key prefix.
 */
package cody.bgplus.client.config;

import static org.junit.jupiter.api.Assertions.*;

import com.google.gson.JsonParser;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import me.shedaniel.clothconfig2.api.AbstractConfigListEntry;
import me.shedaniel.clothconfig2.gui.ClothConfigScreen;
import me.shedaniel.clothconfig2.gui.entries.BooleanListEntry;
import me.shedaniel.clothconfig2.gui.entries.EnumListEntry;
import me.shedaniel.clothconfig2.gui.entries.SubCategoryListEntry;
import me.shedaniel.clothconfig2.impl.ConfigCategoryImpl;

import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.client.main.ConsoleGame;

import org.junit.jupiter.api.Test;

/**
 * The translations (the config screen and the key names): every translation key the code uses has an
 * English text, and the config screen shows no raw key.
 */
class TranslationTest {

    /**
     * Matches a quoted literal starting with "key." or "text.autoconfig." whose last character is
     * not a dot. Prefixes such as "text.autoconfig.bgplus.option.soundSource." that get a name
     * appended are skipped here and handled by ENUM_PREFIX instead.
     */
    private static final Pattern LITERAL = Pattern.compile("\"((?:key|text\\.autoconfig)\\.[^\"]*[^.\"])\"");
    /** An enum selector: its enum class, then the key prefix its name provider adds {@code v.name()} to. */
    private static final Pattern ENUM_PREFIX =
            Pattern.compile("ModConfig\\.(\\w+)\\.class[^;]*?\"(text\\.autoconfig\\.[^\"]*\\.)\"\\s*\\+\\s*v\\.name\\(\\)");

    @Test
    void everyKeyTheSourcesUseHasAText() throws Exception {
        // A TreeSet drops keys used in several files and keeps the failure message sorted.
        Set<String> used = new TreeSet<>();
        // The path is relative, so it resolves against the working directory and the test has to
        // run from the project root. The stream from Files.walk holds directory handles, hence
        // try-with-resources.
        try (Stream<Path> files = Files.walk(Path.of("src/main/java"))) {
            // Casting the method reference to Iterable turns the stream into a plain for loop, so
            // the IOException from readString propagates without being wrapped inside a lambda.
            for (Path f : (Iterable<Path>) files.filter(p -> p.toString().endsWith(".java"))::iterator) {
                String src = Files.readString(f);
                Matcher m = LITERAL.matcher(src);
                while (m.find()) used.add(m.group(1));
                m = ENUM_PREFIX.matcher(src);
                while (m.find()) {
                    // For a match of "ModConfig.X.class", the binary name ModConfig$X is loaded.
                    // Each constant name is appended to the captured prefix, giving for example
                    // "text.autoconfig.bgplus.option.soundSource." + "CUSTOM". Class.forName
                    // throws if X is not a nested class of ModConfig.
                    for (Object c : Class.forName(ModConfig.class.getName() + "$" + m.group(1)).getEnumConstants()) {
                        used.add(m.group(2) + ((Enum<?>) c).name());
                    }
                }
            }
        }
        // A sanity check that both patterns found something, one plain key and one enum-built key.
        // Without it, a regex that matched nothing would let the checks below pass with an empty
        // set.
        assertTrue(used.contains("key.categories.bgplus") && used.contains("text.autoconfig.bgplus.option.soundSource.CUSTOM"));

        // A key whose resolved text equals the key itself has no translation entry.
        List<String> raw = used.stream().filter(k -> class_2561.method_43471(k).getString().equals(k)).toList();
        assertEquals(List.of(), raw, "keys without a text");

        // Loads en_us.json from the classpath, decodes it as UTF-8 and keeps only its top-level
        // keys.
        Set<String> inFile = new TreeSet<>(JsonParser.parseString(new String(TranslationTest.class
                .getResourceAsStream("/assets/bgplus/lang/en_us.json").readAllBytes(), "UTF-8")).getAsJsonObject().keySet());
        // What remains after removing used keys are texts no scanned source refers to. A key built
        // in a way neither pattern recognises would also end up here.
        inFile.removeAll(used);
        assertEquals(Set.of(), inFile, "texts no code asks for");
    }

    @Test
    void theConfigScreenShowsNoRawKey() {
        // Opening the mod menu must leave a ClothConfigScreen in the client's screen field, or
        // assertInstanceOf fails before the try block.
        ConsoleGame game = ConsoleGame.start();
        game.act("modmenu");
        ClothConfigScreen screen = assertInstanceOf(ClothConfigScreen.class, class_310.method_1551().field_1755);
        try {
            // Copied into an ArrayList because the screen dump's list is extended below.
            List<String> shown = new ArrayList<>(game.act("screen"));
            shown.add(screen.method_25440().getString());
            for (ConfigCategoryImpl category : screen.getCategories()) {
                shown.add(category.getCategoryKey().getString());
                collect(category.getEntries(), shown);
            }
            // Any shown text still carrying "text.autoconfig." or "key.bgplus" is a key that was
            // displayed untranslated.
            assertEquals(List.of(), shown.stream()
                    .filter(s -> s.contains("text.autoconfig.") || s.contains("key.bgplus")).toList());
            assertTrue(shown.contains("Blockgame+ Settings"), "the title is translated");
            // These texts appear only after collect clicks the enum buttons through their states,
            // so they prove the enum value names are translated too.
            assertTrue(shown.contains("Cooldown Mode: Machine Gun") && shown.contains("Cycle Direction: Back and Forth"));
        } finally {
            // Escape runs in finally so that a failed assertion does not leave the config screen
            // open for the next test.
            game.act("esc");
        }
    }

    /** Each entry's name, tooltip rows and button text, toggles and enum selectors in every state they offer. */
    private static void collect(List<AbstractConfigListEntry> entries, List<String> shown) {
        // For each entry, records its name and tooltip rows, then recurses into subcategories;
        // nested entries are reached the same way.
        for (AbstractConfigListEntry entry : entries) {
            shown.add(entry.getFieldName().getString());
            entry.getTooltip().ifPresent(rows -> {
                for (class_2561 row : (class_2561[]) rows) shown.add(row.getString());
            });
            // A boolean toggle has 2 states, an enum selector one per constant of its current
            // value's class, and any other entry 0. An enum with 3 constants therefore records
            // three button texts, each read before the click that moves to the next value.
            int states = entry instanceof BooleanListEntry ? 2
                    : entry instanceof EnumListEntry<?> e ? e.getValue().getClass().getEnumConstants().length : 0;
            for (int i = 0; i < states; i++) {
                // Only boolean and enum entries reach this cast, because states is 0 for every
                // other entry.
                AbstractConfigListEntry.Clickable button = (AbstractConfigListEntry.Clickable) entry;
                shown.add(button.getButtonText());
                button.onClick();
            }
            // The subcategory's own name has already been added above, so only its children are
            // collected here.
            if (entry instanceof SubCategoryListEntry sub) collect(sub.getEntries(), shown);
        }
    }
}
