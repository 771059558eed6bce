/*
 * Checks that HuntStore writes hunted species to ixnoria/hunt.json under the installed config
 * directory and reads them back, keeps only cleaned names from a file with bad entries while
 * leaving a damaged copy beside it, and never overwrites a file it cannot parse.
 */
package com.ixnoria.mod.client.hud;

import com.ixnoria.mod.platform.PlatformServices;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Set;

import static org.junit.jupiter.api.Assertions.*;

class HuntStoreTest {
    @TempDir
    Path config;

    @Test
    void huntedSpeciesRoundTripAndDamageIsKeptAside() throws Exception {
        PlatformServices.install(new PlatformServices.Bridge() {
            public Path configDirectory() { return config; }
            public boolean isModLoaded(String id) { return false; }
        });
        Path file = config.resolve("ixnoria/hunt.json");
        HuntStore.save(Set.of("pikachu", "eevee"));
        // The save is not finished on return, so the test polls for the file for up to about two
        // seconds.
        for (int i = 0; i < 100 && !Files.exists(file); i++) Thread.sleep(20);
        assertEquals(Set.of("pikachu", "eevee"), HuntStore.load());
        // Only the trimmed, lowercased mewtwo survives; the number and the empty string are
        // dropped.
        Files.writeString(file, "{\"hunted\": [\" Mewtwo \", 5, \"\"]}");
        assertEquals(Set.of("mewtwo"), HuntStore.load());
        try (var files = Files.list(file.getParent())) {
            assertTrue(files.anyMatch(f -> f.getFileName().toString().startsWith("hunt.json.damaged-")));
        }
        Files.writeString(file, "not json");
        assertEquals(Set.of(), HuntStore.load());
        HuntStore.save(Set.of("zapdos"));
        // Gives a pending save time to run, so the unchanged file shows it was skipped.
        Thread.sleep(200);
        assertEquals("not json", Files.readString(file), "an unreadable file is not overwritten");
    }
}
