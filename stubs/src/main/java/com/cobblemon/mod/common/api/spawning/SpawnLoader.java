// Stand-in for Cobblemon's SpawnLoader: the Gson that reads spawn files into details.
package com.cobblemon.mod.common.api.spawning;

import com.google.gson.*;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.*;
import com.mojang.datafixers.util.Either;
import net.minecraft.*;

import java.io.IOException;
import java.lang.reflect.ParameterizedType;
import java.util.*;
import java.util.function.Function;

public final class SpawnLoader {
    public static final SpawnLoader INSTANCE = new SpawnLoader();
    /**
     * Registers just three adapters, for ids, id-or-tag strings and lists that may be given as one
     * bare object; Cobblemon's spawn loader registers many more.
     */
    @SuppressWarnings("unchecked")
    private final Gson gson = new GsonBuilder()
            .registerTypeAdapter(class_2960.class, text(class_2960::method_60654, Object::toString))
            .registerTypeHierarchyAdapter(Either.class, text(s -> s.startsWith("#")
                            ? Either.right(class_6862.method_40092(class_7924.field_41246, class_2960.method_60654(s.substring(1))))
                            : Either.left(class_2960.method_60654(s)),
                    e -> ((Either<class_2960, class_6862<?>>) e).map(Object::toString, tag -> "#" + tag.id())))
            .registerTypeAdapterFactory(new TypeAdapterFactory() {
                public <T> TypeAdapter<T> create(Gson gson, TypeToken<T> type) {
                    if (type.getRawType() != List.class || !(type.getType() instanceof ParameterizedType list)) return null;
                    TypeAdapter<T> many = gson.getDelegateAdapter(this, type);
                    TypeAdapter<?> one = gson.getAdapter(TypeToken.get(list.getActualTypeArguments()[0]));
                    return new TypeAdapter<>() {
                        public void write(JsonWriter out, T value) throws IOException { many.write(out, value); }

                        public T read(JsonReader in) throws IOException {
                            return in.peek() == JsonToken.BEGIN_OBJECT ? (T) new ArrayList<>(List.of(one.read(in))) : many.read(in);
                        }
                    };
                }
            }).create();

    private SpawnLoader() {}

    public Gson getGson() { return gson; }

    private static <T> TypeAdapter<T> text(Function<String, T> read, Function<T, String> write) {
        return new TypeAdapter<T>() {
            public void write(JsonWriter out, T value) throws IOException { out.value(write.apply(value)); }

            public T read(JsonReader in) throws IOException { return read.apply(in.nextString()); }
        }.nullSafe();
    }
}
