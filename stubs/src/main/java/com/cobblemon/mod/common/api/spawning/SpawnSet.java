// Stand-in for Cobblemon's SpawnSet: one spawn file, {"enabled": true, "spawns": [...]}.
package com.cobblemon.mod.common.api.spawning;

import com.cobblemon.mod.common.api.spawning.detail.SpawnDetail;

import java.util.*;

public class SpawnSet {
    boolean enabled = true;
    private List<SpawnDetail> spawns = new ArrayList<>();

    private SpawnSet() {}

    public List<SpawnDetail> getSpawns() { return spawns; }
}
