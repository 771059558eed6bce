/*
 * Turns one Cobblemon spawn detail into the species it can produce. A single detail gives at most
 * one species, a herd gives its resolvable members without repeats, and any other detail type
 * gives an empty list. Species are looked up by name after a namespace prefix is stripped.
 */
package com.ixnoria.mod.legendary;

import com.cobblemon.mod.common.api.pokemon.PokemonSpecies;
import com.cobblemon.mod.common.api.spawning.detail.PokemonHerdSpawnDetail;
import com.cobblemon.mod.common.api.spawning.detail.PokemonSpawnDetail;
import com.cobblemon.mod.common.api.spawning.detail.SpawnDetail;
import com.cobblemon.mod.common.pokemon.Species;

import java.util.List;
import java.util.Objects;

/** Flattens Cobblemon's spawn details. Herd spawns can contain several species. */
final class SpawnSpecies {
    private SpawnSpecies() {}

    static List<Species> of(SpawnDetail det) {
        if (det instanceof PokemonSpawnDetail single) {
            Species species = resolve(single.getPokemon().getSpecies());
            return species == null ? List.of() : List.of(species);
        }
        if (det instanceof PokemonHerdSpawnDetail herd) {
            return herd.getHerdablePokemon().stream()
                    .map(member -> resolve(member.getPokemon().getSpecies()))
                    .filter(Objects::nonNull).distinct().toList();
        }
        return List.of();
    }

    private static Species resolve(String id) {
        if (id == null || id.isBlank()) return null;
        // 'ns:name' is looked up as 'name'; null or blank ids skip the lookup.
        return PokemonSpecies.getByName(id.contains(":") ? id.substring(id.indexOf(':') + 1) : id);
    }
}
