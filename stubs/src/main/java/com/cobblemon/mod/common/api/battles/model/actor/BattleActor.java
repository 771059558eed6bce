// Stand-in for Cobblemon's BattleActor: one side of a battle and the Pokémon it brings.
package com.cobblemon.mod.common.api.battles.model.actor;

import com.cobblemon.mod.common.battles.pokemon.BattlePokemon;

import java.util.List;

public abstract class BattleActor {
    private final List<BattlePokemon> pokemon;

    protected BattleActor(List<BattlePokemon> pokemon) { this.pokemon = pokemon; }

    public List<BattlePokemon> getPokemonList() { return pokemon; }
}
