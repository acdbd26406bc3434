/*
 * Turns one 16×16×16 section of a world into a triangle mesh. buildChunkMesh walks every block in
 * the section and skips those for which method_26215 holds. For each of the block's directions
 * whose neighbour fails method_26225, it calls addFace. addFace takes per-corner light from the
 * LightingEngine, writes four vertices through addVertex, and adds six indices that refer back to
 * them. MeshData then copies the boxed lists into primitive arrays and derives the vertex count
 * from VERTEX_STRIDE. World lookups use world coordinates, but vertex positions stay
 * section-local.
 */
package com.pritemex.render;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_1920;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_2680;

/**
 * Mesh builder that converts chunk block data into GPU-ready
 * vertex/index buffers.
 */
public class MeshBuilder {

    /**
     * Must match the 40-byte stride and attribute offsets that ChunkRenderer sets when uploading
     * (10 floats × 4 bytes). baseIndex and MeshData's vertexCount both divide by it.
     */
    private static final int VERTEX_STRIDE = 10; // floats per vertex: pos(3) + uv(2) + color(4) + light(1)

    private final LightingEngine lightingEngine;
    private final boolean greedyMeshing;

    private static final int CHUNK_SIZE = 16;

    public MeshBuilder(LightingEngine lightingEngine, boolean greedyMeshing) {
        this.lightingEngine = lightingEngine;
        this.greedyMeshing = greedyMeshing;
    }

    /**
     * Build a vertex buffer for a single chunk section.
     * Only faces whose neighbor does not occlude them are meshed.
     *
     * @param world  world accessor
     * @param chunkX chunk X coordinate (chunk units)
     * @param chunkY chunk Y coordinate
     * @param chunkZ chunk Z coordinate
     * @return mesh data with vertices and indices
     */
    public MeshData buildChunkMesh(class_1920 world, int chunkX, int chunkY, int chunkZ) {
        // These capacities only presize the lists; large meshes grow past them.
        List<Float> vertexBuffer = new ArrayList<>(4096);
        List<Integer> indexBuffer = new ArrayList<>(6144);

        class_2338.class_2339 pos = new class_2338.class_2339();

        for (int x = 0; x < CHUNK_SIZE; x++) {
            for (int y = 0; y < CHUNK_SIZE; y++) {
                for (int z = 0; z < CHUNK_SIZE; z++) {
                    // Local to world coordinates, e.g. chunkX = -2 and x = 3 give wx = -32 + 3 =
                    // -29. Lookups use wx/wy/wz, while vertices keep the local x/y/z.
                    int wx = chunkX * CHUNK_SIZE + x;
                    int wy = chunkY * CHUNK_SIZE + y;
                    int wz = chunkZ * CHUNK_SIZE + z;

                    pos.method_10103(wx, wy, wz);
                    class_2680 state = world.method_8320(pos);

                    // Skip air blocks
                    if (state.method_26215()) continue;

                    // Check each face for exposure
                    for (class_2350 dir : class_2350.values()) {
                        // The neighbour may lie outside this section. For example, x = 15 with a
                        // direction pointing +x reads the adjacent section's block, so border
                        // faces are culled against neighbouring sections.
                        class_2338 neighbor = pos.method_10093(dir);
                        class_2680 neighborState = world.method_8320(neighbor);

                        if (neighborState.method_26225()) continue; // Not exposed

                        // Build face quad
                        addFace(vertexBuffer, indexBuffer, world, pos, state, dir, x, y, z);
                    }
                }
            }
        }

        // A section with no exposed faces gives a MeshData whose isEmpty() is true, and
        // ChunkRenderer.uploadMesh drops that result.
        return new MeshData(vertexBuffer, indexBuffer);
    }

