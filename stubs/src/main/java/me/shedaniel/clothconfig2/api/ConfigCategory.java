// Stand-in for Cloth Config's ConfigCategory: one tab of the config screen.
package me.shedaniel.clothconfig2.api;

public interface ConfigCategory {

    ConfigCategory addEntry(AbstractConfigListEntry entry);
}
