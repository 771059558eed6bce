/*
 * Loads the YAML config folder into one record and edits single values of config.yml in place.
 * load reads config.yml and legendaries.yml, copying bundled defaults for missing files, then
 * parses spawn groups, species spawn files given those group names, tracker categories and the
 * server sections. Each step is wrapped so its error names the file, and the helpers below throw
 * IllegalArgumentException with a key path, so a caller sees one message such as config.yml:
 * trackers.boss: spec must be text. set works on the file alone and leaves loaded records as they
 * are.
 */
package com.ixnoria.mod.config;

import com.ixnoria.common.legendary.LegendaryRule;
import com.ixnoria.common.spawn.SpawnGroupConfig;
import com.ixnoria.common.spawn.SpawnGroupSettings;
import com.ixnoria.common.spawn.SpeciesSpawnDefinition;
import com.ixnoria.common.spawn.SpeciesSpawnFiles;
import com.ixnoria.common.tracker.SpawnSettings;
import com.ixnoria.common.tracker.TrackerCategory;
import com.ixnoria.common.tracker.TrackerRegistry;
import com.ixnoria.mod.IxnoRia;
import com.ixnoria.mod.platform.PlatformServices;

import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.function.Supplier;

import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.LoaderOptions;
import org.yaml.snakeyaml.Yaml;
import org.yaml.snakeyaml.constructor.SafeConstructor;
import org.yaml.snakeyaml.error.YAMLException;

/**
 * The loaded config folder: config.yml (tracker categories, spawn groups and the server sections), legendaries.yml
 * (the director's context rules) and the species spawn files in spawns/. A reload builds a new one.
 */
