package com.pritemex;

import net.fabricmc.loader.impl.FabricLoaderImpl;

import org.junit.platform.launcher.LauncherSession;
import org.junit.platform.launcher.LauncherSessionListener;

/** Boots the stand-in loader (and so Mixin) before any test loads a game class, as the game's launcher does. */
public class HostBoot implements LauncherSessionListener {
    @Override
    public void launcherSessionOpened(LauncherSession session) {
        FabricLoaderImpl.INSTANCE.boot();
    }
}
