// Stand-in for Cloth Config's DropdownBoxEntry: a text field with a list of suggested selections.
package me.shedaniel.clothconfig2.gui.entries;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.function.Consumer;
import java.util.function.Function;

import me.shedaniel.clothconfig2.api.AbstractConfigListEntry;

import net.minecraft.class_2561;

public class DropdownBoxEntry<T> extends AbstractConfigListEntry<T> implements AbstractConfigListEntry.Editable {
    private final SelectionTopCellElement<T> topCell;
    private final List<T> selections;
    private final boolean suggestionMode;
    private String text;

    public DropdownBoxEntry(class_2561 fieldName, SelectionTopCellElement<T> topCell, Iterable<T> selections,
                            T defaultValue, boolean suggestionMode, class_2561[] tooltip, Consumer<T> saveConsumer) {
        super(fieldName, topCell.value, defaultValue, tooltip, saveConsumer);
        this.topCell = topCell;
        this.selections = new ArrayList<>();
        if (selections != null) selections.forEach(this.selections::add);
        this.suggestionMode = suggestionMode;
        this.text = String.valueOf(topCell.value);
    }

    @Override
    public void setValue(T value) {
        super.setValue(value);
        this.text = String.valueOf(value);
    }

    @Override
    public String getText() {
        return text;
    }

    /** The typed text becomes the value; without suggestion mode only one of the selections is accepted. */
    @Override
    public void setText(String text) {
        this.text = text;
        T value = topCell.toObjectFunction.apply(text);
        if (value != null && (suggestionMode || selections.contains(value))) super.setValue(value);
    }

    @Override
    public Optional<String> getError() {
        T value = topCell.toObjectFunction.apply(text);
        if (value == null || (!suggestionMode && !selections.contains(value))) {
            return Optional.of("Not a valid selection: " + text);
        }
        return Optional.empty();
    }

    /** The top cell: the current value and how typed text turns into a value. */
    public static class SelectionTopCellElement<R> {
        private final R value;
        private final Function<String, R> toObjectFunction;

        public SelectionTopCellElement(R value, Function<String, R> toObjectFunction) {
            this.value = value;
            this.toObjectFunction = toObjectFunction;
        }
    }
}
