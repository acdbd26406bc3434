package net.minecraft.client.main;

import com.terraformersmc.modmenu.ModMenu;

import java.util.List;

import me.shedaniel.clothconfig2.gui.ClothConfigScreen;

import net.fabricmc.loader.impl.FabricLoaderImpl;
import net.minecraft.class_1297;
import net.minecraft.class_1923;
import net.minecraft.class_1944;
import net.minecraft.class_2338;
import net.minecraft.class_243;
import net.minecraft.class_2586;
import net.minecraft.class_2680;
import net.minecraft.class_2818;
import net.minecraft.class_310;
import net.minecraft.class_638;
import net.minecraft.class_746;
import net.minecraft.class_7766;

/**
 * Stand-in for the game's start (net.minecraft.client.main.Main), run once the loader has booted: the client
 * starts, the user turns on the mod's debug overlay through Mod Menu, the client joins a small world it builds
 * and renders frames while the player stands, walks and places a block, and the farthest chunks unload. What
 * the frames showed is printed; then the client leaves the world and stops.
 */
public final class Main {
    public static final class_2680 STONE = new class_2680("stone", false, true);
    public static final class_2680 GLOWSTONE = new class_2680("glowstone", false, true);
    /** The view of every frame: south, 25 degrees down. */
    public static final float YAW = 0, PITCH = 25;

    private Main() {
    }

    public static void main(String[] args) {
        class_310 client = startClient();
        ClothConfigScreen settings = (ClothConfigScreen) ModMenu.openConfigScreen(client.field_1755);
        for (String entry : List.of("Debug Overlay", "Show Chunk Queue Size", "Show Draw Call Count", "Show Vertex Count")) {
            settings.<Boolean>getEntry(entry).setValue(true);
        }
        settings.saveAll();
        say("Mod Menu > " + settings.getTitle().getString() + ": turned on the debug overlay with its chunk queue,"
                + " draw call and vertex lines, and saved");

        class_638 world = buildWorld();
        class_746 player = new class_746("Player", 2.5, 3, 8.5);
        client.joinWorld(world, player);
        say("Joined a world of " + world.chunks.size() + " chunks with " + world.entities.size() + " entities and "
                + world.blockEntities.size() + " block entities");
        for (int i = 0; i < 90; i++) client.renderFrame(YAW, PITCH);
        say("The player walks east");
        for (int i = 0; i < 24; i++) {
            player.move(new class_243(0.25, 0, 0));
            client.renderFrame(YAW, PITCH);
        }
        player.move(new class_243(0, 0, 0));
        class_2338 placed = new class_2338(8, 3, 16);
        world.method_8652(placed, STONE, 3);
        say("The player placed stone at " + placed);
        for (int i = 0; i < 60; i++) client.renderFrame(YAW, PITCH);

        printFrame(client, "The frame " + player + " sees");

        for (class_2818 chunk : List.copyOf(world.chunks)) {
            if (chunk.method_12004().field_9180 == 5) client.unloadChunk(chunk);
        }
        client.renderFrame(YAW, PITCH);
        printFrame(client, "The farthest row of chunks (z = 5) unloaded; the next frame");
        client.leaveWorld();
        say("Left the world");
        client.stop();
        say("Stopped");
    }

    /** The loader's part (entrypoints), then the client: window, CLIENT_STARTED and the block atlas. */
    public static class_310 startClient() {
        FabricLoaderImpl.INSTANCE.launchClient();
        class_310 client = new class_310(854, 480);
        say("OpenGL " + client.glVersion());
        int[] pixels = new int[16 * 16];
        for (int i = 0; i < pixels.length; i++) pixels[i] = (i / 16 + i) % 2 == 0 ? 0xFF8A8A8A : 0xFF7A7A7A;
        client.start(new class_7766.class_7767(16, 16, pixels));
        return client;
    }

    /**
     * Chunks x -2..1 by z -2..5, one section high: stone ground at y 0..2, a glowstone at (8, 3, 24) whose block
     * light falls by one a block, a zombie ahead of the player and a creeper behind, a chest near and a sign
     * 70 blocks away.
     */
    public static class_638 buildWorld() {
        class_638 world = new class_638(0, 1);
        for (int cx = -2; cx <= 1; cx++) {
            for (int cz = -2; cz <= 5; cz++) {
                world.chunks.add(new class_2818(new class_1923(cx, cz)));
                for (int x = cx * 16; x < cx * 16 + 16; x++) {
                    for (int z = cz * 16; z < cz * 16 + 16; z++) {
                        for (int y = 0; y < 3; y++) world.setBlock(x, y, z, STONE);
                    }
                }
            }
        }
        world.setBlock(8, 3, 24, GLOWSTONE);
        for (int dx = -14; dx <= 14; dx++) {
            for (int dy = -14; dy <= 14; dy++) {
                for (int dz = -14; dz <= 14; dz++) {
                    int level = 15 - Math.abs(dx) - Math.abs(dy) - Math.abs(dz);
                    class_2338 pos = new class_2338(8 + dx, 3 + dy, 24 + dz);
                    if (level > 0 && !world.method_8320(pos).method_26225() || level == 15) {
                        world.setLight(class_1944.field_9282, 8 + dx, 3 + dy, 24 + dz, level);
                    }
                }
            }
        }
        world.entities.add(new class_1297("Zombie", 8.5, 3, 20.5, 0.6, 1.95));
        world.entities.add(new class_1297("Creeper", 8.5, 3, -6.5, 0.6, 1.7));
        world.blockEntities.add(new class_2586("Chest", new class_2338(10, 3, 14)));
        world.blockEntities.add(new class_2586("Sign", new class_2338(8, 3, 80)));
        return world;
    }

    private static void printFrame(class_310 client, String title) {
        say(title + ":");
        say("  HUD:" + (client.field_1773.lastHud.texts.isEmpty() ? " (nothing drawn)" : ""));
        client.field_1773.lastHud.texts.forEach(line -> say("    " + line));
        say("  Entities drawn: " + client.entityRenderDispatcher.drawn);
        say("  Block entities drawn: " + client.blockEntityRenderDispatcher.drawn);
    }

    private static void say(String line) {
        System.out.println("[host] " + line);
    }
}
