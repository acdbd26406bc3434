package com.pritemex.render;

import com.pritemex.PriteMexMod;
import com.pritemex.config.ApexConfig;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

import net.minecraft.class_1920;

/**
 * Multi-threaded chunk renderer with:
 * <ul>
 *   <li>Parallel mesh building on a configurable thread pool</li>
 *   <li>Per-chunk VAO/VBO for interleaved vertex data</li>
 *   <li>Chunk frustum culling integration</li>
 *   <li>Deferred dirty-flag system for chunk updates</li>
 * </ul>
 */
public class ChunkRenderer {

    // ---- Chunk mesh storage ----
    private final Map<Long, RenderedChunk> chunks = new ConcurrentHashMap<>();

    // ---- Thread pool for parallel meshing ----
    private ThreadPoolExecutor meshThreadPool;
    private final PriorityBlockingQueue<MeshTask> meshQueue = new PriorityBlockingQueue<>();
    /** The newest task scheduled for each chunk: only its result is kept, and unloading a chunk drops it. */
    private final Map<Long, MeshTask> newestTasks = new ConcurrentHashMap<>();

    // ---- Core systems ----
    private final ApexConfig config;
    private final BufferPool bufferPool;
    private final MeshBuilder meshBuilder;
    private final FrustumCuller frustumCuller;
    private final ShaderPipeline shaderPipeline;

    // ---- Stats ----
    private final AtomicInteger drawCallCount = new AtomicInteger(0);
    private final AtomicLong totalVertexCount = new AtomicLong(0);
    private final AtomicInteger chunkQueueSize = new AtomicInteger(0);

    private boolean initialized = false;

    public ChunkRenderer(ApexConfig config, BufferPool bufferPool, MeshBuilder meshBuilder,
                         FrustumCuller frustumCuller, ShaderPipeline shaderPipeline) {
        this.config = config;
        this.bufferPool = bufferPool;
        this.meshBuilder = meshBuilder;
        this.frustumCuller = frustumCuller;
        this.shaderPipeline = shaderPipeline;
    }

    /**
     * Initialize the chunk renderer and start mesh building threads.
     */
    public void initialize() {
        // A second call is ignored. After shutdown() clears the flag, calling this again creates a
        // new pool.
        if (initialized) return;

        int threads = config.getChunkMeshingThreads();
        // Core and maximum sizes are equal and the work queue is unbounded, so the pool never
        // grows past the configured count. Extra builds wait in the queue.
        meshThreadPool = new ThreadPoolExecutor(
            threads, threads,
            60L, TimeUnit.SECONDS,
            new LinkedBlockingQueue<>(),
            r -> {
                Thread t = new Thread(r, "PriteMex-Mesher");
                // Daemon threads, so a pending mesh build never keeps the JVM alive at exit.
                t.setDaemon(true);
                return t;
            }
        );

        initialized = true;
        PriteMexMod.LOGGER.info("[PriteMex] ChunkRenderer initialized with {} meshing threads", threads);
    }

    /**
     * Schedule a chunk for mesh building.
     *
     * @param chunkX chunk X coordinate
     * @param chunkY chunk Y coordinate
     * @param chunkZ chunk Z coordinate
     * @param world  world accessor
     * @param priority task priority (higher = more urgent)
     */
    public void scheduleChunkMesh(int chunkX, int chunkY, int chunkZ, class_1920 world, int priority) {
        long key = chunkKey(chunkX, chunkY, chunkZ);
        RenderedChunk existing = chunks.get(key);

        // Missing, dirty or never-uploaded chunks are built. Every such call submits a build, even
        // when one for the same key is still running; the older one's result is then dropped.
        if (existing != null && existing.isUpToDate()) return;

        MeshTask task = new MeshTask(chunkX, chunkY, chunkZ, world, priority);
        newestTasks.put(key, task);
        meshQueue.offer(task);
        chunkQueueSize.incrementAndGet();

        // Runs a build on a mesher thread: the most urgent task waiting, not necessarily this one.
        // clearAll() may have emptied the queue. initialize() must have run first, otherwise
        // meshThreadPool is still null here.
        meshThreadPool.submit(() -> {
            MeshTask next = meshQueue.poll();
            try {
                if (next == null) return;
                MeshBuilder.MeshData data = meshBuilder.buildChunkMesh(next.world, next.chunkX, next.chunkY, next.chunkZ);
                uploadMesh(chunkKey(next.chunkX, next.chunkY, next.chunkZ), next, data);
            } catch (Exception e) {
                PriteMexMod.LOGGER.error("[PriteMex] Chunk mesh build failed ({},{},{})", next.chunkX, next.chunkY, next.chunkZ, e);
            } finally {
                // Decremented in finally so that failed builds also leave the count. The count
                // tracks builds that were submitted but have not finished.
                chunkQueueSize.decrementAndGet();
            }
        });
    }

