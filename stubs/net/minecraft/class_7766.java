package net.minecraft;

/** Stand-in for Minecraft's SpriteLoader (class_7766) and its StitchResult (class_7767): a stitched RGBA atlas. */
public class class_7766 {
    public record class_7767(int width, int height, int[] pixels) {
    }
}
