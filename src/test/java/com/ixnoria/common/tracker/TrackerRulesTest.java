/*
 * Pins down two rule sets: CommandHookGuard refusing work that starts inside a command hook, and
 * SpawnDetails and SpawnContext clamping and summing raw spawn data.
 */
package com.ixnoria.common.tracker;

import org.junit.jupiter.api.Test;

import java.util.concurrent.atomic.AtomicBoolean;

import static org.junit.jupiter.api.Assertions.*;

class TrackerRulesTest {
    @Test
    void hookGuardStopsReentry() {
        CommandHookGuard guard = new CommandHookGuard();
        AtomicBoolean nested = new AtomicBoolean(true);
        // While the outer run executes, the guard reports COMMAND_HOOK, so the nested run returns
        // false without calling its body; afterwards the origin is NORMAL again.
        assertTrue(guard.run(CommandHookGuard.Origin.NORMAL, () -> {
            assertEquals(CommandHookGuard.Origin.COMMAND_HOOK, guard.captureOrigin());
            nested.set(guard.run(CommandHookGuard.Origin.NORMAL, () -> fail("ran inside a hook")));
        }));
        assertFalse(nested.get());
        assertEquals(CommandHookGuard.Origin.NORMAL, guard.captureOrigin());
        // Work that carries a hook's origin, given explicitly or captured inside withOrigin, is
        // refused the same way.
        assertFalse(guard.withOrigin(CommandHookGuard.Origin.COMMAND_HOOK,
                () -> guard.run(guard.captureOrigin(), () -> fail("ran for a hook's spawn"))));
        assertFalse(guard.run(CommandHookGuard.Origin.COMMAND_HOOK, () -> fail("ran for a hook's spawn")));
    }

    @Test
    void spawnDetailsSumStats() {
        // Level -3 reads as 0; the IVs 31+31+0+31+5 sum to 98 with three at 31 and the x part
        // skipped, and " Male " is trimmed before giving ♂.
        SpawnDetails details = new SpawnDetails(-3, " Male ", "Bold", null, "31/31/0/x/31/5", null);
        assertEquals(0, details.level());
        assertEquals(98, details.ivTotal());
        assertEquals(3, details.perfectIvs());
        assertEquals("♂", details.genderSymbol());
        assertEquals(-1, SpawnDetails.EMPTY.ivTotal());
        assertEquals(-1, SpawnDetails.EMPTY.perfectIvs());
        assertTrue(SpawnDetails.EMPTY.isEmpty());
        // biomePath drops the namespace and lowercases, and time 23999 does not count as day.
        assertEquals("plains", new SpawnContext("Minecraft:Plains", null, -1, false, false, 0).biomePath());
        assertFalse(new SpawnContext("", "", 23999, false, false, 0).day());
    }
}
