package com.pritemex.mixin;

import com.pritemex.PriteMexMod;
import com.pritemex.render.ApexWorldRenderer;

import net.minecraft.class_1922;
import net.minecraft.class_2338;
import net.minecraft.class_2680;
import net.minecraft.class_310;
import net.minecraft.class_761;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Mixin target for LevelRenderer; hands every block change on to PriteMex so the changed section is re-meshed.
 */
@Mixin(class_761.class)
public abstract class LevelRendererMixin {

    /**
     * Runs at the head of updateBlock, which the client world calls for each changed block.
     */
    @Inject(
            method = "method_8570(Lnet/minecraft/class_1922;Lnet/minecraft/class_2338;Lnet/minecraft/class_2680;Lnet/minecraft/class_2680;I)V",
            at = @At("HEAD")
    )
    private void pritemex$onUpdateBlock(
            class_1922 world, class_2338 pos, class_2680 oldState, class_2680 newState, int flags,
            CallbackInfo ci) {
        PriteMexMod mod = PriteMexMod.getInstance();
        if (mod == null) return;

        // onBlockChanged itself ignores calls before initialize() and without a client world.
        ApexWorldRenderer awr = mod.getWorldRenderer();
        if (awr == null) return;
        awr.onBlockChanged(pos, class_310.method_1551().field_1687);
    }
}
