package com.ixnoria;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import static org.junit.jupiter.api.Assertions.*;

/**
 * Each test gets its own temporary root, and sessions in one test share it, so config written
 * before a session is what that session loads.
 */
class ClientTest {
    @TempDir
    Path root;

    @Test
    void markersFollowTheTrackedSpawnsInEachMinimap() throws IOException {
        // Each row pairs a mod id given to the session with the marker line that minimap must
        // print for the same Mewtwo at 40 64 40.
        String[][] minimaps = {{"xaerominimap", "[minimap] Xaero ixnoria: Mewtwo ◆ at 40 64 40, colour 15, temporary, drawn in #ff5555"},
                {"voxelmap", "[minimap] VoxelMap: Mewtwo at 40 64 40, colour #ff5555"},
                {"journeymap", "[minimap] JourneyMap ixnoria: Mewtwo at 40 64 40 in minecraft:overworld, icon "
                        + "journeymap:textures/waypoint/icon/00_markers/jwi01circle_full.png #ff5555 8.0x8.0, on [Minimap]"}};
        for (String[] minimap : minimaps) {
            try (ConsoleSession console = new ConsoleSession(root, minimap[0])) {
                // Only the xaerominimap session may report xaero support as true; the other two
                // must print false.
                assertTrue(console.run("join Ash").contains("Ash has minimap support: xaero " + minimap[0].startsWith("xaero")));
                assertTrue(console.run("spawn mewtwo at 40 64 40", "minimap").contains(minimap[1]));
                // Catching the tracked Mewtwo removes its marker, leaving none.
                assertTrue(console.run("throw Ash mewtwo", "minimap").contains("[minimap] no markers"));
            }
        }
        try (ConsoleSession console = new ConsoleSession(root, "xaerominimap")) {
            console.run("join Ash", "spawn zapdos at 30 64 -70");
            // Markers keep to the player's dimension: in the nether the overworld Zapdos is
            // hidden, and it shows again a tick after Ash returns.
            assertTrue(console.run("tp Ash 0 64 0 minecraft:the_nether", "tick", "minimap").contains("[minimap] no markers"));
            assertTrue(console.run("tp Ash 0 64 0 minecraft:overworld", "tick", "minimap").contains("[minimap] Xaero ixnoria: Zapdos"));
            // With Zapdos these make 65 tracked spawns; the newest, at x = 63, must still have a
            // marker.
            for (int x = 0; x < 64; x++) console.run("spawn pikachu shiny at " + x + " 64 5");
            assertTrue(console.run("minimap").contains("Pikachu ◆ at 63 64 5"), "the newest of more than 64");
        }
        // Written before the next session starts, so that session loads with markers turned off.
        ConsoleSession.config(root, "minimap:\n  enabled: true", "minimap:\n  enabled: false");
        try (ConsoleSession console = new ConsoleSession(root, "xaerominimap")) {
            assertTrue(console.run("join Ash", "spawn mewtwo at 40 64 40", "minimap").contains("[minimap] no markers"));
        }
    }

    @Test
    void theTrackerAndAdminScreensGetTheirData() throws IOException {
        try (ConsoleSession console = new ConsoleSession(root, "xaerominimap")) {
            console.run("join Ash op", "spawn mewtwo at 40 64 40");
            String out = console.run("client open-tracker");
            assertTrue(out.contains("[to Ash] packet s2c_set_theme {theme=default}"), out);
            assertTrue(out.contains("[to Ash] packet s2c_sync_history {entries=[Entry[entityId=") && out.contains("species=Mewtwo, category=legendary"));
            // Opening the admin screen sends the current settings along with it.
            assertTrue(console.run("Ash: /ixnoria admin").contains("[to Ash] packet s2c_open_admin {settings={show-location=true,"));
            out = console.run("client admin world-boss.range 32");
            assertTrue(out.contains("[to Ash] chat: [CobbleTracker] Set world-boss.range to 32.") && out.contains("world-boss.range=32"), out);
            // An accepted admin change is written through to config.yml on disk.
            assertTrue(Files.readString(root.resolve("config/ixnoria/config.yml")).contains("range: 32"));
            assertTrue(console.run("client admin world-boss.range far").contains("Not changed: 'far' is not a valid value for world-boss.range"));
            assertTrue(console.run("client admin world-boss.size 3").contains("Not changed: Unknown setting world-boss.size"));
            // 2.0 is outside 0 to 1, so the edited config fails to load; the file must still read
            // 0.35 afterwards.
            assertTrue(console.run("client admin trackers.legendary.spawn.chance 2.0").contains("Not changed: config.yml: trackers.legendary: spawn.chance must be between 0 and 1"));
            assertTrue(Files.readString(root.resolve("config/ixnoria/config.yml")).contains("chance: 0.35"), "a change that fails to load is undone");
            // Zapdos is spawned while markers are off, so neither spawn may show.
            out = console.run("client admin minimap.enabled false", "spawn zapdos at 5 64 5", "minimap");
            assertTrue(out.contains("[to Ash] packet s2c_client_settings_v3 {huntEnabled=true, resetBeams=false, minimapEnabled=false")
                    && out.contains("[minimap] no markers"), out);
            // Zapdos still has a marker once markers are back on, so spawns were tracked while
            // markers were off.
            out = console.run("client admin minimap.enabled true", "minimap");
            assertTrue(out.contains("[minimap] Xaero ixnoria: Mewtwo") && out.contains("[minimap] Xaero ixnoria: Zapdos"), out);
        }
        // Ash joins without op here, so both the settings change and the admin command are
        // refused.
        try (ConsoleSession console = new ConsoleSession(root)) {
            String out = console.run("join Ash", "client admin hunt false", "Ash: /ixnoria admin");
            assertTrue(out.contains("[to Ash] chat: [CobbleTracker] You don't have permission to change CobbleTracker's settings."), out);
            assertTrue(out.contains("[to Ash] chat: error: You don't have permission to use this command."));
        }
    }
}
