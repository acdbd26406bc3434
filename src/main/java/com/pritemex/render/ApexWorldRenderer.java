/*
 * Owns PriteMex's render subsystems and drives them once per frame. The constructor takes the
 * config, buffer pool and shader pipeline. initialize() then builds the frustum culler, entity
 * culler, lighting engine, mesh builder and chunk renderer, each wired to those made before it.
 * Callers feed in world, chunk and block events, which become mesh schedules ranked by distance
 * from the player. renderWorld updates culling, frame timing and adaptive quality before drawing
 * chunks, and the FPS and frame-time history it keeps also feed the debug overlay.
 */
package com.pritemex.render;

import com.pritemex.PriteMexMod;
import com.pritemex.config.ApexConfig;

import java.util.ArrayDeque;
import java.util.Deque;

import net.minecraft.class_1657;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_243;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_638;

import org.lwjgl.opengl.GL11;

/**
 * Top-level integration class that wires together all PriteMex subsystems
 * and provides the main rendering loop.
 */
public class ApexWorldRenderer {

    /**
     * Read again on every frame by the timing, quality, prediction and overlay code, not only at
     * initialize().
     */
    private final ApexConfig config;
    private final BufferPool bufferPool;
    private final ShaderPipeline shaderPipeline;

    /**
     * Null until initialize(); the public methods that use them either return on !initialized or
     * check for null first.
     */
    private FrustumCuller frustumCuller;
    private EntityCuller entityCuller;
    private LightingEngine lightingEngine;
    private MeshBuilder meshBuilder;
    private ChunkRenderer chunkRenderer;

    // Frame timing
    private final Deque<Long> frameTimes = new ArrayDeque<>();
    /**
     * Seeded at construction, so the first renderWorld delta also spans the time before rendering
     * began.
     */
    private long lastFrameNanos = System.nanoTime();
    private float smoothedFps = 0f;
    /**
     * Counts frames below 85% of the FPS target. Only a downgrade or a frame above 115% resets it,
     * so frames in between neither add to it nor clear it.
     */
    private int adaptiveDowngradeTimer = 0;
    /**
     * Starts at 2 and moves one step at a time. It is lowered no further than 0 and raised only
     * while below the config's shader quality.
     */
    private int currentQualityLevel = 2;

    // GPU memory tracking
    private long gpuMemoryUsedBytes = 0;

    private boolean initialized = false;

    public ApexWorldRenderer(ApexConfig config, BufferPool bufferPool,
                              ShaderPipeline shaderPipeline) {
        this.config = config;
        this.bufferPool = bufferPool;
        this.shaderPipeline = shaderPipeline;
    }

    /**
     * Called once OpenGL context is ready.
     */
    public void initialize(class_310 client) {
        // Repeat calls do nothing. After shutdown() clears the flag, a new call builds fresh
        // subsystems.
        if (initialized) return;

        bufferPool.initialize();

        // Order matters: the frustum culler must exist before the entity culler and chunk renderer
        // that receive it, and the lighting engine before the mesh builder.
        frustumCuller = new FrustumCuller();
        // The entity culler, lighting engine and mesh builder receive config values as they are at
        // this call; only the chunk renderer receives the config object itself.
        entityCuller = new EntityCuller(frustumCuller, config.getTileEntityRenderDistance(), config.isEntityCulling());
        lightingEngine = new LightingEngine(config.isSmoothLighting(), config.isAmbientOcclusion());
        meshBuilder = new MeshBuilder(lightingEngine, config.isGreedyMeshing());
        chunkRenderer = new ChunkRenderer(config, bufferPool, meshBuilder, frustumCuller, shaderPipeline);
        chunkRenderer.initialize();

        initialized = true;
        PriteMexMod.LOGGER.info("[PriteMex] ApexWorldRenderer fully initialized");
    }

    /**
     * Called when a new world is loaded.
     */
    public void onWorldLoad(class_638 world) {
        // Not gated on initialized. Before initialize() chunkRenderer is null, so only the log
        // line runs.
        if (chunkRenderer != null) chunkRenderer.clearAll();
        PriteMexMod.LOGGER.info("[PriteMex] World loaded, chunk cache cleared");
    }

    /**
     * Called when the current world is unloaded.
     */
    public void onWorldUnload() {
        if (chunkRenderer != null) chunkRenderer.clearAll();
    }

