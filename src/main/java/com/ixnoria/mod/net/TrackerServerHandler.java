/*
 * Server-side handlers for the tracker's client payloads. Each one first reads the running
 * TrackerServer and does nothing while none exists. Opening the tracker sends the theme, then the
 * history of the player's enabled categories. A minimap report is stored for announcements and
 * answered with the client settings. An admin change is checked for permission, written to
 * config.yml and reloaded, rolling back when the reload fails. Every admin change is answered with
 * a fresh settings listing built by flattening the config.
 */
package com.ixnoria.mod.net;

import com.ixnoria.common.tracker.SpawnRecord;
import com.ixnoria.common.tracker.TrackerCategory;
import com.ixnoria.common.util.Obfuscation;
import com.ixnoria.mod.IxnoRia;
import com.ixnoria.mod.announce.PlayerPrefs;
import com.ixnoria.mod.command.Permissions;
import com.ixnoria.mod.config.ConfigManager;
import com.ixnoria.mod.text.Msg;
import com.ixnoria.mod.tracker.TrackerServer;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.class_3222;

/** Answers the client's payloads on the server thread. */
public final class TrackerServerHandler {
    private TrackerServerHandler() {}

    /** Sends the theme and the history of the categories the player has on. */
    public static void handleOpenTracker(class_3222 player) {
        TrackerServer tracker = TrackerServer.get();
        if (tracker == null) return;
        ConfigManager config = tracker.config();
        PlatformNetworking.sendToPlayer(player, new S2C_SetThemePacket(config.theme()));
        // Each visible record is mapped to its category's colour, because the record itself only
        // holds the category id. Only categories the player has enabled contribute records.
        Map<SpawnRecord, Integer> colors = new LinkedHashMap<>();
        for (TrackerCategory category : config.registry().categories())
            if (PlayerPrefs.get(player.method_5667(), category.id()).enabled())
                tracker.store().category(category.id()).forEach(record -> colors.put(record, category.color()));
        // Records are sorted newest first by time. Coordinates get the same exactCoordinates
        // handling as chat, and an open record's null outcome is sent as an empty string because
        // the codec writes only strings.
        PlatformNetworking.sendToPlayer(player, new S2C_SyncHistoryPacket(colors.keySet().stream()
                .sorted(Comparator.comparingLong(SpawnRecord::time).reversed()).map(r -> new S2C_SyncHistoryPacket.Entry(r.entityId(),
                        r.species(), r.category(), colors.get(r), Obfuscation.maybeObfuscate(r.x(), config.exactCoordinates()), r.y(),
                        Obfuscation.maybeObfuscate(r.z(), config.exactCoordinates()), r.world(), r.outcome() == null ? "" : r.outcome()))
                .toList()));
    }

    /** Remembers the player's minimap mods (for %waypoint%) and sends the client settings. */
    public static void handleMinimapSupport(class_3222 player, C2S_MinimapSupportPacket packet) {
        TrackerServer tracker = TrackerServer.get();
        if (tracker == null) return;
        // This replaces any earlier report from the same player. announce reads this map to choose
        // the waypoint format.
        tracker.minimaps().put(player.method_5667(), packet);
        IxnoRia.LOGGER.info("{} has minimap support: xaero {}, voxelmap {}, journeymap {}", player.method_7334().getName(),
                packet.xaero(), packet.voxelmap(), packet.journeymap());
        ConfigManager config = tracker.config();
        PlatformNetworking.sendToPlayer(player, new S2C_ClientSettingsPacket(config.hunt(), config.resetBeams(), config.minimap()));
    }

    /** An operator sets one setting: config.yml is saved and reloaded, and a fresh admin screen is sent. */
    public static void handleAdminAction(class_3222 player, String key, String value) {
        TrackerServer tracker = TrackerServer.get();
        if (tracker == null) return;
        // The permission check is made on the server for every packet, so having the admin screen
        // open grants nothing by itself.
        if (!Permissions.check(player, "ixnoria.command.admin", 2)) {
            player.method_43496(Msg.warn("You don't have permission to change CobbleTracker's settings."));
            return;
        }
        String error;
        try {
            // The file's text is read before set so it can be written back if the reload rejects
            // the new value. Only a set that succeeded but whose reload then failed restores the
            // old text. Whatever the result, the player gets a message and a fresh admin screen
            // built from the config now loaded.
            Path file = ConfigManager.dir().resolve("config.yml");
            String before = Files.readString(file);
            error = ConfigManager.set(key, value);
            if (error == null && (error = tracker.reload()) != null) Files.writeString(file, before);
        } catch (IOException e) {
            error = e.getMessage();
        }
        player.method_43496(error == null ? Msg.info("Set " + key + " to " + value + ".") : Msg.warn("Not changed: " + error));
        PlatformNetworking.sendToPlayer(player, new S2C_OpenAdminPacket(adminSettings(tracker.config())));
    }

    /** The editable settings: every single value in config.yml, by its dotted key. */
    public static Map<String, String> adminSettings(ConfigManager config) {
        Map<String, String> settings = new LinkedHashMap<>();
        flatten("", config.settings(), settings);
        return settings;
    }

    /**
     * Nested maps become dotted keys and lists are left out. For example, {discord: {enabled:
     * true}, theme: dark} gives discord.enabled=true and theme=dark. Values pass through
     * String.valueOf, so a null value appears as "null".
     */
    private static void flatten(String prefix, Map<?, ?> section, Map<String, String> into) {
        section.forEach((key, value) -> {
            if (value instanceof Map<?, ?> inner) flatten(prefix + key + ".", inner, into);
            else if (!(value instanceof List<?>)) into.put(prefix + key, String.valueOf(value));
        });
    }
}