    /**
     * Hand finished mesh data to the chunk; the GPU upload happens later on the render thread.
     */
    private synchronized void uploadMesh(long key, MeshTask task, MeshBuilder.MeshData data) {
        // Called from mesher threads, so no GL calls here. Only the newest build of a chunk that is
        // still loaded lands; unloadChunk and clearAll hold the same lock. Empty results are
        // dropped, so the chunk keeps whatever mesh it last uploaded.
        if (!newestTasks.remove(key, task) || data.isEmpty()) return;
        RenderedChunk chunk = chunks.computeIfAbsent(key, k -> new RenderedChunk(task.chunkX, task.chunkY, task.chunkZ));
        chunk.setPendingData(data);
    }

    /**
     * Render all visible chunks.
     *
     * @param mvpMatrix combined model-view-projection matrix
     */
    public void renderChunks(float[] mvpMatrix) {
        // Stats describe only the latest frame. They stay zero when the terrain shader is missing.
        drawCallCount.set(0);
        totalVertexCount.set(0);

        ShaderPipeline.ShaderProgram terrainShader = shaderPipeline.getProgram("terrain");
        if (terrainShader == null) return;

        terrainShader.use();
        terrainShader.setUniformMatrix4fv("uMVP", mvpMatrix);
        // The sampler reads texture unit 0.
        terrainShader.setUniform1i("uTexture", 0);

        for (RenderedChunk chunk : chunks.values()) {
            // Upload pending mesh data
            if (chunk.hasPendingData()) {
                // Upload comes before the ready check because the upload is what sets ready, so a
                // new chunk can be drawn in the same frame.
                chunk.uploadPendingData(bufferPool);
            }

            if (!chunk.isReady()) continue;

            // Frustum cull the chunk
            float minX = chunk.chunkX * 16f, minY = chunk.chunkY * 16f, minZ = chunk.chunkZ * 16f;
            if (config.isFrustumCulling() && !frustumCuller.isAabbVisible(
                minX, minY, minZ, minX + 16, minY + 16, minZ + 16)) {
                continue;
            }

            // Meshes are section-local, so each section's origin is set per draw.
            terrainShader.setUniform3f("uSectionOrigin", minX, minY, minZ);
            // Draw the chunk
            chunk.draw();
            drawCallCount.incrementAndGet();
            totalVertexCount.addAndGet(chunk.getVertexCount());
        }

        // Unbind shader to avoid polluting game state
        org.lwjgl.opengl.GL20.glUseProgram(0);
    }

    /**
     * Mark a chunk as dirty (its contents need re-meshing).
     */
    public void invalidateChunk(int chunkX, int chunkY, int chunkZ) {
        long key = chunkKey(chunkX, chunkY, chunkZ);
        RenderedChunk chunk = chunks.get(key);
        if (chunk != null) {
            // This also clears ready, so the chunk is not drawn until its next mesh is uploaded.
            chunk.markDirty();
        }
    }

