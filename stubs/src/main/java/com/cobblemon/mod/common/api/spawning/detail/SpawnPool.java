// Stand-in for Cobblemon's SpawnPool: a named, editable list of details, never reloaded here.
package com.cobblemon.mod.common.api.spawning.detail;

import com.cobblemon.mod.common.api.reactive.*;

import java.util.ArrayList;
import java.util.List;

public class SpawnPool {
    private final String name;
    private final List<SpawnDetail> details = new ArrayList<>();
    private final EventObservable<SpawnPool> observable = new EventObservable<>();

    public SpawnPool(String name) { this.name = name; }

    public List<SpawnDetail> getDetails() { return details; }

    public void precalculate() {
        for (SpawnDetail detail : details)
            if (!detail.isValid()) throw new IllegalStateException("Invalid spawn detail " + detail.getId() + " in pool " + name);
    }

    public Observable<SpawnPool> getObservable() { return observable; }
}
