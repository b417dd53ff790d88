// Stand-in for Cloth Config's StringListEntry: a text field holding a string.
package me.shedaniel.clothconfig2.gui.entries;

import java.util.function.Consumer;

import me.shedaniel.clothconfig2.api.AbstractConfigListEntry;

import net.minecraft.class_2561;

public class StringListEntry extends AbstractConfigListEntry<String> implements AbstractConfigListEntry.Editable {

    public StringListEntry(class_2561 fieldName, String value, String defaultValue, class_2561[] tooltip,
                           Consumer<String> saveConsumer) {
        super(fieldName, value, defaultValue, tooltip, saveConsumer);
    }

    @Override
    public String getText() {
        return getValue();
    }

    @Override
    public void setText(String text) {
        setValue(text);
    }
}
