package com.ixnoria.common.tracker;

import java.util.Locale;

/**
 * A minimal, immutable snapshot of the spawn environment.
 */
public record SpawnContext(String biome, String dimension, long dayTime, boolean raining, boolean thundering, int y) {

    public SpawnContext {
        // Null becomes an empty string and case is folded, so comparisons ignore case.
        biome = biome == null ? "" : biome.toLowerCase(Locale.ROOT);
        dimension = dimension == null ? "" : dimension.toLowerCase(Locale.ROOT);
        // The double modulo wraps negative values too: -1000 becomes 23000, and 25000 becomes
        // 1000.
        dayTime = ((dayTime % 24000L) + 24000L) % 24000L;
    }

    /** An empty context with no biome or dimension. */
    public static final SpawnContext EMPTY = new SpawnContext("", "", 0L, false, false, 0);

    /**
     * Only biome and dimension count; time, weather and y are ignored.
     */
    public boolean isEmpty() {
        return biome.isEmpty() && dimension.isEmpty();
    }

    /** Is it day by the game clock (the first half of the day cycle)? */
    public boolean day() {
        return dayTime < 12000L;
    }

    /** The biome path without its namespace (`plains` from `minecraft:plains`). */
    public String biomePath() {
        // Only the first colon splits.
        return biome.contains(":") ? biome.substring(biome.indexOf(':') + 1) : biome;
    }
}
