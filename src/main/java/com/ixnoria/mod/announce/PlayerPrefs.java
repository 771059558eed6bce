/*
 * Keeps per-player, per-category notification preferences in memory and persists them to
 * prefs.json in the config directory. Only non-default preferences are stored, so get falls back
 * to DEFAULT for anything absent and the file holds just the overrides. set marks the store dirty;
 * saveIfDirty writes in the background and save writes on the calling thread. Both go through
 * write, where a sequence number checked under WRITE_LOCK stops an older snapshot, or one taken
 * before load or clear, from replacing a newer file. A failed read turns writing off so the
 * unreadable file stays in place.
 */
package com.ixnoria.mod.announce;

import com.ixnoria.common.notify.NotificationPreference;
import com.ixnoria.mod.IxnoRia;
import com.ixnoria.mod.config.ConfigManager;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;
import java.nio.file.AtomicMoveNotSupportedException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

public final class PlayerPrefs {
    private PlayerPrefs() {}

    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();

    public static final NotificationPreference DEFAULT = NotificationPreference.DEFAULT;

    /**
     * Player id to category id to preference. The inner maps are concurrent too, since set mutates
     * them in place.
     */
    private static final Map<UUID, Map<String, NotificationPreference>> PREFS = new ConcurrentHashMap<>();
    /**
     * Cleared before a snapshot is taken, so a set that races with serialising marks it dirty
     * again for the next save.
     */
    private static volatile boolean dirty;
    /**
     * False after a failed read; write and both save methods then do nothing until load or clear
     * resets it.
     */
    private static volatile boolean writable = true;

    public static Path file() {
        return ConfigManager.dir().resolve("prefs.json");
    }

    public static NotificationPreference get(UUID player, String categoryId) {
        if (player == null || categoryId == null) return DEFAULT;
        Map<String, NotificationPreference> byCategory = PREFS.get(player);
        return byCategory == null ? DEFAULT : byCategory.getOrDefault(categoryId, DEFAULT);
    }

    public static void set(UUID player, String categoryId, NotificationPreference pref) {
        if (player == null || categoryId == null || pref == null) return;

        // Storing a default is the same as removing the override. The player's map is dropped when
        // it empties, and dirty is set only if something was actually removed.
        if (pref.isDefault()) {
            Map<String, NotificationPreference> byCategory = PREFS.get(player);
            if (byCategory != null && byCategory.remove(categoryId) != null) {
                if (byCategory.isEmpty()) PREFS.remove(player);
                dirty = true;
            }
            return;
        }
        PREFS.computeIfAbsent(player, k -> new ConcurrentHashMap<>()).put(categoryId, pref);
        dirty = true;
    }

    public static void load() {
        synchronized (WRITE_LOCK) {
            // Moving lastWritten past every issued sequence number cancels any background write
            // still pending. For example, a save holding seq 5 is skipped once load has set
            // lastWritten to 6.
            lastWritten = WRITE_SEQ.incrementAndGet();
            loadLocked();
        }
    }

    private static void loadLocked() {
        // State is reset before reading, so a missing file leaves an empty, writable store.
        PREFS.clear();
        dirty = false;
        writable = true;
        Path file = file();
        try {
            if (!Files.exists(file)) return;
            JsonElement root = JsonParser.parseString(Files.readString(file, StandardCharsets.UTF_8));
            // A non-object root falls to the outer catch and disables writing.
            if (!root.isJsonObject()) throw new IllegalStateException("Expected a preferences object");
            boolean damaged = false;
            for (Map.Entry<String, JsonElement> playerEntry : root.getAsJsonObject().entrySet()) {
                // Bad entries are skipped one at a time instead of failing the whole load, and
                // each one sets damaged.
                if (!playerEntry.getValue().isJsonObject()) {
                    damaged = true;
                    continue;
                }
                UUID player;
                try {
                    player = UUID.fromString(playerEntry.getKey());
                } catch (IllegalArgumentException e) {
                    damaged = true;
                    IxnoRia.LOGGER.warn("Skipping prefs for unreadable player id '{}'", playerEntry.getKey());
                    continue;
                }
                Map<String, NotificationPreference> byCategory = new ConcurrentHashMap<>();
                for (Map.Entry<String, JsonElement> catEntry : playerEntry.getValue().getAsJsonObject().entrySet()) {
                    if (!catEntry.getValue().isJsonObject()) {
                        damaged = true;
                        continue;
                    }
                    try {
                        JsonObject o = catEntry.getValue().getAsJsonObject();
                        // Missing keys take their defaults: enabled, chat, title and actionbar
                        // default to true, radius to 0 and mute-sound to false. An accessor that
                        // cannot read the stored value throws and is caught below.
                        NotificationPreference pref = new NotificationPreference(
                                !o.has("enabled") || o.get("enabled").getAsBoolean(),
                                o.has("radius") ? o.get("radius").getAsInt() : 0,
                                o.has("mute-sound") && o.get("mute-sound").getAsBoolean(),
                                !o.has("chat") || o.get("chat").getAsBoolean(),
                                !o.has("title") || o.get("title").getAsBoolean(),
                                !o.has("actionbar") || o.get("actionbar").getAsBoolean());
                        // Entries equal to the default are not kept, matching set.
                        if (!pref.isDefault()) byCategory.put(catEntry.getKey(), pref);
                    } catch (RuntimeException e) {
                        damaged = true;
                        IxnoRia.LOGGER.warn("Skipping invalid preferences for player {} category '{}'",
                                player, catEntry.getKey());
                    }
                }
                if (!byCategory.isEmpty()) PREFS.put(player, byCategory);
            }
            if (damaged) {
                // The original is copied aside under a timestamped name, because the next save
                // rewrites prefs.json with only the entries that parsed.
                Path backup = file.resolveSibling("prefs.json.damaged-" + System.currentTimeMillis() + ".bak");
                Files.copy(file, backup);
                IxnoRia.LOGGER.warn("Preserved damaged preferences in {}", backup.getFileName());
            }
        } catch (Exception e) {
            // Any read failure, IO or malformed JSON, keeps later saves from touching the file.
            writable = false;
            IxnoRia.LOGGER.error("Failed to read prefs.json - preserving the existing file", e);
        }
    }

