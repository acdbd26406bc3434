package net.minecraft;

import org.lwjgl.opengl.GL11;

/** Stand-in for Minecraft's SpriteAtlasTexture (class_1059): uploads a stitched atlas to a GL texture on unit 0. */
public class class_1059 {
    private int glId = -1;

    /** upload */
    public void method_45848(class_7766.class_7767 stitchResult) {
        if (glId == -1) glId = GL11.glGenTextures();
        GL11.glBindTexture(GL11.GL_TEXTURE_2D, glId);
        GL11.glTexParameteri(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_MIN_FILTER, GL11.GL_NEAREST);
        GL11.glTexParameteri(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_MAG_FILTER, GL11.GL_NEAREST);
        GL11.glTexImage2D(GL11.GL_TEXTURE_2D, 0, GL11.GL_RGBA8, stitchResult.width(), stitchResult.height(), 0,
                GL11.GL_RGBA, GL11.GL_UNSIGNED_BYTE, stitchResult.pixels());
    }
}
