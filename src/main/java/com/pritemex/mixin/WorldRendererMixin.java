package com.pritemex.mixin;

import com.pritemex.PriteMexMod;
import com.pritemex.render.ApexWorldRenderer;

import net.minecraft.class_243;
import net.minecraft.class_4184;
import net.minecraft.class_757;
import net.minecraft.class_761;
import net.minecraft.class_9779;
import net.minecraft.class_9922;

import org.joml.Matrix4f;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Hooks into LevelRenderer (formerly WorldRenderer) at the head of the
 * world render call.
 */
@Mixin(class_761.class)
public abstract class WorldRendererMixin {

    /**
     * Inject at the HEAD of render(). The model-view (the camera's rotation only) and the projection are
     * the last two Matrix4f params before CallbackInfo, in that order.
     */
    @Inject(
            method = "method_22710(Lnet/minecraft/class_9922;Lnet/minecraft/class_9779;ZLnet/minecraft/class_4184;Lnet/minecraft/class_757;Lorg/joml/Matrix4f;Lorg/joml/Matrix4f;)V",
            at = @At("HEAD")
    )
    private void pritemex$onRenderHead(
            class_9922 allocator,
            class_9779 tickCounter,
            boolean renderBlockOutline,
            class_4184 camera,
            class_757 gameRenderer,
            Matrix4f positionMatrix,
            Matrix4f projectionMatrix,
            CallbackInfo ci) {
        // Same guard order as the other hooks: nothing past here runs until the mod instance
        // exists.
        PriteMexMod mod = PriteMexMod.getInstance();
        if (mod == null) return;

        // A renderer that exists but has not run initialize() is treated the same as a missing
        // one.
        ApexWorldRenderer awr = mod.getWorldRenderer();
        if (awr == null || !awr.isInitialized()) return;

        // The cullers and chunk renderer test world-space boxes, so the camera's translation joins the
        // rotation: projection x model-view x translate(-camera), column-major. The game's matrices stay as
        // they are.
        class_243 cam = camera.method_19326();
        float[] mvp = new Matrix4f(projectionMatrix).mul(positionMatrix)
                .translate((float) -cam.field_1352, (float) -cam.field_1351, (float) -cam.field_1350)
                .get(new float[16]);
        awr.renderWorld(mvp);
    }
}
