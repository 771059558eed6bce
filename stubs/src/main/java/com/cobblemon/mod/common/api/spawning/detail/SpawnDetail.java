// Stand-in for Cobblemon's SpawnDetail: a spawn entry; its conditions say where it fits, choose spawns it.
package com.cobblemon.mod.common.api.spawning.detail;

import com.cobblemon.mod.common.api.pokemon.*;
import com.cobblemon.mod.common.api.spawning.condition.*;
import com.cobblemon.mod.common.api.spawning.multiplier.WeightMultiplier;
import com.cobblemon.mod.common.api.spawning.position.*;
import com.cobblemon.mod.common.api.spawning.preset.SpawnDetailPresets;
import com.cobblemon.mod.common.api.spawning.selection.SpawnSelectionData;
import com.cobblemon.mod.common.entity.pokemon.PokemonEntity;
import com.google.gson.*;
import com.google.gson.annotations.*;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.*;
import net.minecraft.*;
import net.minecraft.server.MinecraftServer;

import java.util.*;

@JsonAdapter(SpawnDetail.Json.class)
public abstract class SpawnDetail {
    private static final SpawnablePositionType<?> GROUNDED = new Gson().fromJson("\"grounded\"", SpawnablePositionType.class);
    String type, level;
    private String id, bucket;
    private Float weight, percentage;
    @SerializedName(value = "spawnablePositionType", alternate = "context")
    private SpawnablePositionType<?> spawnablePositionType;
    private List<String> presets, labels, neededInstalledMods, neededUninstalledMods;
    @SerializedName(value = "condition", alternate = "conditions")
    private List<SpawningCondition<?>> conditions;
    @SerializedName(value = "anticondition", alternate = "anticonditions")
    private List<SpawningCondition<?>> anticonditions;
    private CompositeSpawningCondition compositeCondition;
    @SerializedName(value = "weightMultiplier", alternate = "weightMultipliers")
    private List<WeightMultiplier> weightMultipliers;
    private transient Set<class_2960> validBiomes = new HashSet<>(); // stays empty: the conditions decide

    SpawnDetail() {}

    abstract List<PokemonProperties> pokemon(); // what it spawns, levels filled in

    static PokemonProperties withLevel(PokemonProperties pokemon, String level) { // the properties' own level comes later, so wins
        return level == null ? pokemon : PokemonProperties.parse(pokemon.toString().replaceFirst("^\\S*", "$0 level=" + level));
    }

    public String getId() { return id; }
    public float getWeight() { return weight == null ? -1F : weight; }
    public float getPercentage() { return percentage == null ? -1F : percentage; }
    public String getBucket() { return bucket == null ? "common" : bucket; }
    public SpawnablePositionType<?> getSpawnablePositionType() { return spawnablePositionType == null ? GROUNDED : spawnablePositionType; }
    public List<SpawningCondition<?>> getConditions() { return conditions == null ? List.of() : conditions; }
    public List<SpawningCondition<?>> getAnticonditions() { return anticonditions == null ? List.of() : anticonditions; }
    public CompositeSpawningCondition getCompositeCondition() { return compositeCondition; }
    public List<WeightMultiplier> getWeightMultipliers() { return weightMultipliers == null ? List.of() : weightMultipliers; }
    public Set<class_2960> getValidBiomes() { return validBiomes; }
    public void onServerLoad(MinecraftServer server) {} // nothing to resolve here

    public boolean isValid() {
        try {
            return getWeight() > 0 && !pokemon().isEmpty() && pokemon().stream().allMatch(p -> p.getSpecies() != null
                    && PokemonSpecies.getByName(p.getSpecies().replaceFirst(".*:", "").toLowerCase(Locale.ROOT)) != null);
        } catch (RuntimeException badEntry) { // a bad level or a herdable without Pokémon
            return false;
        }
    }

    public boolean isSatisfiedBy(SpawnablePosition position) {
        CompositeSpawningCondition c = compositeCondition;
        return getSpawnablePositionType().getClazz().isInstance(position) && holds(getConditions(), getAnticonditions(), position)
                && (c == null || holds(c.getConditions(), c.getAnticonditions(), position));
    }

