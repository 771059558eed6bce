package com.ixnoria.common.tracker;

import java.util.UUID;

/**
 * One tracked spawn in one category: the entity and Pokémon ids, where it appeared, its traits ("boss", "shiny",
 * "legendary", "mythical", "ultra-beast"), when, and how it ended (null while it is still out there).
 */
public record SpawnRecord(UUID entityId, UUID pokemonId, String species, String category, String biome, String world,
                          int x, int y, int z, boolean shiny, String traits, SpawnDetails details, long time, String outcome) {
    public SpawnRecord ended(String how) {
        return new SpawnRecord(entityId, pokemonId, species, category, biome, world, x, y, z, shiny, traits, details, time, how);
    }
}
