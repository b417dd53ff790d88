// Stand-in for Cloth Config's TextDescriptionBuilder.
package me.shedaniel.clothconfig2.impl.builders;

import me.shedaniel.clothconfig2.gui.entries.TextListEntry;

import net.minecraft.class_2561;

public class TextDescriptionBuilder extends FieldBuilder<Object, TextListEntry> {

    public TextDescriptionBuilder(class_2561 text) {
        super(text);
    }

    @Override
    public TextListEntry build() {
        return new TextListEntry(fieldNameKey);
    }
}
