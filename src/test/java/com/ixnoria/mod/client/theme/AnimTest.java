/*
 * Checks that Anim.easeOut clamps input to 0..1 (0.5 gives 0.875) and that Anim.progress gives 1
 * for zero duration, 0 before the start and 1 once it has passed.
 */
package com.ixnoria.mod.client.theme;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;

class AnimTest {
    @Test
    void easesAndClamps() {
        assertEquals(0f, Anim.easeOut(-1));
        assertEquals(0.875f, Anim.easeOut(0.5f));
        assertEquals(1f, Anim.easeOut(2));
        long now = System.currentTimeMillis();
        assertEquals(1f, Anim.progress(now, 0));
        assertEquals(0f, Anim.progress(now + 60_000, 1000));
        assertEquals(1f, Anim.progress(now - 60_000, 1000));
    }
}
