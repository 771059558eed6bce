/*
 * Holds one legendary spawn rule and tests it against a spawn position. The compact constructor
 * normalizes the id, weight, sets and time, so matches can compare fields directly. matches
 * rejects on the first failing condition, and treats an empty set, "any" time or a null Boolean or
 * Integer as no constraint. describe renders the same conditions as text through append and
 * pretty.
 */
package com.ixnoria.common.legendary;

import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * A configured legendary spawn rule with its biome, dimension, time,
 * weather and height conditions.
 */
public record LegendaryRule(String speciesId, double weight, Set<String> biomes,
                                Set<String> dimensions, String time,
                                Boolean raining, Boolean thundering,
                                Integer minY, Integer maxY) {

    public LegendaryRule {
        // A bare name gains the cobblemon namespace, so " Pikachu" becomes "cobblemon:pikachu"; a
        // null or blank id stays empty and gets no prefix.
        speciesId = speciesId == null ? "" : speciesId.trim().toLowerCase(Locale.ROOT);
        if (!speciesId.isEmpty() && !speciesId.contains(":")) speciesId = "cobblemon:" + speciesId;
        // Zero, negative, NaN and infinite weights fall back to 1.0, so every rule keeps a
        // positive finite weight.
        weight = weight <= 0.0 || !Double.isFinite(weight) ? 1.0 : weight;
        biomes = biomes == null ? Set.of() : Set.copyOf(biomes);
        dimensions = dimensions == null ? Set.of() : Set.copyOf(dimensions);
        String t = time == null ? "any" : time.trim().toLowerCase(Locale.ROOT);
        // Anything other than "day" or "night", such as "dusk", becomes "any".
        time = t.equals("day") || t.equals("night") ? t : "any";
    }

    /** @param matchingTags the biome tags that match at the position (e.g. {@code #cobblemon:is_forest}). */
    public boolean matches(String biomeId, Set<String> matchingTags, String dimensionId,
                           boolean day, boolean isRaining, boolean isThundering, int y) {
        if (!biomes.isEmpty() && !biomeFits(biomeId, matchingTags)) return false;
        // Only the incoming dimension id is lowercased, so a configured entry matches only when it
        // is written in lowercase.
        if (!dimensions.isEmpty() && (dimensionId == null
                || !dimensions.contains(dimensionId.toLowerCase(Locale.ROOT)))) return false;
        if (time.equals("day") && !day) return false;
        if (time.equals("night") && day) return false;
        if (raining != null && raining != isRaining) return false;
        if (thundering != null && thundering != isThundering) return false;
        // Both height bounds are inclusive: with minY 60 and maxY 80, y 60 and y 80 pass while y
        // 59 fails.
        if (minY != null && y < minY) return false;
        if (maxY != null && y > maxY) return false;
        return true;
    }

    private boolean biomeFits(String biomeId, Set<String> matchingTags) {
        // Plain entries are compared with the lowercased biome id; "#" entries are looked up in
        // matchingTags exactly as written.
        String id = biomeId == null ? "" : biomeId.toLowerCase(Locale.ROOT);
        for (String entry : biomes) {
            if (entry.startsWith("#")) {
                // Tag entries are resolved against the matching biome tags.
                if (matchingTags != null && matchingTags.contains(entry)) return true;
            } else if (entry.equals(id)) {
                return true;
            }
        }
        return false;
    }

    /** The configured biome-tag entries (e.g. {@code #cobblemon:is_forest}). */
    public List<String> tagEntries() {
        return biomes.stream().filter(b -> b.startsWith("#")).toList();
    }

    /** Human-readable summary of the configured conditions. */
    public String describe() {
        StringBuilder sb = new StringBuilder();
        if (!biomes.isEmpty())
            sb.append(String.join(", ", biomes.stream().map(LegendaryRule::pretty).toList()));
        if (!dimensions.isEmpty()) append(sb, String.join(", ", dimensions.stream().map(LegendaryRule::pretty).toList()));
        if (!time.equals("any")) append(sb, time);
        if (raining != null) append(sb, raining ? "rain" : "no rain");
        if (thundering != null) append(sb, thundering ? "thunder" : "no thunder");
        if (minY != null && maxY != null) append(sb, "Y " + minY + "-" + maxY);
        else if (minY != null) append(sb, "Y " + minY + "+");
        else if (maxY != null) append(sb, "Y up to " + maxY);
        return sb.length() == 0 ? "anywhere" : sb.toString();
    }

    private static void append(StringBuilder sb, String part) {
        if (sb.length() > 0) sb.append(", ");
        sb.append(part);
    }

    /**
     * Drops a leading "#", any namespace and an "is_" prefix, then turns underscores into spaces:
     * "#cobblemon:is_forest" gives "forest" and "minecraft:dark_forest" gives "dark forest".
     */
    private static String pretty(String entry) {
        String s = entry.startsWith("#") ? entry.substring(1) : entry;
        s = s.contains(":") ? s.substring(s.indexOf(':') + 1) : s;
        return s.startsWith("is_") ? s.substring(3).replace('_', ' ') : s.replace('_', ' ');
    }
}
