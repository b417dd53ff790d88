// Stand-in for Minecraft's CommandRegistryAccess (class_7157): the registries commands may look into.
package net.minecraft;

public interface class_7157 {
}
