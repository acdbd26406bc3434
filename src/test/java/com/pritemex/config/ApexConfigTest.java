/*
 * Checks how ApexConfig.load reads pritemex.json in the loader's config directory. Keys present in
 * the file override the defaults and absent keys keep them, while an empty or unparsable file
 * yields the defaults, which are then written back.
 */
package com.pritemex.config;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import net.fabricmc.loader.api.FabricLoader;

import org.junit.jupiter.api.Test;

class ApexConfigTest {
    /**
     * This is the same file the mod itself uses, so each test overwrites whatever an earlier test
     * left there.
     */
    private static final Path FILE = FabricLoader.getInstance().getConfigDir().resolve("pritemex.json");

    @Test
    void keysMissingFromTheFileKeepTheirDefaults() throws Exception {
        Files.createDirectories(FILE.getParent());
        Files.writeString(FILE, "{\"renderDistance\": 20, \"debugOverlayEnabled\": true}");

        ApexConfig config = ApexConfig.load();

        assertEquals(20, config.getRenderDistance());
        assertEquals(true, config.isDebugOverlayEnabled());
        // The defaults are a 512 MB pool, a block-entity distance of 64 and entity culling on.
        assertEquals(512, config.getBufferPoolSizeMB());
        assertEquals(64, config.getTileEntityRenderDistance());
        assertEquals(true, config.isEntityCulling());
    }

    @Test
    void anEmptyOrMalformedFileGivesTheDefaultsAndWritesThemBack() throws Exception {
        Files.createDirectories(FILE.getParent());
        // The cases are an empty file and one cut off after its first key; content doubles as the
        // failure message that names the case.
        for (String content : List.of("", "{\"renderDistance\": 20,")) {
            Files.writeString(FILE, content);

            ApexConfig config = ApexConfig.load();

            // The result is 12 rather than the 20 in the cut-off file, so nothing from a malformed
            // file is kept.
            assertEquals(12, config.getRenderDistance(), content);
            assertFalse(config.isDebugOverlayEnabled());
            // Reading the file back proves that load rewrote it with the defaults.
            JsonObject written = JsonParser.parseString(Files.readString(FILE)).getAsJsonObject();
            assertEquals(12, written.get("renderDistance").getAsInt());
            assertEquals(512, written.get("bufferPoolSizeMB").getAsInt());
        }
    }
}
