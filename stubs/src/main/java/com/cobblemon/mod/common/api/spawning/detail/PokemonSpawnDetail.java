// Stand-in for Cobblemon's PokemonSpawnDetail: a "pokemon" detail spawning one Pokémon.
package com.cobblemon.mod.common.api.spawning.detail;

import com.cobblemon.mod.common.api.pokemon.PokemonProperties;

import java.util.List;

public class PokemonSpawnDetail extends SpawnDetail {
    private PokemonProperties pokemon;

    private PokemonSpawnDetail() { type = "pokemon"; }

    public PokemonProperties getPokemon() { return pokemon; }

    List<PokemonProperties> pokemon() { return pokemon == null ? List.of() : List.of(withLevel(pokemon, level)); }
}
