// Stand-in for Cloth Config's AbstractConfigListEntry: one entry of a config screen, holding its value until Save.
package me.shedaniel.clothconfig2.api;

import java.util.Optional;
import java.util.function.Consumer;

import net.minecraft.class_2561;

public abstract class AbstractConfigListEntry<T> {
    private final class_2561 fieldName;
    private final class_2561[] tooltip;
    private final Consumer<T> saveConsumer;
    private T value;

    protected AbstractConfigListEntry(class_2561 fieldName, T value, T defaultValue, class_2561[] tooltip,
                                      Consumer<T> saveConsumer) {
        this.fieldName = fieldName;
        this.value = value;
        this.tooltip = tooltip;
        this.saveConsumer = saveConsumer;
    }

    public class_2561 getFieldName() {
        return fieldName;
    }

    public T getValue() {
        return value;
    }

    /** Changes the value shown (as the player would); nothing is saved until the screen's Save. */
    public void setValue(T value) {
        this.value = value;
    }

    public Optional<class_2561[]> getTooltip() {
        return Optional.ofNullable(tooltip);
    }

    /** Why the value can't be saved, if it can't. */
    public Optional<String> getError() {
        return Optional.empty();
    }

    /** Hands the value to the save consumer. */
    public void save() {
        if (saveConsumer != null) saveConsumer.accept(value);
    }

    /** An entry drawn as a button: its label, and what a click does. */
    public interface Clickable {
        String getButtonText();

        void onClick();
    }

    /** An entry drawn as a text field: the text shown, and the typed text applied. */
    public interface Editable {
        String getText();

        void setText(String text);
    }
}
