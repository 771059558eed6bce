// Stand-in for Cobblemon's Ability: known by its name (pressure ...).
package com.cobblemon.mod.common.api.abilities;

public class Ability {
    private final String name;

    public Ability(String name) { this.name = name; }

    public String getName() { return name; }
}
