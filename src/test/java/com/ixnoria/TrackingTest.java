/*
 * Covers how tracked spawns are announced. It checks chat, title, action bar, sound and client
 * packets, each sent once per spawn. It also checks command hooks on spawn and catch, end packets
 * and the history sync, boss bars, per-player channel settings and radii, and offset coordinates
 * with minimap waypoints. Each test opens its own console session on a fresh temporary root.
 */
package com.ixnoria;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.IOException;
import java.nio.file.Path;

import static org.junit.jupiter.api.Assertions.*;

class TrackingTest {
    /**
     * The default chat text for the Mewtwo that several tests place at 100 64 100.
     */
    private static final String MEWTWO = "A wild Mewtwo appeared in Plains at 100, 64, 100!";

    @TempDir
    Path root;

    /**
     * Counts matching lines, not occurrences, so a line holding the text twice counts once.
     */
    private static long count(String text, String part) {
        return text.lines().filter(l -> l.contains(part)).count();
    }

    @Test
    void matchingSpawnsAreAnnouncedOnce() {
        try (ConsoleSession console = new ConsoleSession(root)) {
            String out = console.run("join Ash op", "join Misty", "spawn mewtwo at 100 64 100");
            for (String player : new String[]{"Ash", "Misty"}) {
                assertTrue(out.contains("[to " + player + "] chat: [Legendary] " + MEWTWO), out);
                assertTrue(out.contains("[to " + player + "] title: Mewtwo") && out.contains("[to " + player + "] action bar: A legendary Mewtwo appeared!"));
                assertTrue(out.contains("[to " + player + "] sound: minecraft:entity.player.levelup"));
                assertTrue(out.contains("[to " + player + "] packet s2c_tracked_spawn {entityId="));
            }
            // An ordinary Pikachu matches no category, so the output is empty.
            assertEquals("", console.run("spawn pikachu at 0 64 0"));
            assertTrue(console.run("spawn pikachu shiny at 0 64 0").contains("[to Misty] chat: [Shiny] A shiny Pikachu appeared nearby at 0, 64, 0!"));
            // Both players leave for 3000 3000 and come back. The chunk loading again with Mewtwo
            // must not be treated as a new spawn.
            out = console.run("tp Ash 3000 64 3000", "tp Misty 3000 64 3000", "tp Ash 0 64 0", "tp Misty 0 64 0");
            assertEquals(0, count(out, "A wild Mewtwo"), "loading again with its chunk is no new spawn");
            // The catch ends the spawn for Misty as well as the catcher.
            assertTrue(console.run("throw Ash mewtwo").contains("[to Misty] packet s2c_spawn_ended"));
        }
    }

    @Test
    void endsAreToldAndHooksRun() throws IOException {
        ConsoleSession.config(root, "    on-spawn: []\n    on-catch: []",
                "    on-spawn: [\"say %species% at %x% %z%\"]\n    on-catch: [\"say %player% caught %species%\"]");
        try (ConsoleSession console = new ConsoleSession(root)) {
            // Bad;Name holds a semicolon, which the catch hook must refuse to put into a command.
            assertTrue(console.run("join Ash op", "join Bad;Name", "spawn mewtwo at 100 64 100").contains("[to Ash] chat: [Server] Mewtwo at 100 100"));
            String out = console.run("throw Ash mewtwo");
            assertTrue(out.contains("[to Bad;Name] packet s2c_spawn_ended") && out.contains("[chat] [Server] Ash caught Mewtwo"), out);
            out = console.run("spawn zapdos at 5 64 5", "throw Bad;Name zapdos");
            // The refusal is reported, and no caught line for Bad;Name appears.
            assertTrue(out.contains("player name 'Bad;Name' isn't safe") && !out.contains("[Server] Bad;Name caught"), out);
            out = console.run("spawn mew at 5 64 5", "defeat Ash mew", "spawn nihilego at 6 64 6", "despawn nihilego", "client open-tracker");
            // Two ends here, the defeated Mew and the despawned Nihilego, each reach both players,
            // which gives four end packets.
            assertEquals(4, count(out, "s2c_spawn_ended"), out);
            // Opening the tracker sends Ash's client the history sync, which must hold all four
            // ends.
            String history = out.lines().filter(l -> l.startsWith("[to Ash] packet s2c_sync_history")).findFirst().orElseThrow();
            for (String end : new String[]{"Mewtwo caught", "Zapdos caught", "Mew defeated", "Nihilego despawned"})
                assertTrue(history.matches(".*species=" + end.replace(" ", ", [^]]*outcome=") + "].*"), history);
        }
    }

