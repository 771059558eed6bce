// Stand-in for Cobblemon's Nature: known by its identifier (cobblemon:timid ...).
package com.cobblemon.mod.common.pokemon;

import net.minecraft.class_2960;

public class Nature {
    private final class_2960 name;

    Nature(class_2960 name) { this.name = name; }

    public class_2960 getName() { return name; }
}