    private static boolean holds(List<SpawningCondition<?>> any, List<SpawningCondition<?>> none, SpawnablePosition position) {
        return (any.isEmpty() || any.stream().anyMatch(c -> c.isSatisfiedBy(position))) && none.stream().noneMatch(c -> c.isSatisfiedBy(position));
    }

    // Completing it puts the Pokémon into the world at the centre of the position's block.
    public SpawnAction<EntitySpawnResult> choose(SpawnablePosition position, String bucket, SpawnSelectionData selection) {
        // The bucket and selection arguments are ignored in this stub, while Cobblemon's
        // SpawnAction keeps the bucket and detail it was chosen from.
        return new SpawnAction<>(() -> {
            class_2338 at = position.getPosition();
            List<class_1297> spawned = new ArrayList<>();
            for (PokemonProperties pokemon : pokemon()) {
                PokemonEntity entity = pokemon.createEntity(position.getWorld());
                entity.x = at.method_10263() + 0.5;
                entity.y = at.method_10264();
                entity.z = at.method_10260() + 0.5;
                position.getWorld().add(entity);
                spawned.add(entity);
            }
            return new EntitySpawnResult(spawned);
        });
    }

    // Merges each named preset under the entry: the entry's keys win, a preset's condition fields fill in each condition.
    static final class Json implements TypeAdapterFactory {
        private static final Map<String, String> ALIASES = Map.of("conditions", "condition", "anticonditions", "anticondition",
                "weightMultipliers", "weightMultiplier", "context", "spawnablePositionType");

        @SuppressWarnings("unchecked")
        public <T> TypeAdapter<T> create(Gson gson, TypeToken<T> token) {
            return new TypeAdapter<>() {
                public void write(JsonWriter out, T detail) throws java.io.IOException {
                    ((TypeAdapter<T>) gson.getAdapter(detail.getClass())).write(out, detail);
                }

                public T read(JsonReader in) {
                    JsonObject entry = canonical(JsonParser.parseReader(in).getAsJsonObject().deepCopy());
                    for (JsonElement name : entry.has("presets") ? entry.getAsJsonArray("presets") : new JsonArray()) {
                        JsonObject preset = SpawnDetailPresets.INSTANCE.getPresets().get(name.getAsString());
                        if (preset != null) canonical(preset.deepCopy()).asMap().forEach((key, value) -> {
                            if (!entry.has(key)) entry.add(key, value);
                            else if (key.equals("anticondition") || key.equals("weightMultiplier")) entry.getAsJsonArray(key).addAll(value.getAsJsonArray());
                            else if (key.equals("condition")) for (JsonElement c : entry.getAsJsonArray(key))
                                for (JsonElement from : value.getAsJsonArray()) from.getAsJsonObject().asMap().forEach((field, v) -> {
                                    if (!c.getAsJsonObject().has(field)) c.getAsJsonObject().add(field, v);
                                });
                        });
                    }
                    String type = entry.has("type") ? entry.get("type").getAsString() : null;
                    Class<?> kind = "pokemon".equals(type) ? PokemonSpawnDetail.class : "pokemon-herd".equals(type) ? PokemonHerdSpawnDetail.class : null;
                    if (kind == null) throw new JsonParseException("Unknown spawn detail type: " + type);
                    return (T) gson.getAdapter(kind).fromJsonTree(entry);
                }
            };
        }

        private static JsonObject canonical(JsonObject json) { // alternate keys renamed, condition lists made arrays
            ALIASES.forEach((alias, key) -> {
                if (json.has(alias) && !json.has(key)) json.add(key, json.remove(alias));
            });
            for (String key : List.of("condition", "anticondition", "weightMultiplier"))
                if (json.has(key) && !json.get(key).isJsonArray()) {
                    JsonArray one = new JsonArray();
                    one.add(json.remove(key));
                    json.add(key, one);
                }
            return json;
        }
    }
}