public record ConfigManager(Map<String, Object> settings, TrackerRegistry registry,
                            Map<String, SpawnGroupSettings> spawnGroups, List<SpeciesSpawnDefinition> speciesSpawns,
                            List<LegendaryRule> legendaryRules, boolean showLocation, boolean exactCoordinates,
                            String theme, boolean hunt, boolean resetBeams, DiscordIntegrationSettings discord,
                            MinimapSettings minimap, SpawnProtectionSettings spawnProtection, WorldBossSettings worldBoss) {

    /**
     * The folder is named by the mod id inside the platform's config directory.
     */
    public static Path dir() {
        return PlatformServices.configDirectory().resolve(IxnoRia.MOD_ID);
    }

    /**
     * Reads the config folder, first writing the default config.yml and legendaries.yml where they are missing. A
     * species spawn file that fails is thrown when {@code strict}, otherwise logged and the species files left out.
     */
    public static ConfigManager load(boolean strict) throws IOException {
        Path dir = dir();
        // Creating spawns/ also creates the config folder that read copies defaults into.
        Files.createDirectories(dir.resolve("spawns"));
        // An empty file loads as null; section then turns a null config.yml into an empty map, so
        // every setting falls back to its default.
        Object config = read(dir, "config.yml"), legendaries = read(dir, "legendaries.yml");
        Map<String, Object> yaml = in("config.yml", () -> section(config, "the file"));
        // A null legendaries.yml means no rules; otherwise every list entry must be a map and
        // becomes one rule.
        List<LegendaryRule> rules = in("legendaries.yml", () -> {
            if (legendaries == null) return List.of();
            if (!(legendaries instanceof List<?> list)) throw new IllegalArgumentException("must be a list of rules");
            return list.stream().map(entry -> rule(section(entry, "a rule"))).toList();
        });
        // Spawn groups are parsed before the species files, which receive the group names.
        Map<String, SpawnGroupSettings> groups = in("config.yml", () -> SpawnGroupConfig.parse(yaml.get("spawn-groups")));
        List<SpeciesSpawnDefinition> species = List.of();
        try {
            species = SpeciesSpawnFiles.read(dir.resolve("spawns"), groups.keySet());
        } catch (IllegalArgumentException e) {
            // In lenient mode a bad species file leaves the species list empty while the rest of
            // the config still loads.
            if (strict) throw e;
            IxnoRia.LOGGER.error("Species spawn files not loaded: {}", e.getMessage());
        }
        // An effectively final copy so the lambda below can use it.
        List<SpeciesSpawnDefinition> spawns = species;
        ConfigManager loaded = in("config.yml", () -> {
            List<TrackerCategory> categories = new ArrayList<>();
            // Categories follow the file's key order, since SnakeYAML builds insertion-ordered
            // maps.
            section(yaml.get("trackers"), "trackers").forEach((id, value) -> {
                TrackerCategory category = category(id, section(value, id));
                // Ids are compared after TrackerCategory trims and lowercases them, so keys Boss
                // and boss count as duplicates.
                if (categories.stream().anyMatch(c -> c.id().equals(category.id())))
                    throw new IllegalArgumentException("duplicate tracker " + category.id());
                categories.add(category);
            });
            // Absent sections become empty maps, so each field below takes its default.
            Map<String, Object> discord = section(yaml.get("discord"), "discord"), minimap = section(yaml.get("minimap"), "minimap"),
                    protection = section(yaml.get("spawn-protection"), "spawn-protection"), boss = section(yaml.get("world-boss"), "world-boss");
            // A default applies only when a key is absent; a present key of the wrong type throws,
            // e.g. range: far under world-boss gives config.yml: range must be a whole number.
            return new ConfigManager(yaml, new TrackerRegistry(categories), groups, spawns, rules,
                    value(yaml, "show-location", Boolean.class, true), value(yaml, "exact-coordinates", Boolean.class, true),
                    value(yaml, "theme", String.class, "default"), value(yaml, "hunt", Boolean.class, true),
                    value(yaml, "reset-beams", Boolean.class, false),
                    new DiscordIntegrationSettings(value(discord, "enabled", Boolean.class, true),
                            value(discord, "rich-embeds", Boolean.class, false), value(discord, "post-captures", Boolean.class, true),
                            value(discord, "post-defeats", Boolean.class, true), value(discord, "post-despawns", Boolean.class, false)),
                    new MinimapSettings(value(minimap, "enabled", Boolean.class, true), value(minimap, "xaero", Boolean.class, true),
                            value(minimap, "voxelmap", Boolean.class, true), value(minimap, "journeymap", Boolean.class, true),
                            value(minimap, "use-beam-color", Boolean.class, true)),
                    new SpawnProtectionSettings(value(protection, "enabled", Boolean.class, true),
                            value(protection, "grace-period-seconds", Integer.class, 30), value(protection, "notify-others", Boolean.class, true)),
                    new WorldBossSettings(value(boss, "enabled", Boolean.class, true), value(boss, "boss-bar-color", String.class, "red"),
                            value(boss, "boss-bar-style", String.class, "progress"), value(boss, "range", Integer.class, 64)));
        });
        IxnoRia.LOGGER.info("Loaded {} tracker categories, {} legendary rules and {} species spawn files",
                loaded.registry().categories().size(), rules.size(), spawns.size());
        return loaded;
    }

    /** Sets one value of config.yml by its dotted key, keeping the value's type; returns why not, or null once saved. */
    @SuppressWarnings("unchecked")
    public static String set(String key, String value) throws IOException {
        // Writes only the file on disk; no ConfigManager already loaded changes.
        Path file = dir().resolve("config.yml");
        Object root = yaml().load(Files.readString(file, StandardCharsets.UTF_8));
        String[] path = key.split("\\.");
        Object section = root;
        // Walks all but the last key segment while each step is a map, e.g. minimap.enabled reads
        // root's minimap section and then its enabled value; a missing or non-map segment leaves
        // current null.
        for (int i = 0; i < path.length - 1 && section instanceof Map<?, ?> map; i++) section = map.get(path[i]);
        Object current = section instanceof Map<?, ?> map ? map.get(path[path.length - 1]) : null;
        Object parsed;
        try {
            // The new value takes the current value's type: a Boolean accepts exactly true or
            // false, Integer and Double use valueOf, whose NumberFormatException is an
            // IllegalArgumentException, and text is kept as given; any other type or a missing
            // value gives null.
            parsed = current instanceof Boolean ? switch (value) {
                case "true" -> true;
                case "false" -> false;
                default -> throw new IllegalArgumentException();
            } : current instanceof Integer ? Integer.valueOf(value) : current instanceof Double ? Double.valueOf(value)
                    : current instanceof String ? value : null;
        } catch (IllegalArgumentException e) {
            return "'" + value + "' is not a valid value for " + key;
        }
        // Only keys already in the file can be set; an absent key is reported unknown rather than
        // added.
        if (parsed == null) return "Unknown setting " + key;
        ((Map<String, Object>) section).put(path[path.length - 1], parsed);
        // The whole tree is dumped again in block style, so comments and the file's own layout are
        // not kept.
        DumperOptions options = new DumperOptions();
        options.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
        Files.writeString(file, new Yaml(options).dump(root), StandardCharsets.UTF_8);
        return null;
    }

    /** Runs a parse, naming the file in its error. */
    private static <T> T in(String file, Supplier<T> parse) {
        // Prefixes the file name, e.g. must be a list of rules becomes legendaries.yml: must be a
        // list of rules, with the original kept as the cause.
        try {
            return parse.get();
        } catch (IllegalArgumentException e) {
            throw new IllegalArgumentException(file + ": " + e.getMessage(), e);
        }
    }

    private static Object read(Path dir, String name) throws IOException {
        Path file = dir.resolve(name);
        // The bundled default is copied only when the file is absent; an existing file, even an
        // empty one, is left alone.
        if (Files.notExists(file)) {
            try (InputStream defaults = ConfigManager.class.getResourceAsStream("/ixnoria/" + name)) {
                Files.copy(defaults, file);
            }
        }
        try (Reader reader = Files.newBufferedReader(file, StandardCharsets.UTF_8)) {
            // Syntax errors become IllegalArgumentException naming the file, the same type the
            // parsing steps throw.
            return yaml().load(reader);
        } catch (YAMLException e) {
            throw new IllegalArgumentException(name + ": " + e.getMessage(), e);
        }
    }

    private static Yaml yaml() {
        // SafeConstructor builds only standard YAML types such as maps, lists and scalars, not
        // arbitrary Java classes; a new loader is made on each call.
        return new Yaml(new SafeConstructor(new LoaderOptions()));
    }

    private static TrackerCategory category(String id, Map<String, Object> map) {
        try {
            // An absent or empty spawn section gives SpawnSettings.OFF; with any key present the
            // settings are parsed, enabled defaulting to false, and mode is uppercased so an
            // unknown mode throws from valueOf.
            Map<String, Object> spawn = section(map.get("spawn"), "spawn");
            // Colour is hex text with or without a leading #, and the alpha byte is ORed in, e.g.
            // #FFAA00 becomes 0xFFFFAA00.
            String color = String.valueOf(map.getOrDefault("color", "#FFAA00"));
            // The spec text and its compiled matcher are both kept; a missing spec gives a null
            // spec and a matcher that matches nothing.
            return new TrackerCategory(id, value(map, "spec", String.class, null),
                    TrackerCategory.compile(value(map, "spec", String.class, null)),
                    0xFF000000 | Integer.parseUnsignedInt(color.startsWith("#") ? color.substring(1) : color, 16),
                    value(map, "radius", Integer.class, 0), value(map, "message", String.class, ""),
                    value(map, "title", String.class, ""), value(map, "actionbar", String.class, ""),
                    value(map, "sound", Boolean.class, true), value(map, "discord-webhook", String.class, ""),
                    value(map, "discord-template", String.class, ""), strings(map, "on-spawn"), strings(map, "on-catch"),
                    spawn.isEmpty() ? SpawnSettings.OFF : new SpawnSettings(value(spawn, "enabled", Boolean.class, false),
                            SpawnSettings.Mode.valueOf(value(spawn, "mode", String.class, "auto").toUpperCase(Locale.ROOT)),
                            value(spawn, "chance", Double.class, 0.35), value(spawn, "interval-ticks", Integer.class, 72_000),
                            strings(spawn, "species"), value(spawn, "context-rules", Boolean.class, true),
                            value(spawn, "player-cooldown-ticks", Integer.class, 144_000), value(spawn, "level", Integer.class, 70)));
        } catch (IllegalArgumentException e) {
            // Wraps every error of this category, the hex parse and the SpawnSettings and id
            // checks included, with its key path, e.g. trackers.rare: spawn.chance must be between
            // 0 and 1.
            throw new IllegalArgumentException("trackers." + id + ": " + e.getMessage(), e);
        }
    }

    private static LegendaryRule rule(Map<String, Object> map) {
        // Absent filters come back null, except biomes and dimensions, which become empty sets of
        // lowercased ids; weight defaults to 1.0.
        return new LegendaryRule(value(map, "species", String.class, null), value(map, "weight", Double.class, 1.0),
                Set.copyOf(lower(strings(map, "biomes"))), Set.copyOf(lower(strings(map, "dimensions"))),
                value(map, "time", String.class, null), value(map, "raining", Boolean.class, null),
                value(map, "thundering", Boolean.class, null), value(map, "min-y", Integer.class, null),
                value(map, "max-y", Integer.class, null));
    }

    private static List<String> lower(List<String> values) {
        return values.stream().map(v -> v.toLowerCase(Locale.ROOT)).toList();
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> section(Object value, String key) {
        // A null section reads as empty, so an absent key and an empty section behave alike.
        if (value == null) return Map.of();
        if (!(value instanceof Map<?, ?>)) throw new IllegalArgumentException(key + " must be a section");
        return (Map<String, Object>) value;
    }

    private static <T> T value(Map<String, Object> map, String key, Class<T> type, T fallback) {
        Object value = map.get(key);
        if (value == null) return fallback;
        // Any number is accepted for a Double, so weight: 2, an Integer in YAML, reads as 2.0; the
        // reverse is not done, so 2.5 for an Integer key throws.
        if (type == Double.class && value instanceof Number number) return type.cast(number.doubleValue());
        // The message names the expected kind, with text for any type other than these three.
        if (!type.isInstance(value)) throw new IllegalArgumentException(key + " must be " + (type == Boolean.class ? "true or false"
                : type == Integer.class ? "a whole number" : type == Double.class ? "a number" : "text"));
        return type.cast(value);
    }

    private static List<String> strings(Map<String, Object> map, String key) {
        Object value = map.get(key);
        if (value == null) return List.of();
        if (!(value instanceof List<?> list)) throw new IllegalArgumentException(key + " must be a list");
        // Every element is turned into text, so species: [151] gives 151 as text instead of
        // failing.
        return list.stream().map(String::valueOf).toList();
    }
}
