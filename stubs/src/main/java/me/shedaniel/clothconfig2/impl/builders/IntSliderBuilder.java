// Stand-in for Cloth Config's IntSliderBuilder.
package me.shedaniel.clothconfig2.impl.builders;

import java.util.function.Consumer;
import java.util.function.Function;

import me.shedaniel.clothconfig2.gui.entries.IntegerSliderEntry;

import net.minecraft.class_2561;

public class IntSliderBuilder extends FieldBuilder<Integer, IntegerSliderEntry> {
    private final int value;
    private final int min;
    private final int max;
    private Function<Integer, class_2561> textGetter;

    public IntSliderBuilder(class_2561 fieldNameKey, int value, int min, int max) {
        super(fieldNameKey);
        this.value = value;
        this.min = min;
        this.max = max;
    }

    public IntSliderBuilder setDefaultValue(int defaultValue) {
        this.defaultValue = defaultValue;
        return this;
    }

    public IntSliderBuilder setTooltip(class_2561... tooltip) {
        this.tooltip = tooltip;
        return this;
    }

    public IntSliderBuilder setSaveConsumer(Consumer<Integer> saveConsumer) {
        this.saveConsumer = saveConsumer;
        return this;
    }

    public IntSliderBuilder setTextGetter(Function<Integer, class_2561> textGetter) {
        this.textGetter = textGetter;
        return this;
    }

    @Override
    public IntegerSliderEntry build() {
        return new IntegerSliderEntry(fieldNameKey, min, max, value, defaultValue, tooltip, saveConsumer, textGetter);
    }
}
