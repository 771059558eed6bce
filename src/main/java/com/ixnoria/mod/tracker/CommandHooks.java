/*
 * Runs a tracker category's spawn or catch command templates as a server command source, filling
 * each template in from the spawn record. Both onSpawn overloads and onCatch funnel into run. When
 * run is called off the server thread, it queues itself on that thread, and it then executes
 * inside the shared guard with the origin the caller supplied. The single-argument entry points
 * capture that origin at call time, before any thread hop. Each template passes through
 * substitute, which refuses unsafe player or species values, and at most MAX_COMMANDS templates
 * are tried per event.
 */
package com.ixnoria.mod.tracker;

import com.ixnoria.common.tracker.CommandHookGuard;
import com.ixnoria.common.tracker.SpawnRecord;
import com.ixnoria.common.tracker.TrackerCategory;
import com.ixnoria.mod.IxnoRia;

import java.util.List;
import java.util.function.Supplier;

import net.minecraft.class_2168;
import net.minecraft.class_241;
import net.minecraft.class_243;
import net.minecraft.class_2960;
import net.minecraft.class_3218;
import net.minecraft.class_5321;
import net.minecraft.class_7924;
import net.minecraft.server.MinecraftServer;

/**
 * Fires a category's configured commands when a Pokemon spawns in it or is caught.
 *
 * <p>Commands run on the server thread. Caps how many commands a single category can fire per event.
 */
public final class CommandHooks {
    private CommandHooks() {}

    /**
     * One guard is shared by all hooks, and captureOrigin, withOrigin and run all go through it,
     * so the origin a caller captures is the one later handed back to it.
     */
    private static final CommandHookGuard guard = new CommandHookGuard();

    public static CommandHookGuard.Origin captureOrigin() {
        return guard.captureOrigin();
    }

    public static <T> T withOrigin(CommandHookGuard.Origin origin, Supplier<T> action) {
        return guard.withOrigin(origin, action);
    }

    public static void onSpawn(MinecraftServer server, TrackerCategory category, SpawnRecord record) {
        // The origin is captured here, on the caller's thread, so this is the origin that reaches
        // guard.run even if run defers to the server thread.
        onSpawn(server, category, record, captureOrigin());
    }

    public static void onSpawn(MinecraftServer server, TrackerCategory category, SpawnRecord record,
                               CommandHookGuard.Origin origin) {
        run(server, category.onSpawnCommands(), category, record, "", origin);
    }

    public static void onCatch(MinecraftServer server, TrackerCategory category, SpawnRecord record, String catcherName) {
        // A null catcher name is passed on as an empty string, so a %player% template isn't
        // refused by isSafe's null check.
        run(server, category.onCatchCommands(), category, record, catcherName == null ? "" : catcherName,
                captureOrigin());
    }

    private static void run(MinecraftServer server, List<String> commands, TrackerCategory category,
                            SpawnRecord record, String playerName, CommandHookGuard.Origin origin) {
        if (server == null || commands.isEmpty()) return;
        // Off the server thread, the same call is queued on that thread with the already captured
        // origin, and this call returns at once. The commands therefore run later, after the
        // caller has continued.
        if (!server.method_18854()) {
            server.execute(() -> run(server, commands, category, record, playerName, origin));
            return;
        }

        guard.run(origin, () -> {
            // A server command source at permission level 2, placed at the spawn when its world is known.
            class_2168 source = sourceAt(server, record);

            // The counter covers every template tried, including ones substitute refuses, so a
            // refused template still uses up a slot. With 40 templates, the 33rd triggers the
            // warning and the last 8 are skipped.
            int fired = 0;
            for (String template : commands) {
                if (fired++ >= MAX_COMMANDS) {
                    IxnoRia.LOGGER.warn("Category '{}' has more than {} command hooks for one event - the rest were skipped",
                            category.id(), MAX_COMMANDS);
                    break;
                }
                String command = substitute(template, category, record, playerName);
                // Null means substitute refused this template, so it is skipped and the loop goes
                // on.
                if (command == null) continue;
                try {
                    server.method_3734().method_44252(source, command);
                } catch (Throwable t) {
                    // A bad command in one hook shouldn't stop the rest.
                    IxnoRia.LOGGER.error("Command hook for '{}' failed: {}", category.id(), command, t);
                }
            }
        });
    }

    /**
     * Per-event cap on the templates tried for one category, checked in run's loop.
     */
    private static final int MAX_COMMANDS = 32;

    /**
     * Starts from the server's command source at permission 2. If the record's world id resolves
     * to a loaded world, the source is moved there, to the block's horizontal centre; for example,
     * x 10 and z -3 become 10.5 and -2.5. Otherwise the unplaced base source is returned.
     */
    private static class_2168 sourceAt(MinecraftServer server, SpawnRecord record) {
        class_2168 base = server.method_3739().method_9206(2);
        try {
            // An id that fails to parse throws here. The exception is caught and logged at debug
            // level, and the base source is used.
            class_2960 worldId = class_2960.method_60654(record.world());
            class_3218 world = server.method_3847(class_5321.method_29179(class_7924.field_41223, worldId));
            if (world != null) {
                return base.method_9227(world).method_9208(new class_243(record.x() + 0.5, record.y(), record.z() + 0.5))
                        .method_9216(class_241.field_1340);
            }
        } catch (Throwable t) {
            IxnoRia.LOGGER.debug("Couldn't place command hooks at {}", record.world(), t);
        }
        return base;
    }

    /**
     * Returns null, leaving the command unrun, if the template uses %player% or %species% and that value
     * has characters outside the safe set, since such a value could otherwise split into several command
     * arguments.
     */
    private static String substitute(String template, TrackerCategory category, SpawnRecord record, String playerName) {
        // A null species becomes an empty string so that the replacements below never receive
        // null.
        String species = record.species() == null ? "" : record.species();
        // The safety checks apply only when the template uses that placeholder, so an unsafe name
        // doesn't block templates that never include it.
        if (template.contains("%player%") && !isSafe(playerName)) {
            IxnoRia.LOGGER.warn("Skipping a command hook for '{}': player name '{}' isn't safe to substitute into a command",
                    category.id(), playerName);
            return null;
        }
        if (template.contains("%species%") && !isSafe(species)) {
            IxnoRia.LOGGER.warn("Skipping a command hook for '{}': species '{}' isn't safe to substitute into a command",
                    category.id(), species);
            return null;
        }
        // Each placeholder is replaced wherever it occurs, and a null world or biome becomes an
        // empty string. For example, "give %player% x" with player Steve becomes "give Steve x".
        return template
                .replace("%player%", playerName)
                .replace("%species%", species)
                .replace("%category%", category.id())
                .replace("%world%", record.world() == null ? "" : record.world())
                .replace("%biome%", record.biome() == null ? "" : record.biome())
                .replace("%x%", Integer.toString(record.x()))
                .replace("%y%", Integer.toString(record.y()))
                .replace("%z%", Integer.toString(record.z()));
    }

    /** Allows only letters, digits, and the characters _ - . : */
    private static boolean isSafe(String value) {
        // Null is unsafe. Only ASCII letters, digits and the four listed symbols pass, so a space,
        // quote or non-ASCII letter rejects the value; "a b" fails on its space.
        if (value == null) return false;
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            boolean ok = c >= 'a' && c <= 'z' || c >= 'A' && c <= 'Z' || c >= '0' && c <= '9'
                    || c == '_' || c == '-' || c == '.' || c == ':';
            if (!ok) return false;
        }
        return true;
    }
}
