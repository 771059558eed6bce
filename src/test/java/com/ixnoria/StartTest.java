/*
 * Checks start-up. The first run writes config.yml and legendaries.yml and reports the default
 * counts, and stopping the session saves prefs.json. A species file naming an unknown group is
 * reported at start while tracking carries on without it. A reload with that file still present
 * fails and keeps the earlier categories. Once the file is gone, a bad radius is named as the
 * reload error.
 */
package com.ixnoria;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import static org.junit.jupiter.api.Assertions.*;

class StartTest {
    @TempDir
    Path root;

    @Test
    void firstStartWritesAndLoadsTheDefaults() {
        // Not in try-with-resources, so close can run before the check on the file it writes.
        ConsoleSession console = new ConsoleSession(root);
        assertTrue(console.run().contains("Loaded 4 tracker categories, 3 legendary rules and 0 species spawn files"));
        assertTrue(Files.exists(root.resolve("config/ixnoria/config.yml")) && Files.exists(root.resolve("config/ixnoria/legendaries.yml")));
        console.run("join Ash op", "Ash: /ixnoria notify shiny off");
        console.close();
        assertTrue(Files.exists(root.resolve("config/ixnoria/prefs.json")), "stop saves the preferences");
    }

    @Test
    void aBrokenSpeciesFileIsReportedAndAReloadKeepsThePreviousConfig() throws IOException {
        String file = "{\"species\":\"cobblemon:mewtwo\",\"enabled\":true,\"mode\":\"append\",\"group\":\"rare\",\"spawns\":[{\"id\":\"m\"}]}";
        // The file names the group rare, which no config here defines.
        ConsoleSession.file(root, "spawns/mewtwo.json", file);
        try (ConsoleSession console = new ConsoleSession(root)) {
            String out = console.run("join Ash op", "spawn mewtwo at 5 64 5");
            assertTrue(out.contains("Species spawn files not loaded: mewtwo.json: Unknown spawn group rare"), out);
            assertTrue(out.contains("[to Ash] chat: [Legendary] A wild Mewtwo"), "the mod runs without the species files");
            // Changing the spec only takes effect on a successful reload, so Zapdos being
            // announced afterwards shows the old categories stayed.
            ConsoleSession.config(root, "    spec: islegendary", "    spec: ismythical");
            out = console.run("/ixnoria reload", "spawn zapdos at 5 64 5");
            assertTrue(out.contains("Reload failed, the previous config stays in force: mewtwo.json: Unknown spawn group rare"), out);
            assertTrue(out.contains("A wild Zapdos"), "the previous categories stay");
            ConsoleSession.config(root, "    radius: 0", "    radius: lots");
            // With the species file gone, the reload gets as far as the radius error.
            Files.delete(root.resolve("config/ixnoria/spawns/mewtwo.json"));
            out = console.run("/ixnoria reload");
            assertTrue(out.contains("config.yml: trackers.legendary: radius must be a whole number"), out);
        }
    }
}
