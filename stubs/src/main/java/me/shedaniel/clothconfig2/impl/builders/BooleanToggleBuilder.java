// Stand-in for Cloth Config's BooleanToggleBuilder.
package me.shedaniel.clothconfig2.impl.builders;

import java.util.function.Consumer;
import java.util.function.Function;

import me.shedaniel.clothconfig2.gui.entries.BooleanListEntry;

import net.minecraft.class_2561;

public class BooleanToggleBuilder extends FieldBuilder<Boolean, BooleanListEntry> {
    private final boolean value;
    private Function<Boolean, class_2561> yesNoTextSupplier;

    public BooleanToggleBuilder(class_2561 fieldNameKey, boolean value) {
        super(fieldNameKey);
        this.value = value;
    }

    public BooleanToggleBuilder setDefaultValue(boolean defaultValue) {
        this.defaultValue = defaultValue;
        return this;
    }

    public BooleanToggleBuilder setTooltip(class_2561... tooltip) {
        this.tooltip = tooltip;
        return this;
    }

    public BooleanToggleBuilder setSaveConsumer(Consumer<Boolean> saveConsumer) {
        this.saveConsumer = saveConsumer;
        return this;
    }

    public BooleanToggleBuilder setYesNoTextSupplier(Function<Boolean, class_2561> yesNoTextSupplier) {
        this.yesNoTextSupplier = yesNoTextSupplier;
        return this;
    }

    @Override
    public BooleanListEntry build() {
        return new BooleanListEntry(fieldNameKey, value, defaultValue, tooltip, saveConsumer, yesNoTextSupplier);
    }
}
