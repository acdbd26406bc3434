/*
 * Holds every tunable setting as a plain field and stores them as pretty-printed JSON in
 * pritemex.json in the Fabric config directory. load reads that file with Gson and falls back to a
 * fresh default instance, which it writes straight back out; save serializes the current fields.
 * Setters clamp numbers to fixed ranges, but Gson fills the fields directly, so values read from
 * the file skip those ranges. The mod loads one instance at startup, and the settings screen edits
 * and saves that same instance.
 */
package com.pritemex.config;

import com.pritemex.PriteMexMod;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.file.Files;
import java.nio.file.Path;

import net.fabricmc.loader.api.FabricLoader;

/**
 * PriteMex configuration system.
 * Persists settings to pritemex.json in the config directory.
 * Provides all tunable options for quality, performance, and debug overlay.
 */
public class ApexConfig {

    /**
     * Shared by load and save; pretty printing writes one field per line.
     */
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    /**
     * Resolved once when the class loads; load and save both use this path.
     */
    private static final Path CONFIG_PATH = FabricLoader.getInstance()
            .getConfigDir().resolve("pritemex.json");

    // ---- Rendering ----
    private int renderDistance = 12;
    private int shaderQuality = 2;          // 0=Low, 1=Medium, 2=High, 3=Ultra
    private boolean smoothLighting = true;
    private boolean ambientOcclusion = true;
    private int vSyncMode = 1;              // 0=Off, 1=On, 2=Adaptive
    private int fpsTarget = 0;              // 0=Unlimited

    // ---- Performance ----
    private int chunkMeshingThreads = Math.max(1, Runtime.getRuntime().availableProcessors() / 2);
    /**
     * Read once at startup to size the BufferPool; the default is 512.
     */
    private int bufferPoolSizeMB = 512;
    private boolean entityCulling = true;
    private boolean particleCulling = true;
    private int lodLevels = 3;
    private boolean greedyMeshing = true;
    private boolean frustumCulling = true;
    private boolean occlusionCulling = true;
    private int tileEntityRenderDistance = 64;
    private boolean predictiveChunkLoading = true;

    // ---- Advanced ----
    private boolean adaptiveQualityScaling = true;
    private int adaptiveFpsTarget = 60;
    private boolean chunkMeshCompression = true;
    private int gpuMemoryBudgetMB = 2048;
    private boolean bindlessTextures = false;
    private boolean indirectRendering = true;
    private boolean persistentMappedBuffers = true;
    private boolean frameTimeSmoothing = true;
    private int frameTimeSmoothingFrames = 8;

    // ---- Debug ----
    private boolean debugOverlayEnabled = false;
    private boolean showFpsCounter = true;
    private boolean showFrameTimeGraph = false;
    private boolean showChunkQueueSize = false;
    private boolean showGpuMemoryUsage = false;
    private boolean showDrawCallCount = false;
    private boolean showVertexCount = false;

    /**
     * Returns the parsed file when it exists and yields a non-null object, and otherwise returns
     * the defaults. Fields missing from the JSON keep their initializer values, because Gson
     * builds the object through the no-arg constructor.
     */
    public static ApexConfig load() {
        if (Files.exists(CONFIG_PATH)) {
            try (Reader reader = Files.newBufferedReader(CONFIG_PATH)) {
                ApexConfig cfg = GSON.fromJson(reader, ApexConfig.class);
                // fromJson gives null for an empty file, which then falls through to the defaults
                // path.
                if (cfg != null) {
                    PriteMexMod.LOGGER.info("[PriteMex] Config loaded from {}", CONFIG_PATH);
                    return cfg;
                }
            } catch (IOException | JsonParseException e) {
                PriteMexMod.LOGGER.error("[PriteMex] Failed to load config", e);
            }
        }
        // Reached when the file is missing, empty or unreadable; writing the defaults at once
        // means the next start finds a file to load.
        ApexConfig defaults = new ApexConfig();
        defaults.save();
        return defaults;
    }

    /**
     * Creates the config directory if needed, then overwrites the whole file with the current
     * fields. An IOException is logged and swallowed, so callers get no sign that saving failed.
     */
    public void save() {
        try {
            Files.createDirectories(CONFIG_PATH.getParent());
            try (Writer writer = Files.newBufferedWriter(CONFIG_PATH)) {
                GSON.toJson(this, writer);
            }
        } catch (IOException e) {
            PriteMexMod.LOGGER.error("[PriteMex] Failed to save config", e);
        }
    }

    // --- Getters & Setters ---

    public int getRenderDistance() { return renderDistance; }
    /**
     * Clamps to 2..64: for example, 100 becomes 64 and 0 becomes 2. The screen slider uses the
     * same bounds.
     */
    public void setRenderDistance(int v) { this.renderDistance = Math.max(2, Math.min(64, v)); }

    public int getShaderQuality() { return shaderQuality; }
    public void setShaderQuality(int v) { this.shaderQuality = Math.max(0, Math.min(3, v)); }

    public boolean isSmoothLighting() { return smoothLighting; }
    public void setSmoothLighting(boolean v) { this.smoothLighting = v; }

    public boolean isAmbientOcclusion() { return ambientOcclusion; }
    public void setAmbientOcclusion(boolean v) { this.ambientOcclusion = v; }

    public int getvSyncMode() { return vSyncMode; }
    /**
     * Clamped to 0..2, matching the modes listed in the field comment.
     */
    public void setvSyncMode(int v) { this.vSyncMode = Math.max(0, Math.min(2, v)); }

