/*
 * Exposes the game options' field_1884, a class_7172 holder of Boolean, through a generated
 * getter.
 */
package com.pritemex.mixin;

import net.minecraft.class_315;
import net.minecraft.class_7172;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

/**
 * Accesses the vsync option from GameOptions.
 */
@Mixin(class_315.class)
public interface GameOptionsAccessor {

    @Accessor("field_1884")
    class_7172<Boolean> getEnableVsync();
}
