// Stand-in for Cobblemon's SpawningCondition: holds where every field it sets holds.
package com.cobblemon.mod.common.api.spawning.condition;

import com.cobblemon.mod.common.api.conditional.RegistryLikeCondition;
import com.cobblemon.mod.common.api.spawning.*;
import com.cobblemon.mod.common.api.spawning.position.SpawnablePosition;
import com.google.gson.*;
import com.google.gson.annotations.JsonAdapter;
import com.google.gson.reflect.TypeToken;
import com.mojang.datafixers.util.Either;
import net.minecraft.*;

import java.util.*;

@JsonAdapter(SpawningCondition.Json.class)
public abstract class SpawningCondition<T extends SpawnablePosition> {
    private List<class_2960> dimensions;
    private Set<RegistryLikeCondition<class_1959>> biomes;
    private MoonPhaseRange moonPhase;
    private Boolean canSeeSky, isRaining, isThundering, isSlimeChunk;
    private Float minX, minY, minZ, maxX, maxY, maxZ;
    private Integer minLight, maxLight;
    private TimeRange timeRange;
    private List<Either<class_2960, class_6862<class_3195>>> structures;
    private List<String> markers;

    private SpawningCondition() {}

    public List<Either<class_2960, class_6862<class_3195>>> getStructures() { return structures; }
    public List<class_2960> getDimensions() { return dimensions; }
    public Set<RegistryLikeCondition<class_1959>> getBiomes() { return biomes; }
    public MoonPhaseRange getMoonPhase() { return moonPhase; }
    public TimeRange getTimeRange() { return timeRange; }
    public Boolean getCanSeeSky() { return canSeeSky; }
    public Boolean isRaining() { return isRaining; }
    public Boolean isThundering() { return isThundering; }
    public Boolean isSlimeChunk() { return isSlimeChunk; }
    public Float getMinX() { return minX; }
    public Float getMinY() { return minY; }
    public Float getMinZ() { return minZ; }
    public Float getMaxX() { return maxX; }
    public Float getMaxY() { return maxY; }
    public Float getMaxZ() { return maxZ; }
    public Integer getMinLight() { return minLight; }
    public Integer getMaxLight() { return maxLight; }
    public List<String> getMarkers() { return markers; }

    // The flat world has no slime chunks, markers or structures: asking for one never holds.
    public boolean isSatisfiedBy(SpawnablePosition position) {
        class_3218 w = position.getWorld();
        class_2338 pos = position.getPosition();
        int x = pos.method_10263(), y = pos.method_10264(), z = pos.method_10260(), light = w.method_22339(pos);
        return (dimensions == null || dimensions.isEmpty() || dimensions.contains(w.method_27983().method_29177()))
                && (biomes == null || biomes.isEmpty() || biomes.stream().anyMatch(b -> b.fits(w.method_23753(pos))))
                && in(minX, maxX, x) && in(minY, maxY, y) && in(minZ, maxZ, z) && in(minLight, maxLight, light)
                && (canSeeSky == null || canSeeSky == w.method_8311(pos))
                && (timeRange == null || timeRange.contains((int) (w.method_8532() % 24000L)))
                && (moonPhase == null || moonPhase.contains(w.method_30273()))
                && (isRaining == null || isRaining == w.method_8419()) && (isThundering == null || isThundering == w.method_8546())
                && (structures == null || structures.isEmpty() || inStructure(position))
                && (isSlimeChunk == null || !isSlimeChunk) && (markers == null || markers.isEmpty());
    }

    private static boolean in(Number min, Number max, int value) {
        return (min == null || value >= min.floatValue()) && (max == null || value <= max.floatValue());
    }

    private boolean inStructure(SpawnablePosition position) {
        SpawnablePosition.StructureChunkCache cache = position.getStructureCache(position.getPosition());
        if (!cache.getLoadedStructures()) cache.loadStructures(position.getWorld().method_27056(), position.getPosition());
        return structures.stream().anyMatch(rule -> rule.map(cache.getFoundIdentifiers()::contains, tag -> {
            if (!cache.getFoundTags().contains(tag) && !cache.getMissingTags().contains(tag))
                (cache.getStructures().stream().anyMatch(s -> s.method_40220(tag)) ? cache.getFoundTags() : cache.getMissingTags()).add(tag);
            return cache.getFoundTags().contains(tag);
        }));
    }

    private static final class Parsed extends SpawningCondition<SpawnablePosition> {}

    // JSON reads every condition as a Parsed one.
    static final class Json implements TypeAdapterFactory {
        @SuppressWarnings("unchecked")
        public <T> TypeAdapter<T> create(Gson gson, TypeToken<T> type) { return (TypeAdapter<T>) gson.getAdapter(Parsed.class); }
    }
}
