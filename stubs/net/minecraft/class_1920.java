package net.minecraft;

/** Stand-in for Minecraft's BlockRenderView (class_1920): a block view with light. */
public interface class_1920 extends class_1922 {
    /** getLightLevel: 0..15 */
    int method_8314(class_1944 type, class_2338 pos);
}
