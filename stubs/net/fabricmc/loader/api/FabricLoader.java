package net.fabricmc.loader.api;

import java.nio.file.Path;
import java.util.List;

import net.fabricmc.loader.impl.FabricLoaderImpl;

/** Stand-in for Fabric Loader's FabricLoader. */
public interface FabricLoader {
    static FabricLoader getInstance() {
        return FabricLoaderImpl.INSTANCE;
    }

    /** config/ under the working directory. */
    Path getConfigDir();

    /** The instances of the classes fabric.mod.json names under key, made once. */
    <T> List<T> getEntrypoints(String key, Class<T> type);
}
