// Stand-in for Cobblemon's SpawnAction: a chosen spawn, carried out by complete().
package com.cobblemon.mod.common.api.spawning.detail;

import java.util.function.Supplier;

public class SpawnAction<R> {
    private final Supplier<R> action;

    SpawnAction(Supplier<R> action) { this.action = action; }

    public R complete() { return action.get(); }
}
