// Stand-in for Cloth Config's FloatListEntry: a text field holding a decimal number, optionally bounded.
package me.shedaniel.clothconfig2.gui.entries;

import java.util.Optional;
import java.util.function.Consumer;

import me.shedaniel.clothconfig2.api.AbstractConfigListEntry;

import net.minecraft.class_2561;

public class FloatListEntry extends AbstractConfigListEntry<Float> implements AbstractConfigListEntry.Editable {
    private final float minimum;
    private final float maximum;
    private String text;

    public FloatListEntry(class_2561 fieldName, float value, Float defaultValue, float minimum, float maximum,
                          class_2561[] tooltip, Consumer<Float> saveConsumer) {
        super(fieldName, value, defaultValue, tooltip, saveConsumer);
        this.minimum = minimum;
        this.maximum = maximum;
        this.text = String.valueOf(value);
    }

    @Override
    public void setValue(Float value) {
        super.setValue(value);
        this.text = String.valueOf(value);
    }

    @Override
    public String getText() {
        return text;
    }

    /** The value follows the text whenever the text is a number (the error says if it is out of bounds). */
    @Override
    public void setText(String text) {
        this.text = text;
        try {
            super.setValue(Float.parseFloat(text.trim()));
        } catch (NumberFormatException ignored) {
        }
    }

    @Override
    public Optional<String> getError() {
        float value;
        try {
            value = Float.parseFloat(text.trim());
        } catch (NumberFormatException e) {
            return Optional.of("Not a number: " + text);
        }
        if (value < minimum) return Optional.of("Too small: minimum is " + minimum);
        if (value > maximum) return Optional.of("Too large: maximum is " + maximum);
        return Optional.empty();
    }
}
