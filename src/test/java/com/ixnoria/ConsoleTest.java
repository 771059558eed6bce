package com.ixnoria;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.nio.file.Path;

import static org.junit.jupiter.api.Assertions.assertTrue;

class ConsoleTest {
    @TempDir
    Path root;

    @Test
    void hostActionsRun() {
        try (ConsoleSession console = new ConsoleSession(root)) {
            String out = console.run("join Ash op", "join Misty", "tp Ash 0 64 0", "tick 20", "Ash: /say hi", "Misty: /say no");
            assertTrue(out.contains("[to Misty] chat: [Ash] hi"), out);
            assertTrue(out.contains("[to Misty] chat: error: Unknown or incomplete command"), out);
            assertTrue(console.run("tp Brock 0 0 0").contains("Brock is not online"));
        }
    }
}
