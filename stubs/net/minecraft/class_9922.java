package net.minecraft;

/** Stand-in for Minecraft's ObjectAllocator (class_9922); the mod only names it. */
public interface class_9922 {
}
