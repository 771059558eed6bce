/*
 * Precomputes placeholder strings from the spawn engine's per-group snapshots and the tracker
 * store, then answers lookups from that table. refresh builds a new map keyed by "placeholder-key
 * argument" and publishes it in one volatile write. resolve reads only that map and never calls
 * the engine, so values change only when refresh runs again. clear empties the table, after which
 * every lookup resolves to an empty string.
 */
package com.ixnoria.mod.placeholder;

import com.ixnoria.common.spawn.WeightedSpeciesOdds;
import com.ixnoria.common.tracker.SpawnRecord;
import com.ixnoria.common.tracker.TrackerStore;
import com.ixnoria.mod.config.ConfigManager;
import com.ixnoria.mod.spawning.SpeciesSpawnEngine;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.stream.Collectors;

public final class PlaceholderValues {
    /** The keys resolve answers. */
    public static final List<String> KEYS = List.of("spawn_chance", "spawn_interval", "spawn_next", "spawn_chances",
            "spawn_status", "spawn_age", "species_chance", "last_species");
    /**
     * The map is replaced wholesale and never mutated, so a reader holding one reference sees a
     * single consistent refresh.
     */
    private static volatile Map<String, String> values = Map.of();

    private PlaceholderValues() {}

    public static void refresh(ConfigManager config, TrackerStore store, SpeciesSpawnEngine engine) {
        Map<String, String> next = new HashMap<>();
        for (String group : config.spawnGroups().keySet()) {
            SpeciesSpawnEngine.GroupSnapshot snapshot = engine.snapshot(group);
            next.put("spawn_chance " + group, percent(snapshot.chance()));
            next.put("spawn_interval " + group, duration(snapshot.intervalTicks()));
            next.put("spawn_next " + group, snapshot.enabled() ? duration(snapshot.remainingTicks()) : "disabled");
            next.put("spawn_status " + group, snapshot.state().name().toLowerCase(Locale.ROOT));
            // A negative age means there is no age, and it renders as an empty string rather than
            // a clock.
            next.put("spawn_age " + group, snapshot.ageTicks() < 0 ? "" : duration(snapshot.ageTicks()));
            // Raw shares are passed to WeightedSpeciesOdds for rounding before being formatted as
            // entries such as "Mewtwo - 12.50%".
            List<WeightedSpeciesOdds.Percent> roundedShares = WeightedSpeciesOdds.percentages(snapshot.speciesShares().entrySet().stream()
                    .map(entry -> new WeightedSpeciesOdds.Share(entry.getKey(), entry.getValue()))
                    .toList());
            String chances = roundedShares.stream()
                    .map(entry -> display(entry.species()) + " - " + String.format(Locale.ROOT, "%.2f%%", entry.percent()))
                    .collect(Collectors.joining(", "));
            // While the search is calculating or has failed, a fixed message replaces the joined
            // list, even though the list was built.
            next.put("spawn_chances " + group, snapshot.state() == SpeciesSpawnEngine.SearchState.CALCULATING
                    ? "Calculating..."
                    : snapshot.state() == SpeciesSpawnEngine.SearchState.FAILED ? "Unavailable" : chances);
            // Each share is stored twice: under the full species id and under the lower-cased
            // display name, e.g. both "cobblemon:mewtwo" and "mewtwo" for the group.
            snapshot.speciesShares().forEach((species, share) -> {
                next.put("species_chance " + group + " " + species, percent(share));
                next.put("species_chance " + group + " " + display(species).toLowerCase(Locale.ROOT), percent(share));
            });
        }
        for (String category : store.categories()) {
            List<SpawnRecord> records = store.category(category);
            // Only non-empty categories get an entry, and it shows the species of the first record
            // in the list.
            if (!records.isEmpty()) next.put("last_species " + category, records.getFirst().species());
        }
        values = Map.copyOf(next);
    }

    public static String resolve(String key, String argument) {
        // A null or blank argument falls back to the "legendary" group. Other arguments are
        // trimmed and lower-cased, so they only match keys stored in lower case.
        String args = argument == null || argument.isBlank() ? "legendary" : argument.trim().toLowerCase(Locale.ROOT);
        Map<String, String> snapshot = values;
        String value = snapshot.get(key + " " + args);
        if (value != null) return value;
        // A species_chance with no stored entry reads as "0.00" when its group's status is "ready"
        // or "refreshing". For example, "legendary ditto" checks "spawn_status legendary". Other
        // keys and other states give "".
        if (!key.equals("species_chance")) return "";
        String group = args.split("\\s+", 2)[0];
        String state = snapshot.get("spawn_status " + group);
        return "ready".equals(state) || "refreshing".equals(state) ? "0.00" : "";
    }

    public static void clear() {
        values = Map.of();
    }

    private static String percent(double value) {
        // Takes a fraction, so 0.1234 becomes "12.34".
        return String.format(Locale.ROOT, "%.2f", value * 100.0);
    }

    private static String display(String species) {
        // Drops any namespace up to the first colon and capitalises the rest, so
        // "cobblemon:mewtwo" gives "Mewtwo". An id that ends in a colon is returned whole.
        String path = species.substring(species.indexOf(':') + 1);
        return path.isEmpty() ? species : Character.toUpperCase(path.charAt(0)) + path.substring(1);
    }

    private static String duration(long ticks) {
        // Rounds up to whole seconds at 20 ticks each and clamps negatives to zero. For example, 1
        // tick gives "00:00:01", and 74500 ticks gives 3725 s, which is "01:02:05".
        long seconds = Math.max(0, (ticks + 19) / 20);
        return String.format(Locale.ROOT, "%02d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60);
    }
}
