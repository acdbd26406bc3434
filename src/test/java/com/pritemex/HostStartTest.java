/*
 * Starts the client from a clean config directory and checks what startup brought up: the written
 * config file, the world renderer, the "terrain" and "entity" shader programs, a buffer pool sized
 * from the config, and a working accessor on the game options. It then stops the client and checks
 * that the same objects report themselves released. One test covers both halves because the stop
 * checks read the state that the start created.
 */
package com.pritemex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.pritemex.mixin.GameOptionsAccessor;

import java.nio.file.Files;
import java.nio.file.Path;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_310;
import net.minecraft.client.main.Main;

import org.junit.jupiter.api.Test;

class HostStartTest {

    @Test
    void theHostStartsTheModAndStoppingReleasesIt() throws Exception {
        // Removing any earlier file makes this a first run, so the existence check below can only
        // pass if startup wrote the defaults.
        Path file = FabricLoader.getInstance().getConfigDir().resolve("pritemex.json");
        Files.deleteIfExists(file);

        class_310 client = Main.startClient();
        PriteMexMod mod = PriteMexMod.getInstance();

        assertTrue(Files.exists(file), "defaults written on the first run");
        assertTrue(mod.getWorldRenderer().isInitialized());
        assertNotNull(mod.getShaderPipeline().getProgram("terrain"));
        assertNotNull(mod.getShaderPipeline().getProgram("entity"));
        // The count is compared with the configured value rather than a literal, so the check
        // holds for any pool-size default; after stop the count must fall to zero.
        assertEquals(mod.getConfig().getBufferPoolSizeMB(), mod.getBufferPool().getTotalBlockCount());
        assertTrue(((GameOptionsAccessor) client.field_1690).getEnableVsync().method_41753(), "accessor woven");

        client.stop();

        assertFalse(mod.getWorldRenderer().isInitialized());
        assertNull(mod.getShaderPipeline().getProgram("terrain"));
        assertEquals(0, mod.getBufferPool().getTotalBlockCount());
    }
}