    /**
     * Remove a chunk from the renderer and free its GPU buffers.
     */
    public synchronized void unloadChunk(int chunkX, int chunkY, int chunkZ) {
        long key = chunkKey(chunkX, chunkY, chunkZ);
        newestTasks.remove(key);
        // The chunk is removed from the map before its GL objects are deleted. The deletes must
        // run on the thread that holds the GL context.
        RenderedChunk chunk = chunks.remove(key);
        if (chunk != null) {
            chunk.delete(bufferPool);
        }
    }

    /**
     * Clear all renderer-managed chunks.
     */
    public synchronized void clearAll() {
        newestTasks.clear();
        for (RenderedChunk chunk : chunks.values()) {
            chunk.delete(bufferPool);
        }
        chunks.clear();
        meshQueue.clear();
    }

    /** Shut down the thread pool */
    public void shutdown() {
        if (meshThreadPool != null) {
            // Interrupts running builds; queued builds are never started.
            meshThreadPool.shutdownNow();
        }
        clearAll();
        initialized = false;
    }

    // ---- Stats ----
    public int getDrawCallCount() { return drawCallCount.get(); }
    public long getTotalVertexCount() { return totalVertexCount.get(); }
    public int getChunkQueueSize() { return chunkQueueSize.get(); }

    // ---- Helpers ----
    private static long chunkKey(int cx, int cy, int cz) {
        // Each axis keeps its low 20 bits in its own field of a 60-bit key, so negatives survive
        // as two's complement. For example, (-1, 0, 2) gives 0x0FFFFF0000000002. Coordinates that
        // differ by a multiple of 2^20 share a key.
        return ((long)(cx & 0xFFFFF) << 40) | ((long)(cy & 0xFFFFF) << 20) | (cz & 0xFFFFF);
    }

    // ---- Inner classes ----

    private static class MeshTask implements Comparable<MeshTask> {
        final int chunkX, chunkY, chunkZ;
        final class_1920 world;
        final int priority;

        MeshTask(int x, int y, int z, class_1920 world, int priority) {
            this.chunkX = x;
            this.chunkY = y;
            this.chunkZ = z;
            this.world = world;
            this.priority = priority;
        }

        @Override
        public int compareTo(MeshTask other) {
            // The arguments are swapped so that a PriorityBlockingQueue, which takes the least
            // element first, yields priority 5 before priority 2.
            return Integer.compare(other.priority, this.priority); // Higher priority = dequeued first
        }
    }

    private static class RenderedChunk {
        final int chunkX, chunkY, chunkZ;
        /**
         * -1 means no GL object exists yet; delete() restores it.
         */
        private int vao = -1;
        private int vbo = -1;
        private int ibo = -1;
        private int indexCount = 0;
        private int vertexCount = 0;
        private boolean ready = false;
        private boolean dirty = true;
        /**
         * Volatile because mesher threads write this field and the render thread reads it.
         */
        private volatile MeshBuilder.MeshData pendingData = null;

        RenderedChunk(int cx, int cy, int cz) {
            this.chunkX = cx;
            this.chunkY = cy;
            this.chunkZ = cz;
        }

        void setPendingData(MeshBuilder.MeshData data) {
            this.pendingData = data;
        }

        boolean hasPendingData() {
            return pendingData != null;
        }

