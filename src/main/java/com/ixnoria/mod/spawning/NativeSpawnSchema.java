package com.ixnoria.mod.spawning;

import com.cobblemon.mod.common.api.spawning.SpawnLoader;
import com.cobblemon.mod.common.api.spawning.detail.SpawnDetail;
import com.cobblemon.mod.common.api.spawning.preset.SpawnDetailPresets;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.List;
import java.util.Map;
import java.util.Objects;

/**
 * The strict checks of the species spawn files: Cobblemon drops an unknown preset or a key it does not read without a
 * word, so both are refused here.
 */
final class NativeSpawnSchema {
    /** Keys Cobblemon also reads under another name, to the name it writes them back under. */
    private static final Map<String, String> ALIASES = Map.of("context", "spawnablePositionType", "conditions", "condition",
            "anticonditions", "anticondition", "weightMultipliers", "weightMultiplier");

    private NativeSpawnSchema() {}

    static void validatePresets(JsonObject authoredSpawn) {
        JsonElement presets = authoredSpawn.get("presets");
        if (presets == null) return;
        if (!presets.isJsonArray()) throw new IllegalArgumentException("presets must be an array of preset names");
        for (JsonElement preset : presets.getAsJsonArray()) {
            if (!preset.isJsonPrimitive() || !SpawnDetailPresets.INSTANCE.getPresets().containsKey(preset.getAsString()))
                throw new IllegalArgumentException("Unknown spawn preset " + preset + " in " + authoredSpawn.get("id"));
        }
    }

    /** Refuses an entry with a key, at any depth, that the parsed detail does not hold. */
    static void validate(JsonObject authored, SpawnDetail parsed) {
        String id = authored.has("id") && authored.get("id").isJsonPrimitive() ? authored.get("id").getAsString() : null;
        if (!Objects.equals(id, parsed.getId()))
            throw new IllegalArgumentException("Spawn entry " + id + " was read back as " + parsed.getId());
        check(authored, SpawnLoader.INSTANCE.getGson().toJsonTree(parsed).getAsJsonObject(), id);
    }

    private static void check(JsonObject authored, JsonObject read, String where) {
        authored.entrySet().forEach(entry -> {
            JsonElement taken = read.get(ALIASES.getOrDefault(entry.getKey(), entry.getKey()));
            if (taken == null || taken.isJsonNull())
                throw new IllegalArgumentException("Spawn entry " + where + ": Cobblemon does not read '" + entry.getKey() + "'");
            List<JsonElement> written = items(entry.getValue()), kept = items(taken);
            if (written.size() != kept.size())
                throw new IllegalArgumentException("Spawn entry " + where + ": Cobblemon did not take all of '" + entry.getKey() + "'");
            for (int i = 0; i < written.size(); i++) {
                if (written.get(i).isJsonObject() && kept.get(i).isJsonObject())
                    check(written.get(i).getAsJsonObject(), kept.get(i).getAsJsonObject(), where + " " + entry.getKey());
            }
        });
    }

    private static List<JsonElement> items(JsonElement value) {
        return value.isJsonArray() ? value.getAsJsonArray().asList() : List.of(value);
    }
}
