package com.pritemex.mixin;

import net.minecraft.class_761;

import org.spongepowered.asm.mixin.Mixin;

/**
 * Mixin target for LevelRenderer; currently declares no injections.
 */
@Mixin(class_761.class)
public abstract class LevelRendererMixin {
}
