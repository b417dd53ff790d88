// Stand-in for Cloth Config's SubCategoryBuilder: collects the entries of a collapsible group.
package me.shedaniel.clothconfig2.impl.builders;

import java.util.ArrayList;
import java.util.List;

import me.shedaniel.clothconfig2.api.AbstractConfigListEntry;
import me.shedaniel.clothconfig2.gui.entries.SubCategoryListEntry;

import net.minecraft.class_2561;

public class SubCategoryBuilder extends FieldBuilder<Object, SubCategoryListEntry> {
    private final List<AbstractConfigListEntry> entries = new ArrayList<>();
    private boolean expanded;

    public SubCategoryBuilder(class_2561 categoryName) {
        super(categoryName);
    }

    public boolean add(AbstractConfigListEntry entry) {
        return entries.add(entry);
    }

    public SubCategoryBuilder setExpanded(boolean expanded) {
        this.expanded = expanded;
        return this;
    }

    public SubCategoryBuilder setTooltip(class_2561... tooltip) {
        this.tooltip = tooltip;
        return this;
    }

    @Override
    public SubCategoryListEntry build() {
        return new SubCategoryListEntry(fieldNameKey, entries, expanded, tooltip);
    }
}
