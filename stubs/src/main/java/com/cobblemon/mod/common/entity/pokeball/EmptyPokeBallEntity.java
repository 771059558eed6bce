// Stand-in for Cobblemon's EmptyPokeBallEntity: a Poké Ball thrown by its owner.
package com.cobblemon.mod.common.entity.pokeball;

import net.minecraft.class_1297;
import net.minecraft.class_1676;

public class EmptyPokeBallEntity extends class_1676 {
    public EmptyPokeBallEntity(class_1297 owner) {
        super(owner);
    }
}
