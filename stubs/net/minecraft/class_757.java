package net.minecraft;

import net.fabricmc.fabric.api.client.rendering.v1.HudRenderCallback;

import org.joml.Matrix4f;

/**
 * Stand-in for Minecraft's GameRenderer (class_757). A frame: the camera follows the camera entity, the world is
 * rendered with the camera's rotation as position matrix and a perspective projection, then the HUD callbacks
 * draw into a fresh DrawContext (Fabric API hooks them into the game's HUD; here the frame calls them).
 */
public class class_757 {
    private final class_310 client;
    private final class_4184 camera = new class_4184();
    private final class_9922 allocator = new class_9922() { };
    /** The DrawContext of the last frame's HUD. */
    public class_332 lastHud = new class_332();
    public float yaw, pitch;

    public class_757(class_310 client) {
        this.client = client;
    }

    /** getCamera */
    public class_4184 method_19418() { return camera; }

    /** render */
    public void method_3192(class_9779 tickCounter, boolean tick) {
        if (client.field_1687 == null) return;
        camera.update(client.method_1560(), yaw, pitch);
        Matrix4f positionMatrix = new Matrix4f()
                .rotateX((float) Math.toRadians(camera.getPitch()))
                .rotateY((float) Math.toRadians(camera.getYaw() + 180));
        Matrix4f projectionMatrix = new Matrix4f()
                .perspective((float) Math.toRadians(70), client.width / (float) client.height, 0.05f, 1024f);
        client.field_1769.method_22710(allocator, tickCounter, false, camera, this, positionMatrix, projectionMatrix);

        class_332 drawContext = new class_332();
        HudRenderCallback.EVENT.invoker().onHudRender(drawContext, tickCounter);
        lastHud = drawContext;
    }
}
