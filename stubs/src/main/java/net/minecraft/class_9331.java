// Stand-in for Minecraft's ComponentType (class_9331): the key of one item data component.
package net.minecraft;

/**
 * Declares no codec methods, unlike Minecraft's interface.
 */
public interface class_9331<T> {
}
