// Stand-in for Cobblemon's CobblemonSpawnPools: the world pool, read once from standin/cobblemon/spawn_pool_world.json.
package com.cobblemon.mod.common.api.spawning;

import com.cobblemon.mod.common.api.spawning.detail.SpawnPool;

import java.io.InputStreamReader;

public final class CobblemonSpawnPools {
    public static final CobblemonSpawnPools INSTANCE = new CobblemonSpawnPools();
    private SpawnPool world;

    private CobblemonSpawnPools() {}

    /**
     * Loads one bundled file on first call, not Cobblemon's data-pack spawn files.
     */
    public synchronized SpawnPool getWORLD_SPAWN_POOL() {
        if (world == null) {
            var in = new InputStreamReader(getClass().getClassLoader().getResourceAsStream("standin/cobblemon/spawn_pool_world.json"));
            SpawnSet set = SpawnLoader.INSTANCE.getGson().fromJson(in, SpawnSet.class);
            SpawnPool pool = new SpawnPool("world");
            if (set.enabled) pool.getDetails().addAll(set.getSpawns());
            pool.precalculate();
            world = pool;
        }
        return world;
    }
}
