package com.ixnoria.common.tracker;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/** The tracked spawns of each category, newest first, the oldest dropped past a bound. */
public final class TrackerStore {
    private static final int LIMIT = 50;
    private final Map<String, Deque<SpawnRecord>> history = new LinkedHashMap<>();

    public void add(SpawnRecord record) {
        Deque<SpawnRecord> records = history.computeIfAbsent(record.category(), id -> new ArrayDeque<>());
        records.addFirst(record);
        while (records.size() > LIMIT) records.removeLast();
    }

    public Iterable<String> categories() {
        return List.copyOf(history.keySet());
    }

    public List<SpawnRecord> category(String id) {
        return List.copyOf(history.getOrDefault(id, new ArrayDeque<>()));
    }

    /** Ends the Pokémon's open records with the outcome and returns them, ended; none when nothing was open. */
    public List<SpawnRecord> end(UUID pokemonId, String outcome) {
        List<SpawnRecord> ended = new ArrayList<>();
        history.values().forEach(records -> {
            List<SpawnRecord> all = new ArrayList<>(records);
            all.replaceAll(r -> {
                if (!r.pokemonId().equals(pokemonId) || r.outcome() != null) return r;
                ended.add(r.ended(outcome));
                return ended.getLast();
            });
            records.clear();
            records.addAll(all);
        });
        return ended;
    }
}
