// Stand-in for Cloth Config's DropdownMenuBuilder (and its TopCellElementBuilder).
package me.shedaniel.clothconfig2.impl.builders;

import java.util.function.Consumer;
import java.util.function.Function;

import me.shedaniel.clothconfig2.gui.entries.DropdownBoxEntry;

import net.minecraft.class_2561;

public class DropdownMenuBuilder<T> extends FieldBuilder<T, DropdownBoxEntry<T>> {
    private final DropdownBoxEntry.SelectionTopCellElement<T> topCellElement;
    private Iterable<T> selections;
    private boolean suggestionMode = true;

    public DropdownMenuBuilder(class_2561 fieldNameKey, DropdownBoxEntry.SelectionTopCellElement<T> topCellElement) {
        super(fieldNameKey);
        this.topCellElement = topCellElement;
    }

    public DropdownMenuBuilder<T> setSelections(Iterable<T> selections) {
        this.selections = selections;
        return this;
    }

    public DropdownMenuBuilder<T> setDefaultValue(T defaultValue) {
        this.defaultValue = defaultValue;
        return this;
    }

    public DropdownMenuBuilder<T> setTooltip(class_2561... tooltip) {
        this.tooltip = tooltip;
        return this;
    }

    public DropdownMenuBuilder<T> setSaveConsumer(Consumer<T> saveConsumer) {
        this.saveConsumer = saveConsumer;
        return this;
    }

    /** True: any typed value is accepted; false: only one of the selections. */
    public DropdownMenuBuilder<T> setSuggestionMode(boolean suggestionMode) {
        this.suggestionMode = suggestionMode;
        return this;
    }

    @Override
    public DropdownBoxEntry<T> build() {
        return new DropdownBoxEntry<>(fieldNameKey, topCellElement, selections, defaultValue, suggestionMode,
                tooltip, saveConsumer);
    }

    public static class TopCellElementBuilder {

        private TopCellElementBuilder() {
        }

        /** A top cell showing {@code value}; typed text becomes a value through {@code toObjectFunction}. */
        public static <T> DropdownBoxEntry.SelectionTopCellElement<T> of(T value, Function<String, T> toObjectFunction) {
            return new DropdownBoxEntry.SelectionTopCellElement<>(value, toObjectFunction);
        }
    }
}
