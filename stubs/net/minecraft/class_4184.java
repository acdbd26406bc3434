package net.minecraft;

/** Stand-in for Minecraft's Camera (class_4184): at the focused entity's eyes, turned by yaw and pitch in degrees. */
public class class_4184 {
    private class_243 pos = new class_243(0, 0, 0);
    private float yaw, pitch;

    /** getPos */
    public class_243 method_19326() { return pos; }

    public float getYaw() { return yaw; }
    public float getPitch() { return pitch; }

    /** Yaw 0 looks south (+z), 90 west (-x); a positive pitch looks down. */
    public void update(class_1297 focus, float yaw, float pitch) {
        this.pos = new class_243(focus.method_23317(), focus.method_23318() + 1.62, focus.method_23321());
        this.yaw = yaw;
        this.pitch = pitch;
    }
}
