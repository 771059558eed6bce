package com.ixnoria.mod.tracker;

import com.cobblemon.mod.common.api.pokemon.PokemonProperties;
import com.cobblemon.mod.common.entity.pokemon.PokemonEntity;
import com.ixnoria.common.spawn.VerticalSpawnSearch;
import com.ixnoria.common.tracker.SpawnContext;
import com.ixnoria.common.tracker.SpawnSettings;
import com.ixnoria.common.tracker.TrackerCategory;
import com.ixnoria.mod.IxnoRia;
import com.ixnoria.mod.config.ConfigManager;
import com.ixnoria.mod.legendary.LegendaryDex;
import com.ixnoria.mod.legendary.LegendaryDirector;
import com.ixnoria.mod.protection.SpawnProtectionModule;
import com.ixnoria.mod.spawning.NativeSpawnScan;
import com.ixnoria.mod.spawning.SpeciesSpawnEngine;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.OptionalInt;
import java.util.Random;
import java.util.UUID;

import net.minecraft.class_2338;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.server.MinecraftServer;

/**
 * The mod's own spawner for categories with a spawn section: on each category's interval it rolls the chance, picks
 * an eligible player, picks a species from the category's pool (through legendaries.yml's context rules when the
 * category uses them), places it on the ground near that player, protects it for them and starts their cooldown.
 * It stands down for mode never, for mode auto while Cobblemon's own pool carries the tier, and while a spawn group
 * of the species spawn files runs the category.
 */
public final class SpawnEngine {
    private final MinecraftServer server;
    private final SpeciesSpawnEngine speciesEngine;
    private final Random random = new Random();
    private final Map<String, Long> nextAttempts = new HashMap<>();
    private final Map<String, Map<UUID, Long>> cooldowns = new HashMap<>();

    public SpawnEngine(MinecraftServer server, SpeciesSpawnEngine speciesEngine) {
        this.server = server;
        this.speciesEngine = speciesEngine;
    }

    /** The category's species ("cobblemon:x") less those a species spawn file replaces. */
    public List<String> candidatePool(TrackerCategory category) {
        return category.spawn().species().stream().filter(id -> !speciesEngine.isReplacedSpecies(id)).toList();
    }

    public static boolean usesContextRules(ConfigManager config, SpawnSettings spawn, List<String> pool) {
        return spawn.contextRules();
    }

    /** Ticks until the category's next attempt; negative while it is off or standing down. */
    public int ticksUntilAttempt(TrackerCategory category) {
        if (!runs(category)) return -1;
        long now = server.method_3780();
        return (int) Math.max(0L, nextAttempts.computeIfAbsent(category.id(), id -> now + category.spawn().intervalTicks()) - now);
    }

    public long playerCooldownRemaining(TrackerCategory category, UUID player, long nowTicks) {
        return Math.max(0L, cooldowns.getOrDefault(category.id(), Map.of()).getOrDefault(player, nowTicks) - nowTicks);
    }

    private boolean runs(TrackerCategory category) {
        SpawnSettings spawn = category.spawn();
        return spawn.enabled() && spawn.mode() != SpawnSettings.Mode.NEVER && !speciesEngine.managesCategory(category)
                && !(spawn.mode() == SpawnSettings.Mode.AUTO && LegendaryDirector.coversTier(LegendaryDirector.tierLabel(category)));
    }

    public void tick(ConfigManager config) {
        long now = server.method_3780();
        for (TrackerCategory category : config.registry().categories()) {
            if (!runs(category)) {
                nextAttempts.remove(category.id());
                continue;
            }
            SpawnSettings spawn = category.spawn();
            if (now < nextAttempts.computeIfAbsent(category.id(), id -> now + spawn.intervalTicks())) continue;
            nextAttempts.put(category.id(), now + spawn.intervalTicks());
            if (random.nextDouble() >= spawn.chance()) continue;
            List<class_3222> eligible = server.method_3760().players.stream().filter(p -> p.method_5805() && !p.method_7325()
                    && playerCooldownRemaining(category, p.method_5667(), now) == 0).toList();
            if (eligible.isEmpty()) continue;
            String refusal = forceAttempt(config, category, eligible.get(random.nextInt(eligible.size())));
            if (refusal != null) IxnoRia.LOGGER.debug("No {} spawn this attempt: {}", category.id(), refusal);
        }
    }

    /** An attempt near the player, whatever the interval, chance and cooldown (/spawnlegendary's); null once placed, else why not. */
    public String forceAttempt(ConfigManager config, TrackerCategory category, class_3222 player) {
        List<String> pool = candidatePool(category);
        if (pool.isEmpty()) return "The " + category.id() + " species pool is empty.";
        class_3218 world = player.method_51469();
        class_2338 pos = player.method_24515();
        String species;
        if (usesContextRules(config, category.spawn(), pool)) {
            SpawnContext context = new SpawnContext(LegendaryDex.biomeId(world, pos),
                    world.method_27983().method_29177().toString(), world.method_8532(), world.method_8419(), world.method_8546(), pos.method_10264());
            species = LegendaryDirector.pickSpecies(world.method_23753(pos), context, config.legendaryRules(), pool, random);
            if (species == null) return "No rule in legendaries.yml fits this spot.";
        } else {
            species = pool.get(random.nextInt(pool.size()));
        }
        int x = pos.method_10263() + random.nextInt(33) - 16, z = pos.method_10260() + random.nextInt(33) - 16;
        OptionalInt y = VerticalSpawnSearch.find(pos.method_10264(), 16, world.method_31607() + 1, world.method_31600() - 2,
                h -> NativeSpawnScan.standable(world, x, h, z));
        if (y.isEmpty()) return "No ground to spawn on near you.";
        PokemonEntity entity = PokemonProperties.parse(species + " level=" + category.spawn().level()).createEntity(world);
        entity.method_5808(x + 0.5, y.getAsInt(), z + 0.5, 0f, 0f);
        world.method_8649(entity);
        SpawnProtectionModule.protect(entity.getPokemon().getUuid(), player, config.spawnProtection());
        cooldowns.computeIfAbsent(category.id(), id -> new HashMap<>()).put(player.method_5667(),
                (long) server.method_3780() + category.spawn().playerCooldownTicks());
        IxnoRia.LOGGER.info("The {} spawner placed {} near {}", category.id(), species, player.method_7334().getName());
        return null;
    }
}
