/*
 * Drives the legendary director through console sessions. The cases are a spawn near a player
 * followed by that player's cooldown and catch protection, rules that depend on time and biome,
 * and the two modes in which the director stands down. The director helper swaps the default spawn
 * block for one with a 20-tick interval and chance 1.0, and shortens the grace period to one
 * second. As a result attempts come within a few ticks, and protection lapses while the test is
 * still running.
 */
package com.ixnoria;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import static org.junit.jupiter.api.Assertions.*;

class LegendaryDirectorTest {
    /**
     * The spawn block text that director replaces with its fast settings.
     */
    private static final String SPAWN = "      enabled: false\n      mode: auto\n      interval-ticks: 72000\n      chance: 0.35";

    @TempDir
    Path root;

    /**
     * The mode string is inserted as given, so callers pass always, never or auto.
     */
    private void director(String mode) throws IOException {
        ConsoleSession.config(root, SPAWN, "      enabled: true\n      mode: " + mode + "\n      interval-ticks: 20\n      chance: 1.0",
                "  grace-period-seconds: 30", "  grace-period-seconds: 1");
    }

    @Test
    void aLegendaryAppearsNearAPlayerWhoIsThenOnCooldown() throws Exception {
        director("always");
        try (ConsoleSession console = new ConsoleSession(root)) {
            // Twenty-one ticks, one past the 20-tick interval, give the director its first
            // attempt. With chance 1.0 that attempt must place Zapdos under thunder.
            String out = console.run("join Ash", "weather thunder", "tick 21");
            assertTrue(out.contains("[to Ash] chat: [Legendary] A wild Zapdos appeared in Plains at ") && out.contains("placed cobblemon:zapdos near Ash"), out);
            out = console.run("join Misty", "Misty: /ixnoria legendaries");
            // Misty, who is not the player the spawn went to, sees Zapdos taking the whole pick
            // and sees no cooldown line.
            assertTrue(out.contains("[to Misty] chat:  ✔ Zapdos 100% of the pick · thunder") && out.contains("[to Misty] chat:  Next attempt: ")
                    && out.contains(" 1 other legendaries need"), out);
            assertFalse(out.contains("cooldown"));
            // Only Ash, the player Zapdos was placed near, is put on cooldown.
            assertTrue(console.run("Ash: /ixnoria legendaries").contains("you're on cooldown for 2h"));
            out = console.run("battle Misty zapdos", "throw Misty zapdos");
            // Within the one-second grace period Misty's battle is cancelled and her ball misses,
            // while Ash can still battle.
            assertTrue(out.contains("[to Misty] chat: [CobbleTracker] This Pokémon is protected for Ash (1s left)!"), out);
            assertTrue(out.contains("[host] Misty's battle with Zapdos was cancelled") && out.contains("[host] Misty's Poké Ball missed Zapdos"));
            assertTrue(console.run("battle Ash zapdos").contains("[host] Ash battles Zapdos"));
            // 1100 ms outlasts the one-second grace period with a small margin.
            Thread.sleep(1100);
            assertTrue(console.run("throw Misty zapdos").contains("[host] Misty caught Zapdos"), "after the grace period anyone can");
        }
    }

    @Test
    void contextRulesPickBySpot() throws IOException {
        director("always");
        Path config = root.resolve("config/ixnoria/config.yml");
        Files.writeString(config, Files.readString(config).replace("trackers:\n", "trackers:\n  common-shiny:\n    spec: shiny !islegendary\n"));
        try (ConsoleSession console = new ConsoleSession(root)) {
            console.run("join Ash op");
            String out = console.run("Ash: /ixnoria legendaries");
            // At the starting spot and time no rule matches, yet the next attempt is still
            // reported.
            assertTrue(out.contains("No director rule matches your exact position") && out.contains("Next attempt: "), out);
            assertTrue(console.run("Ash: /spawnlegendary").contains("No rule in legendaries.yml fits this spot."));
            // Time 14000 lets a rule pick Mewtwo. Desert then fails that rule and forest passes
            // it, so the rule depends on biome as well as time.
            assertTrue(console.run("time 14000", "Ash: /spawnlegendary").contains("A wild Mewtwo"));
            assertTrue(console.run("biome minecraft:desert", "Ash: /spawnlegendary").contains("No rule in legendaries.yml fits this spot."));
            assertTrue(console.run("biome minecraft:forest", "Ash: /spawnlegendary").contains("A wild Mewtwo appeared in Forest"));
            // Forty ticks cover two 20-tick intervals at time 1000, and still nothing spawns
            // because no rule fits.
            assertFalse(console.run("time 1000", "tick 40").contains("A wild"), "nothing fits: nothing spawns");
        }
    }

    @Test
    void theDirectorStandsDown() throws IOException {
        // director runs again before each mode's session on the same root.
        for (String mode : new String[]{"never", "auto"}) {
            director(mode);
            try (ConsoleSession console = new ConsoleSession(root)) {
                String out = console.run("join Ash op", "weather thunder", "tick 40", "Ash: /ixnoria legendaries");
                assertFalse(out.contains("A wild"), out);
                // Each mode gives its own stand-down reason, and neither spawns anything under
                // thunder.
                assertTrue(out.contains(mode.equals("never") ? "standing down - spawn.mode is 'never'" : "standing down - Cobblemon's own data is in charge"), out);
            }
        }
    }
}
