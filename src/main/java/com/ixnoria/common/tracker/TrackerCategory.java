package com.ixnoria.common.tracker;

import java.util.List;
import java.util.Locale;

/**
 * A tracker category (trackers.&lt;id&gt;): the spawns its spec matches, how they are announced, its command hooks and
 * its own spawner.
 */
public record TrackerCategory(String id, String spec, SpecMatcher matcher, int color, int radius,
                              String message, String title, String actionbar, boolean sound,
                              String discordWebhook, String discordTemplate,
                              List<String> onSpawnCommands, List<String> onCatchCommands, SpawnSettings spawn) {
    public TrackerCategory {
        id = id.trim().toLowerCase(Locale.ROOT);
        if (!id.matches("[a-z0-9_.-]+")) throw new IllegalArgumentException("Invalid tracker id: " + id);
        onSpawnCommands = List.copyOf(onSpawnCommands);
        onCatchCommands = List.copyOf(onCatchCommands);
        if (spawn == null) spawn = SpawnSettings.OFF;
    }

    /**
     * Compiles a spec: whitespace- or comma-separated terms that must all hold, each negated by a leading "!":
     * islegendary, ismythical, isultrabeast (species labels), shiny, boss, biome=&lt;id or path&gt; and a species name.
     * A blank spec matches nothing.
     */
    public static SpecMatcher compile(String spec) {
        if (spec == null || spec.isBlank()) return SpecMatcher.NONE;
        SpecMatcher matcher = SpecMatcher.ANY;
        for (String word : spec.trim().toLowerCase(Locale.ROOT).split("[\\s,]+")) {
            boolean negated = word.startsWith("!");
            String term = negated ? word.substring(1) : word;
            SpecMatcher test = switch (term) {
                case "islegendary" -> (s, c) -> s.labels().contains("legendary");
                case "ismythical" -> (s, c) -> s.labels().contains("mythical");
                case "isultrabeast" -> (s, c) -> s.labels().contains("ultra_beast") || s.labels().contains("ultrabeast");
                case "shiny" -> (s, c) -> s.shiny();
                case "boss" -> (s, c) -> s.boss();
                default -> term.startsWith("biome=")
                        ? (s, c) -> c.biome().equals(term.substring(6)) || c.biomePath().equals(term.substring(6))
                        : (s, c) -> s.speciesId().equals(term.contains(":") ? term : "cobblemon:" + term);
            };
            matcher = matcher.and(negated ? test.negate() : test);
        }
        return matcher;
    }
}
