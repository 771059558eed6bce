/*
 * Exercises species spawn files, which are JSON documents that add spawn entries for one species
 * to a group in append or replace mode. Before each test the legendary group gets a 40-tick
 * interval and chance 1.0, so spawns arrive within a few ticks. The tests cover three things. The
 * first is a spawn near the player, plus the spawnlegendary command from two heights. The second
 * is replace mode keeping Mewtwo out of the legendary list until its file is deleted. The third is
 * reload refusing bad files while the last good settings stay. ENTRY and file are also used by
 * PlaceholdersTest.
 */
package com.ixnoria;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.IOException;
import java.nio.file.Path;

import static org.junit.jupiter.api.Assertions.*;

public class SpeciesSpawnTest {
    /**
     * One grounded Mewtwo entry for plains, with weight 1. Tests derive bad variants by string
     * replacement, so its exact text matters.
     */
    public static final String ENTRY = "{\"id\":\"ixnoria-mewtwo\",\"pokemon\":\"mewtwo\",\"type\":\"pokemon\",\"context\":\"grounded\","
            + "\"bucket\":\"ultra-rare\",\"level\":\"70\",\"weight\":1,\"condition\":{\"biomes\":[\"minecraft:plains\"]}}";

    @TempDir
    Path root;

    /**
     * entry may hold several comma-joined entries, as the duplicate-ID case relies on. The group
     * is always legendary.
     */
    static String file(String mode, String entry) {
        return "{\"species\":\"cobblemon:mewtwo\",\"enabled\":true,\"mode\":\"" + mode + "\",\"group\":\"legendary\",\"spawns\":[" + entry + "]}";
    }

    @BeforeEach
    void fastGroup() throws IOException {
        // Applied before every test, so each case starts with the fast group.
        ConsoleSession.config(root, "    interval-ticks: 72000\n    chance: 0.35", "    interval-ticks: 40\n    chance: 1.0");
    }

    @Test
    void aSpeciesFileSpawnsNearThePlayerForThem() throws IOException {
        ConsoleSession.file(root, "spawns/mewtwo.json", file("append", ENTRY));
        try (ConsoleSession console = new ConsoleSession(root)) {
            // The chances command answers at once with a notice, and the list itself arrives on a
            // later tick.
            assertTrue(console.run("join Ash op", "Ash: /ixnoria chances legendary").contains("Calculating chances across loaded spawn areas"));
            String out = console.runUntil("A wild Mewtwo", "tick 20");
            assertTrue(out.contains("[to Ash] chat: [CobbleTracker] Legendary chances:\nMewtwo - 100.00%"), out);
            assertTrue(out.contains("[to Ash] chat: [Legendary] A wild Mewtwo appeared in Plains at "), out);
            // The spawn belongs to Ash, so Misty's battle with it is cancelled.
            assertTrue(console.run("join Misty", "battle Misty mewtwo").contains("[host] Misty's battle with Mewtwo was cancelled"));
            assertTrue(console.run("Ash: /spawnlegendary legendary").contains("Checking native spawn locations"));
            assertTrue(console.runUntil("The custom spawn was placed.", "tick 20").contains("[to Ash] chat: [CobbleTracker] The custom spawn was placed."));
            // From 0 80 0 the spawn search has to find ground 16 blocks lower, and it still places
            // the spawn.
            assertTrue(console.run("tp Ash 0 80 0", "Ash: /spawnlegendary legendary", "tick 20").contains("Checking native spawn locations"));
            assertTrue(console.runUntil("was placed", "tick 20").contains("The custom spawn was placed."), "ground 16 blocks below");
        }
    }

    @Test
    void replaceTakesTheSpeciesOutOfTheNaturalPoolUntilItGoes() throws IOException {
        ConsoleSession.file(root, "spawns/mewtwo.json", file("replace", ENTRY));
        try (ConsoleSession console = new ConsoleSession(root)) {
            // At time 14000 a director rule picks Mewtwo, so Mewtwo's absence from the list comes
            // from replace mode.
            console.run("join Ash op", "time 14000");
            assertFalse(console.run("Ash: /ixnoria legendaries").contains("✔ Mewtwo"));
            // Deleting the file and reloading brings Mewtwo back into the list.
            java.nio.file.Files.delete(root.resolve("config/ixnoria/spawns/mewtwo.json"));
            assertTrue(console.run("/ixnoria reload", "Ash: /ixnoria legendaries").contains("[to Ash] chat:  ✔ Mewtwo"));
        }
    }

    @Test
    void malformedFilesAreRefusedAndThePreviousSettingsStay() throws IOException {
        ConsoleSession.file(root, "spawns/mewtwo.json", file("append", ENTRY));
        try (ConsoleSession console = new ConsoleSession(root)) {
            console.run("join Ash op");
            // Each pair holds a bad entry and text its rejection must contain. The cases are a
            // duplicate ID, a percentage field, another species, an unknown preset, and a field
            // Cobblemon does not read.
            String[][] cases = {
                    {ENTRY + "," + ENTRY, "Native spawn IDs must be nonempty and unique: ixnoria-mewtwo"},
                    {ENTRY.replace("\"weight\":1", "\"percentage\":5,\"weight\":1"), "remove percentage from ixnoria-mewtwo"},
                    {ENTRY.replace("\"pokemon\":\"mewtwo\"", "\"pokemon\":\"pikachu\""), "Spawn entry does not match species cobblemon:mewtwo"},
                    {ENTRY.replace("\"context\"", "\"presets\":[\"sunny\"],\"context\""), "Unknown spawn preset \"sunny\" in \"ixnoria-mewtwo\""},
                    {ENTRY.replace("\"biomes\"", "\"minSkylight\":4,\"biomes\""), "Cobblemon does not read 'minSkylight'"}};
            for (String[] bad : cases) {
                // The same file is overwritten for every case, so only one bad entry is on disk at
                // a time.
                ConsoleSession.file(root, "spawns/mewtwo.json", file("append", bad[0]));
                String out = console.run("/ixnoria reload");
                assertTrue(out.contains("The species spawn settings were rejected") && out.contains(bad[1]), out);
            }
            // The first, valid file's settings survive all five rejections.
            assertTrue(console.run("Ash: /ixnoria chances legendary").contains("Calculating chances"), "the previous settings stay");
        }
    }
}
