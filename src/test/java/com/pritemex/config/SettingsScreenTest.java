/*
 * Opens the settings screen the way Mod Menu's Configure button does, over a plain parent screen,
 * and checks both ways out. Saving applies the edited values through ApexConfig's setters, writes
 * pritemex.json and returns to the parent. Closing returns to the parent and leaves both the live
 * config and the file untouched. Both tests share one started client and its config.
 */
package com.pritemex.config;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.pritemex.PriteMexMod;
import com.terraformersmc.modmenu.ModMenu;

import java.nio.file.Files;
import java.nio.file.Path;

import me.shedaniel.clothconfig2.gui.ClothConfigScreen;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_437;
import net.minecraft.client.main.Main;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class SettingsScreenTest {
    private static final Path FILE = FabricLoader.getInstance().getConfigDir().resolve("pritemex.json");
    /**
     * An empty anonymous screen serves as the parent, and assertSame later proves that control
     * comes back to this exact instance.
     */
    private static final class_437 MOD_LIST = new class_437(class_2561.method_43470("Mods")) { };

    private static class_310 client;
    private static ApexConfig config;

    @BeforeAll
    static void start() throws Exception {
        // Deleting the file lets startup write fresh defaults, so
        // closingWithoutSavingChangesNothing can read the file even if it runs first.
        Files.deleteIfExists(FILE);
        client = Main.startClient();
        config = PriteMexMod.getInstance().getConfig();
    }

    private static ClothConfigScreen openFromModMenu() {
        ClothConfigScreen screen = (ClothConfigScreen) ModMenu.openConfigScreen(MOD_LIST);
        // The opened screen must also be the client's current screen.
        assertSame(screen, client.field_1755);
        return screen;
    }

    @Test
    void savingWritesTheChangedValuesClampedByTheirSetters() throws Exception {
        ClothConfigScreen screen = openFromModMenu();
        // -30 goes in through the entry and comes out as 0, which shows that saving passes values
        // through the setter rather than storing them raw.
        screen.<Integer>getEntry("FPS Target (0=Unlimited)").setValue(-30);
        screen.<Integer>getEntry("Render Distance").setValue(20);
        screen.saveAll();

        // After saving, the client is back on the parent screen.
        assertSame(MOD_LIST, client.field_1755);
        assertEquals(0, config.getFpsTarget());
        JsonObject file = JsonParser.parseString(Files.readString(FILE)).getAsJsonObject();
        assertEquals(0, file.get("fpsTarget").getAsInt());
        assertEquals(20, file.get("renderDistance").getAsInt());
    }

    @Test
    void closingWithoutSavingChangesNothing() throws Exception {
        String before = Files.readString(FILE);
        int distance = config.getRenderDistance();

        ClothConfigScreen screen = openFromModMenu();
        screen.<Integer>getEntry("Render Distance").setValue(distance + 7);
        // method_25419 closes the screen without saving.
        screen.method_25419();

        assertSame(MOD_LIST, client.field_1755);
        assertEquals(distance, config.getRenderDistance());
        // The file must be equal character for character: closing must not rewrite it, even with
        // the same values.
        assertEquals(before, Files.readString(FILE));
    }
}
