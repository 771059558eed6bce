/*
 * Keeps one boss bar for each world-boss Pokémon in a concurrent map keyed by Pokémon id, and
 * every method here shares that map. onBossSpawn builds a bar when the settings are enabled and
 * the snapshot is marked as a boss. tick then refreshes each bar's fill, colour, style and title
 * from the live entity and changes its subscribers by dimension and range. onBossEnded and
 * clearAll call method_14094 on bars and drop their entries, and tick also drops a boss whose
 * entity is found but fails method_5805.
 */
package com.ixnoria.mod.boss;

import com.cobblemon.mod.common.entity.pokemon.PokemonEntity;
import com.ixnoria.common.tracker.PokemonSnapshot;
import com.ixnoria.mod.IxnoRia;
import com.ixnoria.mod.config.WorldBossSettings;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.class_124;
import net.minecraft.class_1259;
import net.minecraft.class_1297;
import net.minecraft.class_2338;
import net.minecraft.class_2561;
import net.minecraft.class_3213;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.server.MinecraftServer;

public final class WorldBossModule {
    /**
     * The key is the Pokémon id, not the entity id, so a new entity for the same Pokémon replaces
     * the old entry. A ConcurrentHashMap lets tick put updated records while it iterates the
     * values.
     */
    private static final Map<UUID, ActiveBoss> ACTIVE_BOSSES = new ConcurrentHashMap<>();

    /**
     * One immutable record per boss; when the entity changes dimension, tick swaps in a new record
     * that keeps the same bar object.
     */
    private record ActiveBoss(
            UUID pokemonId,
            UUID entityId,
            String speciesName,
            int level,
            String dimension,
            class_3213 bossEvent
    ) {
    }

    private WorldBossModule() {
    }

    public static void onBossSpawn(
            PokemonSnapshot snapshot,
            UUID pokemonId,
            UUID entityId,
            String dimension,
            WorldBossSettings settings
    ) {
        if (!settings.enabled()) {
            return;
        }
        if (!snapshot.boss()) {
            return;
        }

        // An identical re-report, with the same entity, dimension, level and species, keeps the
        // existing bar; any difference, such as level 50 becoming 55, builds a fresh bar.
        ActiveBoss existing = ACTIVE_BOSSES.get(pokemonId);
        if (existing != null
                && existing.entityId.equals(entityId)
                && existing.dimension.equals(dimension)
                && existing.level == snapshot.level()
                && existing.speciesName.equals(snapshot.speciesName())) {
            return;
        }

        try {
            class_1259.class_1260 color = parseColor(settings.bossBarColor());
            class_1259.class_1261 style = parseOverlay(settings.bossBarStyle());

            class_2561 title = class_2561.method_43470("\u26a1 World Boss: " + snapshot.speciesName() + " [Lv. " + snapshot.level() + "]")
                    .method_27695(class_124.field_1061, class_124.field_1067);

            class_3213 bossEvent = new class_3213(title, color, style);
            // A new bar starts at progress 1.0 until the first tick reads the real health.
            bossEvent.method_5408(1.0f);

            // put returns the replaced entry, and method_14094 is called on its old bar so only
            // the new bar stays in use.
            ActiveBoss previous = ACTIVE_BOSSES.put(pokemonId, new ActiveBoss(
                    pokemonId,
                    entityId,
                    snapshot.speciesName(),
                    snapshot.level(),
                    dimension,
                    bossEvent
            ));
            if (previous != null) {
                previous.bossEvent.method_14094();
            }

            IxnoRia.LOGGER.debug("Registered World Boss raid bar for {}", snapshot.speciesName());
        } catch (Throwable t) {
            IxnoRia.LOGGER.error("Failed to initialize boss bar for {}", snapshot.speciesName(), t);
        }
    }

