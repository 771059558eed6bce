// Stand-in for Cobblemon's BestSpawnerConfig: the world spawner's bucket weights, Cobblemon's defaults.
package com.cobblemon.mod.common.api.spawning;

import java.util.*;

public class BestSpawnerConfig {
    private final Map<String, Float> worldBuckets = new LinkedHashMap<>();

    BestSpawnerConfig() {
        worldBuckets.put("common", 93.8F);
        worldBuckets.put("uncommon", 5F);
        worldBuckets.put("rare", 1F);
        worldBuckets.put("ultra-rare", 0.2F);
    }

    public Map<String, Float> getWorldBuckets() { return worldBuckets; }
}
