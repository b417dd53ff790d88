// Stand-in for Cloth Config's SubCategoryListEntry: a collapsible group of entries.
package me.shedaniel.clothconfig2.gui.entries;

import java.util.List;
import java.util.Optional;

import me.shedaniel.clothconfig2.api.AbstractConfigListEntry;

import net.minecraft.class_2561;

public class SubCategoryListEntry extends AbstractConfigListEntry<Object> implements AbstractConfigListEntry.Clickable {
    private final List<AbstractConfigListEntry> entries;
    private boolean expanded;

    public SubCategoryListEntry(class_2561 categoryName, List<AbstractConfigListEntry> entries, boolean expanded,
                                class_2561[] tooltip) {
        super(categoryName, null, null, tooltip, null);
        this.entries = entries;
        this.expanded = expanded;
    }

    public List<AbstractConfigListEntry> getEntries() {
        return entries;
    }

    public boolean isExpanded() {
        return expanded;
    }

    @Override
    public String getButtonText() {
        return getFieldName().getString() + (expanded ? " [-]" : " [+]");
    }

    /** Opens or folds the group. */
    @Override
    public void onClick() {
        expanded = !expanded;
    }

    @Override
    public Optional<String> getError() {
        for (AbstractConfigListEntry entry : entries) {
            Optional<String> error = entry.getError();
            if (error.isPresent()) return error;
        }
        return Optional.empty();
    }

    /** Saves every entry of the group, in order. */
    @Override
    public void save() {
        for (AbstractConfigListEntry entry : entries) entry.save();
    }
}