    /**
     * Called when a chunk finishes loading.
     */
    public void onChunkLoaded(int chunkX, int chunkZ, class_638 world) {
        if (!initialized || world == null) return;

        // Every section from minY up to but not including maxY is scheduled. getPriority ignores
        // sectionY, so all sections of one column share a rank.
        int minY = world.method_32891();
        int maxY = world.method_31597();

        for (int sectionY = minY; sectionY < maxY; sectionY++) {
            int priority = getPriority(chunkX, sectionY, chunkZ);
            chunkRenderer.scheduleChunkMesh(chunkX, sectionY, chunkZ, world, priority);
        }
    }

    /**
     * Called when a chunk is unloaded.
     */
    public void onChunkUnloaded(int chunkX, int chunkZ, class_638 world) {
        if (!initialized || world == null) return;

        int minY = world.method_32891();
        int maxY = world.method_31597();

        // Uses the same section range as onChunkLoaded, so each section scheduled there is
        // unloaded here.
        for (int sectionY = minY; sectionY < maxY; sectionY++) {
            chunkRenderer.unloadChunk(chunkX, sectionY, chunkZ);
        }
    }

    /**
     * Called when a block in the world changes -> rebuild affected chunk, and any neighbour it borders.
     */
    public void onBlockChanged(class_2338 pos, class_638 world) {
        if (!initialized || world == null) return;

        // >> 4 floors, so negative coordinates land in the right section: x = -1 gives -1, x = 15
        // gives 0 and x = 16 gives 1.
        int cx = pos.method_10263() >> 4;
        int cy = pos.method_10264() >> 4;
        int cz = pos.method_10260() >> 4;

        chunkRenderer.invalidateChunk(cx, cy, cz);
        // The highest priority: getPriority returns values just below it, for example MAX_VALUE - 4
        // at two chunks away, so the change is meshed before any section waiting by distance.
        chunkRenderer.scheduleChunkMesh(cx, cy, cz, world, Integer.MAX_VALUE);

        // A block on a section's border also decides which faces of the section beside it are exposed.
        for (class_2350 dir : class_2350.values()) {
            class_2338 n = pos.method_10093(dir);
            int nx = n.method_10263() >> 4, ny = n.method_10264() >> 4, nz = n.method_10260() >> 4;
            // Only neighbours in another section are rebuilt. A block at x = 17 has its x = 16
            // neighbour in the same section 1, which is skipped. A block at x = 16 has its x = 15
            // neighbour in section 0, which is rebuilt.
            if (nx == cx && ny == cy && nz == cz) continue;
            chunkRenderer.invalidateChunk(nx, ny, nz);
            chunkRenderer.scheduleChunkMesh(nx, ny, nz, world, Integer.MAX_VALUE);
        }
    }

    /**
     * Primary render call.
     * @param mvpMatrix model-view-projection matrix for this frame.
     */
    public void renderWorld(float[] mvpMatrix) {
        // Skips the whole frame before initialize(). Afterwards the frustum is updated first, so
        // renderChunks culls with this frame's matrix, and frame timing runs before adaptive
        // quality because the latter reads smoothedFps.
        if (!initialized) return;

        // Update frustum culler
        frustumCuller.update(mvpMatrix);

        // Update frame time
        updateFrameTime();

        // Handle adaptive quality
        handleAdaptiveQuality();

        // Handle predictive chunk loading
        handlePredictiveChunkLoading();

        // Enable depth testing and culling
        GL11.glEnable(GL11.GL_DEPTH_TEST);
        // LEQUAL lets a fragment at exactly the stored depth pass. The depth and cull-face states
        // set here stay in effect after this method returns.
        GL11.glDepthFunc(GL11.GL_LEQUAL);
        GL11.glEnable(GL11.GL_CULL_FACE);
        GL11.glCullFace(GL11.GL_BACK);

        // Render all chunks
        chunkRenderer.renderChunks(mvpMatrix);

        // Track GPU memory
        gpuMemoryUsedBytes = bufferPool.getUsedBytes();
    }

