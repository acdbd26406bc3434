package net.fabricmc.loader.impl;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.loader.api.FabricLoader;

/**
 * Stand-in for Fabric Loader: reads fabric.mod.json from the class path, boots the real Mixin with the mixin
 * configs it names, and makes and calls the entrypoints. One mod, one game, one JVM.
 */
public final class FabricLoaderImpl implements FabricLoader {
    public static final FabricLoaderImpl INSTANCE = new FabricLoaderImpl();

    private final Map<String, List<Object>> entrypoints = new HashMap<>();
    private JsonObject mod;

    private FabricLoaderImpl() {
    }

    @Override
    public Path getConfigDir() {
        // Resolved against the working directory, where Fabric Loader resolves it against the game
        // directory it was launched with.
        return Path.of("config").toAbsolutePath();
    }

    /** Reads fabric.mod.json and weaves the mixins it names into every net.minecraft class loaded from now on. */
    public synchronized void boot() {
        if (mod != null) return;
        // Only the first fabric.mod.json on the class path is read, where Fabric Loader gathers
        // every mod's metadata.
        try (InputStream in = FabricLoaderImpl.class.getClassLoader().getResourceAsStream("fabric.mod.json")) {
            if (in == null) throw new IllegalStateException("No fabric.mod.json on the class path");
            mod = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (java.io.IOException e) {
            throw new IllegalStateException("fabric.mod.json could not be read", e);
        }
        List<String> configs = new ArrayList<>();
        if (mod.has("mixins")) mod.getAsJsonArray("mixins").forEach(c -> configs.add(c.getAsString()));
        System.out.println("[loader] Loading mod " + mod.get("id").getAsString() + " " + mod.get("version").getAsString()
                + " with mixin configs " + configs);
        HostMixinService.boot(configs);
    }

    /** Boots, then calls every "client" entrypoint. */
    public void launchClient() {
        boot();
        // Fabric Loader runs every "main" entrypoint before the "client" ones; this stub runs only
        // "client".
        for (ClientModInitializer initializer : getEntrypoints("client", ClientModInitializer.class)) {
            initializer.onInitializeClient();
        }
    }

    @Override
    public synchronized <T> List<T> getEntrypoints(String key, Class<T> type) {
        List<Object> made = entrypoints.computeIfAbsent(key, k -> {
            List<Object> list = new ArrayList<>();
            JsonObject all = mod.getAsJsonObject("entrypoints");
            if (all != null && all.has(k)) {
                for (JsonElement name : all.getAsJsonArray(k)) {
                    try {
                        // Only plain class names with a no-argument constructor work here; Fabric
                        // Loader also accepts object entries with an adapter, and field or method
                        // references.
                        list.add(Class.forName(name.getAsString()).getDeclaredConstructor().newInstance());
                    } catch (ReflectiveOperationException e) {
                        throw new IllegalStateException("Entrypoint " + name + " could not be made", e);
                    }
                }
            }
            return list;
        });
        List<T> typed = new ArrayList<>();
        for (Object entrypoint : made) typed.add(type.cast(entrypoint));
        return typed;
    }
}
