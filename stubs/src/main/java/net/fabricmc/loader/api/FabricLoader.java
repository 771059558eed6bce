// Stand-in for Fabric Loader: the config folder and the loaded mods, set by the stand-in console.
package net.fabricmc.loader.api;

import java.nio.file.Path;
import java.util.Set;

public final class FabricLoader {
    private static FabricLoader instance;
    private final Path configDir;
    private final Set<String> mods;

    public FabricLoader(Path configDir, Set<String> mods) {
        this.configDir = configDir;
        this.mods = Set.copyOf(mods);
        instance = this;
    }

    public static FabricLoader getInstance() {
        return instance;
    }

    public Path getConfigDir() {
        return configDir;
    }

    public boolean isModLoaded(String id) {
        return mods.contains(id);
    }
}
