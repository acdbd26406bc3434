/*
 * Runs at the start of the entity render dispatcher's per-entity render method and cancels that
 * entity's render when PriteMex's EntityCuller rejects it. Each lookup (the mod instance, its
 * world renderer, the initialized flag, then the culler) returns early when missing, so entities
 * render normally before initialize() or after shutdown().
 */
package com.pritemex.mixin;

import com.pritemex.PriteMexMod;
import com.pritemex.render.ApexWorldRenderer;
import com.pritemex.render.EntityCuller;

import net.minecraft.class_1297;
import net.minecraft.class_4587;
import net.minecraft.class_4597;
import net.minecraft.class_898;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Injects into EntityRenderDispatcher to apply PriteMex's entity culling.
 * Cancels rendering for entities that the EntityCuller rejects.
 */
@Mixin(class_898.class)
public abstract class EntityRenderDispatcherMixin {

    /**
     * Cancel entity rendering if PriteMex culls it.
     */
    @Inject(
            method = "method_62424(Lnet/minecraft/class_1297;DDDFLnet/minecraft/class_4587;Lnet/minecraft/class_4597;I)V",
            at = @At("HEAD"),
            cancellable = true
    )
    private <E extends class_1297> void pritemex$onRenderEntity(
            E entity, double x, double y, double z, float yaw,
            class_4587 matrices, class_4597 vertexConsumers, int light,
            CallbackInfo ci) {

        PriteMexMod mod = PriteMexMod.getInstance();
        if (mod == null) return;

        ApexWorldRenderer awr = mod.getWorldRenderer();
        if (awr == null || !awr.isInitialized()) return;

        EntityCuller culler = awr.getEntityCuller();
        // A null culler also falls through to normal rendering. Only a false from
        // shouldRenderEntity cancels, and that skips the whole vanilla render of this entity for
        // this call.
        if (culler != null && !culler.shouldRenderEntity(entity)) {
            ci.cancel();
        }
    }
}
