// Stand-in for Cobblemon's PokemonEntity: the entity of a Pokémon in a world.
package com.cobblemon.mod.common.entity.pokemon;

import com.cobblemon.mod.common.pokemon.Pokemon;
import net.minecraft.class_1297;
import net.minecraft.class_3218;

public class PokemonEntity extends class_1297 {
    private final Pokemon pokemon;

    public PokemonEntity(class_3218 world, Pokemon pokemon) {
        this.world = world;
        this.pokemon = pokemon;
    }

    public Pokemon getPokemon() { return pokemon; }
}
