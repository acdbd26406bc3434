package net.minecraft;

/** Stand-in for Minecraft's BlockState (class_2680): only whether it is air and whether it is opaque. */
public class class_2680 {
    public static final class_2680 AIR = new class_2680("air", true, false);

    private final String name;
    private final boolean air;
    private final boolean opaque;

    public class_2680(String name, boolean air, boolean opaque) {
        this.name = name;
        this.air = air;
        this.opaque = opaque;
    }

    /** isAir */
    public boolean method_26215() { return air; }

    /** isOpaque */
    public boolean method_26225() { return opaque; }

    @Override
    public String toString() { return name; }
}
