/*
 * Searches outward from anchorY up to distance steps each way, below before above, and returns the
 * first in-bounds Y the predicate accepts; for anchorY 64 and distance 2 the order is 64, 63, 65,
 * 62, 66.
 */
package com.ixnoria.common.spawn;

import java.util.OptionalInt;
import java.util.function.IntPredicate;

/** Finds the nearest Y within bounds that satisfies the predicate, checking below before above. */
public final class VerticalSpawnSearch {
    private VerticalSpawnSearch() {}

    public static OptionalInt find(int anchorY, int distance, int minY, int maxY, IntPredicate suitable) {
        for (int offset = 0; offset <= distance; offset++) {
            int lower = anchorY - offset;
            if (lower >= minY && lower <= maxY && suitable.test(lower)) return OptionalInt.of(lower);
            int upper = anchorY + offset;
            // The offset > 0 test keeps the anchor from being tested twice.
            if (offset > 0 && upper >= minY && upper <= maxY && suitable.test(upper)) return OptionalInt.of(upper);
        }
        return OptionalInt.empty();
    }
}
