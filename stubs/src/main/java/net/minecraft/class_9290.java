// Stand-in for Minecraft's LoreComponent (class_9290): an item's lore lines.
package net.minecraft;

import java.util.List;

/**
 * Unlike Minecraft's record, keeps no styled copy of the lines.
 */
public record class_9290(List<class_2561> comp_2400) {
}
