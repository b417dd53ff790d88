// Stand-in for Cloth Config's config screen: category tabs, a scrolling list of entries, Cancel and Save.
package me.shedaniel.clothconfig2.gui;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import me.shedaniel.clothconfig2.api.AbstractConfigListEntry;
import me.shedaniel.clothconfig2.gui.entries.IntegerSliderEntry;
import me.shedaniel.clothconfig2.gui.entries.SubCategoryListEntry;
import me.shedaniel.clothconfig2.impl.ConfigCategoryImpl;

import net.minecraft.class_2561;
import net.minecraft.class_332;
import net.minecraft.class_342;
import net.minecraft.class_4185;
import net.minecraft.class_437;

/**
 * Tabs (one button per category; the open one is greyed) wrap across the top. The open category's entries
 * follow, one row each, entries of an open sub-category indented below it: toggles, enum selectors and
 * sub-categories are buttons labelled "name: value", the other values are text fields next to their name,
 * descriptions are plain text. Rows that do not fit are scrolled to. Save hands every entry's value to its
 * save consumer (changed or not, in order), runs the saving runnable and returns to the parent screen.
 */
public class ClothConfigScreen extends class_437 {
    private static final int ROW_HEIGHT = 24;
    private static final int LEFT = 10;

    private final class_437 parent;
    private final List<ConfigCategoryImpl> categories;
    private final Runnable savingRunnable;
    private final List<Row> rows = new ArrayList<>();
    private int selectedCategory;
    private int scrollRows;
    private class_4185 saveButton;

    private record Row(AbstractConfigListEntry entry, int indent, int y) {
    }

    public ClothConfigScreen(class_437 parent, class_2561 title, List<ConfigCategoryImpl> categories,
                             Runnable savingRunnable) {
        super(title);
        this.parent = parent;
        this.categories = categories;
        this.savingRunnable = savingRunnable;
    }

    public List<ConfigCategoryImpl> getCategories() {
        return categories;
    }

    public ConfigCategoryImpl getSelectedCategory() {
        return categories.get(selectedCategory);
    }

    @Override
    protected void method_25426() {
        layout();
    }

    private void selectCategory(int index) {
        selectedCategory = index;
        scrollRows = 0;
        layout();
    }

    /** Builds the widgets for the open category at the current scroll position. */
    private void layout() {
        method_37067();
        int x = LEFT;
        int y = 22;
        for (int i = 0; i < categories.size(); i++) {
            class_2561 name = categories.get(i).getCategoryKey();
            int width = field_22793.method_1727(name.getString()) + 12;
            if (x > LEFT && x + width > field_22789 - LEFT) {
                x = LEFT;
                y += 22;
            }
            int index = i;
            class_4185 tab = method_37063(class_4185.method_46430(name, b -> selectCategory(index))
                    .method_46434(x, y, width, 20).method_46431());
            tab.field_22763 = i != selectedCategory;
            x += width + 4;
        }

        int listTop = y + 26;
        int listBottom = field_22790 - 32;
        List<Row> all = new ArrayList<>();
        flatten(getSelectedCategory().getEntries(), 0, all);
        int visible = Math.max(1, (listBottom - listTop) / ROW_HEIGHT);
        scrollRows = Math.max(0, Math.min(scrollRows, all.size() - visible));
        rows.clear();
        for (int i = scrollRows; i < all.size() && i < scrollRows + visible; i++) {
            Row row = new Row(all.get(i).entry(), all.get(i).indent(), listTop + (i - scrollRows) * ROW_HEIGHT);
            rows.add(row);
            addWidget(row);
        }

        method_37063(class_4185.method_46430(class_2561.method_43470("Cancel"), b -> method_25419())
                .method_46434(field_22789 / 2 - 154, field_22790 - 26, 150, 20).method_46431());
        saveButton = method_37063(class_4185.method_46430(class_2561.method_43470("Save"), b -> saveAll())
                .method_46434(field_22789 / 2 + 4, field_22790 - 26, 150, 20).method_46431());
        saveButton.field_22763 = firstError().isEmpty();
    }

    private static void flatten(List<AbstractConfigListEntry> entries, int indent, List<Row> out) {
        for (AbstractConfigListEntry entry : entries) {
            out.add(new Row(entry, indent, 0));
            if (entry instanceof SubCategoryListEntry sub && sub.isExpanded()) {
                flatten(sub.getEntries(), indent + 1, out);
            }
        }
    }

    private void addWidget(Row row) {
        int left = LEFT + row.indent() * 12;
        if (row.entry() instanceof AbstractConfigListEntry.Clickable clickable) {
            method_37063(class_4185.method_46430(class_2561.method_43470(clickable.getButtonText()), b -> {
                clickable.onClick();
                layout();
            }).method_46434(left, row.y(), field_22789 - LEFT - left, 20).method_46431());
        } else if (row.entry() instanceof AbstractConfigListEntry.Editable editable) {
            class_342 field = new class_342(field_22793, field_22789 / 2, row.y(), field_22789 / 2 - LEFT, 20,
                    row.entry().getFieldName());
            field.method_1880(Integer.MAX_VALUE);
            field.method_1852(editable.getText());
            field.method_1863(text -> {
                editable.setText(text);
                saveButton.field_22763 = firstError().isEmpty();
            });
            method_37063(field);
        }
    }

    @Override
    public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
        super.method_25394(context, mouseX, mouseY, delta);
        context.method_25300(field_22793, field_22785.getString(), field_22789 / 2, 8, 0xFFFFFF);
        for (Row row : rows) {
            int left = LEFT + row.indent() * 12;
            AbstractConfigListEntry entry = row.entry();
            if (entry instanceof AbstractConfigListEntry.Clickable) continue;
            String label = entry.getFieldName().getString();
            if (entry instanceof IntegerSliderEntry slider) label += ": " + slider.getValueText();
            context.method_51433(field_22793, label, left, row.y() + 6, 0xE0E0E0, true);
            Optional<String> error = entry.getError();
            if (error.isPresent()) {
                context.method_51433(field_22793, error.get(), left, row.y() + 15, 0xFF5555, true);
            }
        }
    }

    /** Scrolls the list a row per notch (positive: up). */
    @Override
    public boolean method_25401(double mouseX, double mouseY, double horizontalAmount, double verticalAmount) {
        int notches = (int) Math.round(verticalAmount);
        if (notches == 0) notches = (int) Math.signum(verticalAmount);
        scrollRows -= notches;
        layout();
        return true;
    }

    /** Esc and Cancel: back to the parent screen, nothing saved. */
    @Override
    public void method_25419() {
        // Leaves even with unsaved edits; Cloth Config asks for confirmation first by default.
        field_22787.method_1507(parent);
    }

    private Optional<String> firstError() {
        for (ConfigCategoryImpl category : categories) {
            for (AbstractConfigListEntry entry : category.getEntries()) {
                Optional<String> error = entry.getError();
                if (error.isPresent()) return error;
            }
        }
        return Optional.empty();
    }

    /** The Save button: every entry's save consumer in order, then the saving runnable, then the parent screen. */
    public void saveAll() {
        if (firstError().isPresent()) return;
        for (ConfigCategoryImpl category : categories) {
            for (AbstractConfigListEntry entry : category.getEntries()) entry.save();
        }
        if (savingRunnable != null) savingRunnable.run();
        field_22787.method_1507(parent);
    }
}
