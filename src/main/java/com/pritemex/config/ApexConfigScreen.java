/*
 * Builds the Cloth Config settings screen that edits the one ApexConfig instance held by
 * PriteMexMod. create lays out four categories: Graphics, Performance, Advanced and Debug. Each
 * entry is seeded from the current getter and given a reset default and a save consumer that calls
 * the matching setter. When the user saves, the consumers write through those clamping setters and
 * the saving runnable writes the whole config to disk. Nothing is cached between calls, so each
 * screen shows the values as they are at the moment it opens.
 */
package com.pritemex.config;

import com.pritemex.PriteMexMod;

import me.shedaniel.clothconfig2.api.ConfigBuilder;
import me.shedaniel.clothconfig2.api.ConfigCategory;
import me.shedaniel.clothconfig2.api.ConfigEntryBuilder;

import net.minecraft.class_2561;
import net.minecraft.class_437;

/**
 * Cloth Config GUI screen for PriteMex.
 * Provides a full in-game settings menu with categories for
 * Graphics, Performance, Advanced, and Debug options.
 */
public class ApexConfigScreen {

    /**
     * Requires PriteMexMod initialization to have run; before that, getInstance returns null
     * and this call throws. Each call builds a new screen that returns to parent when closed.
     */
    public static class_437 create(class_437 parent) {
        // This is the same object the HUD callback reads, so saved changes show up in game without
        // reloading the file.
        ApexConfig config = PriteMexMod.getInstance().getConfig();

        // config::save is bound to this instance. It logs rather than throws on an I/O error, so a
        // failed write leaves the in-memory values changed but the file stale.
        ConfigBuilder builder = ConfigBuilder.create()
                .setParentScreen(parent)
                .setTitle(class_2561.method_43470("PriteMex Configuration"))
                .setSavingRunnable(config::save);

        // One entry builder serves all four categories.
        ConfigEntryBuilder entryBuilder = builder.entryBuilder();

        // ---- Graphics Category ----
        ConfigCategory graphics = builder.getOrCreateCategory(class_2561.method_43470("Graphics"));

        // The slider bounds 2..64 match the clamp in setRenderDistance, so values from the slider
        // pass through unchanged. The default 12 repeats the field initializer and has to be kept
        // in step with it by hand.
        graphics.addEntry(entryBuilder.startIntSlider(
                class_2561.method_43470("Render Distance"),
                config.getRenderDistance(), 2, 64)
                .setDefaultValue(12)
                .setTooltip(class_2561.method_43470("Chunk render distance (overrides game setting)"))
                .setSaveConsumer(config::setRenderDistance)
                .build());

        // The bounds 0..3 match the setter; the tooltip text gives the meaning of each step.
        graphics.addEntry(entryBuilder.startIntSlider(
                class_2561.method_43470("Shader Quality"),
                config.getShaderQuality(), 0, 3)
                .setDefaultValue(2)
                .setTooltip(class_2561.method_43470("0=Low, 1=Medium, 2=High, 3=Ultra"))
                .setSaveConsumer(config::setShaderQuality)
                .build());

        // Boolean toggles pass their value straight to the setters with no clamp; the default true
        // matches the field initializer.
        graphics.addEntry(entryBuilder.startBooleanToggle(
                class_2561.method_43470("Smooth Lighting"),
                config.isSmoothLighting())
                .setDefaultValue(true)
                .setSaveConsumer(config::setSmoothLighting)
                .build());

        graphics.addEntry(entryBuilder.startBooleanToggle(
                class_2561.method_43470("Ambient Occlusion"),
                config.isAmbientOcclusion())
                .setDefaultValue(true)
                .setSaveConsumer(config::setAmbientOcclusion)
                .build());

        // A 0..2 slider, the same range as setvSyncMode.
        graphics.addEntry(entryBuilder.startIntSlider(
                class_2561.method_43470("VSync Mode"),
                config.getvSyncMode(), 0, 2)
                .setDefaultValue(1)
                .setTooltip(class_2561.method_43470("0=Off, 1=On, 2=Adaptive"))
                .setSaveConsumer(config::setvSyncMode)
                .build());

        // A free integer field rather than a slider, so any number can be typed. setFpsTarget
        // turns a negative entry such as -30 into 0 and keeps large values as entered.
        graphics.addEntry(entryBuilder.startIntField(
                class_2561.method_43470("FPS Target (0=Unlimited)"),
                config.getFpsTarget())
                .setDefaultValue(0)
                .setSaveConsumer(config::setFpsTarget)
                .build());

        // ---- Performance Category ----
        ConfigCategory performance = builder.getOrCreateCategory(class_2561.method_43470("Performance"));

        // The default repeats the field initializer's expression, so reset gives half the
        // processors at that moment, at least 1: on 12 processors that is 6. The slider caps at
        // 32, like the setter.
        performance.addEntry(entryBuilder.startIntSlider(
                class_2561.method_43470("Chunk Meshing Threads"),
                config.getChunkMeshingThreads(), 1, 32)
                .setDefaultValue(Math.max(1, Runtime.getRuntime().availableProcessors() / 2))
                .setTooltip(class_2561.method_43470("Number of threads used for building chunk meshes"))
                .setSaveConsumer(config::setChunkMeshingThreads)
                .build());

        // The bounds 64..4096 match setBufferPoolSizeMB. The pool is built from this value only
        // during mod initialization, so a saved change is stored but the existing pool keeps its
        // size.
        performance.addEntry(entryBuilder.startIntSlider(
                class_2561.method_43470("Buffer Pool Size (MB)"),
                config.getBufferPoolSizeMB(), 64, 4096)
                .setDefaultValue(512)
                .setTooltip(class_2561.method_43470("OpenGL VBO pool size in megabytes"))
                .setSaveConsumer(config::setBufferPoolSizeMB)
                .build());

        // Tooltips are set on only some entries; entries without one show just the label.
        performance.addEntry(entryBuilder.startBooleanToggle(
                class_2561.method_43470("Entity Culling"),
                config.isEntityCulling())
                .setDefaultValue(true)
                .setTooltip(class_2561.method_43470("Skip rendering entities outside the view frustum"))
                .setSaveConsumer(config::setEntityCulling)
                .build());

        performance.addEntry(entryBuilder.startBooleanToggle(
                class_2561.method_43470("Particle Culling"),
                config.isParticleCulling())
                .setDefaultValue(true)
                .setSaveConsumer(config::setParticleCulling)
                .build());

        // The range 1..8 matches setLodLevels.
        performance.addEntry(entryBuilder.startIntSlider(
                class_2561.method_43470("LOD Levels"),
                config.getLodLevels(), 1, 8)
                .setDefaultValue(3)
                .setTooltip(class_2561.method_43470("Number of Level-of-Detail stages for distant chunks"))
                .setSaveConsumer(config::setLodLevels)
                .build());

        performance.addEntry(entryBuilder.startBooleanToggle(
                class_2561.method_43470("Greedy Meshing"),
                config.isGreedyMeshing())
                .setDefaultValue(true)
                .setTooltip(class_2561.method_43470("Merge adjacent faces to reduce draw calls"))
                .setSaveConsumer(config::setGreedyMeshing)
                .build());

        performance.addEntry(entryBuilder.startBooleanToggle(
                class_2561.method_43470("Frustum Culling"),
                config.isFrustumCulling())
                .setDefaultValue(true)
                .setSaveConsumer(config::setFrustumCulling)
                .build());

        performance.addEntry(entryBuilder.startBooleanToggle(
                class_2561.method_43470("Occlusion Culling"),
                config.isOcclusionCulling())
                .setDefaultValue(true)
                .setSaveConsumer(config::setOcclusionCulling)
                .build());

        // The range 16..256 matches setTileEntityRenderDistance, and the default 64 repeats the
        // field.
        performance.addEntry(entryBuilder.startIntSlider(
                class_2561.method_43470("Tile Entity Render Distance"),
                config.getTileEntityRenderDistance(), 16, 256)
                .setDefaultValue(64)
                .setSaveConsumer(config::setTileEntityRenderDistance)
                .build());

        // Defaults to true; the value is saved through setPredictiveChunkLoading with no clamp.
        performance.addEntry(entryBuilder.startBooleanToggle(
                class_2561.method_43470("Predictive Chunk Loading"),
                config.isPredictiveChunkLoading())
                .setDefaultValue(true)
                .setTooltip(class_2561.method_43470("Pre-load chunks in the direction you are moving"))
                .setSaveConsumer(config::setPredictiveChunkLoading)
                .build());

        // ---- Advanced Category ----
        ConfigCategory advanced = builder.getOrCreateCategory(class_2561.method_43470("Advanced"));

        // Adaptive scaling and its FPS target are separate entries; turning this off does not
        // disable or hide the slider below.
        advanced.addEntry(entryBuilder.startBooleanToggle(
                class_2561.method_43470("Adaptive Quality Scaling"),
                config.isAdaptiveQualityScaling())
                .setDefaultValue(true)
                .setTooltip(class_2561.method_43470("Automatically lower quality settings when FPS drops"))
                .setSaveConsumer(config::setAdaptiveQualityScaling)
                .build());

        // The bounds 10..300 match setAdaptiveFpsTarget; this value is separate from the FPS
        // Target field in Graphics.
        advanced.addEntry(entryBuilder.startIntSlider(
                class_2561.method_43470("Adaptive FPS Target"),
                config.getAdaptiveFpsTarget(), 10, 300)
                .setDefaultValue(60)
                .setSaveConsumer(config::setAdaptiveFpsTarget)
                .build());

        // The tooltip describes the feature, but this screen only stores the boolean through
        // setChunkMeshCompression.
        advanced.addEntry(entryBuilder.startBooleanToggle(
                class_2561.method_43470("Chunk Mesh Compression"),
                config.isChunkMeshCompression())
                .setDefaultValue(true)
                .setTooltip(class_2561.method_43470("Compress chunk mesh data using LZ4 to reduce memory"))
                .setSaveConsumer(config::setChunkMeshCompression)
                .build());

        // The range 256..16384 matches setGpuMemoryBudgetMB, and the default 2048 repeats the
        // field initializer.
        advanced.addEntry(entryBuilder.startIntSlider(
                class_2561.method_43470("GPU Memory Budget (MB)"),
                config.getGpuMemoryBudgetMB(), 256, 16384)
                .setDefaultValue(2048)
                .setSaveConsumer(config::setGpuMemoryBudgetMB)
                .build());

        // The only Advanced toggle whose default is false, matching the field.
        advanced.addEntry(entryBuilder.startBooleanToggle(
                class_2561.method_43470("Bindless Textures (Requires Extension)"),
                config.isBindlessTextures())
                .setDefaultValue(false)
                .setTooltip(class_2561.method_43470("Use GL_ARB_bindless_texture for faster texture access"))
                .setSaveConsumer(config::setBindlessTextures)
                .build());

        advanced.addEntry(entryBuilder.startBooleanToggle(
                class_2561.method_43470("Indirect Rendering"),
                config.isIndirectRendering())
                .setDefaultValue(true)
                .setTooltip(class_2561.method_43470("Use glMultiDrawArraysIndirect for fewer CPU draw calls"))
                .setSaveConsumer(config::setIndirectRendering)
                .build());

        // No tooltip; the default true matches persistentMappedBuffers in ApexConfig.
        advanced.addEntry(entryBuilder.startBooleanToggle(
                class_2561.method_43470("Persistent Mapped Buffers"),
                config.isPersistentMappedBuffers())
                .setDefaultValue(true)
                .setSaveConsumer(config::setPersistentMappedBuffers)
                .build());

        // Separate from the frame count slider below; both are saved whether smoothing is on or
        // off.
        advanced.addEntry(entryBuilder.startBooleanToggle(
                class_2561.method_43470("Frame Time Smoothing"),
                config.isFrameTimeSmoothing())
                .setDefaultValue(true)
                .setSaveConsumer(config::setFrameTimeSmoothing)
                .build());

        // The range 1..64 matches setFrameTimeSmoothingFrames, with a default of 8.
        advanced.addEntry(entryBuilder.startIntSlider(
                class_2561.method_43470("Frame Time Smoothing Frames"),
                config.getFrameTimeSmoothingFrames(), 1, 64)
                .setDefaultValue(8)
                .setSaveConsumer(config::setFrameTimeSmoothingFrames)
                .build());

        // ---- Debug Category ----
        ConfigCategory debug = builder.getOrCreateCategory(class_2561.method_43470("Debug"));

        // This toggle is the flag the HUD callback checks on each frame; the other Debug toggles
        // are stored and saved alongside it.
        debug.addEntry(entryBuilder.startBooleanToggle(
                class_2561.method_43470("Debug Overlay"),
                config.isDebugOverlayEnabled())
                .setDefaultValue(false)
                .setSaveConsumer(config::setDebugOverlayEnabled)
                .build());

        // Defaults to true, unlike the remaining Debug toggles, matching the field initializer.
        debug.addEntry(entryBuilder.startBooleanToggle(
                class_2561.method_43470("Show FPS Counter"),
                config.isShowFpsCounter())
                .setDefaultValue(true)
                .setSaveConsumer(config::setShowFpsCounter)
                .build());

        debug.addEntry(entryBuilder.startBooleanToggle(
                class_2561.method_43470("Show Frame Time Graph"),
                config.isShowFrameTimeGraph())
                .setDefaultValue(false)
                .setSaveConsumer(config::setShowFrameTimeGraph)
                .build());

        // Defaults to false, like the three toggles after it.
        debug.addEntry(entryBuilder.startBooleanToggle(
                class_2561.method_43470("Show Chunk Queue Size"),
                config.isShowChunkQueueSize())
                .setDefaultValue(false)
                .setSaveConsumer(config::setShowChunkQueueSize)
                .build());

        debug.addEntry(entryBuilder.startBooleanToggle(
                class_2561.method_43470("Show GPU Memory Usage"),
                config.isShowGpuMemoryUsage())
                .setDefaultValue(false)
                .setSaveConsumer(config::setShowGpuMemoryUsage)
                .build());

        debug.addEntry(entryBuilder.startBooleanToggle(
                class_2561.method_43470("Show Draw Call Count"),
                config.isShowDrawCallCount())
                .setDefaultValue(false)
                .setSaveConsumer(config::setShowDrawCallCount)
                .build());

        debug.addEntry(entryBuilder.startBooleanToggle(
                class_2561.method_43470("Show Vertex Count"),
                config.isShowVertexCount())
                .setDefaultValue(false)
                .setSaveConsumer(config::setShowVertexCount)
                .build());

        // build assembles the categories in the order they were created above.
        return builder.build();
    }
}
