// Stand-in for Cloth Config's FieldBuilder: what every entry builder collects (name, value, default, tooltip, save consumer).
package me.shedaniel.clothconfig2.impl.builders;

import java.util.function.Consumer;

import me.shedaniel.clothconfig2.api.AbstractConfigListEntry;

import net.minecraft.class_2561;

public abstract class FieldBuilder<T, A extends AbstractConfigListEntry> {
    protected final class_2561 fieldNameKey;
    protected T defaultValue;
    protected class_2561[] tooltip;
    protected Consumer<T> saveConsumer;

    protected FieldBuilder(class_2561 fieldNameKey) {
        this.fieldNameKey = fieldNameKey;
    }

    public abstract A build();
}
