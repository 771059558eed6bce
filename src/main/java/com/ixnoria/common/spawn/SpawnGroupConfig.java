/*
 * Turns a loosely typed config value into an immutable map from group id to SpawnGroupSettings.
 * Legendary defaults go in first, so a configured "legendary" entry replaces them. Each entry is
 * normalized and type-checked, then passed to SpawnGroupSettings, whose constructor requires
 * positive ticks and a chance in [0, 1].
 */
package com.ixnoria.common.spawn;

import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/** Parses the spawn groups; the legendary group is always present with defaults. */
public final class SpawnGroupConfig {
    private SpawnGroupConfig() {
    }

    public static Map<String, SpawnGroupSettings> parse(Object configured) {
        Map<String, SpawnGroupSettings> groups = new LinkedHashMap<>();
        groups.put("legendary", SpawnGroupSettings.legendaryDefaults());
        if (configured == null) return Map.copyOf(groups);
        if (!(configured instanceof Map<?, ?> entries))
            throw new IllegalArgumentException("spawn-groups must be a map");
        Set<String> seen = new HashSet<>();
        for (Map.Entry<?, ?> entry : entries.entrySet()) {
            // Ids are trimmed and lowercased before the duplicate check, so "Rare" and "rare "
            // collide.
            String id = String.valueOf(entry.getKey()).trim().toLowerCase(Locale.ROOT);
            if (!id.matches("[a-z0-9_.-]+") || !seen.add(id))
                throw new IllegalArgumentException("Invalid or duplicate spawn group: " + id);
            if (!(entry.getValue() instanceof Map<?, ?> values))
                throw new IllegalArgumentException("Spawn group " + id + " must be a map");
            // A missing key takes its default (enabled, 72000 ticks, chance 0.35), but a key
            // present with a null value fails the type checks below.
            Object enabled = values.containsKey("enabled") ? values.get("enabled") : true;
            Object interval = values.containsKey("interval-ticks") ? values.get("interval-ticks") : 72000;
            Object chance = values.containsKey("chance") ? values.get("chance") : 0.35;
            // interval-ticks must be whole and within int range: 100.0 passes, 100.5 fails.
            if (!(enabled instanceof Boolean active) || !(interval instanceof Number ticks)
                    || !Double.isFinite(ticks.doubleValue()) || ticks.doubleValue() != ticks.intValue()
                    || !(chance instanceof Number probability))
                throw new IllegalArgumentException("Spawn group " + id + " requires boolean enabled, integer interval-ticks and numeric chance");
            groups.put(id, new SpawnGroupSettings(active, ticks.intValue(), probability.doubleValue()));
        }
        // Map.copyOf does not keep insertion order.
        return Map.copyOf(groups);
    }
}
