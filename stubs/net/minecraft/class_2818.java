package net.minecraft;

/** Stand-in for Minecraft's WorldChunk (class_2818): its position; the blocks stay in the world. */
public class class_2818 {
    private final class_1923 pos;

    public class_2818(class_1923 pos) {
        this.pos = pos;
    }

    /** getPos */
    public class_1923 method_12004() { return pos; }
}
