// Stand-in for Minecraft's RegistryKey (class_5321): the id of a registry entry (e.g. a dimension).
package net.minecraft;

public final class class_5321<T> {
    private final class_2960 value;

    public class_5321(class_2960 value) {
        this.value = value;
    }

    public class_2960 method_29177() { return value; }

    /**
     * Compares the id only; in the game, keys with the same id in different registries differ.
     */
    @Override public boolean equals(Object o) { return o instanceof class_5321<?> k && k.value.equals(value); }

    @Override public int hashCode() { return value.hashCode(); }
}
