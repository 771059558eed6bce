package com.ixnoria.common.tracker;

import java.util.Locale;
import java.util.Set;
import java.util.stream.Collectors;

/** What the tracker knows of a spawned Pokémon: its species, level, shininess, species labels and boss aspect. */
public record PokemonSnapshot(String speciesId, String speciesName, int level, boolean shiny, Set<String> labels, boolean boss) {
    public PokemonSnapshot {
        speciesId = speciesId == null ? "" : speciesId.toLowerCase(Locale.ROOT);
        labels = labels == null ? Set.of() : labels.stream().map(l -> l.toLowerCase(Locale.ROOT)).collect(Collectors.toUnmodifiableSet());
    }
}
