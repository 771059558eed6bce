package com.ixnoria.common.spawn;

/** Independent timer and chance settings for a validated spawn group. */
public record SpawnGroupSettings(boolean enabled, int intervalTicks, double chance) {
    /**
     * Rejects intervals under 1 tick and chances outside 0 to 1.
     */
    public SpawnGroupSettings {
        if (intervalTicks < 1) throw new IllegalArgumentException("interval-ticks must be positive");
        if (!Double.isFinite(chance) || chance < 0.0 || chance > 1.0)
            throw new IllegalArgumentException("chance must be a finite probability between 0 and 1");
    }

    public static SpawnGroupSettings legendaryDefaults() {
        return new SpawnGroupSettings(true, 72_000, 0.35);
    }

    /** Whether a random roll in [0, 1) falls below the chance. */
    public boolean succeeds(double roll) {
        if (!Double.isFinite(roll) || roll < 0.0 || roll >= 1.0)
            throw new IllegalArgumentException("roll must be between 0 inclusive and 1 exclusive");
        // Because of the roll bounds, chance 0 never succeeds and chance 1 always does.
        return roll < chance;
    }
}
