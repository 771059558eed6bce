/*
 * Holds an unmodifiable copy of the tracker categories and finds one by id, ignoring case.
 */
package com.ixnoria.common.tracker;

import java.util.List;

/** The configured tracker categories, in config order. */
public record TrackerRegistry(List<TrackerCategory> categories) {
    public TrackerRegistry {
        categories = List.copyOf(categories);
    }

    public TrackerCategory category(String id) {
        // Null when no category has that id.
        return categories.stream().filter(c -> c.id().equalsIgnoreCase(id)).findFirst().orElse(null);
    }
}
