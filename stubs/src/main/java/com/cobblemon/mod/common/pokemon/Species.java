// Stand-in for Cobblemon's Species: a name, labels, base stats and abilities from standin/cobblemon/species.json.
package com.cobblemon.mod.common.pokemon;

import net.minecraft.class_2960;

import java.util.*;

public class Species {
    private String name;
    private Set<String> labels = Set.of();
    private Map<String, Integer> baseStats = Map.of();
    private List<String> abilities = List.of();

    private Species() {}

    public String getName() { return name; }
    public Set<String> getLabels() { return labels; }
    public class_2960 getResourceIdentifier() { return class_2960.method_60655("cobblemon", name.toLowerCase(Locale.ROOT)); }
    int baseHp() { return baseStats.getOrDefault("hp", 1); }
    String firstAbility() { return abilities.getFirst(); }
}
