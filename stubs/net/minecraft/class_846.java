package net.minecraft;

/** Stand-in for Minecraft's ChunkBuilder (class_846): the game's own section mesher, made when a world is joined; it builds nothing here. */
public class class_846 {
    public class_846() {
    }
}
