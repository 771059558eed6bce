/*
 * Reads every file named .json directly in a folder, in sorted path order, and turns each into a
 * SpeciesSpawnDefinition. Each file is size-checked, then read token by token through the
 * recursive value helper, which builds a Gson tree while rejecting duplicate keys and deep
 * nesting; the root must be a single object. read then passes that object to
 * SpeciesSpawnDefinition.parse and checks that the species is unique across the folder and that
 * the group is one of the allowed groups. Any failure aborts the whole load, with the file name
 * put in front of the message.
 */
package com.ixnoria.common.spawn;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;

import java.io.IOException;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Stream;

/** Loads species spawn definitions from a folder under strict JSON rules. */
public final class SpeciesSpawnFiles {
    private SpeciesSpawnFiles() {}

    /**
     * The load fails fast: the first bad file throws and no partial list is returned. species
     * holds the names seen so far, so in a duplicate pair the file that sorts later is the one
     * reported.
     */
    public static List<SpeciesSpawnDefinition> read(Path folder, Set<String> groups) throws IOException {
        List<SpeciesSpawnDefinition> definitions = new ArrayList<>();
        Set<String> species = new HashSet<>();
        try (Stream<Path> files = Files.list(folder)) {
            // Sorting makes the load order, and so which file a duplicate is blamed on,
            // independent of the order the directory lists its entries in.
            for (Path path : files
                    .filter(p -> p.getFileName().toString().endsWith(".json"))
                    .sorted()
                    .toList()) {
                try {
                    // 8 * 1024 * 1024 is 8,388,608 bytes; the size is checked before the file is
                    // opened, so an oversized file is never parsed.
                    if (Files.size(path) > 8 * 1024 * 1024)
                        throw new IllegalArgumentException("File exceeds 8 MiB");
                    JsonElement root;
                    try (JsonReader reader = new JsonReader(Files.newBufferedReader(path, StandardCharsets.UTF_8))) {
                        // Strict mode makes the reader reject comments, unquoted names and other
                        // non-standard syntax instead of accepting it.
                        reader.setLenient(false);
                        root = value(reader, 0);
                        // The END_DOCUMENT check makes anything after the root value, such as a
                        // second object, fail the file.
                        if (!root.isJsonObject() || reader.peek() != JsonToken.END_DOCUMENT)
                            throw new IllegalArgumentException("Expected one JSON object");
                    }
                    SpeciesSpawnDefinition definition = SpeciesSpawnDefinition.parse(root.getAsJsonObject());
                    if (!species.add(definition.species()))
                        throw new IllegalArgumentException("Duplicate species " + definition.species());
                    if (!groups.contains(definition.group()))
                        throw new IllegalArgumentException("Unknown spawn group " + definition.group());
                    definitions.add(definition);
                } catch (Exception e) {
                    // Catching Exception wraps I/O errors and parse errors alike as
                    // IllegalArgumentException naming the file, and keeps the original as the
                    // cause.
                    throw new IllegalArgumentException(path.getFileName() + ": " + e.getMessage(), e);
                }
            }
        }
        return List.copyOf(definitions);
    }

    /**
     * The root is read at depth 0 and every member of an object or array one level deeper, so a
     * value at depth 129 throws.
     */
    private static JsonElement value(JsonReader reader, int depth) throws IOException {
        if (depth > 128) throw new IllegalArgumentException("JSON nesting exceeds 128 levels");
        return switch (reader.peek()) {
            case BEGIN_OBJECT -> {
                reader.beginObject();
                JsonObject object = new JsonObject();
                while (reader.hasNext()) {
                    String name = reader.nextName();
                    // JsonObject.add would replace an earlier value with the same name, so a
                    // repeated key is rejected here instead.
                    if (object.has(name)) throw new IllegalArgumentException("Duplicate JSON key " + name);
                    object.add(name, value(reader, depth + 1));
                }
                reader.endObject();
                yield object;
            }
            case BEGIN_ARRAY -> {
                reader.beginArray();
                JsonArray array = new JsonArray();
                while (reader.hasNext()) array.add(value(reader, depth + 1));
                reader.endArray();
                yield array;
            }
            case STRING -> new JsonPrimitive(reader.nextString());
            // Numbers are read as text into BigDecimal, so values like 12345678901234567890 or 0.1
            // are not rounded through a double.
            case NUMBER -> new JsonPrimitive(new BigDecimal(reader.nextString()));
            case BOOLEAN -> new JsonPrimitive(reader.nextBoolean());
            case NULL -> {
                reader.nextNull();
                yield JsonNull.INSTANCE;
            }
            // Any token that cannot start a value ends up here.
            default -> throw new IllegalArgumentException("Unexpected JSON token " + reader.peek());
        };
    }
}