    @Test
    void bossBarsFollowTheBoss() {
        try (ConsoleSession console = new ConsoleSession(root)) {
            // Misty stands at z 100, outside the boss bar's range.
            console.run("join Ash op", "join Misty", "tp Misty 0 64 100", "spawn pikachu boss level=20 at 5 64 5");
            // The bar shows up on the tick after the boss spawns.
            String out = console.run("tick");
            assertTrue(out.contains("[to Ash] bossbar: ⚡ World Boss: Pikachu [Lv. 20] (100%) (RED, PROGRESS, 100%)"), out);
            assertFalse(out.contains("[to Misty] bossbar"), "Misty is out of range");
            assertTrue(console.run("defeat Ash pikachu").contains("[to Ash] bossbar removed: ⚡ World Boss: Pikachu"));
        }
    }

    @Test
    void playersGetTheChannelsTheyKeep() {
        try (ConsoleSession console = new ConsoleSession(root, "xaerominimap")) {
            // Misty turns off only legendary titles, and Brock turns off legendary notices
            // entirely. Misty then moves to the nether.
            console.run("join Ash op", "join Misty", "join Brock", "Misty: /ixnoria notify legendary title off",
                    "Brock: /ixnoria notify legendary off", "tp Misty 0 64 0 minecraft:the_nether");
            String out = console.run("spawn mewtwo at 100 64 100");
            assertTrue(out.contains("[to Ash] chat: [Legendary] A wild Mewtwo appeared in Plains at "
                    + "xaero-waypoint:Mewtwo:Me:100:64:100:12:false:0:Internal-overworld-waypoints!"), out);
            // The legendary radius is 0, so Misty hears of the spawn from the nether; only Ash's
            // line carries the Xaero waypoint.
            assertTrue(out.contains("[to Misty] chat: [Legendary] " + MEWTWO) && out.contains("[to Ash] title"), "radius 0: every dimension");
            assertFalse(out.contains("[to Misty] title") || out.contains("[to Brock]"), out);
            out = console.run("spawn pikachu shiny at 10 64 10");
            assertTrue(out.contains("[to Ash] chat: [Shiny]") && out.contains("[to Brock] chat: [Shiny]"));
            // The shiny category has a radius, which keeps it to the spawn's dimension.
            assertFalse(out.contains("[to Misty]"), "a radius keeps to the dimension");
            // At x 200 Brock is beyond the shiny radius.
            assertFalse(console.run("tp Brock 200 64 10", "spawn eevee shiny at 10 64 10").contains("[to Brock]"), "beyond the radius");
        }
    }

    @Test
    void coordinatesCanBeObfuscated() throws IOException {
        // Turns exact coordinates off. The show-location pair passes the same text in and out.
        ConsoleSession.config(root, "exact-coordinates: true", "exact-coordinates: false", "show-location: true", "show-location: true");
        try (ConsoleSession console = new ConsoleSession(root, "voxelmap")) {
            String out = console.run("join Ash op", "join Misty", "spawn mewtwo at 100 64 100");
            // Both players see the same offset numbers. Ash's line shows them as a shared waypoint
            // and Misty's as plain text.
            assertTrue(out.contains("[to Ash] chat: [Legendary] A wild Mewtwo appeared in Plains at [name:Mewtwo, x:104, y:64, z:104, dim:minecraft:overworld]!"), out);
            assertTrue(out.contains("[to Misty] chat: [Legendary] A wild Mewtwo appeared in Plains at 104, 64, 104!"));
        }
    }
}
