// Stand-in for Cloth Config's EnumListEntry: a button that cycles through an enum's constants.
package me.shedaniel.clothconfig2.gui.entries;

import java.util.function.Consumer;
import java.util.function.Function;

import me.shedaniel.clothconfig2.api.AbstractConfigListEntry;

import net.minecraft.class_2561;

public class EnumListEntry<T extends Enum<?>> extends AbstractConfigListEntry<T> implements AbstractConfigListEntry.Clickable {
    private final T[] values;
    private final Function<Enum, class_2561> enumNameProvider;

    public EnumListEntry(class_2561 fieldName, Class<T> clazz, T value, T defaultValue, class_2561[] tooltip,
                         Consumer<T> saveConsumer, Function<Enum, class_2561> enumNameProvider) {
        super(fieldName, value, defaultValue, tooltip, saveConsumer);
        this.values = clazz.getEnumConstants();
        this.enumNameProvider = enumNameProvider;
    }

    @Override
    public String getButtonText() {
        T value = getValue();
        String name = enumNameProvider != null ? enumNameProvider.apply(value).getString() : value.name();
        return getFieldName().getString() + ": " + name;
    }

    @Override
    public void onClick() {
        setValue(values[(getValue().ordinal() + 1) % values.length]);
    }
}