    /**
     * Serialises on the caller's thread so the snapshot is fixed now, then writes on the common
     * pool. The sequence number is taken here, so write order follows call order.
     */
    public static void saveIfDirty() {
        if (!dirty) return;
        if (!writable) return;
        dirty = false;
        Path destination = file();
        String json = serialise();
        long seq = WRITE_SEQ.incrementAndGet();
        CompletableFuture.runAsync(() -> write(destination, json, seq));
    }

    /**
     * Synchronous variant; unlike saveIfDirty, it writes even when nothing changed.
     */
    public static void save() {
        if (!writable) return;
        dirty = false;
        write(file(), serialise(), WRITE_SEQ.incrementAndGet());
    }

    /**
     * Players with no entries are left out of the file.
     */
    private static String serialise() {
        JsonObject root = new JsonObject();
        for (Map.Entry<UUID, Map<String, NotificationPreference>> playerEntry : PREFS.entrySet()) {
            JsonObject byCategory = new JsonObject();
            for (Map.Entry<String, NotificationPreference> catEntry : playerEntry.getValue().entrySet()) {
                NotificationPreference pref = catEntry.getValue();
                JsonObject o = new JsonObject();
                o.addProperty("enabled", pref.enabled());
                o.addProperty("radius", pref.radius());
                o.addProperty("mute-sound", pref.muteSound());
                o.addProperty("chat", pref.chat());
                o.addProperty("title", pref.title());
                o.addProperty("actionbar", pref.actionbar());
                byCategory.add(catEntry.getKey(), o);
            }
            if (byCategory.size() > 0) {
                root.add(playerEntry.getKey().toString(), byCategory);
            }
        }
        return GSON.toJson(root);
    }

    private static void write(Path file, String json, long seq) {
        synchronized (WRITE_LOCK) {
            // Skipped when writing is off, when a newer sequence has already been written, or when
            // load or clear has run since this snapshot was taken.
            if (!writable || seq < lastWritten) return;
            try {
                Files.createDirectories(file.getParent());
                // Written to a sibling temp file, then moved over the target so prefs.json is
                // never left half-written. The atomic move is tried first, with a plain replace as
                // the fallback.
                Path temp = file.resolveSibling("prefs.json.tmp");
                Files.writeString(temp, json, StandardCharsets.UTF_8);
                try {
                    Files.move(temp, file, StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
                } catch (AtomicMoveNotSupportedException e) {
                    Files.move(temp, file, StandardCopyOption.REPLACE_EXISTING);
                }
                // lastWritten advances only on success, so a failed write does not block a later
                // call carrying an older number.
                lastWritten = seq;
            } catch (Exception e) {
                IxnoRia.LOGGER.error("Failed to write prefs.json", e);
            }
        }
    }

    /**
     * Guards lastWritten and makes every file write, load and clear run one at a time.
     */
    private static final Object WRITE_LOCK = new Object();
    private static long lastWritten;

    private static final AtomicLong WRITE_SEQ =
            new AtomicLong();

    public static void clear() {
        synchronized (WRITE_LOCK) {
        // Like load, this cancels pending writes. It then empties the store without touching the
        // file and re-enables writing.
        lastWritten = WRITE_SEQ.incrementAndGet();
        PREFS.clear();
        dirty = false;
        writable = true;
        }
    }
}
