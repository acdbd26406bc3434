package net.minecraft;

/** Stand-in for Minecraft's GameOptions (class_315): the vsync option only. */
public class class_315 {
    /** enableVsync: with it on, the stand-in client paces frames to 60 a second. */
    final class_7172<Boolean> field_1884 = new class_7172<>(true);
}
