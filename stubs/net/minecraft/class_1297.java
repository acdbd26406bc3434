package net.minecraft;

/** Stand-in for Minecraft's Entity (class_1297): a named body with a position, a velocity and a size. */
public class class_1297 {
    private final String name;
    private final double width, height;
    private double x, y, z;
    private class_243 velocity = new class_243(0, 0, 0);

    public class_1297(String name, double x, double y, double z, double width, double height) {
        this.name = name;
        this.width = width;
        this.height = height;
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public double method_23317() { return x; }
    public double method_23318() { return y; }
    public double method_23321() { return z; }

    /** getVelocity */
    public class_243 method_18798() { return velocity; }

    /** getBoundingBox: width across, height up from the feet. */
    public class_238 method_5829() {
        return new class_238(x - width / 2, y, z - width / 2, x + width / 2, y + height, z + width / 2);
    }

    /** The stand-in's tick: the entity moves by its velocity. */
    public void move(class_243 velocity) {
        this.velocity = velocity;
        x += velocity.field_1352;
        y += velocity.field_1351;
        z += velocity.field_1350;
    }

    @Override
    public String toString() {
        return String.format("%s at (%.1f, %.1f, %.1f)", name, x, y, z);
    }
}
