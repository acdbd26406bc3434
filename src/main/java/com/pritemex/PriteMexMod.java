/*
 * Starts the client-side subsystems in a fixed order and connects them to client lifecycle,
 * connection, chunk and HUD events. onInitializeClient loads the config first, because the buffer
 * pool is sized from it. It then builds the shader pipeline and hands the config, pool and
 * pipeline to the world renderer. Setup that touches the running client waits until client start,
 * and shutdown runs in the reverse of construction. The single instance is published through a
 * static field, so other code, such as the config screen, reaches the same config and subsystems.
 */
package com.pritemex;

import com.pritemex.config.ApexConfig;
import com.pritemex.render.ApexWorldRenderer;
import com.pritemex.render.BufferPool;
import com.pritemex.render.ShaderPipeline;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientChunkEvents;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientLifecycleEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.client.rendering.v1.HudRenderCallback;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Main entry point for PriteMex.
 *
 * Initializes all subsystems and registers lifecycle hooks.
 */
public class PriteMexMod implements ClientModInitializer {

    public static final String MOD_ID = "pritemex";
    public static final Logger LOGGER = LoggerFactory.getLogger(MOD_ID);

    /**
     * Null until onInitializeClient runs, so any getInstance call made before then gets null.
     */
    private static PriteMexMod INSTANCE;

    private ApexConfig config;
    private ApexWorldRenderer worldRenderer;
    private BufferPool bufferPool;
    private ShaderPipeline shaderPipeline;

    @Override
    public void onInitializeClient() {
        INSTANCE = this;
        LOGGER.info("[PriteMex] Initializing PriteMex - The Ultimate FPS Mod");

        // Must come before the pool, whose size is read from getBufferPoolSizeMB; with the default
        // config that is 512.
        config = ApexConfig.load();
        bufferPool = new BufferPool(config.getBufferPoolSizeMB());
        shaderPipeline = new ShaderPipeline();
        worldRenderer = new ApexWorldRenderer(config, bufferPool, shaderPipeline);

        ClientLifecycleEvents.CLIENT_STARTED.register(client -> {
            LOGGER.info("[PriteMex] Minecraft client started, activating renderer");
            // The pipeline is initialized before the renderer that was constructed with it.
            shaderPipeline.initialize();
            worldRenderer.initialize(client);
        });

        ClientLifecycleEvents.CLIENT_STOPPING.register(client -> {
            LOGGER.info("[PriteMex] Shutting down PriteMex");
            // Teardown reverses construction: the renderer, which was given the pool and pipeline,
            // stops before either of them.
            worldRenderer.shutdown();
            shaderPipeline.shutdown();
            bufferPool.shutdown();
        });

        // Joining or leaving a world clears the chunk cache; loaded chunks are meshed and unloaded ones freed.
        ClientPlayConnectionEvents.JOIN.register((handler, sender, client) -> worldRenderer.onWorldLoad(client.field_1687));
        ClientPlayConnectionEvents.DISCONNECT.register((handler, client) -> worldRenderer.onWorldUnload());
        // The load and unload events both pass the same two fields of method_12004(), plus the
        // world, to the renderer.
        ClientChunkEvents.CHUNK_LOAD.register((world, chunk) -> worldRenderer.onChunkLoaded(
                chunk.method_12004().field_9181, chunk.method_12004().field_9180, world));
        ClientChunkEvents.CHUNK_UNLOAD.register((world, chunk) -> worldRenderer.onChunkUnloaded(
                chunk.method_12004().field_9181, chunk.method_12004().field_9180, world));

        HudRenderCallback.EVENT.register((drawContext, tickDeltaManager) -> {
            // Read on every HUD frame, so turning the overlay on or off in the config screen takes
            // effect without a restart.
            if (config.isDebugOverlayEnabled()) {
                worldRenderer.renderDebugOverlay(drawContext);
            }
        });

        LOGGER.info("[PriteMex] Initialization complete.");
    }

    public static PriteMexMod getInstance() {
        return INSTANCE;
    }

    public ApexConfig getConfig() {
        return config;
    }

    public ApexWorldRenderer getWorldRenderer() {
        return worldRenderer;
    }

    public BufferPool getBufferPool() {
        return bufferPool;
    }

    public ShaderPipeline getShaderPipeline() {
        return shaderPipeline;
    }
}
