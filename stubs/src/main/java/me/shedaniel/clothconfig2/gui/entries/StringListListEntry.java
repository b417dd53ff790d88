// Stand-in for Cloth Config's StringListListEntry: a list of strings, edited as one comma-separated line.
package me.shedaniel.clothconfig2.gui.entries;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import me.shedaniel.clothconfig2.api.AbstractConfigListEntry;

import net.minecraft.class_2561;

public class StringListListEntry extends AbstractConfigListEntry<List<String>> implements AbstractConfigListEntry.Editable {

    public StringListListEntry(class_2561 fieldName, List<String> value, List<String> defaultValue,
                               class_2561[] tooltip, Consumer<List<String>> saveConsumer) {
        super(fieldName, value, defaultValue, tooltip, saveConsumer);
    }

    @Override
    public String getText() {
        // Only this stub joins with commas; Cloth Config gives each element its own cell.
        return String.join(", ", getValue());
    }

    /** Elements are separated by commas; blank elements are dropped. */
    @Override
    public void setText(String text) {
        List<String> list = new ArrayList<>();
        for (String part : text.split(",")) {
            if (!part.isBlank()) list.add(part.trim());
        }
        setValue(list);
    }
}