        void uploadPendingData(BufferPool pool) {
            MeshBuilder.MeshData data = pendingData;
            // Clearing the slot means each mesh is uploaded only once.
            pendingData = null;

            // Empty data returns before any GL call and leaves ready and the existing buffers
            // unchanged.
            if (data == null || data.isEmpty()) return;

            // Create VAO
            if (vao == -1) vao = org.lwjgl.opengl.GL30.glGenVertexArrays();
            // The VAO must be bound first so that the attribute layout and element buffer binding
            // below are stored in it.
            org.lwjgl.opengl.GL30.glBindVertexArray(vao);

            // Upload VBO
            if (vbo == -1) vbo = org.lwjgl.opengl.GL15.glGenBuffers();
            org.lwjgl.opengl.GL15.glBindBuffer(org.lwjgl.opengl.GL15.GL_ARRAY_BUFFER, vbo);
            // Reused buffer names get new storage sized to this mesh.
            org.lwjgl.opengl.GL15.glBufferData(
                org.lwjgl.opengl.GL15.GL_ARRAY_BUFFER, data.getVertices(), org.lwjgl.opengl.GL15.GL_DYNAMIC_DRAW
            );

            // Vertex layout: 3 pos + 2 uv + 4 color + 1 light = 10 floats
            int stride = 40; // 10 floats * 4 bytes
            // Byte offsets are float counts times 4: position at 0, uv at 12 (3 floats), color at
            // 20 (5 floats) and light at 36 (9 floats). This must match the write order in
            // MeshBuilder.addVertex.
            org.lwjgl.opengl.GL20.glVertexAttribPointer(0, 3, org.lwjgl.opengl.GL11.GL_FLOAT, false, stride, 0);
            org.lwjgl.opengl.GL20.glEnableVertexAttribArray(0);
            org.lwjgl.opengl.GL20.glVertexAttribPointer(1, 2, org.lwjgl.opengl.GL11.GL_FLOAT, false, stride, 12);
            org.lwjgl.opengl.GL20.glEnableVertexAttribArray(1);
            org.lwjgl.opengl.GL20.glVertexAttribPointer(2, 4, org.lwjgl.opengl.GL11.GL_FLOAT, false, stride, 20);
            org.lwjgl.opengl.GL20.glEnableVertexAttribArray(2);
            org.lwjgl.opengl.GL20.glVertexAttribPointer(3, 1, org.lwjgl.opengl.GL11.GL_FLOAT, false, stride, 36);
            org.lwjgl.opengl.GL20.glEnableVertexAttribArray(3);

            // Upload IBO
            if (ibo == -1) ibo = org.lwjgl.opengl.GL15.glGenBuffers();
            // Binding the element buffer while the VAO is bound attaches it to the VAO, and draw()
            // relies on that.
            org.lwjgl.opengl.GL15.glBindBuffer(org.lwjgl.opengl.GL15.GL_ELEMENT_ARRAY_BUFFER, ibo);
            org.lwjgl.opengl.GL15.glBufferData(
                org.lwjgl.opengl.GL15.GL_ELEMENT_ARRAY_BUFFER, data.getIndices(), org.lwjgl.opengl.GL15.GL_DYNAMIC_DRAW
            );

            indexCount = data.getIndexCount();
            vertexCount = data.getVertexCount();

            // Unbound before returning so that later GL code cannot change this VAO.
            org.lwjgl.opengl.GL30.glBindVertexArray(0);
            ready = true;
            dirty = false;
        }

        void draw() {
            if (!ready || vao == -1) return;
            org.lwjgl.opengl.GL30.glBindVertexArray(vao);
            // GL_UNSIGNED_INT matches the int[] index data, and offset 0 reads from the start of
            // the bound element buffer.
            org.lwjgl.opengl.GL11.glDrawElements(
                org.lwjgl.opengl.GL11.GL_TRIANGLES, indexCount, org.lwjgl.opengl.GL11.GL_UNSIGNED_INT, 0
            );
            org.lwjgl.opengl.GL30.glBindVertexArray(0);
        }

        void markDirty() { dirty = true; ready = false; }
        boolean isUpToDate() { return ready && !dirty; }
        boolean isReady() { return ready; }
        int getVertexCount() { return vertexCount; }

        void delete(BufferPool pool) {
            // Each handle goes back to -1, so a repeated delete() does nothing and a later upload
            // generates new objects.
            if (vao != -1) { org.lwjgl.opengl.GL30.glDeleteVertexArrays(vao); vao = -1; }
            if (vbo != -1) { org.lwjgl.opengl.GL15.glDeleteBuffers(vbo); vbo = -1; }
            if (ibo != -1) { org.lwjgl.opengl.GL15.glDeleteBuffers(ibo); ibo = -1; }
            ready = false;
        }
    }
}