    public static void tick(MinecraftServer server, WorldBossSettings settings) {
        // The empty check comes first, so with nothing registered a disabled setting does not call
        // clearAll.
        if (ACTIVE_BOSSES.isEmpty()) {
            return;
        }
        if (!settings.enabled()) {
            clearAll();
            return;
        }

        // Ids are removed after the loop instead of during the iteration over values.
        List<UUID> finished = new ArrayList<>();
        for (ActiveBoss boss : ACTIVE_BOSSES.values()) {
            PokemonEntity entity = findEntity(server, boss.dimension, boss.entityId);
            // When no level has the entity, method_14094 runs but the entry stays, so the next
            // tick searches for it again.
            if (entity == null) {
                boss.bossEvent.method_14094();
                continue;
            }
            // The entity was found but fails method_5805, so its bar is torn down and its id is
            // queued for removal.
            if (!entity.method_5805()) {
                boss.bossEvent.method_14094();
                finished.add(boss.pokemonId);
                continue;
            }

            String dimension = entity.method_37908().method_27983().method_29177().toString();
            // If the boss has moved, the record is replaced so findEntity searches the new
            // dimension first next time; the local dimension is used for the rest of this pass.
            if (!dimension.equals(boss.dimension)) {
                ACTIVE_BOSSES.put(boss.pokemonId, new ActiveBoss(
                        boss.pokemonId,
                        boss.entityId,
                        boss.speciesName,
                        boss.level,
                        dimension,
                        boss.bossEvent
                ));
            }

            float maxHealth = entity.getPokemon().getMaxHealth();
            float currentHealth = entity.getPokemon().getCurrentHealth();
            // Example: 300 of 400 health gives 0.75. A maximum of zero or below gives 0 instead of
            // dividing by zero, and the clamp keeps overshooting health within 0 to 1.
            float progress = maxHealth > 0.0f ? Math.clamp(currentHealth / maxHealth, 0.0f, 1.0f) : 0.0f;

            boss.bossEvent.method_5408(progress);
            // Colour and style are read from settings on every tick, so config changes reach bars
            // that already exist.
            boss.bossEvent.method_5416(parseColor(settings.bossBarColor()));
            boss.bossEvent.method_5409(parseOverlay(settings.bossBarStyle()));

            // Example: progress 0.755 becomes 75.5 and rounds to 76 in the title.
            int percent = Math.round(progress * 100.0f);
            boss.bossEvent.method_5413(
                    class_2561.method_43470("\u26a1 World Boss: " + boss.speciesName + " [Lv. " + boss.level + "] (" + percent + "%)")
                            .method_27695(class_124.field_1061, class_124.field_1067)
            );

            int range = settings.range();
            // The square is computed as a long because a range of 50000 gives 2,500,000,000, which
            // overflows an int.
            long r2 = (long) range * range;
            class_2338 pos = entity.method_24515();

            // The copy is taken before any removals, so the loop does not change the set it walks,
            // and the same copy serves the membership checks below.
            Set<class_3222> currentSubscribers = Set.copyOf(boss.bossEvent.method_14092());
            for (class_3222 subscriber : currentSubscribers) {
                // Subscribers in another dimension, or for whom method_14239 is true, are removed
                // whatever their distance.
                if (!subscriber.method_37908().method_27983().method_29177().toString().equals(dimension)
                        || subscriber.method_14239()) {
                    boss.bossEvent.method_14089(subscriber);
                }
            }

            for (class_3218 level : server.method_3738()) {
                if (!level.method_27983().method_29177().toString().equals(dimension)) {
                    continue;
                }
                for (class_3222 player : level.method_18456()) {
                    // A range of zero or below counts every player in the boss's dimension as in
                    // range; otherwise method_10262 between the player and boss positions is
                    // compared with r2.
                    boolean inRange = range <= 0 || player.method_24515().method_10262(pos) <= r2;
                    if (inRange && !currentSubscribers.contains(player)) {
                        boss.bossEvent.method_14088(player);
                    } else if (!inRange && currentSubscribers.contains(player)) {
                        boss.bossEvent.method_14089(player);
                    }
                }
            }
        }

        for (UUID id : finished) {
            ACTIVE_BOSSES.remove(id);
        }
    }

    public static void onBossEnded(UUID pokemonId) {
        // An unknown id does nothing; teardown errors are swallowed because the entry is already
        // gone.
        ActiveBoss boss = ACTIVE_BOSSES.remove(pokemonId);
        if (boss != null) {
            try {
                boss.bossEvent.method_14094();
            } catch (Throwable ignored) {
            }
        }
    }

    public static void clearAll() {
        // Each bar gets its own try, so one failure does not stop the rest before the map is
        // emptied.
        for (ActiveBoss boss : ACTIVE_BOSSES.values()) {
            try {
                boss.bossEvent.method_14094();
            } catch (Throwable ignored) {
            }
        }
        ACTIVE_BOSSES.clear();
    }

    /**
     * Searches in two passes, the recorded dimension first and then every other level, so a boss
     * that changed dimension is still found. An entity with that id that is not a PokemonEntity is
     * skipped, and null comes back when no level matches.
     */
    private static PokemonEntity findEntity(MinecraftServer server, String dimension, UUID entityId) {
        for (class_3218 level : server.method_3738()) {
            if (!level.method_27983().method_29177().toString().equals(dimension)) {
                continue;
            }
            class_1297 e = level.method_14190(entityId);
            if (e instanceof PokemonEntity pe) {
                return pe;
            }
        }
        for (class_3218 level : server.method_3738()) {
            if (level.method_27983().method_29177().toString().equals(dimension)) {
                continue;
            }
            class_1297 e = level.method_14190(entityId);
            if (e instanceof PokemonEntity pe) {
                return pe;
            }
        }
        return null;
    }

    /**
     * The name is upper-cased with the root locale, so "Red" and "RED" select the same constant;
     * null or a name with no matching constant falls back to field_5784.
     */
    private static class_1259.class_1260 parseColor(String name) {
        if (name == null) {
            return class_1259.class_1260.field_5784;
        }
        try {
            return class_1259.class_1260.valueOf(name.toUpperCase(Locale.ROOT));
        } catch (Throwable t) {
            return class_1259.class_1260.field_5784;
        }
    }

    /**
     * Same matching as parseColor, with field_5795 as the fallback.
     */
    private static class_1259.class_1261 parseOverlay(String name) {
        if (name == null) {
            return class_1259.class_1261.field_5795;
        }
        try {
            return class_1259.class_1261.valueOf(name.toUpperCase(Locale.ROOT));
        } catch (Throwable t) {
            return class_1259.class_1261.field_5795;
        }
    }
}
