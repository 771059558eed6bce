// Stand-in for Cobblemon's SpawnablePositionType: a named kind of position; only "grounded" here.
package com.cobblemon.mod.common.api.spawning.position;

import com.google.gson.*;
import com.google.gson.annotations.JsonAdapter;
import com.google.gson.stream.*;

import java.io.IOException;

@JsonAdapter(SpawnablePositionType.Json.class)
public class SpawnablePositionType<T extends SpawnablePosition> {
    private static final SpawnablePositionType<?> GROUNDED = new SpawnablePositionType<>("grounded", GroundedSpawnablePosition.class);
    private final String name;
    private final Class<T> clazz;

    private SpawnablePositionType(String name, Class<T> clazz) {
        this.name = name;
        this.clazz = clazz;
    }

    public Class<T> getClazz() { return clazz; }

    static final class Json extends TypeAdapter<SpawnablePositionType<?>> {
        public void write(JsonWriter out, SpawnablePositionType<?> type) throws IOException { out.value(type.name); }

        public SpawnablePositionType<?> read(JsonReader in) throws IOException {
            String name = in.nextString();
            // Only grounded is known here, so any other name, such as Cobblemon's submerged or
            // surface, fails to parse.
            if (!name.equals(GROUNDED.name)) throw new JsonParseException("Unknown spawnable position type: " + name);
            return GROUNDED;
        }
    }
}
