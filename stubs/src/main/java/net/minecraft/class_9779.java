// Stand-in for Minecraft's RenderTickCounter (class_9779): the frame's timing, handed to renderers.
package net.minecraft;

public interface class_9779 {
}
