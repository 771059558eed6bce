/*
 * Checks the values served through the TAB and PlaceholderAPI integrations. The legendary group is
 * sped up to a 200-tick interval with chance 1.0, and a Mewtwo species file is added. The values
 * covered are group chance, a countdown to the next attempt, the last species spawned, per-species
 * chances, and a group that only appears after a reload.
 */
package com.ixnoria;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.IOException;
import java.nio.file.Path;

import static org.junit.jupiter.api.Assertions.*;

class PlaceholdersTest {
    @TempDir
    Path root;

    @Test
    void tabAndPlaceholderApiServeTheValues() throws IOException {
        ConsoleSession.config(root, "    interval-ticks: 72000\n    chance: 0.35", "    interval-ticks: 200\n    chance: 1.0");
        ConsoleSession.file(root, "spawns/mewtwo.json", SpeciesSpawnTest.file("append", SpeciesSpawnTest.ENTRY));
        // The extra names given to the session select the two placeholder integrations under test.
        try (ConsoleSession console = new ConsoleSession(root, "tab", "placeholder-api")) {
            console.run("join Ash op");
            // Chance 1.0 is served as a percentage with two decimals, 100.00.
            assertTrue(console.run("placeholder %cobbletracker_spawn_chance%").contains("[placeholder] %cobbletracker_spawn_chance% = 100.00"));
            assertTrue(console.run("placeholder cobbletracker:spawn_chance legendary").contains("= 100.00"));
            // Each tick 20 takes one second off the countdown, from 00:00:09 to 00:00:08.
            assertTrue(console.run("tick 20", "placeholder %cobbletracker_spawn_next_legendary%").contains("= 00:00:09"));
            assertTrue(console.run("tick 20", "placeholder %cobbletracker_spawn_next_legendary%").contains("= 00:00:08"));
            console.run("spawn zapdos at 5 64 5");
            // Keeps ticking until the output shows the Mewtwo spawn.
            console.runUntil("A wild Mewtwo", "tick 20");
            assertTrue(console.run("placeholder %cobbletracker_last_species_legendary%").contains("= Mewtwo"));
            assertTrue(console.run("placeholder %cobbletracker_species_chance_legendary__mewtwo%").contains("= 100.00"));
            assertTrue(console.run("placeholder cobbletracker:species_chance legendary zapdos").contains("= 0.00"), "none once ready");
            console.run("placeholder %cobbletracker_species_chance_legendary__zapdos%");
            // The first request for the Zapdos placeholder comes before the tick, and after the
            // tick the value served is still 0.00.
            assertTrue(console.run("tick 20", "placeholder %cobbletracker_species_chance_legendary__zapdos%").contains("= 0.00"), "TAB asked for it");
            assertTrue(console.run("placeholder cobbletracker:spawn_chance").contains("= 100.00"), "no argument means legendary");
            // Adds a rare group with chance 0.5 and reapplies the fast legendary settings. After
            // the reload, 0.5 is served as 50.00.
            ConsoleSession.config(root, "spawn-groups:\n", "spawn-groups:\n  rare:\n    chance: 0.5\n",
                    "    interval-ticks: 72000\n    chance: 0.35", "    interval-ticks: 200\n    chance: 1.0");
            assertTrue(console.run("/ixnoria reload", "tick 20", "placeholder %cobbletracker_spawn_chance_rare%").contains("= 50.00"));
        }
    }
}
