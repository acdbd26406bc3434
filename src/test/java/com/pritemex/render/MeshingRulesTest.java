/*
 * Checks the rules that MeshBuilder and LightingEngine follow on hand-built worlds: which faces a
 * section mesh gets, where its vertices sit, how its triangles wind, and the light, smooth-light,
 * ambient-occlusion and face-shade values. JUnit makes a new instance for each test method, so
 * each nested test gets a fresh world and blocks set in one test do not leak into another.
 */
package com.pritemex.render;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import net.minecraft.class_1944;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_2680;
import net.minecraft.class_638;

import org.junit.jupiter.api.Nested;
import org.junit.jupiter.api.Test;

class MeshingRulesTest {
    /**
     * STONE and GLASS differ only in the third constructor argument; the tests below show that
     * stone hides a neighbour's face and glass does not.
     */
    private static final class_2680 STONE = new class_2680("stone", false, true);
    private static final class_2680 GLASS = new class_2680("glass", false, false);

    @Nested
    class MeshBuilderFaces {
        private final class_638 world = new class_638(-1, 2);
        /**
         * The two LightingEngine flags turn on smooth lighting and ambient occlusion, as the
         * lighting tests below show; both are off here.
         */
        private final MeshBuilder builder = new MeshBuilder(new LightingEngine(false, false), false);

        private int faces(int cx, int cy, int cz) {
            MeshBuilder.MeshData mesh = builder.buildChunkMesh(world, cx, cy, cz);
            // Each face is a quad of 4 vertices and 6 indices (two triangles), so 6 faces give 24
            // vertices and 36 indices; the number of faces is returned.
            assertEquals(mesh.getVertexCount() / 4 * 6, mesh.getIndexCount());
            return mesh.getVertexCount() / 4;
        }

        @Test
        void onlyFacesWithoutAnOpaqueNeighbourAreMeshed() {
            // An all-air section yields an empty mesh.
            assertTrue(builder.buildChunkMesh(world, 0, 0, 0).isEmpty());
            world.setBlock(3, 3, 3, STONE);
            assertEquals(6, faces(0, 0, 0));
            world.setBlock(4, 3, 3, STONE);
            // The two stones each lose their shared face: 12 - 2 = 10.
            assertEquals(10, faces(0, 0, 0));
            // Glass is meshed but hides nothing: the stone keeps its top, the glass loses only its bottom.
            world.setBlock(3, 4, 3, GLASS);
            assertEquals(15, faces(0, 0, 0));
        }

        @Test
        void aNeighbourInTheNextSectionHidesTheBorderFace() {
            world.setBlock(15, 0, 0, STONE);
            world.setBlock(16, 0, 0, STONE);
            // Each stone drops its face toward the other, even though that neighbour is read from
            // the other section.
            assertEquals(5, faces(0, 0, 0));
            assertEquals(5, faces(1, 0, 0));
        }

        @Test
        void verticesAreSectionLocal() {
            // World x -29 lies in chunk -2 at local x 3; world y -14 in section -1 at local y 2.
            world.setBlock(-29, -14, 5, STONE);
            // -29 = -2 × 16 + 3 and -14 = -1 × 16 + 2, so a section-local mesh puts every corner
            // of that block within x 3..4, y 2..3, z 5..6.
            float[] v = builder.buildChunkMesh(world, -2, -1, 0).getVertices();
            // Vertices are 10 floats apart, with x, y and z first.
            for (int i = 0; i < v.length; i += 10) {
                assertTrue(v[i] >= 3 && v[i] <= 4 && v[i + 1] >= 2 && v[i + 1] <= 3 && v[i + 2] >= 5 && v[i + 2] <= 6);
            }
        }

        @Test
        void everyTriangleIsCounterClockwiseSeenFromOutside() {
            world.setBlock(0, 0, 0, STONE);
            MeshBuilder.MeshData mesh = builder.buildChunkMesh(world, 0, 0, 0);
            float[] v = mesh.getVertices();
            int[] idx = mesh.getIndices();
            for (int t = 0; t < idx.length; t += 3) {
                float[][] p = new float[3][];
                for (int k = 0; k < 3; k++) p[k] = new float[] {v[idx[t + k] * 10], v[idx[t + k] * 10 + 1], v[idx[t + k] * 10 + 2]};
                float[] a = {p[1][0] - p[0][0], p[1][1] - p[0][1], p[1][2] - p[0][2]};
                float[] b = {p[2][0] - p[0][0], p[2][1] - p[0][1], p[2][2] - p[0][2]};
                // The cross product of two edges gives the triangle's normal, which points toward
                // a viewer who sees the corners counter-clockwise.
                float[] normal = {a[1] * b[2] - a[2] * b[1], a[2] * b[0] - a[0] * b[2], a[0] * b[1] - a[1] * b[0]};
                float outward = 0;
                // The dot product of that normal with the triangle centre minus the block centre
                // (0.5, 0.5, 0.5) is positive only when the normal points out of the block.
                for (int c = 0; c < 3; c++) outward += normal[c] * ((p[0][c] + p[1][c] + p[2][c]) / 3 - 0.5f);
                assertTrue(outward > 0, "triangle " + t / 3 + " faces into the block");
            }
        }
    }

