/*
 * Persists a set of hunted path strings as a JSON object holding a "hunted" array in hunt.json in
 * the config directory. load reads and normalises entries under a lock, while save builds the JSON
 * on the caller's thread and writes it on a background task. A shared sequence number makes an
 * older write give way to a newer one or to a later load. A file that cannot be read turns saving
 * off until the next load, so it is left untouched.
 */
package com.ixnoria.mod.client.hud;

import com.ixnoria.mod.IxnoRia;
import com.ixnoria.mod.config.ConfigManager;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;
import java.nio.file.AtomicMoveNotSupportedException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.LinkedHashSet;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.atomic.AtomicLong;

public final class HuntStore {

    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    /**
     * Cap on entries read; any entries past it mark the file as damaged.
     */
    private static final int MAX_ENTRIES = 4096;
    private static final Object WRITE_LOCK = new Object();
    /**
     * Every load and save takes a number, and lastWritten, guarded by WRITE_LOCK, holds the
     * highest one that took effect.
     */
    private static final AtomicLong WRITE_SEQ = new AtomicLong();

    private static long lastWritten;
    private static volatile boolean writable = true;

    private HuntStore() {}

    public static Path file() {
        return ConfigManager.dir().resolve("hunt.json");
    }

    public static Set<String> load() {
        synchronized (WRITE_LOCK) {
            // Raising lastWritten here makes any save queued before this load, which holds a lower
            // number, skip its write.
            lastWritten = WRITE_SEQ.incrementAndGet();
            return loadLocked();
        }
    }

    private static Set<String> loadLocked() {
        Set<String> out = new LinkedHashSet<>();
        Path file = file();
        // Each load resets saving to on; a missing file yields an empty set and saving stays on.
        writable = true;
        try {
            if (!Files.exists(file)) {
                return out;
            }
            JsonElement root = JsonParser.parseString(Files.readString(file, StandardCharsets.UTF_8));
            if (!root.isJsonObject()) {
                throw new IllegalStateException("Expected a hunt object");
            }
            JsonElement hunted = root.getAsJsonObject().get("hunted");
            if (hunted == null || !hunted.isJsonArray()) {
                throw new IllegalStateException("Expected a hunted array");
            }
            JsonArray array = hunted.getAsJsonArray();
            boolean damaged = false;
            for (JsonElement element : array) {
                if (out.size() >= MAX_ENTRIES) {
                    damaged = true;
                    break;
                }
                if (element == null
                        || !element.isJsonPrimitive()
                        || !element.getAsJsonPrimitive().isString()) {
                    damaged = true;
                    continue;
                }
                // Entries are trimmed and lower-cased, so " Foo " and "foo" become one entry, and
                // the LinkedHashSet keeps first-seen order.
                String path = element.getAsString().trim().toLowerCase(Locale.ROOT);
                if (!path.isEmpty()) {
                    out.add(path);
                } else {
                    damaged = true;
                }
            }
            // The damaged file is copied aside before a later save can replace it, while the valid
            // entries are still returned and saving stays on. If the copy throws, the catch below
            // treats the whole load as failed.
            if (damaged) {
                Path backup = file.resolveSibling("hunt.json.damaged-" + System.currentTimeMillis() + ".bak");
                Files.copy(file, backup);
                IxnoRia.LOGGER.warn("Preserved damaged hunt list in {}", backup.getFileName());
            }
        } catch (Exception e) {
            writable = false;
            IxnoRia.LOGGER.warn("Couldn't read hunt.json - preserving the existing file", e);
            out.clear();
        }
        return out;
    }

    public static void save(Set<String> hunted) {
        if (!writable) {
            return;
        }
        JsonArray array = new JsonArray();
        // The set is read into the JSON string on the caller's thread, so later changes to hunted
        // do not affect this write.
        for (String path : hunted) {
            array.add(path);
        }
        JsonObject root = new JsonObject();
        root.add("hunted", array);
        String json = GSON.toJson(root);
        // Example: saves 5 and 6 race; if 6 writes first, lastWritten becomes 6 and 5 is dropped,
        // and if 5 writes first, 6 still writes after it.
        long seq = WRITE_SEQ.incrementAndGet();
        CompletableFuture.runAsync(() -> write(json, seq));
    }

    private static void write(String json, long seq) {
        synchronized (WRITE_LOCK) {
            // writable is checked again under the lock because a load may have failed after this
            // save was queued.
            if (!writable || seq < lastWritten) {
                return;
            }
            lastWritten = seq;
            writeLocked(json);
        }
    }

    private static void writeLocked(String json) {
        try {
            Path file = file();
            Files.createDirectories(file.getParent());
            // Writing to a temp file and moving it over replaces hunt.json in one step where the
            // file system allows an atomic move; otherwise a plain replacing move is used.
            Path temp = file.resolveSibling("hunt.json.tmp");
            Files.writeString(temp, json, StandardCharsets.UTF_8);
            try {
                Files.move(temp, file, StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
            } catch (AtomicMoveNotSupportedException e) {
                Files.move(temp, file, StandardCopyOption.REPLACE_EXISTING);
            }
        } catch (Exception e) {
            // Write errors are only logged, and lastWritten has already advanced to this sequence.
            IxnoRia.LOGGER.error("Failed to write hunt.json", e);
        }
    }
}
