// Stand-in for Cobblemon's PokemonHerdSpawnDetail: a "pokemon-herd" detail spawning its herdables together.
package com.cobblemon.mod.common.api.spawning.detail;

import com.cobblemon.mod.common.api.pokemon.PokemonProperties;

import java.util.ArrayList;
import java.util.List;

public class PokemonHerdSpawnDetail extends SpawnDetail {
    private List<Herdable> herdablePokemon = new ArrayList<>();

    private PokemonHerdSpawnDetail() { type = "pokemon-herd"; }

    public List<Herdable> getHerdablePokemon() { return herdablePokemon; }

    List<PokemonProperties> pokemon() {
        return herdablePokemon.stream().map(h -> withLevel(h.pokemon, h.levelRange == null ? level : h.levelRange)).toList();
    }

    public static class Herdable {
        private PokemonProperties pokemon;
        private String levelRange;

        private Herdable() {}

        public PokemonProperties getPokemon() { return pokemon; }
    }
}
