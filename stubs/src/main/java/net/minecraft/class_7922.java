// Stand-in for Minecraft's DefaultedRegistry (class_7922): ids to entries, with a default entry.
package net.minecraft;

public interface class_7922<T> {
    class_2960 method_10221(T value);

    boolean method_10250(class_2960 id);

    /** The entry for the id, or the default entry. */
    T method_63535(class_2960 id);
}
