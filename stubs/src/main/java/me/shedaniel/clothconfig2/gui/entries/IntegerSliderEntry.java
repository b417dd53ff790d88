// Stand-in for Cloth Config's IntegerSliderEntry: a whole number between a minimum and a maximum.
package me.shedaniel.clothconfig2.gui.entries;

import java.util.Optional;
import java.util.function.Consumer;
import java.util.function.Function;

import me.shedaniel.clothconfig2.api.AbstractConfigListEntry;

import net.minecraft.class_2561;

/**
 * In this stub the slider is a text field whose typed whole number is clamped to the bounds,
 * unlike Cloth Config, which draws it as a draggable slider.
 */
public class IntegerSliderEntry extends AbstractConfigListEntry<Integer> implements AbstractConfigListEntry.Editable {
    private final int minimum;
    private final int maximum;
    private final Function<Integer, class_2561> textGetter;
    private String error;

    public IntegerSliderEntry(class_2561 fieldName, int minimum, int maximum, int value, Integer defaultValue,
                              class_2561[] tooltip, Consumer<Integer> saveConsumer,
                              Function<Integer, class_2561> textGetter) {
        super(fieldName, value, defaultValue, tooltip, saveConsumer);
        this.minimum = minimum;
        this.maximum = maximum;
        this.textGetter = textGetter;
    }

    /** The slider's caption: the text getter's text, else "Value: n". */
    public String getValueText() {
        return textGetter != null ? textGetter.apply(getValue()).getString() : "Value: " + getValue();
    }

    /** Sets the slider; it cannot go past its ends. */
    @Override
    public void setValue(Integer value) {
        super.setValue(Math.max(minimum, Math.min(maximum, value)));
    }

    @Override
    public String getText() {
        return String.valueOf(getValue());
    }

    @Override
    public void setText(String text) {
        try {
            setValue(Integer.parseInt(text.trim()));
            error = null;
        } catch (NumberFormatException e) {
            error = "Not a whole number: " + text;
        }
    }

    @Override
    public Optional<String> getError() {
        return Optional.ofNullable(error);
    }
}
