/*
 * Runs at the start of each GameRenderer frame render, with the tick counter and tick flag,
 * fetches the mod instance and then returns.
 */
package com.pritemex.mixin;

import com.pritemex.PriteMexMod;

import net.minecraft.class_757;
import net.minecraft.class_9779;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Hooks the start of GameRenderer's frame render.
 */
@Mixin(class_757.class)
public abstract class GameRendererMixin {

    @Inject(method = "method_3192(Lnet/minecraft/class_9779;Z)V", at = @At("HEAD"))
    private void pritemex$onRenderHead(
            class_9779 tickCounter, boolean tick, CallbackInfo ci) {
        var mod = PriteMexMod.getInstance();
        // Nothing follows the null check, so the hook neither changes nor cancels the frame render
        // either way.
        if (mod == null) return;
    }
}
