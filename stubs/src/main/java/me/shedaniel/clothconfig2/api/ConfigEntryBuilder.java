// Stand-in for Cloth Config's ConfigEntryBuilder: starts the builder of each kind of entry.
package me.shedaniel.clothconfig2.api;

import java.util.List;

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

/**
 * Only these starters; Cloth Config also has int, long, double and color fields, among others.
 */
public interface ConfigEntryBuilder {

    StringFieldBuilder startStrField(class_2561 fieldNameKey, String value);

    BooleanToggleBuilder startBooleanToggle(class_2561 fieldNameKey, boolean value);

    IntSliderBuilder startIntSlider(class_2561 fieldNameKey, int value, int min, int max);

    FloatFieldBuilder startFloatField(class_2561 fieldNameKey, float value);

    <T extends Enum<?>> EnumSelectorBuilder<T> startEnumSelector(class_2561 fieldNameKey, Class<T> clazz, T value);

    <T> DropdownMenuBuilder<T> startDropdownMenu(class_2561 fieldNameKey,
                                                 DropdownBoxEntry.SelectionTopCellElement<T> topCellElement);

    StringListBuilder startStrList(class_2561 fieldNameKey, List<String> value);

    TextDescriptionBuilder startTextDescription(class_2561 value);

    SubCategoryBuilder startSubCategory(class_2561 fieldNameKey);
}
