// Stand-in for Cloth Config's StringFieldBuilder.
package me.shedaniel.clothconfig2.impl.builders;

import java.util.function.Consumer;

import me.shedaniel.clothconfig2.gui.entries.StringListEntry;

import net.minecraft.class_2561;

public class StringFieldBuilder extends FieldBuilder<String, StringListEntry> {
    private final String value;

    public StringFieldBuilder(class_2561 fieldNameKey, String value) {
        super(fieldNameKey);
        this.value = value;
    }

    public StringFieldBuilder setDefaultValue(String defaultValue) {
        this.defaultValue = defaultValue;
        return this;
    }

    public StringFieldBuilder setTooltip(class_2561... tooltip) {
        this.tooltip = tooltip;
        return this;
    }

    public StringFieldBuilder setSaveConsumer(Consumer<String> saveConsumer) {
        this.saveConsumer = saveConsumer;
        return this;
    }

    @Override
    public StringListEntry build() {
        return new StringListEntry(fieldNameKey, value, defaultValue, tooltip, saveConsumer);
    }
}
