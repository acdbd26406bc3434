package net.minecraft;

/** Stand-in for Minecraft's BlockEntity (class_2586): a named block position. */
public class class_2586 {
    private final String name;
    private final class_2338 pos;

    public class_2586(String name, class_2338 pos) {
        this.name = name;
        this.pos = pos;
    }

    /** getPos */
    public class_2338 method_11016() { return pos; }

    @Override
    public String toString() { return name + " at " + pos; }
}
