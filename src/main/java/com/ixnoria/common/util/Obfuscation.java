package com.ixnoria.common.util;

/**
 * Coordinate privacy: optionally shows only the chunk a spawn sits in instead
 * of its exact block.
 */
public final class Obfuscation {
    private Obfuscation() {
    }

    /** Snaps a block coordinate to the centre of the 16-block chunk containing it. */
    public static int toChunkCenter(int coord) {
        // floorDiv keeps negatives in their own chunk: -1 maps to -8, where plain division would
        // give 8.
        return Math.floorDiv(coord, 16) * 16 + 8;
    }

    /** The exact coordinate, or its chunk centre unless exact coordinates are allowed. */
    public static int maybeObfuscate(int coord, boolean allowExact) {
        return allowExact ? coord : toChunkCenter(coord);
    }
}