    /**
     * Turns the time since the previous call into smoothedFps, either as a moving average over
     * recent deltas or from this delta alone.
     */
    private void updateFrameTime() {
        long now = System.nanoTime();
        long delta = now - lastFrameNanos;
        lastFrameNanos = now;

        if (config.isFrameTimeSmoothing()) {
            frameTimes.addLast(delta);
            while (frameTimes.size() > config.getFrameTimeSmoothingFrames()) {
                frameTimes.pollFirst();
            }
            long sum = 0;
            for (long t : frameTimes) sum += t;
            // Example: with a limit of 3 and deltas of 16, 17 and 18 ms, the average is 17 ms and
            // smoothedFps is about 58.8.
            float avgNs = (float) sum / frameTimes.size();
            smoothedFps = avgNs > 0 ? 1_000_000_000f / avgNs : 0f;
        } else {
            // A zero delta, which happens when two calls read the same nanoTime, gives 0 instead
            // of infinity.
            smoothedFps = delta > 0 ? 1_000_000_000f / delta : 0f;
        }
    }

    /**
     * With a target of 60, frames below 51 FPS count toward a downgrade and frames above 69 FPS
     * raise quality.
     */
    private void handleAdaptiveQuality() {
        if (!config.isAdaptiveQualityScaling()) return;

        int target = config.getAdaptiveFpsTarget();
        if (smoothedFps < target * 0.85f) {
            adaptiveDowngradeTimer++;
            // The timer must exceed 60, so the 61st counted frame lowers the level by one and
            // restarts the count. At level 0 the count keeps growing without effect.
            if (adaptiveDowngradeTimer > 60 && currentQualityLevel > 0) {
                currentQualityLevel--;
                adaptiveDowngradeTimer = 0;
                PriteMexMod.LOGGER.debug("[PriteMex] Adaptive quality reduced to level {}", currentQualityLevel);
            }
        } else if (smoothedFps > target * 1.15f) {
            adaptiveDowngradeTimer = 0;
            // Upgrades take no timer and happen one level per frame above the upper bound, until
            // the config's shader quality is reached.
            if (currentQualityLevel < config.getShaderQuality()) {
                currentQualityLevel++;
            }
        }
    }

    /**
     * Schedules meshes around where the player will be after 60 ticks at the current velocity, so
     * those sections are queued before the player arrives.
     */
    private void handlePredictiveChunkLoading() {
        if (!config.isPredictiveChunkLoading()) return;

        class_310 client = class_310.method_1551();
        if (client.field_1724 == null || client.field_1687 == null) return;

        class_1657 player = client.field_1724;
        class_243 vel = player.method_18798();
        if (vel.method_1027() < 0.01) return; // Player standing still

        // Predict position 60 ticks ahead
        double predX = player.method_23317() + vel.field_1352 * 60;
        // Example: x = 100 with a velocity of 0.2 per tick gives 112, which is chunk column 7.
        // Vertical motion is not used.
        double predZ = player.method_23321() + vel.field_1350 * 60;
        int predChunkX = (int) predX >> 4;
        int predChunkZ = (int) predZ >> 4;

        // Pre-schedule chunks in the predicted area
        class_638 world = client.field_1687;
        int minY = world.method_32891();
        int maxY = world.method_31597();

        // A 5 x 5 block of columns around the predicted column, each across the full section
        // range, gives 25 × (maxY - minY) schedules on every frame while the player moves.
        for (int dx = -2; dx <= 2; dx++) {
            for (int dz = -2; dz <= 2; dz++) {
                for (int sY = minY; sY < maxY; sY++) {
                    // Subtracting 10 ranks these below a section at the same distance scheduled by
                    // onChunkLoaded.
                    chunkRenderer.scheduleChunkMesh(
                            predChunkX + dx, sY, predChunkZ + dz, world,
                            getPriority(predChunkX + dx, sY, predChunkZ + dz) - 10);
                }
            }
        }
    }

    /**
     * Ranks a section by squared horizontal distance from the player's column; height is ignored.
     */
    private int getPriority(int chunkX, int chunkY, int chunkZ) {
        class_310 client = class_310.method_1551();
        // Without a player, every section gets the same rank of 0.
        if (client.field_1724 == null) return 0;

        int playerChunkX = (int) client.field_1724.method_23317() >> 4;
        int playerChunkZ = (int) client.field_1724.method_23321() >> 4;
        int dx = chunkX - playerChunkX;
        int dz = chunkZ - playerChunkZ;
        int distSq = dx * dx + dz * dz;

        // Example: a column 3 east and 4 south gives distSq 25 and priority MAX_VALUE - 25, while
        // the player's own column gets MAX_VALUE.
        return Integer.MAX_VALUE - distSq; // Closer chunks get higher priority
    }

