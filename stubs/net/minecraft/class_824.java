package net.minecraft;

import java.util.ArrayList;
import java.util.List;

/** Stand-in for Minecraft's BlockEntityRenderDispatcher (class_824): keeps the block entities it drew this frame. */
public class class_824 {
    public final List<class_2586> drawn = new ArrayList<>();

    /** render */
    public <E extends class_2586> void method_3555(E blockEntity, float tickDelta, class_4587 matrices,
                                                 class_4597 vertexConsumers) {
        drawn.add(blockEntity);
    }
}
