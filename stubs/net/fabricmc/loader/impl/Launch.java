package net.fabricmc.loader.impl;

/** Stand-in for Fabric Loader's client launcher: boots the loader, then starts the game's main class. */
public final class Launch {
    private Launch() {
    }

    public static void main(String[] args) {
        FabricLoaderImpl.INSTANCE.boot();
        net.minecraft.client.main.Main.main(args);
    }
}