    /**
     * Renders the debug overlay with FPS and stats.
     */
    public void renderDebugOverlay(class_332 ctx) {
        // Returns before initialize(), when chunkRenderer would still be null.
        if (!initialized) return;

        class_310 client = class_310.method_1551();
        if (client.field_1772 == null) return;

        // Lines stack downward from (4, 4). y advances by 10 only after a line is drawn, so hidden
        // lines leave no gap.
        int x = 4;
        int y = 4;
        int lineHeight = 10;

        if (config.isShowFpsCounter()) {
            ctx.method_51433(client.field_1772,
                    String.format("PriteMex FPS: %.1f", smoothedFps),
                    x, y, 0x00FF00, true);
            y += lineHeight;
        }

        if (config.isShowChunkQueueSize()) {
            ctx.method_51433(client.field_1772,
                    "Chunk Queue: " + chunkRenderer.getChunkQueueSize(),
                    x, y, 0xFFFF00, true);
            y += lineHeight;
        }

        if (config.isShowDrawCallCount()) {
            ctx.method_51433(client.field_1772,
                    "Draw Calls: " + chunkRenderer.getDrawCallCount(),
                    x, y, 0xFF8800, true);
            y += lineHeight;
        }

        if (config.isShowVertexCount()) {
            ctx.method_51433(client.field_1772,
                    "Vertices: " + chunkRenderer.getTotalVertexCount(),
                    x, y, 0x88FFFF, true);
            y += lineHeight;
        }

        if (config.isShowGpuMemoryUsage()) {
            ctx.method_51433(client.field_1772,
                    String.format("GPU Mem: %.1f MB", gpuMemoryUsedBytes / (1024.0 * 1024.0)),
                    x, y, 0xFF88FF, true);
            y += lineHeight;
        }

        // The graph starts just below the last line drawn.
        if (config.isShowFrameTimeGraph()) {
            renderFrameTimeGraph(ctx, x, y);
        }
    }

    /**
     * Draws a 120 × 30 translucent panel with one 2-pixel-wide bar per stored frame time, oldest
     * on the left.
     */
    private void renderFrameTimeGraph(class_332 ctx, int startX, int startY) {
        int width = 120;
        int height = 30;
        // Background
        ctx.method_25294(startX, startY, startX + width, startY + height, 0x80000000);

        // Math.max(1, ...) keeps a target of 0 from dividing by zero.
        float targetNs = 1_000_000_000f / Math.max(1, config.getAdaptiveFpsTarget());
        int i = 0;
        // frameTimes only grows while frame-time smoothing is on. Otherwise it keeps what it last
        // held, which is nothing if smoothing was never on.
        for (long t : frameTimes) {
            // A bar reaches full height at twice the target frame time. At a 60 FPS target that is
            // about 33.3 ms, so a 20 ms frame gives ratio 0.6 and an 18-pixel bar.
            float ratio = Math.min(1f, t / (targetNs * 2));
            int barH = (int) (ratio * height);
            // Green below 0.75, yellow below 1 and red when capped: a 30 ms frame at a 60 target
            // is 0.9 and shows yellow.
            int color = ratio < 0.75f ? 0xFF00FF00 : (ratio < 1f ? 0xFFFFFF00 : 0xFFFF0000);
            // Bars are spaced width / frame count apart; with 60 frames that is 2 pixels, so the
            // bars touch.
            int bx = startX + (i * (width / config.getFrameTimeSmoothingFrames()));
            ctx.method_25294(bx, startY + height - barH, bx + 2, startY + height, color);
            i++;
        }
    }

    /**
     * Only the chunk renderer is shut down. Once the flag is cleared, renderWorld, the overlay and
     * the mixin hooks return early.
     */
    public void shutdown() {
        if (chunkRenderer != null) chunkRenderer.shutdown();
        initialized = false;
        PriteMexMod.LOGGER.info("[PriteMex] ApexWorldRenderer shut down");
    }

    public FrustumCuller getFrustumCuller() { return frustumCuller; }
    public EntityCuller getEntityCuller() { return entityCuller; }
    public ChunkRenderer getChunkRenderer() { return chunkRenderer; }
    public float getSmoothedFps() { return smoothedFps; }
    public boolean isInitialized() { return initialized; }
}
