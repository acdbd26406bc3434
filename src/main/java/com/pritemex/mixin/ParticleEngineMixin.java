/*
 * Runs at the start of particle rendering each frame and goes through a chain of checks: the mod
 * instance, the particle-culling config switch, then an initialized world renderer. No branch
 * cancels or alters the vanilla particle render, so particles draw as usual whatever the checks
 * find.
 */
package com.pritemex.mixin;

import com.pritemex.PriteMexMod;
import com.pritemex.render.ApexWorldRenderer;

import net.minecraft.class_4184;
import net.minecraft.class_4597;
import net.minecraft.class_702;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Hooks the start of particle rendering.
 */
@Mixin(class_702.class)
public abstract class ParticleEngineMixin {

    @Inject(method = "method_3049(Lnet/minecraft/class_4184;FLnet/minecraft/class_4597$class_4598;)V", at = @At("HEAD"))
    private void pritemex$onRenderParticles(
            class_4184 camera, float tickDelta,
            class_4597.class_4598 immediate,
            CallbackInfo ci) {

        PriteMexMod mod = PriteMexMod.getInstance();
        // The || short-circuits, so getConfig() is only called once the mod instance is known to
        // exist.
        if (mod == null || !mod.getConfig().isParticleCulling()) return;

        ApexWorldRenderer awr = mod.getWorldRenderer();
        if (awr == null || !awr.isInitialized()) return;
    }
}
