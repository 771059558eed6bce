package com.ixnoria.common.tracker;

import java.util.List;
import java.util.Locale;

/**
 * A category's own spawner (trackers.&lt;id&gt;.spawn): whether and when it runs, its chance per attempt, its species pool,
 * whether legendaries.yml's context rules pick from that pool, the cooldown of the player it spawned near, and the level.
 */
public record SpawnSettings(boolean enabled, Mode mode, double chance, int intervalTicks, List<String> species,
                            boolean contextRules, int playerCooldownTicks, int level) {
    public enum Mode { ALWAYS, AUTO, NEVER }

    public static final SpawnSettings OFF = new SpawnSettings(false, Mode.AUTO, 0.35, 72_000, List.of(), true, 144_000, 70);

    public SpawnSettings {
        if (!Double.isFinite(chance) || chance < 0.0 || chance > 1.0)
            throw new IllegalArgumentException("spawn.chance must be between 0 and 1");
        if (intervalTicks < 1) throw new IllegalArgumentException("spawn.interval-ticks must be positive");
        if (playerCooldownTicks < 0) throw new IllegalArgumentException("spawn.player-cooldown-ticks must not be negative");
        if (level < 1) throw new IllegalArgumentException("spawn.level must be positive");
        species = species.stream().map(s -> s.trim().toLowerCase(Locale.ROOT))
                .map(s -> s.contains(":") ? s : "cobblemon:" + s).distinct().toList();
    }
}
