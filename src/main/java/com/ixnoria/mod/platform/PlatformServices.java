/*
 * Holds the loader-specific bridge that supplies the config directory and mod-loaded checks, set
 * through install.
 */
package com.ixnoria.mod.platform;

import java.nio.file.Path;
import java.util.Objects;

public final class PlatformServices {
    private static Bridge bridge;

    private PlatformServices() {}

    public static void install(Bridge value) {
        bridge = Objects.requireNonNull(value);
    }

    public static Path configDirectory() {
        // Fails with a message if called before install.
        return Objects.requireNonNull(bridge, "Platform services not initialized").configDirectory();
    }

    public static boolean isModLoaded(String id) {
        // Reports every mod as not loaded until a bridge is installed.
        return bridge != null && bridge.isModLoaded(id);
    }

    public interface Bridge {
        Path configDirectory();
        boolean isModLoaded(String id);
    }
}
