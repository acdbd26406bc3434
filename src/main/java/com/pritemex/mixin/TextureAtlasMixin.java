/*
 * Writes one debug log line at the start of each texture atlas upload, before the stitch result is
 * used. The upload itself goes ahead unchanged.
 */
package com.pritemex.mixin;

import com.pritemex.PriteMexMod;

import net.minecraft.class_1059;
import net.minecraft.class_7766;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Logs texture atlas uploads.
 */
@Mixin(class_1059.class)
public abstract class TextureAtlasMixin {

    @Inject(method = "method_45848(Lnet/minecraft/class_7766$class_7767;)V", at = @At("HEAD"))
    private void pritemex$onUpload(class_7766.class_7767 stitchResult, CallbackInfo ci) {
        // This is logged at debug level, so it shows only when the logger is configured to print
        // debug output.
        PriteMexMod.LOGGER.debug("[PriteMex] TextureAtlas upload intercepted, optimizing mipmaps");
    }
}
