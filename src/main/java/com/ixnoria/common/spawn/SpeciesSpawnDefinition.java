/*
 * Reads a species spawn file from a Gson object and keeps it as a validated record. parse
 * type-checks each field and hands the raw strings to the compact constructor. The constructor
 * trims, lowercases and pattern-checks the ids and deep-copies the spawn objects. The spawns
 * accessor copies them again, so callers cannot change the stored JSON.
 */
package com.ixnoria.common.spawn;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

/** A strictly validated species file using Cobblemon's native spawn entries. */
public record SpeciesSpawnDefinition(String species, boolean enabled,
                                     SpeciesSpawnMode mode, String group,
                                     List<JsonObject> spawns) {
    public SpeciesSpawnDefinition {
        species = Objects.requireNonNull(species, "species").trim().toLowerCase(Locale.ROOT);
        // "Cobblemon:Pikachu" passes as "cobblemon:pikachu"; "pikachu" without a namespace is
        // rejected.
        if (!species.matches("[a-z0-9_.-]+:[a-z0-9_./-]+"))
            throw new IllegalArgumentException("species must be a namespaced identifier");
        Objects.requireNonNull(mode, "mode");
        group = Objects.requireNonNull(group, "group").trim().toLowerCase(Locale.ROOT);
        if (!group.matches("[a-z0-9_.-]+"))
            throw new IllegalArgumentException("group must be a nonempty identifier");
        spawns = Objects.requireNonNull(spawns, "spawns").stream().map(JsonObject::deepCopy).toList();
        // A disabled species may have no spawn entries.
        if (enabled && spawns.isEmpty())
            throw new IllegalArgumentException("enabled species requires at least one native spawn entry");
    }

    @Override
    public List<JsonObject> spawns() {
        return spawns.stream().map(JsonObject::deepCopy).toList();
    }

    public static SpeciesSpawnDefinition parse(JsonObject root) {
        String species = requiredString(root, "species");
        JsonElement enabled = root.get("enabled");
        // Only a JSON boolean is accepted; the string "true" fails.
        if (enabled == null || !enabled.isJsonPrimitive() || !enabled.getAsJsonPrimitive().isBoolean())
            throw new IllegalArgumentException("enabled must be a boolean");
        JsonElement spawnsElement = root.get("spawns");
        if (spawnsElement == null || !spawnsElement.isJsonArray())
            throw new IllegalArgumentException("spawns must be an array of native spawn objects");
        List<JsonObject> spawns = new ArrayList<>();
        for (JsonElement entry : spawnsElement.getAsJsonArray()) {
            // A single non-object entry, such as a bare string, fails the whole file.
            if (!entry.isJsonObject())
                throw new IllegalArgumentException("every spawn entry must be a native spawn object");
            spawns.add(entry.getAsJsonObject());
        }
        // Arguments are evaluated left to right, so a bad mode is reported before a bad group.
        return new SpeciesSpawnDefinition(species, enabled.getAsBoolean(),
                SpeciesSpawnMode.parse(requiredString(root, "mode")),
                requiredString(root, "group"), spawns);
    }

    private static String requiredString(JsonObject root, String key) {
        JsonElement value = root.get(key);
        // Blank strings are rejected, but the value is returned untrimmed; the constructor trims
        // species and group.
        if (value == null || !value.isJsonPrimitive() || !value.getAsJsonPrimitive().isString()
                || value.getAsString().isBlank())
            throw new IllegalArgumentException(key + " must be a nonempty string");
        return value.getAsString();
    }
}
