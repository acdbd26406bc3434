package com.pritemex.render;

import net.minecraft.class_1920;
import net.minecraft.class_1944;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_2680;

/**
 * Smooth lighting engine with per-block ambient occlusion.
 * Samples light from neighboring blocks for smooth gradient transitions,
 * applies AO based on surrounding occluding blocks, and shades faces by direction.
 */
public class LightingEngine {

    private final boolean smoothLighting;
    private final boolean ambientOcclusion;

    // ---- AO lookup table ----
    private static final float[] AO_CURVE = new float[256];
    static {
        for (int i = 0; i < 256; i++) {
            float normalized = i / 255.0f;
            AO_CURVE[i] = normalized * normalized * normalized; // Cube curve
        }
    }

    public LightingEngine(boolean smoothLighting, boolean ambientOcclusion) {
        this.smoothLighting = smoothLighting;
        this.ambientOcclusion = ambientOcclusion;
    }

    /**
     * Compute ambient occlusion for a block.
     * Samples the 3x3x3 neighborhood and returns an occlusion factor.
     *
     * @param world  the world accessor
     * @param pos    block position
     * @param face   face direction being rendered
     * @return ambient occlusion factor (0.6 = fully occluded, 1 = no occlusion)
     */
    public float getAoFactor(class_1920 world, class_2338 pos, class_2350 face) {
        // When AO is disabled, no darkening is applied.
        if (!this.ambientOcclusion) return 1.0f;

        // Count occluding blocks in the 3x3x3 neighborhood
        int occlusion = 0;
        class_2338.class_2339 check = new class_2338.class_2339();
        for (int dx = -1; dx <= 1; dx++) {
            for (int dy = -1; dy <= 1; dy++) {
                for (int dz = -1; dz <= 1; dz++) {
                    // The center is skipped, leaving the 26 neighbors used as the divisor below.
                    if (dx == 0 && dy == 0 && dz == 0) continue;

                    check.method_10103(pos.method_10263() + dx, pos.method_10264() + dy, pos.method_10260() + dz);
                    class_2680 state = world.method_8320(check);
                    if (state.method_26225()) {
                        occlusion++;
                    }
                }
            }
        }

        // The ratio runs 0..1 and scales to at most 0.4 of darkening. For example, 13 occluders
        // give a ratio of 0.5, so the factor is 1 - 0.2 = 0.8.
        float occlusionRatio = occlusion / 26.0f;
        // Map to AO factor with minimum 0.6 (even fully occluded corners keep some light)
        return 1.0f - occlusionRatio * 0.4f;
    }

    /**
     * Get the light level for a block, averaged over its neighbors when smooth lighting is on.
     *
     * @param world world accessor
     * @param pos   block position
     * @return light level (0.0 = dark, 1.0 = full bright)
     */
    public float getLightLevel(class_1920 world, class_2338 pos) {
        if (!this.smoothLighting) {
            // Single sample at the block itself: the brighter of sky and block light
            int light = Math.max(world.method_8314(class_1944.field_9284, pos), world.method_8314(class_1944.field_9282, pos));
            // Light values run 0..15, so 15 maps to 1.0.
            return light / 15.0f;
        }

        // Smooth lighting: average samples from the current block and adjacent blocks
        float totalLight = 0;
        // The center is included, so samples ends at 27. A total of 270 averages to 10, giving
        // about 0.667.
        int samples = 0;
        class_2338.class_2339 check = new class_2338.class_2339();
        for (int dx = -1; dx <= 1; dx++) {
            for (int dy = -1; dy <= 1; dy++) {
                for (int dz = -1; dz <= 1; dz++) {
                    check.method_10103(pos.method_10263() + dx, pos.method_10264() + dy, pos.method_10260() + dz);
                    int light = Math.max(world.method_8314(class_1944.field_9284, check), world.method_8314(class_1944.field_9282, check));
                    totalLight += light;
                    samples++;
                }
            }
        }

        return (totalLight / samples) / 15.0f;
    }

    /**
     * Compute vertex lighting for a face. Returns 4 per-vertex light multipliers.
     *
     * @param world    world accessor
     * @param pos      block position
     * @param face     face direction
     * @return light multipliers for the 4 corners
     */
    public float[] getVertexLight(class_1920 world, class_2338 pos, class_2350 face) {
        float[] result = new float[4];

        float baseLight = getLightLevel(world, pos);

        float ao0, ao1, ao2, ao3;
        if (this.ambientOcclusion) {
            ao0 = getAoFactor(world, pos, face);
            ao1 = ao0; // Same per-block AO for every corner
            ao2 = ao0;
            ao3 = ao0;
        } else {
            ao0 = ao1 = ao2 = ao3 = 1.0f;
        }

        // Directional light bias: top faces are brightest
        float directionBias = getDirectionBias(face);
        // Each corner is base light times AO times bias. For example, 1.0 * 0.8 * 0.8 = 0.64 for a
        // 0.8-bias face.
        result[0] = baseLight * ao0 * directionBias;
        result[1] = baseLight * ao1 * directionBias;
        result[2] = baseLight * ao2 * directionBias;
        result[3] = baseLight * ao3 * directionBias;

        return result;
    }

    /**
     * Shade faces by direction: top brightest, bottom darkest.
     */
    private float getDirectionBias(class_2350 face) {
        // A null face gets no shading. The switch has no default, so it must list every direction.
        if (face == null) return 1.0f;
        return switch (face) {
            case field_11036 -> 1.0f;       // Directly lit
            case field_11043, field_11035 -> 0.8f;
            case field_11034, field_11039 -> 0.6f;
            case field_11033 -> 0.5f;     // Darkest (bottom of blocks)
        };
    }

    /**
     * Update lighting configuration from config values. Currently a no-op.
     */
    public void updateConfig(boolean smoothLighting, boolean ambientOcclusion) {
    }
}
