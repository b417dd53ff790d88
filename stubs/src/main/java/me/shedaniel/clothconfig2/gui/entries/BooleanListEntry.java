// Stand-in for Cloth Config's BooleanListEntry: a Yes/No toggle button.
package me.shedaniel.clothconfig2.gui.entries;

import java.util.function.Consumer;
import java.util.function.Function;

import me.shedaniel.clothconfig2.api.AbstractConfigListEntry;

import net.minecraft.class_2561;

public class BooleanListEntry extends AbstractConfigListEntry<Boolean> implements AbstractConfigListEntry.Clickable {
    private final Function<Boolean, class_2561> yesNoTextSupplier;

    public BooleanListEntry(class_2561 fieldName, boolean value, Boolean defaultValue, class_2561[] tooltip,
                            Consumer<Boolean> saveConsumer, Function<Boolean, class_2561> yesNoTextSupplier) {
        super(fieldName, value, defaultValue, tooltip, saveConsumer);
        this.yesNoTextSupplier = yesNoTextSupplier;
    }

    @Override
    public String getButtonText() {
        String state = yesNoTextSupplier != null
                ? yesNoTextSupplier.apply(getValue()).getString()
                : (getValue() ? "Yes" : "No");
        return getFieldName().getString() + ": " + state;
    }

    @Override
    public void onClick() {
        setValue(!getValue());
    }
}
