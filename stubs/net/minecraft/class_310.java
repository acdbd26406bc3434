package net.minecraft;

import java.io.FileNotFoundException;
import java.io.InputStream;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientChunkEvents;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientLifecycleEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.networking.v1.PacketSender;

import org.lwjgl.glfw.GLFW;
import org.lwjgl.glfw.GLFWErrorCallback;
import org.lwjgl.opengl.GL;
import org.lwjgl.opengl.GL11;

/**
 * Stand-in for Minecraft's MinecraftClient (class_310): a GLFW window with a real OpenGL core context, the
 * player, the world, the renderers, and a resource manager that opens assets/namespace/path from the class path.
 * Its lifecycle fires Fabric API's events where the game does: started, joining a world and its chunks, leaving
 * it, stopping.
 */
public class class_310 {
    private static class_310 instance;

    public class_746 field_1724;
    public class_638 field_1687;
    public final class_327 field_1772 = new class_327();
    public class_437 field_1755;
    public final class_315 field_1690 = new class_315();
    public final class_761 field_1769;
    public final class_757 field_1773;
    public final class_898 entityRenderDispatcher = new class_898();
    public final class_824 blockEntityRenderDispatcher = new class_824();
    public final class_702 particleManager = new class_702();
    public final class_1059 blockAtlas = new class_1059();
    public class_846 chunkBuilder;
    public final int width, height;

    private final long window;
    private final class_9779 tickCounter = new class_9779() { };
    private final class_3300 resourceManager = id -> {
        String path = "assets/" + id.getNamespace() + "/" + id.getPath();
        InputStream stream = class_310.class.getClassLoader().getResourceAsStream(path);
        if (stream == null) throw new FileNotFoundException(path);
        return stream;
    };
    private class_634 networkHandler;
    private long lastFrameNanos;

    public class_310(int width, int height) {
        instance = this;
        this.width = width;
        this.height = height;
        GLFWErrorCallback.createPrint(System.err).set();
        GLFW.glfwInitHint(GLFW.GLFW_PLATFORM, GLFW.GLFW_PLATFORM_X11);
        if (!GLFW.glfwInit()) throw new IllegalStateException("GLFW did not start: no X display (run under xvfb-run -a)");
        GLFW.glfwDefaultWindowHints();
        GLFW.glfwWindowHint(GLFW.GLFW_CONTEXT_VERSION_MAJOR, 3);
        GLFW.glfwWindowHint(GLFW.GLFW_CONTEXT_VERSION_MINOR, 3);
        GLFW.glfwWindowHint(GLFW.GLFW_OPENGL_PROFILE, GLFW.GLFW_OPENGL_CORE_PROFILE);
        GLFW.glfwWindowHint(GLFW.GLFW_OPENGL_FORWARD_COMPAT, GLFW.GLFW_TRUE);
        window = GLFW.glfwCreateWindow(width, height, "Minecraft* 1.21.4", 0, 0);
        if (window == 0) throw new IllegalStateException("No OpenGL 3.3 core context could be made");
        GLFW.glfwMakeContextCurrent(window);
        GL.createCapabilities();
        field_1769 = new class_761(this);
        field_1773 = new class_757(this);
    }

    /** getInstance */
    public static class_310 method_1551() { return instance; }

    /** getCameraEntity */
    public class_1297 method_1560() { return field_1724; }

    /** getResourceManager */
    public class_3300 method_1478() { return resourceManager; }

    /** setScreen */
    public void method_1507(class_437 screen) { field_1755 = screen; }

    public String glVersion() { return GL11.glGetString(GL11.GL_VERSION) + ", " + GL11.glGetString(GL11.GL_RENDERER); }

    /** The client is up: CLIENT_STARTED, then the block atlas is uploaded once. */
    public void start(class_7766.class_7767 atlas) {
        ClientLifecycleEvents.CLIENT_STARTED.invoker().onClientStarted(this);
        blockAtlas.method_45848(atlas);
    }

    /** The game joins a world: the world renderer gets a ChunkBuilder, JOIN fires, then each chunk loads. */
    public void joinWorld(class_638 world, class_746 player) {
        field_1687 = world;
        field_1724 = player;
        world.entities.add(0, player);
        chunkBuilder = new class_846();
        networkHandler = new class_634();
        ClientPlayConnectionEvents.JOIN.invoker().onPlayReady(networkHandler, new PacketSender() { }, this);
        for (class_2818 chunk : world.chunks) ClientChunkEvents.CHUNK_LOAD.invoker().onChunkLoad(world, chunk);
    }

    /** One frame, looking by yaw and pitch; with vsync on, frames are paced to 60 a second. */
    public void renderFrame(float yaw, float pitch) {
        GL11.glViewport(0, 0, width, height);
        GL11.glClearColor(0.47f, 0.65f, 1.0f, 1.0f);
        GL11.glClear(GL11.GL_COLOR_BUFFER_BIT | GL11.GL_DEPTH_BUFFER_BIT);
        field_1773.yaw = yaw;
        field_1773.pitch = pitch;
        field_1773.method_3192(tickCounter, true);
        GLFW.glfwSwapBuffers(window);
        GLFW.glfwPollEvents();
        if (field_1690.field_1884.method_41753()) {
            long wait = lastFrameNanos + 16_666_667L - System.nanoTime();
            if (wait > 0) {
                try {
                    Thread.sleep(wait / 1_000_000L, (int) (wait % 1_000_000L));
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
            }
        }
        lastFrameNanos = System.nanoTime();
    }

    /** A chunk leaves the client world: CHUNK_UNLOAD fires. */
    public void unloadChunk(class_2818 chunk) {
        field_1687.chunks.remove(chunk);
        ClientChunkEvents.CHUNK_UNLOAD.invoker().onChunkUnload(field_1687, chunk);
    }

    /** The game leaves the world: each chunk unloads, then DISCONNECT fires. */
    public void leaveWorld() {
        for (class_2818 chunk : java.util.List.copyOf(field_1687.chunks)) unloadChunk(chunk);
        ClientPlayConnectionEvents.DISCONNECT.invoker().onPlayDisconnect(networkHandler, this);
        field_1687 = null;
        field_1724 = null;
        chunkBuilder = null;
    }

    /** CLIENT_STOPPING, then the window and its context go. */
    public void stop() {
        ClientLifecycleEvents.CLIENT_STOPPING.invoker().onClientStopping(this);
        GLFW.glfwDestroyWindow(window);
        GLFW.glfwTerminate();
    }
}
