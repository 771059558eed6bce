// Stand-in for Cobblemon's SpawnablePosition: a block where something may spawn, with structure caches.
package com.cobblemon.mod.common.api.spawning.position;

import com.cobblemon.mod.common.api.spawning.detail.SpawnDetail;
import com.cobblemon.mod.common.api.spawning.multiplier.WeightMultiplier;
import net.minecraft.*;

import java.util.*;

public abstract class SpawnablePosition {
    private final class_3218 world;
    private final class_2338 position;
    private final Map<List<Integer>, StructureChunkCache> caches = new HashMap<>();

    SpawnablePosition(class_3218 world, class_2338 position) {
        this.world = world;
        this.position = position;
    }

    public class_2338 getPosition() { return position; }

    public class_3218 getWorld() { return world; }

    // The detail's weight times each multiplier that applies here.
    public float getWeight(SpawnDetail detail) {
        float weight = detail.getWeight();
        for (WeightMultiplier m : detail.getWeightMultipliers())
            if ((m.getConditions().isEmpty() || m.getConditions().stream().anyMatch(c -> c.isSatisfiedBy(this)))
                    && m.getAnticonditions().stream().noneMatch(c -> c.isSatisfiedBy(this))) weight *= m.getMultiplier();
        return weight;
    }

    public StructureChunkCache getStructureCache(class_2338 pos) {
        return caches.computeIfAbsent(List.of(pos.method_10263() >> 4, pos.method_10260() >> 4), chunk -> new StructureChunkCache());
    }

    public static final class StructureChunkCache {
        private final Set<class_6880<class_3195>> structures = new HashSet<>();
        private final Set<class_2960> foundIdentifiers = new HashSet<>();
        private final Set<class_6862<class_3195>> foundTags = new HashSet<>(), missingTags = new HashSet<>();
        private boolean loaded;

        private StructureChunkCache() {}

        public boolean getLoadedStructures() { return loaded; }
        public void loadStructures(class_5138 accessor, class_2338 pos) { loaded = true; } // the flat world has none to collect
        public Set<class_6880<class_3195>> getStructures() { return structures; }
        public Set<class_2960> getFoundIdentifiers() { return foundIdentifiers; }
        public Set<class_6862<class_3195>> getFoundTags() { return foundTags; }
        public Set<class_6862<class_3195>> getMissingTags() { return missingTags; }
    }
}
