// Stand-in for Cobblemon's Pokemon: species, level, shininess, aspects, nature and ability; wild until it has a trainer.
package com.cobblemon.mod.common.pokemon;

import com.cobblemon.mod.common.api.abilities.Ability;
import net.minecraft.class_2960;

import java.util.*;
import java.util.concurrent.atomic.AtomicLong;

public class Pokemon {
    private static final AtomicLong MADE = new AtomicLong();
    private static final Random RANDOM = new Random(0xC0BB1EL);
    private static final List<String> NATURES = List.of("hardy", "lonely", "brave", "adamant", "naughty", "bold", "docile", "relaxed",
            "impish", "lax", "timid", "hasty", "serious", "jolly", "naive", "modest", "mild", "quiet", "bashful", "rash", "calm",
            "gentle", "sassy", "careful", "quirky");
    /**
     * Numbered in creation order under fixed high bits, unlike Cobblemon's random UUIDs, so ids
     * repeat from run to run.
     */
    private final UUID uuid = new UUID(0xC0BB1EL, MADE.incrementAndGet());
    private final Species species;
    private final int level;
    private final boolean shiny;
    private final Set<String> aspects;
    private final Nature nature;
    private final Ability ability;
    private UUID originalTrainer;

    /** Without a nature it gets a random one, without an ability its species' first. */
    public Pokemon(Species species, int level, boolean shiny, Set<String> aspects, String nature, String ability) {
        this.species = species;
        this.level = level;
        this.shiny = shiny;
        this.aspects = Set.copyOf(aspects);
        this.nature = new Nature(class_2960.method_60655("cobblemon", nature != null ? nature : NATURES.get(RANDOM.nextInt(NATURES.size()))));
        this.ability = new Ability(ability != null ? ability : species.firstAbility());
    }

    public UUID getUuid() { return uuid; }
    public boolean isWild() { return originalTrainer == null; }
    public void setOriginalTrainer(UUID trainer) { originalTrainer = trainer; }
    /**
     * Counts no IVs or EVs, unlike Cobblemon: base HP 100 at level 50 gives 100+50+10 = 160.
     */
    public int getMaxHealth() { return 2 * species.baseHp() * level / 100 + level + 10; }
    public int getCurrentHealth() { return getMaxHealth(); } // nothing in the stand-in deals damage
    public Species getSpecies() { return species; }
    public int getLevel() { return level; }
    public boolean getShiny() { return shiny; }
    public Set<String> getAspects() { return aspects; }
    public Nature getNature() { return nature; }
    public Ability getAbility() { return ability; }
}
