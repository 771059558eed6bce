/*
 * Publishes the resolver's values as server placeholders in the TAB mod, reaching TAB only through
 * reflection so this class loads without it. register gets TAB's placeholder manager and works out
 * which "%cobbletracker_...%" identifiers should exist, using both the config and what TAB reports
 * as in use. It then adds and removes registrations to match. The static fields remember the
 * manager, the config last synced and the object TAB returned for each identifier, so repeated
 * calls can skip work, and clear forgets all of it. Each registration's supplier calls
 * PlaceholderValues.resolve, so TAB reads whatever the last refresh published.
 */
package com.ixnoria.mod.placeholder;

import com.ixnoria.common.spawn.SpeciesSpawnDefinition;
import com.ixnoria.common.tracker.TrackerCategory;
import com.ixnoria.mod.IxnoRia;
import com.ixnoria.mod.config.ConfigManager;
import com.ixnoria.mod.platform.PlatformServices;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.function.Supplier;

public final class TabPlaceholders {
    /**
     * This is the manager the recorded registrations belong to; a different instance means none of
     * them apply.
     */
    private static Object manager;
    private static ConfigManager registeredConfig;
    /**
     * Maps each identifier to the object TAB returned when it was registered, so later calls can
     * check that TAB still holds that same object.
     */
    private static final Map<String, Object> registered = new LinkedHashMap<>();
    /**
     * Limits the warning log to one per clear.
     */
    private static boolean warned;

    /**
     * Holds a key and its raw argument; TAB calls get whenever it evaluates the placeholder.
     */
    private record Value(String key, String argument) implements Supplier<String> {
        public String get() {
            return PlaceholderValues.resolve(key, argument);
        }
    }

    private TabPlaceholders() {}

    public static void clear() {
        manager = null;
        registeredConfig = null;
        registered.clear();
        warned = false;
    }

    public static boolean register(ConfigManager config) {
        // Returns false before any reflection when the mod is absent, so the TAB classes are never
        // looked up.
        if (!PlatformServices.isModLoaded("tab")) return false;
        try {
            Class<?> api = Class.forName("me.neznamy.tab.api.TabAPI");
            Object instance = api.getMethod("getInstance").invoke(null);
            Object current = api.getMethod("getPlaceholderManager").invoke(instance);
            if (current == null) return false;
            // A new manager instance invalidates everything recorded, so every identifier gets
            // registered again.
            if (current != manager) {
                manager = current;
                registered.clear();
                registeredConfig = null;
            }
            Class<?> type = Class.forName("me.neznamy.tab.api.placeholder.PlaceholderManager");
            Method add = type.getMethod("registerServerPlaceholder", String.class, int.class, Supplier.class);
            Method remove = type.getMethod("unregisterPlaceholder", String.class);
            Method lookup = type.getMethod("getPlaceholder", String.class);
            Map<String, Value> requested = requestedPlaceholders(current);
            // Work can be skipped only when the same config object was synced last and every
            // identifier TAB reports in use is already registered.
            boolean unchanged = registeredConfig == config && registered.keySet().containsAll(requested.keySet());
            for (String identifier : Set.copyOf(registered.keySet())) {
                // An identifier whose current TAB object differs from the recorded one is dropped
                // from the record and forces a resync, so it is registered again below.
                if (lookup.invoke(manager, identifier) != registered.get(identifier)) {
                    registered.remove(identifier);
                    unchanged = false;
                }
            }
            if (unchanged) return true;
            Map<String, Value> desired = placeholders(config);
            // Identifiers TAB reports in use override config-built ones with the same name.
            desired.putAll(requested);
            // Removals run before additions, and only identifiers that are no longer wanted get
            // unregistered.
            for (String identifier : Set.copyOf(registered.keySet())) {
                if (!desired.containsKey(identifier)) {
                    remove.invoke(manager, identifier);
                    registered.remove(identifier);
                }
            }
            for (Map.Entry<String, Value> entry : desired.entrySet()) {
                if (!registered.containsKey(entry.getKey())) {
                    // Each missing identifier is registered with 1000 as the int argument and its
                    // Value as the supplier.
                    Object placeholder = add.invoke(manager, entry.getKey(), 1000, entry.getValue());
                    registered.put(entry.getKey(), placeholder);
                }
            }
            // The config is recorded only after both sync loops have finished.
            registeredConfig = config;
            return true;
        } catch (InvocationTargetException e) {
            // An IllegalStateException thrown inside a TAB call just yields false. Other failures
            // inside calls, and lookup or linkage failures, are logged once.
            if (!(e.getCause() instanceof IllegalStateException)) warn(e.getCause());
        } catch (ReflectiveOperationException | LinkageError e) {
            warn(e);
        }
        return false;
    }

