package net.minecraft;

/** Stand-in for Minecraft's RenderTickCounter (class_9779); the mod only names it. */
public interface class_9779 {
}
