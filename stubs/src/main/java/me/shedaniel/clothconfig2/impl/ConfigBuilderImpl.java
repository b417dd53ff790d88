// Stand-in for Cloth Config's ConfigBuilderImpl.
package me.shedaniel.clothconfig2.impl;

import java.util.ArrayList;
import java.util.List;

import me.shedaniel.clothconfig2.api.ConfigBuilder;
import me.shedaniel.clothconfig2.api.ConfigCategory;
import me.shedaniel.clothconfig2.api.ConfigEntryBuilder;
import me.shedaniel.clothconfig2.gui.ClothConfigScreen;

import net.minecraft.class_2561;
import net.minecraft.class_437;

public class ConfigBuilderImpl implements ConfigBuilder {
    private final List<ConfigCategoryImpl> categories = new ArrayList<>();
    private final ConfigEntryBuilder entryBuilder = new ConfigEntryBuilderImpl();
    private class_437 parent;
    private class_2561 title = class_2561.method_43471("text.cloth-config.config");
    private Runnable savingRunnable;

    @Override
    public ConfigBuilder setParentScreen(class_437 parent) {
        this.parent = parent;
        return this;
    }

    @Override
    public ConfigBuilder setTitle(class_2561 title) {
        this.title = title;
        return this;
    }

    @Override
    public ConfigBuilder setSavingRunnable(Runnable savingRunnable) {
        this.savingRunnable = savingRunnable;
        return this;
    }

    @Override
    public ConfigEntryBuilder entryBuilder() {
        return entryBuilder;
    }

    /** The category with this name (compared as shown), created at the end when new. */
    @Override
    public ConfigCategory getOrCreateCategory(class_2561 categoryKey) {
        for (ConfigCategoryImpl category : categories) {
            // This stub matches categories by their shown string, unlike Cloth Config, which keys
            // its categories by the text object itself.
            if (category.getCategoryKey().getString().equals(categoryKey.getString())) return category;
        }
        ConfigCategoryImpl category = new ConfigCategoryImpl(categoryKey);
        categories.add(category);
        return category;
    }

    @Override
    public class_437 build() {
        if (categories.isEmpty()) throw new IllegalStateException("a config screen needs a category");
        return new ClothConfigScreen(parent, title, categories, savingRunnable);
    }
}
