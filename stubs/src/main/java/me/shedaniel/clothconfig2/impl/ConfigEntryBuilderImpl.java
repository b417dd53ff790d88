// Stand-in for Cloth Config's ConfigEntryBuilderImpl.
package me.shedaniel.clothconfig2.impl;

import java.util.List;

import me.shedaniel.clothconfig2.api.ConfigEntryBuilder;
import me.shedaniel.clothconfig2.gui.entries.DropdownBoxEntry;
import me.shedaniel.clothconfig2.impl.builders.BooleanToggleBuilder;
import me.shedaniel.clothconfig2.impl.builders.DropdownMenuBuilder;
import me.shedaniel.clothconfig2.impl.builders.EnumSelectorBuilder;
import me.shedaniel.clothconfig2.impl.builders.FloatFieldBuilder;
import me.shedaniel.clothconfig2.impl.builders.IntSliderBuilder;
import me.shedaniel.clothconfig2.impl.builders.StringFieldBuilder;
import me.shedaniel.clothconfig2.impl.builders.StringListBuilder;
import me.shedaniel.clothconfig2.impl.builders.SubCategoryBuilder;
import me.shedaniel.clothconfig2.impl.builders.TextDescriptionBuilder;

import net.minecraft.class_2561;

public class ConfigEntryBuilderImpl implements ConfigEntryBuilder {

    @Override
    public StringFieldBuilder startStrField(class_2561 fieldNameKey, String value) {
        return new StringFieldBuilder(fieldNameKey, value);
    }

    @Override
    public BooleanToggleBuilder startBooleanToggle(class_2561 fieldNameKey, boolean value) {
        return new BooleanToggleBuilder(fieldNameKey, value);
    }

    @Override
    public IntSliderBuilder startIntSlider(class_2561 fieldNameKey, int value, int min, int max) {
        return new IntSliderBuilder(fieldNameKey, value, min, max);
    }

    @Override
    public FloatFieldBuilder startFloatField(class_2561 fieldNameKey, float value) {
        return new FloatFieldBuilder(fieldNameKey, value);
    }

    @Override
    public <T extends Enum<?>> EnumSelectorBuilder<T> startEnumSelector(class_2561 fieldNameKey, Class<T> clazz, T value) {
        return new EnumSelectorBuilder<>(fieldNameKey, clazz, value);
    }

    @Override
    public <T> DropdownMenuBuilder<T> startDropdownMenu(class_2561 fieldNameKey,
                                                        DropdownBoxEntry.SelectionTopCellElement<T> topCellElement) {
        return new DropdownMenuBuilder<>(fieldNameKey, topCellElement);
    }

    @Override
    public StringListBuilder startStrList(class_2561 fieldNameKey, List<String> value) {
        return new StringListBuilder(fieldNameKey, value);
    }

    @Override
    public TextDescriptionBuilder startTextDescription(class_2561 value) {
        return new TextDescriptionBuilder(value);
    }

    @Override
    public SubCategoryBuilder startSubCategory(class_2561 fieldNameKey) {
        return new SubCategoryBuilder(fieldNameKey);
    }
}
