package com.pritemex.mixin;

import com.pritemex.PriteMexMod;

import net.minecraft.class_846;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Hooks the vanilla ChunkBuilder constructor.
 */
@Mixin(class_846.class)
public abstract class ChunkRenderDispatcherMixin {

    /**
     * Inject at the tail of the constructor to signal PriteMex is active.
     */
    @Inject(method = "<init>", at = @At("TAIL"))
    private void pritemex$onInit(CallbackInfo ci) {
        // Runs after the constructor body finishes, so the message is logged only for builders
        // that were fully constructed.
        PriteMexMod.LOGGER.debug("[PriteMex] ChunkBuilder intercepted by PriteMex");
    }
}
