/*
 * Drives the mod's world-rendering work through a started client: background meshing, frustum and
 * entity culling, the block-entity distance limit, the debug overlay and freeing meshes on unload.
 * Most tests share one client, world and config set up once in joinWorld, and read their results
 * from the HUD text of a rendered frame. The queue-ordering, border and stale-build tests instead
 * run a renderer of their own, mostly over a GatedWorld that can hold a build at a chosen block.
 * Tests that change the shared world put it back, and the unload test runs last because it empties
 * that world.
 */
package com.pritemex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.pritemex.config.ApexConfig;
import com.pritemex.render.ApexWorldRenderer;
import com.pritemex.render.BufferPool;
import com.pritemex.render.ChunkRenderer;
import com.pritemex.render.EntityCuller;

import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.stream.IntStream;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_1297;
import net.minecraft.class_1923;
import net.minecraft.class_2338;
import net.minecraft.class_2586;
import net.minecraft.class_2680;
import net.minecraft.class_2818;
import net.minecraft.class_310;
import net.minecraft.class_638;
import net.minecraft.class_746;
import net.minecraft.class_9779;
import net.minecraft.client.main.Main;

import org.joml.Matrix4f;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL30;

/**
 * The world jobs through the stand-in host: the player stands at (8.5, 1, -8) looking south and down. Chunk
 * (0, 0) in front and chunk (0, -2) behind each hold a 16x16 slab of stone at y 0: 256 top, 256 bottom and
 * 64 side faces, 2304 vertices. A zombie stands in front and a creeper behind; a chest 12 blocks ahead and a
 * sign 78 blocks ahead, beyond the 64-block setting.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class WorldJobsTest {
    /**
     * 256 + 256 + 64 = 576 faces at four vertices each gives 2304.
     */
    private static final int SLAB_VERTICES = 2304;

    /**
     * Set once in joinWorld and shared by every test; config flags one test sets stay set for the
     * next, which is why each test that reads mesh lines calls showMeshStats itself.
     */
    private static class_310 client;
    private static PriteMexMod mod;
    private static class_638 world;
    private static class_746 player;
    private static class_1297 zombie, creeper;
    private static class_2586 chest;

    @BeforeAll
    static void joinWorld() throws Exception {
        // Starting from defaults fixes the 64-block block-entity distance that the sign check
        // depends on.
        Files.deleteIfExists(FabricLoader.getInstance().getConfigDir().resolve("pritemex.json"));
        client = Main.startClient();
        mod = PriteMexMod.getInstance();
        world = new class_638(0, 1);
        // For cz = -2 the slab spans z -32 to -17, and for cz = 0 it spans z 0 to 15, which leaves
        // the player at z -8 between the two, in chunk (0, -1).
        for (int cz : new int[] {0, -2}) {
            world.chunks.add(new class_2818(new class_1923(0, cz)));
            for (int x = 0; x < 16; x++) {
                for (int z = cz * 16; z < cz * 16 + 16; z++) world.setBlock(x, 0, z, Main.STONE);
            }
        }
        zombie = new class_1297("Zombie", 8.5, 1, 8, 0.6, 1.95);
        creeper = new class_1297("Creeper", 8.5, 1, -24, 0.6, 1.7);
        world.entities.addAll(List.of(zombie, creeper));
        chest = new class_2586("Chest", new class_2338(8, 1, 4));
        world.blockEntities.addAll(List.of(chest, new class_2586("Sign", new class_2338(8, 1, 70))));
        player = new class_746("Player", 8.5, 1, -8);
        client.joinWorld(world, player);
        // Settling here means every test starts with both slabs meshed and uploaded.
        settle();
    }

    /** Frames until the mesher threads are idle, then one that uploads and draws what they built. */
    private static void settle() {
        // The 600-frame cap turns a queue that never drains into a failing assertion later instead
        // of a hang.
        for (int i = 0; i < 600 && mod.getWorldRenderer().getChunkRenderer().getChunkQueueSize() > 0; i++) {
            client.renderFrame(Main.YAW, Main.PITCH);
        }
        client.renderFrame(Main.YAW, Main.PITCH);
    }

    private static List<String> hudAfterFrame(float yaw) {
        client.renderFrame(yaw, Main.PITCH);
        // These are the texts of the HUD that this frame drew, so each call reflects the overlay
        // for that yaw only.
        return client.field_1773.lastHud.texts;
    }

    private static long liveMeshes() {
        // Counts the live vertex-array names among the first 4096; the unload test treats each one
        // as one uploaded section mesh.
        return IntStream.rangeClosed(1, 4096).filter(GL30::glIsVertexArray).count();
    }

    /**
     * The overlay test switches vertex counts off, so tests that read these lines turn them back
     * on first.
     */
    private static void showMeshStats(ApexConfig config) {
        config.setDebugOverlayEnabled(true);
        config.setShowDrawCallCount(true);
        config.setShowVertexCount(true);
    }

    @Test
    void loadedSectionsAreMeshedOnMesherThreadsAndDrawnOnlyInView() {
        showMeshStats(mod.getConfig());
        // Meshing must run on a thread with this name, not on the test thread.
        assertTrue(Thread.getAllStackTraces().keySet().stream().anyMatch(t -> t.getName().equals("PriteMex-Mesher")));

        // Facing south only chunk (0, 0) is in view: one draw call holding one slab.
        List<String> south = hudAfterFrame(Main.YAW);
        assertTrue(south.containsAll(List.of("Draw Calls: 1", "Vertices: " + SLAB_VERTICES)), south.toString());
        // Turned around, the section that was behind is drawn instead: it was meshed, then culled.
        List<String> north = hudAfterFrame(Main.YAW + 180);
        assertTrue(north.containsAll(List.of("Draw Calls: 1", "Vertices: " + SLAB_VERTICES)), north.toString());
    }

    @Test
    void eachSectionIsDrawnAtItsOwnOrigin() {
        // Facing north, the ray 7.5 degrees below the horizon meets the slab of chunk (0, -2) at z -20; drawn
        // at the world origin instead, that slab would lie behind the camera. Read before the buffers swap.
        GL11.glClear(GL11.GL_COLOR_BUFFER_BIT | GL11.GL_DEPTH_BUFFER_BIT);
        // Setting the yaw field and calling method_3192 directly, rather than renderFrame, leaves
        // the depth of this one pass in place for the read below.
        client.field_1773.yaw = Main.YAW + 180;
        client.field_1773.method_3192(new class_9779() { }, true);
        float[] depth = new float[1];
        // With 240 as the centre row and a vertical half-angle of 35 degrees, a ray 17.5 degrees
        // above the centre lands at 240 + 240 × tan 17.5° / tan 35° ≈ 240 + 240 × 0.315 / 0.700 ≈
        // 348.
        int row = Math.round(240 + 240 * (float) (Math.tan(Math.toRadians(17.5)) / Math.tan(Math.toRadians(35))));
        GL11.glReadPixels(427, row, 1, 1, GL11.GL_DEPTH_COMPONENT, GL11.GL_FLOAT, depth);
        // A depth below the cleared value of 1 means a fragment of that slab was drawn at the
        // sample.
        assertTrue(depth[0] < 1f, "nothing drawn where the slab behind the start point should be");
    }

    @Test
    void aPlacedBlockReMeshesItsSection() {
        showMeshStats(mod.getConfig());
        class_2338 pos = new class_2338(4, 1, 8);

        // (4, 1, 8) sits on top of the front slab, inside section (0, 0, 0).
        world.method_8652(pos, Main.STONE, 3);
        settle();
        // Five new faces, and the slab's top face under the block is hidden: four more faces.
        assertTrue(hudAfterFrame(Main.YAW).contains("Vertices: " + (SLAB_VERTICES + 16)));

        // Removing the block restores the shared world, so later tests still count 2304 vertices.
        world.method_8652(pos, class_2680.AIR, 3);
        settle();
        assertTrue(hudAfterFrame(Main.YAW).contains("Vertices: " + SLAB_VERTICES));
    }

    /** A renderer of its own beside the mod's, with that many mesher threads and no frustum culling. */
    private static ApexWorldRenderer ownRenderer(int threads) {
        ApexConfig config = new ApexConfig();
        config.setChunkMeshingThreads(threads);
        // With culling off, renderChunks with an identity matrix counts every uploaded section,
        // whatever the frustum.
        config.setFrustumCulling(false);
        // It shares the mod's shader pipeline but has its own pool, so its meshes and counts stay
        // apart from the mod's renderer.
        ApexWorldRenderer renderer = new ApexWorldRenderer(config, new BufferPool(0), mod.getShaderPipeline());
        renderer.initialize(client);
        return renderer;
    }

    private static void awaitQueue(ChunkRenderer chunks, int size) throws InterruptedException {
        // Polls every 10 ms for at most 1000 rounds, about 10 seconds, until no more than size
        // jobs remain; on timeout it simply returns, and the caller's assertions then fail.
        for (int i = 0; i < 1000 && chunks.getChunkQueueSize() > size; i++) Thread.sleep(10);
    }

    /** A world in which one build stalls at one position until the gate opens; it keeps each section origin read, in order. */
    private static final class GatedWorld extends class_638 {
        /**
         * Mesher threads append to this list, so it is synchronized.
         */
        final List<String> origins = Collections.synchronizedList(new ArrayList<>());
        /**
         * reached tells the test that a build has arrived at the gate; open lets that build
         * continue.
         */
        final CountDownLatch reached = new CountDownLatch(1), open = new CountDownLatch(1);
        private final String gate;

        GatedWorld(int x, int y, int z) {
            super(0, 1);
            // The gate is compared as a class_2338 string, so it matches by coordinates rather
            // than by object identity.
            gate = new class_2338(x, y, z).toString();
        }

        @Override
        public class_2680 method_8320(class_2338 pos) {
            // All three coordinates are multiples of 16 exactly when their OR has no low four
            // bits: (16, 0, 0) gives 16 & 15 = 0, while (16, 1, 0) gives 17 & 15 = 1.
            if (((pos.method_10263() | pos.method_10264() | pos.method_10260()) & 15) == 0) origins.add(pos.toString());
            // The count check means only the first read at the gate stalls; later builds that read
            // it pass straight through.
            if (pos.toString().equals(gate) && reached.getCount() > 0) {
                reached.countDown();
                try {
                    open.await();
                } catch (InterruptedException e) {
                    // Restoring the interrupt status keeps it visible to the mesher thread's
                    // caller; the read then goes on.
                    Thread.currentThread().interrupt();
                }
            }
            return super.method_8320(pos);
        }
    }

    @Test
    void waitingBuildsRunChangedBlocksFirstThenNearestFirst() throws Exception {
        // With one thread only one build runs at a time, so the order of the recorded origins is
        // the order in which the builds ran.
        ApexWorldRenderer renderer = ownRenderer(1);
        GatedWorld air = new GatedWorld(0, 0, 144);
        renderer.onChunkLoaded(0, 9, air);
        // The only mesher thread is now held inside this build, so the three jobs queued next wait
        // together and are chosen by priority rather than by arrival.
        assertTrue(air.reached.await(10, TimeUnit.SECONDS));
        // The player stands in chunk (0, -1): chunk (3, 0) lies 10 away (squared), chunk (1, 0) 2 away.
        renderer.onChunkLoaded(3, 0, air);
        renderer.onChunkLoaded(1, 0, air);
        // Block (40, 5, 40) lies in section (2, 0, 2), whose origin is (32, 0, 32); although it is
        // queued last, it runs before both loads.
        renderer.onBlockChanged(new class_2338(40, 5, 40), air);
        air.open.countDown();
        awaitQueue(renderer.getChunkRenderer(), 0);
        renderer.shutdown();

        // The expected order is the held build, then the block change, then the nearer chunk (1,
        // 0), then chunk (3, 0).
        assertEquals(List.of("(0, 0, 144)", "(32, 0, 32)", "(16, 0, 0)", "(48, 0, 0)"), air.origins);
    }

    @Test
    void breakingABlockOnASectionBorderMeshesTheFaceItUncoversBeyondIt() throws Exception {
        ApexWorldRenderer renderer = ownRenderer(1);
        ChunkRenderer chunks = renderer.getChunkRenderer();
        class_638 border = new class_638(0, 1);
        // These two stones touch across the section border at x 16, so each first gets 5 faces, 40
        // vertices in all.
        border.setBlock(15, 0, 0, Main.STONE);
        border.setBlock(16, 0, 0, Main.STONE);
        renderer.onChunkLoaded(0, 0, border);
        renderer.onChunkLoaded(1, 0, border);
        float[] identity = new Matrix4f().get(new float[16]);
        awaitQueue(chunks, 0);
        chunks.renderChunks(identity);

        border.setBlock(16, 0, 0, class_2680.AIR);
        // Block x 16 is local x 0 of chunk 1, so the change must also rebuild chunk 0; otherwise
        // the stone at x 15 would keep 5 faces (20 vertices) instead of all 6.
        renderer.onBlockChanged(new class_2338(16, 0, 0), border);
        awaitQueue(chunks, 0);
        chunks.renderChunks(identity);
        renderer.shutdown();
        // 24 = 6 faces × 4 vertices for the lone stone at x 15, with nothing left in chunk 1.
        assertEquals(24, chunks.getTotalVertexCount());
    }

    @Test
    void aBuildOvertakenByANewerOneOrOutlivingItsSectionIsDropped() throws Exception {
        // Two threads let a second build of the same section finish while the first is still held
        // at the gate.
        ApexWorldRenderer renderer = ownRenderer(2);
        ChunkRenderer chunks = renderer.getChunkRenderer();
        float[] identity = new Matrix4f().get(new float[16]);

        // The first build stalls at the section's last block; a block is added and a second build finishes first.
        GatedWorld world = new GatedWorld(15, 15, 15);
        world.setBlock(0, 0, 0, Main.STONE);
        // This first build reads the section before (5, 5, 5) is set, so its mesh holds only the
        // stone at the origin.
        chunks.scheduleChunkMesh(0, 0, 0, world, 0);
        assertTrue(world.reached.await(10, TimeUnit.SECONDS));
        world.setBlock(5, 5, 5, Main.STONE);
        chunks.scheduleChunkMesh(0, 0, 0, world, 0);
        // Waiting for the queue to drop to 1 lets the second build finish while the first is still
        // held.
        awaitQueue(chunks, 1);
        world.open.countDown();
        awaitQueue(chunks, 0);
        chunks.renderChunks(identity);
        // 48 = two lone stones × 6 faces × 4 vertices. This is the second build's result, not the
        // first build's 24, even though the first finished later.
        assertEquals(48, chunks.getTotalVertexCount());

        GatedWorld unloaded = new GatedWorld(31, 15, 15);
        unloaded.setBlock(16, 0, 0, Main.STONE);
        chunks.scheduleChunkMesh(1, 0, 0, unloaded, 0);
        assertTrue(unloaded.reached.await(10, TimeUnit.SECONDS));
        // The section is unloaded while its build is held, so the result that build produces after
        // the gate opens must not be uploaded.
        chunks.unloadChunk(1, 0, 0);
        unloaded.open.countDown();
        awaitQueue(chunks, 0);
        chunks.renderChunks(identity);
        renderer.shutdown();
        // Still 48, so section (1, 0, 0) added nothing.
        assertEquals(48, chunks.getTotalVertexCount());
    }

    @Test
    void entitiesBehindTheCameraAreNotDrawnUnlessEntityCullingIsOff() {
        // With entity culling on, the creeper at z -24 behind the camera is left out, while the
        // player and the zombie are drawn.
        client.renderFrame(Main.YAW, Main.PITCH);
        assertEquals(List.of(player, zombie), client.entityRenderDispatcher.drawn);

        EntityCuller culler = mod.getWorldRenderer().getEntityCuller();
        culler.setEnabled(false);
        client.renderFrame(Main.YAW, Main.PITCH);
        // Culling is re-enabled before the assertion, so a failure cannot leave it off for later
        // tests.
        culler.setEnabled(true);
        assertEquals(List.of(player, zombie, creeper), client.entityRenderDispatcher.drawn);
    }

    @Test
    void blockEntitiesBeyondTheRenderDistanceSettingAreNotDrawn() {
        client.renderFrame(Main.YAW, Main.PITCH);
        // The chest 12 blocks away is within the 64-block default; the sign 78 blocks away is not.
        assertEquals(List.of(chest), client.blockEntityRenderDispatcher.drawn);
    }

    @Test
    void theDebugOverlayShowsExactlyTheEnabledLines() {
        ApexConfig config = mod.getConfig();
        // Setting every flag explicitly makes the expected lines independent of what earlier tests
        // left.
        config.setDebugOverlayEnabled(true);
        config.setShowFpsCounter(false);
        config.setShowChunkQueueSize(true);
        config.setShowDrawCallCount(true);
        config.setShowVertexCount(false);
        config.setShowGpuMemoryUsage(true);
        config.setShowFrameTimeGraph(true);

        // The FPS and vertex lines are off, so they are absent; the frame time graph adds no text
        // but draws fills, which the next line checks.
        assertEquals(List.of("Chunk Queue: 0", "Draw Calls: 1", "GPU Mem: 0.0 MB"), hudAfterFrame(Main.YAW));
        assertTrue(!client.field_1773.lastHud.fills.isEmpty(), "frame time graph");

        config.setDebugOverlayEnabled(false);
        // Turning the overlay off hides every line and the graph, even though the individual flags
        // stay on.
        assertEquals(List.of(), hudAfterFrame(Main.YAW));
        assertTrue(client.field_1773.lastHud.fills.isEmpty());
    }

    /**
     * Runs last, after every unannotated test (which JUnit orders at Integer.MAX_VALUE / 2),
     * because it unloads the shared chunk and leaves the world.
     */
    @Test
    @Order(Integer.MAX_VALUE)
    void unloadingAChunkAndDisconnectingFreeTheirMeshes() {
        showMeshStats(mod.getConfig());
        // There is one mesh for each slab section.
        assertEquals(2, liveMeshes());

        // chunks.get(0) is chunk (0, 0), the one in front, so the south-facing frame has nothing
        // to draw.
        client.unloadChunk(world.chunks.get(0));
        assertTrue(hudAfterFrame(Main.YAW).contains("Draw Calls: 0"));
        assertEquals(1, liveMeshes());

        client.leaveWorld();
        // Leaving the world frees the remaining mesh of chunk (0, -2).
        assertEquals(0, liveMeshes());
    }
}
