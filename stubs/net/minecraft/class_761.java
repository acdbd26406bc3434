package net.minecraft;

import org.joml.Matrix4f;

/**
 * Stand-in for Minecraft's WorldRenderer (class_761). Its render draws the world's entities (at camera-relative
 * positions), block entities and particles through their dispatchers; the terrain is left to whoever hooks in.
 */
public class class_761 {
    private final class_310 client;

    public class_761(class_310 client) {
        this.client = client;
    }

    /** render */
    public void method_22710(class_9922 allocator, class_9779 tickCounter, boolean renderBlockOutline, class_4184 camera,
                             class_757 gameRenderer, Matrix4f positionMatrix, Matrix4f projectionMatrix) {
        class_638 world = client.field_1687;
        class_243 cam = camera.method_19326();
        class_4587 matrices = new class_4587();
        class_4597.class_4598 immediate = new class_4597.class_4598();

        client.entityRenderDispatcher.drawn.clear();
        for (class_1297 entity : world.entities) {
            client.entityRenderDispatcher.method_62424(entity, entity.method_23317() - cam.field_1352,
                    entity.method_23318() - cam.field_1351, entity.method_23321() - cam.field_1350,
                    1.0f, matrices, immediate, 0xF000F0);
        }
        client.blockEntityRenderDispatcher.drawn.clear();
        for (class_2586 blockEntity : world.blockEntities) {
            client.blockEntityRenderDispatcher.method_3555(blockEntity, 1.0f, matrices, immediate);
        }
        client.particleManager.method_3049(camera, 1.0f, immediate);
    }

    /** updateBlock: the game would schedule its own section rebuild here. */
    public void method_8570(class_1922 world, class_2338 pos, class_2680 oldState, class_2680 newState, int flags) {
    }
}
