// Stand-in for Cloth Config's FloatFieldBuilder.
package me.shedaniel.clothconfig2.impl.builders;

import java.util.function.Consumer;

import me.shedaniel.clothconfig2.gui.entries.FloatListEntry;

import net.minecraft.class_2561;

public class FloatFieldBuilder extends FieldBuilder<Float, FloatListEntry> {
    private final float value;
    private float min = -Float.MAX_VALUE;
    private float max = Float.MAX_VALUE;

    public FloatFieldBuilder(class_2561 fieldNameKey, float value) {
        super(fieldNameKey);
        this.value = value;
    }

    public FloatFieldBuilder setDefaultValue(float defaultValue) {
        this.defaultValue = defaultValue;
        return this;
    }

    public FloatFieldBuilder setMin(float min) {
        this.min = min;
        return this;
    }

    public FloatFieldBuilder setMax(float max) {
        this.max = max;
        return this;
    }

    public FloatFieldBuilder setTooltip(class_2561... tooltip) {
        this.tooltip = tooltip;
        return this;
    }

    public FloatFieldBuilder setSaveConsumer(Consumer<Float> saveConsumer) {
        this.saveConsumer = saveConsumer;
        return this;
    }

    @Override
    public FloatListEntry build() {
        return new FloatListEntry(fieldNameKey, value, defaultValue, min, max, tooltip, saveConsumer);
    }
}