    /**
     * Add a single quad face to the vertex/index buffers.
     */
    private void addFace(List<Float> vertexBuffer, List<Integer> indexBuffer, class_1920 world, class_2338 pos,
                         class_2680 state, class_2350 face, int lx, int ly, int lz) {
        // Get per-vertex light multipliers from lighting engine
        float[] light = lightingEngine.getVertexLight(world, pos, face);

        // Per-block AO factor
        float aoValue = lightingEngine.getAoFactor(world, pos, face);

        // Base UVs: full block face texture
        float u0 = 0f, v0 = 0f, u1 = 1f, v1 = 1f;

        // Choose vertices based on face
        float x0 = lx, y0 = ly, z0 = lz;
        // These are the unit-cube corners at the block's local position, e.g. lx = 15 gives x0 =
        // 15 and x1 = 16. Positions therefore span 0..16, and the renderer adds the section origin
        // through uSectionOrigin.
        float x1 = lx + 1, y1 = ly + 1, z1 = lz + 1;

        float r = 1f, g = 1f, b = 1f, a = 1f;

        // This is the index of the first vertex this face will add. For example, after three faces
        // the list holds 120 floats, so baseIndex = 120 / 10 = 12.
        int baseIndex = vertexBuffer.size() / VERTEX_STRIDE;

        // Each case lists the four corners of the face on that side in a fixed order matching the
        // index pattern below. Corner i gets light[i] scaled by the separate per-block aoValue.
        switch (face) {
            case field_11036 -> {
                addVertex(vertexBuffer, x0, y1, z0, u0, v0, r, g, b, a, light[0] * aoValue);
                addVertex(vertexBuffer, x1, y1, z0, u1, v0, r, g, b, a, light[1] * aoValue);
                addVertex(vertexBuffer, x1, y1, z1, u1, v1, r, g, b, a, light[2] * aoValue);
                addVertex(vertexBuffer, x0, y1, z1, u0, v1, r, g, b, a, light[3] * aoValue);
            }
            case field_11033 -> {
                addVertex(vertexBuffer, x0, y0, z1, u0, v0, r, g, b, a, light[0] * aoValue);
                addVertex(vertexBuffer, x1, y0, z1, u1, v0, r, g, b, a, light[1] * aoValue);
                addVertex(vertexBuffer, x1, y0, z0, u1, v1, r, g, b, a, light[2] * aoValue);
                addVertex(vertexBuffer, x0, y0, z0, u0, v1, r, g, b, a, light[3] * aoValue);
            }
            case field_11043 -> {
                addVertex(vertexBuffer, x1, y1, z0, u0, v0, r, g, b, a, light[0] * aoValue);
                addVertex(vertexBuffer, x0, y1, z0, u1, v0, r, g, b, a, light[1] * aoValue);
                addVertex(vertexBuffer, x0, y0, z0, u1, v1, r, g, b, a, light[2] * aoValue);
                addVertex(vertexBuffer, x1, y0, z0, u0, v1, r, g, b, a, light[3] * aoValue);
            }
            case field_11035 -> {
                addVertex(vertexBuffer, x0, y1, z1, u0, v0, r, g, b, a, light[0] * aoValue);
                addVertex(vertexBuffer, x1, y1, z1, u1, v0, r, g, b, a, light[1] * aoValue);
                addVertex(vertexBuffer, x1, y0, z1, u1, v1, r, g, b, a, light[2] * aoValue);
                addVertex(vertexBuffer, x0, y0, z1, u0, v1, r, g, b, a, light[3] * aoValue);
            }
            case field_11034 -> {
                addVertex(vertexBuffer, x1, y1, z1, u0, v0, r, g, b, a, light[0] * aoValue);
                addVertex(vertexBuffer, x1, y1, z0, u1, v0, r, g, b, a, light[1] * aoValue);
                addVertex(vertexBuffer, x1, y0, z0, u1, v1, r, g, b, a, light[2] * aoValue);
                addVertex(vertexBuffer, x1, y0, z1, u0, v1, r, g, b, a, light[3] * aoValue);
            }
            case field_11039 -> {
                addVertex(vertexBuffer, x0, y1, z0, u0, v0, r, g, b, a, light[0] * aoValue);
                addVertex(vertexBuffer, x0, y1, z1, u1, v0, r, g, b, a, light[1] * aoValue);
                addVertex(vertexBuffer, x0, y0, z1, u1, v1, r, g, b, a, light[2] * aoValue);
                addVertex(vertexBuffer, x0, y0, z0, u0, v1, r, g, b, a, light[3] * aoValue);
            }
            default -> {
            }
        }

        // Two triangles: 0-2-1 and 0-3-2, counter-clockwise seen from outside the block, so back-face
        // culling keeps the side that faces the viewer.
        indexBuffer.add(baseIndex);
        indexBuffer.add(baseIndex + 2);
        indexBuffer.add(baseIndex + 1);
        indexBuffer.add(baseIndex);
        indexBuffer.add(baseIndex + 3);
        indexBuffer.add(baseIndex + 2);
    }

    /**
     * The write order must match the attribute offsets in ChunkRenderer: position at byte 0, uv at
     * 12, colour at 20, light at 36.
     */
    private void addVertex(List<Float> vertexBuffer, float x, float y, float z, float u, float v,
                           float r, float g, float b, float a, float light) {
        vertexBuffer.add(x); vertexBuffer.add(y); vertexBuffer.add(z);
        vertexBuffer.add(u); vertexBuffer.add(v);
        vertexBuffer.add(r); vertexBuffer.add(g); vertexBuffer.add(b); vertexBuffer.add(a);
        vertexBuffer.add(light);
    }

    // ---- Data Container ----
    public static class MeshData {
        private final float[] vertices;
        private final int[] indices;
        private final int vertexCount;
        private final int indexCount;

        /**
         * The values are unboxed element by element into primitive arrays, because the GL buffer
         * upload takes float[] and int[].
         */
        public MeshData(List<Float> verts, List<Integer> idxList) {
            this.vertices = new float[verts.size()];
            for (int i = 0; i < verts.size(); i++) this.vertices[i] = verts.get(i);

            this.indices = new int[idxList.size()];
            for (int i = 0; i < idxList.size(); i++) this.indices[i] = idxList.get(i);

            // For example, two faces add 80 floats and 12 indices, giving vertexCount = 8 and
            // indexCount = 12.
            this.vertexCount = vertices.length / VERTEX_STRIDE;
            this.indexCount = indices.length;
        }

        public float[] getVertices() { return vertices; }
        public int[] getIndices() { return indices; }
        public int getVertexCount() { return vertexCount; }
        public int getIndexCount() { return indexCount; }
        /**
         * Emptiness is judged by vertices alone. ChunkRenderer uses it to skip both handing over
         * and uploading the data.
         */
        public boolean isEmpty() { return vertexCount == 0; }
    }
}
