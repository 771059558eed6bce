// Stand-in for Cobblemon's EntitySpawnResult: the entities a completed spawn put into the world.
package com.cobblemon.mod.common.api.spawning.detail;

import net.minecraft.class_1297;

import java.util.List;

public record EntitySpawnResult(List<class_1297> getEntities) {}