    /**
     * Reads TAB's usage map when the manager's class has getPlaceholderUsage, and returns an empty
     * map when it does not.
     */
    private static Map<String, Value> requestedPlaceholders(Object current) throws ReflectiveOperationException {
        Method usage;
        try {
            usage = current.getClass().getMethod("getPlaceholderUsage");
        } catch (NoSuchMethodException ignored) {
            return Map.of();
        }

        Map<String, Value> values = new LinkedHashMap<>();
        for (Object raw : ((Map<?, ?>) usage.invoke(current)).keySet()) {
            // Skips entries that are not strings of the form "%cobbletracker_...%".
            if (!(raw instanceof String identifier) || !identifier.startsWith("%cobbletracker_") || !identifier.endsWith("%")) continue;
            String name = identifier.substring("%cobbletracker_".length(), identifier.length() - 1);
            for (String key : PlaceholderValues.KEYS) {
                // A name matches a key when it equals the key or starts with the key plus an
                // underscore. For example, "spawn_chances_legendary" skips "spawn_chance" because
                // the character after it is "s".
                if (!name.equals(key) && !name.startsWith(key + "_")) continue;
                // A bare key such as "%cobbletracker_spawn_next%" gets an empty argument, which
                // resolve turns into "legendary".
                String argument = name.length() == key.length() ? "" : name.substring(key.length() + 1);
                if (key.equals("species_chance")) {
                    int separator = argument.indexOf("__");
                    // A double underscore splits group from species. For example,
                    // "%cobbletracker_species_chance_legendary__mewtwo%" yields "legendary
                    // mewtwo", which resolve matches against the display-name entry.
                    if (separator >= 0) argument = argument.substring(0, separator) + " " + argument.substring(separator + 2);
                }
                values.put(identifier, new Value(key, argument));
                break;
            }
        }
        return values;
    }

    private static Map<String, Value> placeholders(ConfigManager config) {
        Map<String, Value> values = new LinkedHashMap<>();
        for (String key : new String[]{"spawn_chance", "spawn_interval", "spawn_next", "spawn_chances", "spawn_status", "spawn_age"}) {
            // The bare form of each key resolves the "legendary" group.
            values.put("%cobbletracker_" + key + "%", new Value(key, "legendary"));
            for (String group : config.spawnGroups().keySet()) {
                values.put("%cobbletracker_" + key + "_" + group + "%", new Value(key, group));
            }
        }
        for (SpeciesSpawnDefinition definition : config.speciesSpawns()) {
            String species = definition.species();
            String path = species.substring(species.indexOf(':') + 1);
            // The identifier uses only the part after the colon, while the argument carries the
            // full id. For example, "%cobbletracker_species_chance_legendary__mewtwo%" resolves
            // "legendary cobblemon:mewtwo".
            Value value = new Value("species_chance", definition.group() + " " + species);
            values.put("%cobbletracker_species_chance_" + definition.group() + "__" + path + "%", value);
        }
        for (TrackerCategory category : config.registry().categories()) {
            values.put("%cobbletracker_last_species_" + category.id() + "%", new Value("last_species", category.id()));
        }
        return values;
    }

    private static void warn(Throwable problem) {
        if (!warned) {
            warned = true;
            // Logs only the exception's simple class name.
            IxnoRia.LOGGER.warn("TAB placeholder integration is unavailable: {}", problem.getClass().getSimpleName());
        }
    }
}
