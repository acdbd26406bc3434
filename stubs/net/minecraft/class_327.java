package net.minecraft;

/** Stand-in for Minecraft's TextRenderer (class_327): the HUD needs one to exist; 6 pixels a character. */
public class class_327 {
    /** getWidth */
    public int method_1727(String text) {
        return text.length() * 6;
    }
}
