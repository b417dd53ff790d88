// Stand-in for Cloth Config's EnumSelectorBuilder.
package me.shedaniel.clothconfig2.impl.builders;

import java.util.function.Consumer;
import java.util.function.Function;

import me.shedaniel.clothconfig2.gui.entries.EnumListEntry;

import net.minecraft.class_2561;

public class EnumSelectorBuilder<T extends Enum<?>> extends FieldBuilder<T, EnumListEntry<T>> {
    private final Class<T> clazz;
    private final T value;
    private Function<Enum, class_2561> enumNameProvider;

    public EnumSelectorBuilder(class_2561 fieldNameKey, Class<T> clazz, T value) {
        super(fieldNameKey);
        this.clazz = clazz;
        this.value = value;
    }

    public EnumSelectorBuilder<T> setDefaultValue(T defaultValue) {
        this.defaultValue = defaultValue;
        return this;
    }

    public EnumSelectorBuilder<T> setTooltip(class_2561... tooltip) {
        this.tooltip = tooltip;
        return this;
    }

    public EnumSelectorBuilder<T> setSaveConsumer(Consumer<T> saveConsumer) {
        this.saveConsumer = saveConsumer;
        return this;
    }

    public EnumSelectorBuilder<T> setEnumNameProvider(Function<Enum, class_2561> enumNameProvider) {
        this.enumNameProvider = enumNameProvider;
        return this;
    }

    @Override
    public EnumListEntry<T> build() {
        return new EnumListEntry<>(fieldNameKey, clazz, value, defaultValue, tooltip, saveConsumer, enumNameProvider);
    }
}
