package net.minecraft;

import java.util.ArrayList;
import java.util.List;

/** Stand-in for Minecraft's EntityRenderDispatcher (class_898): keeps the entities it drew this frame. */
public class class_898 {
    public final List<class_1297> drawn = new ArrayList<>();

    /** render */
    public <E extends class_1297> void method_62424(E entity, double x, double y, double z, float tickDelta,
                                                  class_4587 matrices, class_4597 vertexConsumers, int light) {
        drawn.add(entity);
    }
}
