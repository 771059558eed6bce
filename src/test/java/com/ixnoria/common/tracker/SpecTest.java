/*
 * Checks that a spec compiled by TrackerCategory matches a Pokémon only when every space-separated
 * term holds, that a leading ! negates a term, and that a blank or null spec matches nothing.
 */
package com.ixnoria.common.tracker;

import org.junit.jupiter.api.Test;

import java.util.Set;

import static org.junit.jupiter.api.Assertions.*;

class SpecTest {
    private static final PokemonSnapshot MEWTWO = new PokemonSnapshot("cobblemon:mewtwo", "Mewtwo", 70, false, Set.of("Legendary"), false);
    private static final PokemonSnapshot SHINY_BOSS = new PokemonSnapshot("cobblemon:pikachu", "Pikachu", 5, true, Set.of(), true);
    private static final PokemonSnapshot NIHILEGO = new PokemonSnapshot("cobblemon:nihilego", "Nihilego", 50, false, Set.of("ultra_beast"), false);
    private static final SpawnContext PLAINS = new SpawnContext("minecraft:plains", "minecraft:overworld", 0, false, false, 64);

    /**
     * Compiles the spec afresh on each call and always judges it against the one PLAINS context,
     * so biome terms are the only ones that test the context.
     */
    private static boolean matches(String spec, PokemonSnapshot snapshot) {
        return TrackerCategory.compile(spec).matches(snapshot, PLAINS);
    }

    @Test
    void termsAreAndedAndNegatable() {
        assertTrue(matches("islegendary", MEWTWO));
        assertFalse(matches("islegendary", SHINY_BOSS));
        assertTrue(matches("!islegendary shiny,boss", SHINY_BOSS));
        // Mewtwo is legendary, but !mewtwo fails on its name, so the whole spec fails.
        assertFalse(matches("islegendary !mewtwo", MEWTWO));
        // The species may be named by its full id or by its display name, and the biome with or
        // without its namespace.
        assertTrue(matches("cobblemon:mewtwo biome=plains", MEWTWO));
        assertTrue(matches("Mewtwo biome=minecraft:plains", MEWTWO));
        assertFalse(matches("mewtwo biome=desert", MEWTWO));
        // The ultra_beast label is reached as isultrabeast, with the underscore left out.
        assertTrue(matches("isultrabeast", NIHILEGO));
        assertFalse(matches("ismythical", MEWTWO));
        assertFalse(matches("  ", MEWTWO), "a blank spec tracks nothing");
        assertFalse(matches(null, MEWTWO));
    }
}
