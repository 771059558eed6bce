/*
 * Maps a mode string to REPLACE or APPEND, ignoring case and surrounding whitespace, so " Append "
 * gives APPEND; null or any other word throws IllegalArgumentException.
 */
package com.ixnoria.common.spawn;

import java.util.Locale;

/** How a species spawn file is applied. */
public enum SpeciesSpawnMode {
    REPLACE,
    APPEND;

    public static SpeciesSpawnMode parse(String value) {
        if (value == null)
            throw new IllegalArgumentException("mode is required (replace or append)");
        return switch (value.trim().toLowerCase(Locale.ROOT)) {
            case "replace" -> REPLACE;
            case "append" -> APPEND;
            default -> throw new IllegalArgumentException("mode must be replace or append");
        };
    }
}