    public int getFpsTarget() { return fpsTarget; }
    /**
     * Only negatives are clamped, to 0, which the field comment marks as unlimited; there is no
     * upper limit.
     */
    public void setFpsTarget(int v) { this.fpsTarget = Math.max(0, v); }

    /**
     * The default is half the available processors, at least 1: 8 processors give 4, and 1
     * processor gives 0, which is raised to 1.
     */
    public int getChunkMeshingThreads() { return chunkMeshingThreads; }
    public void setChunkMeshingThreads(int v) { this.chunkMeshingThreads = Math.max(1, Math.min(32, v)); }

    public int getBufferPoolSizeMB() { return bufferPoolSizeMB; }
    /**
     * Clamped to 64..4096 MB. The pool is sized from this value only during startup, so a later
     * change affects the next start.
     */
    public void setBufferPoolSizeMB(int v) { this.bufferPoolSizeMB = Math.max(64, Math.min(4096, v)); }

    public boolean isEntityCulling() { return entityCulling; }
    public void setEntityCulling(boolean v) { this.entityCulling = v; }

    public boolean isParticleCulling() { return particleCulling; }
    public void setParticleCulling(boolean v) { this.particleCulling = v; }

    public int getLodLevels() { return lodLevels; }
    /**
     * LOD stages clamp to 1..8, so a requested 0 becomes 1.
     */
    public void setLodLevels(int v) { this.lodLevels = Math.max(1, Math.min(8, v)); }

    public boolean isGreedyMeshing() { return greedyMeshing; }
    public void setGreedyMeshing(boolean v) { this.greedyMeshing = v; }

    public boolean isFrustumCulling() { return frustumCulling; }
    public void setFrustumCulling(boolean v) { this.frustumCulling = v; }

    public boolean isOcclusionCulling() { return occlusionCulling; }
    public void setOcclusionCulling(boolean v) { this.occlusionCulling = v; }

    public int getTileEntityRenderDistance() { return tileEntityRenderDistance; }
    public void setTileEntityRenderDistance(int v) { this.tileEntityRenderDistance = Math.max(16, Math.min(256, v)); }

    public boolean isPredictiveChunkLoading() { return predictiveChunkLoading; }
    public void setPredictiveChunkLoading(boolean v) { this.predictiveChunkLoading = v; }

    public boolean isAdaptiveQualityScaling() { return adaptiveQualityScaling; }
    public void setAdaptiveQualityScaling(boolean v) { this.adaptiveQualityScaling = v; }

    public int getAdaptiveFpsTarget() { return adaptiveFpsTarget; }
    /**
     * Range 10..300, so a value of 5 becomes 10.
     */
    public void setAdaptiveFpsTarget(int v) { this.adaptiveFpsTarget = Math.max(10, Math.min(300, v)); }

    public boolean isChunkMeshCompression() { return chunkMeshCompression; }
    public void setChunkMeshCompression(boolean v) { this.chunkMeshCompression = v; }

    public int getGpuMemoryBudgetMB() { return gpuMemoryBudgetMB; }
    public void setGpuMemoryBudgetMB(int v) { this.gpuMemoryBudgetMB = Math.max(256, Math.min(16384, v)); }

    public boolean isBindlessTextures() { return bindlessTextures; }
    public void setBindlessTextures(boolean v) { this.bindlessTextures = v; }

    public boolean isIndirectRendering() { return indirectRendering; }
    public void setIndirectRendering(boolean v) { this.indirectRendering = v; }

    public boolean isPersistentMappedBuffers() { return persistentMappedBuffers; }
    public void setPersistentMappedBuffers(boolean v) { this.persistentMappedBuffers = v; }

    public boolean isFrameTimeSmoothing() { return frameTimeSmoothing; }
    public void setFrameTimeSmoothing(boolean v) { this.frameTimeSmoothing = v; }

    public int getFrameTimeSmoothingFrames() { return frameTimeSmoothingFrames; }
    /**
     * At least 1 frame and at most 64, so a requested 0 becomes 1.
     */
    public void setFrameTimeSmoothingFrames(int v) { this.frameTimeSmoothingFrames = Math.max(1, Math.min(64, v)); }

    /**
     * The HUD callback checks this on each frame to decide whether to draw the debug overlay.
     */
    public boolean isDebugOverlayEnabled() { return debugOverlayEnabled; }
    public void setDebugOverlayEnabled(boolean v) { this.debugOverlayEnabled = v; }

    public boolean isShowFpsCounter() { return showFpsCounter; }
    public void setShowFpsCounter(boolean v) { this.showFpsCounter = v; }

    public boolean isShowFrameTimeGraph() { return showFrameTimeGraph; }
    public void setShowFrameTimeGraph(boolean v) { this.showFrameTimeGraph = v; }

    public boolean isShowChunkQueueSize() { return showChunkQueueSize; }
    public void setShowChunkQueueSize(boolean v) { this.showChunkQueueSize = v; }

    public boolean isShowGpuMemoryUsage() { return showGpuMemoryUsage; }
    public void setShowGpuMemoryUsage(boolean v) { this.showGpuMemoryUsage = v; }

    public boolean isShowDrawCallCount() { return showDrawCallCount; }
    public void setShowDrawCallCount(boolean v) { this.showDrawCallCount = v; }

    public boolean isShowVertexCount() { return showVertexCount; }
    public void setShowVertexCount(boolean v) { this.showVertexCount = v; }
}
