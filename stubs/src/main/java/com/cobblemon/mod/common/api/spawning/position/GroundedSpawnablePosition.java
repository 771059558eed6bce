// Stand-in for Cobblemon's GroundedSpawnablePosition: a spawnable position on the ground.
package com.cobblemon.mod.common.api.spawning.position;

import net.minecraft.*;

public class GroundedSpawnablePosition extends SpawnablePosition {
    public GroundedSpawnablePosition(class_3218 world, class_2338 position) { super(world, position); }
}
