package com.ixnoria;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.IOException;
import java.nio.file.Path;

import static org.junit.jupiter.api.Assertions.*;

class CommandsTest {
    @TempDir
    Path root;

    @Test
    void notificationPreferencesNarrowAndLast() {
        // The second session reuses this root, so it must still honour the preferences set here.
        try (ConsoleSession console = new ConsoleSession(root)) {
            console.run("join Ash op", "join Misty");
            assertTrue(console.run("Ash: /ixnoria notify legendary off").contains("[to Ash] chat: [CobbleTracker] legendary notifications off"));
            String out = console.run("spawn mewtwo at 100 64 100");
            // With legendary notifications off, Ash gets nothing at all for the spawn: no chat,
            // sound or packet.
            assertFalse(out.contains("[to Ash]"));
            assertTrue(out.contains("[to Misty] chat: [Legendary]"));
            console.run("Ash: /ixnoria notify legendary on", "Ash: /ixnoria notify legendary radius 50", "Misty: /ixnoria notify legendary sound off");
        }
        try (ConsoleSession console = new ConsoleSession(root)) {
            String out = console.run("join Ash op", "join Misty", "spawn zapdos at 100 64 100");
            // Zapdos at 100 64 100 is outside Ash's 50-block legendary radius.
            assertFalse(out.contains("[to Ash] chat: [Legendary]"), "Zapdos is beyond Ash's 50 blocks");
            // Turning the sound off drops only the sound; the chat line still arrives.
            assertTrue(out.contains("[to Misty] chat: [Legendary]") && !out.contains("[to Misty] sound"), out);
            // Mew is mythical, so Ash's legendary radius does not apply to it.
            assertTrue(console.run("spawn mew at 10 64 10").contains("[to Ash] chat: [Mythical]"));
        }
    }

    @Test
    void reportsAndRefusals() {
        try (ConsoleSession console = new ConsoleSession(root)) {
            console.run("join Ash op", "join Misty");
            assertTrue(console.run("Ash: /ixnoria legendaries").contains("[to Ash] chat: [CobbleTracker] Legendary spawns - overworld, plains, day, clear"));
            assertTrue(console.run("Ash: /ixnoria chances legendary").contains("No active custom spawn entries for group 'legendary'."));
            assertTrue(console.run("Misty: /spawnlegendary").contains("[to Misty] chat: error: You don't have permission to use this command."));
            assertTrue(console.run("Ash: /spawnlegendary").contains("[to Ash] chat: [CobbleTracker] No rule in legendaries.yml fits this spot."));
            assertTrue(console.run("Misty: /ixnoria reload").contains("[to Misty] chat: error: You don't have permission"));
            // A line with no player prefix runs as the console, which cannot run this player-only
            // report.
            assertTrue(console.run("/ixnoria legendaries").contains("[console] error: A player is required to run this command here"));
            assertTrue(console.run("Ash: /ixnoria notify bogus off").contains("Unknown category 'bogus'. Categories: legendary, mythical, ultra-beast, shiny"));
            // The radius argument is bounded to 0..1000000, so -5 is refused before the command
            // runs.
            assertTrue(console.run("Ash: /ixnoria notify shiny radius -5").contains("error: Integer must be between 0 and 1000000, found -5"));
            // Thunder lets Zapdos qualify; being outside a village does not rule it out.
            assertTrue(console.run("weather thunder", "Ash: /ixnoria legendaries").contains("✔ Zapdos ultra-rare"), "not in a village is no bar");
        }
    }

    @Test
    void reloadAppliesTheEditedConfig() throws IOException {
        try (ConsoleSession console = new ConsoleSession(root)) {
            console.run("join Ash op");
            ConsoleSession.config(root, "A wild <gold>%species%</gold> appeared in", "Look, <gold>%species%</gold> in");
            assertTrue(console.run("Ash: /ixnoria reload").contains("[to Ash] chat: [CobbleTracker] Reloaded the config."));
            assertTrue(console.run("spawn mewtwo at 10 64 10").contains("[to Ash] chat: [Legendary] Look, Mewtwo in Plains at 10, 64, 10!"));
        }
    }
}
