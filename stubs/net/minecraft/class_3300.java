package net.minecraft;

import java.io.IOException;
import java.io.InputStream;

/** Stand-in for Minecraft's ResourceManager (class_3300). */
public interface class_3300 {
    InputStream open(class_2960 id) throws IOException;
}
