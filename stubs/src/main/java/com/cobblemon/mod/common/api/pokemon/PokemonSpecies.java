// Stand-in for Cobblemon's PokemonSpecies: the species of standin/cobblemon/species.json by lowercase name.
package com.cobblemon.mod.common.api.pokemon;

import com.cobblemon.mod.common.pokemon.Species;
import com.google.gson.Gson;

import java.io.InputStreamReader;
import java.util.*;

public final class PokemonSpecies {
    private static final Map<String, Species> BY_NAME = new HashMap<>();

    static {
        // Loads one bundled JSON file at class load, not Cobblemon's data packs.
        var in = new InputStreamReader(PokemonSpecies.class.getClassLoader().getResourceAsStream("standin/cobblemon/species.json"));
        for (Species species : new Gson().fromJson(in, Species[].class)) BY_NAME.put(species.getName().toLowerCase(Locale.ROOT), species);
    }

    private PokemonSpecies() {}

    public static Species getByName(String name) { return BY_NAME.get(name); }
}
