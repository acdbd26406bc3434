package net.minecraft;

/** Stand-in for Minecraft's ParticleManager (class_702): the stand-in world has no particles to draw. */
public class class_702 {
    /** renderParticles */
    public void method_3049(class_4184 camera, float tickDelta, class_4597.class_4598 vertexConsumers) {
    }
}
