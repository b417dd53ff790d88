// Stand-in for Minecraft's TagKey (class_6862): a named set of ids.
package net.minecraft;

import java.util.Set;

public final class class_6862<T> {
    final Set<class_2960> members;

    class_6862(Set<class_2960> members) {
        this.members = members;
    }
}
