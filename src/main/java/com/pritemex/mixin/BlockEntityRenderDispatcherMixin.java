package com.pritemex.mixin;

import com.pritemex.PriteMexMod;
import com.pritemex.render.ApexWorldRenderer;
import com.pritemex.render.EntityCuller;

import net.minecraft.class_2338;
import net.minecraft.class_2586;
import net.minecraft.class_4587;
import net.minecraft.class_4597;
import net.minecraft.class_824;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Injects into BlockEntityRenderDispatcher to apply PriteMex's block entity culling.
 * Cancels rendering for block entities that the EntityCuller rejects.
 */
@Mixin(class_824.class)
public abstract class BlockEntityRenderDispatcherMixin {

    /**
     * Cancel block entity rendering if PriteMex culls it.
     */
    @Inject(
            method = "method_3555(Lnet/minecraft/class_2586;FLnet/minecraft/class_4587;Lnet/minecraft/class_4597;)V",
            at = @At("HEAD"),
            cancellable = true
    )
    private <E extends class_2586> void pritemex$onRenderBlockEntity(
            E blockEntity, float tickDelta, class_4587 matrices, class_4597 vertexConsumers,
            CallbackInfo ci) {

        // Same guards as the entity hook: anything missing falls through to vanilla rendering.
        PriteMexMod mod = PriteMexMod.getInstance();
        if (mod == null) return;

        ApexWorldRenderer awr = mod.getWorldRenderer();
        if (awr == null || !awr.isInitialized()) return;

        EntityCuller culler = awr.getEntityCuller();
        class_2338 pos = blockEntity.method_11016();
        if (culler != null && !culler.shouldRenderBlockEntity(pos.method_10263(), pos.method_10264(), pos.method_10260())) {
            ci.cancel();
        }
    }
}