    @Nested
    class LightingEngineRules {
        private final class_638 world = new class_638(0, 1);
        private final class_2338 pos = new class_2338(5, 5, 5);

        @Test
        void smoothLightAveragesTheBlockAndItsTwentySixNeighbours() {
            // Light levels 0 to 15 map to 0 to 1. Flat lighting reads only the block's own 15 and
            // gives 1, while smooth lighting averages that same 15/15 over 27 cells.
            world.setLight(class_1944.field_9282, 5, 5, 5, 15);
            assertEquals(1f / 27, new LightingEngine(true, false).getLightLevel(world, pos), 1e-6);
            assertEquals(1f, new LightingEngine(false, false).getLightLevel(world, pos), 1e-6);

            world.setLight(class_1944.field_9282, 5, 5, 5, 0);
            // A lit diagonal neighbour counts fully in the smooth average but is ignored by flat
            // lighting.
            world.setLight(class_1944.field_9282, 6, 6, 6, 15);
            assertEquals(1f / 27, new LightingEngine(true, false).getLightLevel(world, pos), 1e-6);
            assertEquals(0f, new LightingEngine(false, false).getLightLevel(world, pos), 1e-6);
        }

        @Test
        void daylightLightsAsMuchAsALampDoes() {
            world.setLight(class_1944.field_9284, 5, 5, 5, 15);
            world.setLight(class_1944.field_9282, 5, 5, 5, 6);
            // Sky light 15 makes the block fully lit even though its block light is only 6, which
            // alone would give 6/15 = 0.4.
            assertEquals(1f, new LightingEngine(false, false).getLightLevel(world, pos), 1e-6);
            assertEquals(1f / 27, new LightingEngine(true, false).getLightLevel(world, pos), 1e-6);
        }

        @Test
        void aoDarkensByTheShareOfOpaqueNeighboursDownToSixTenths() {
            LightingEngine ao = new LightingEngine(false, true);
            assertEquals(1f, ao.getAoFactor(world, pos, class_2350.field_11036), 1e-6);
            world.setBlock(5, 5, 5, STONE);
            assertEquals(1f, ao.getAoFactor(world, pos, class_2350.field_11036), 1e-6, "the block itself is not counted");
            for (int dx = -1; dx <= 1; dx++) {
                for (int dz = -1; dz <= 1; dz++) world.setBlock(5 + dx, 4, 5 + dz, STONE);
            }
            for (int dx = -1; dx <= 1; dx++) world.setBlock(5 + dx, 5, 4, STONE);
            world.setBlock(4, 5, 5, STONE);
            // Nine blocks in the layer below, three in the row at z 4 and one at x 4 make 13 of
            // 26. The factor falls by 0.4 times that share: 1 - 0.4 × 0.5 = 0.8.
            assertEquals(0.8f, ao.getAoFactor(world, pos, class_2350.field_11036), 1e-6, "13 of 26");
            for (int dx = -1; dx <= 1; dx++) {
                for (int dy = -1; dy <= 1; dy++) {
                    for (int dz = -1; dz <= 1; dz++) world.setBlock(5 + dx, 5 + dy, 5 + dz, STONE);
                }
            }
            // With all 26 neighbours opaque the factor is 1 - 0.4 = 0.6.
            assertEquals(0.6f, ao.getAoFactor(world, pos, class_2350.field_11036), 1e-6);
            // With ambient occlusion off the factor stays at 1, however crowded the block.
            assertEquals(1f, new LightingEngine(false, false).getAoFactor(world, pos, class_2350.field_11036), 1e-6);
        }

        @Test
        void facesAreShadedByDirection() {
            world.setLight(class_1944.field_9282, 5, 5, 5, 15);
            LightingEngine flat = new LightingEngine(false, false);
            // With flat light at 1, each tested direction applies its own multiplier (1, 0.8, 0.6
            // or 0.5), the same at all four corners.
            assertArrayEquals(new float[] {1, 1, 1, 1}, flat.getVertexLight(world, pos, class_2350.field_11036), 1e-6f);
            assertArrayEquals(new float[] {.8f, .8f, .8f, .8f}, flat.getVertexLight(world, pos, class_2350.field_11043), 1e-6f);
            assertArrayEquals(new float[] {.6f, .6f, .6f, .6f}, flat.getVertexLight(world, pos, class_2350.field_11034), 1e-6f);
            assertArrayEquals(new float[] {.5f, .5f, .5f, .5f}, flat.getVertexLight(world, pos, class_2350.field_11033), 1e-6f);
        }
    }
}
