// Stand-in for AutoConfig's ConfigHolder: the one live instance of a config class, with load and save.
package me.shedaniel.autoconfig;

public interface ConfigHolder<T extends ConfigData> {

    T getConfig();

    void save();

    /** Re-reads the file into a new instance; false (keeping the current one) if it cannot be read. */
    boolean load();
}
