// Stand-in for Cobblemon's Pokemon: species, level, shininess and aspects; wild until it has a trainer.
package com.cobblemon.mod.common.pokemon;

import java.util.*;
import java.util.concurrent.atomic.AtomicLong;

public class Pokemon {
    private static final AtomicLong MADE = new AtomicLong();
    private final UUID uuid = new UUID(0xC0BB1EL, MADE.incrementAndGet());
    private final Species species;
    private final int level;
    private final boolean shiny;
    private final Set<String> aspects;
    private UUID originalTrainer;

    public Pokemon(Species species, int level, boolean shiny, Set<String> aspects) {
        this.species = species;
        this.level = level;
        this.shiny = shiny;
        this.aspects = Set.copyOf(aspects);
    }

    public UUID getUuid() { return uuid; }
    public boolean isWild() { return originalTrainer == null; }
    public void setOriginalTrainer(UUID trainer) { originalTrainer = trainer; }
    public int getMaxHealth() { return 2 * species.baseHp() * level / 100 + level + 10; }
    public int getCurrentHealth() { return getMaxHealth(); } // nothing in the stand-in deals damage
    public Species getSpecies() { return species; }
    public int getLevel() { return level; }
    public boolean getShiny() { return shiny; }
    public Set<String> getAspects() { return aspects; }
}
