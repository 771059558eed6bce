// Stand-in for Cobblemon's SpawnSelectionData: what a spawner gathered; choose needs none of it here.
package com.cobblemon.mod.common.api.spawning.selection;

public final class SpawnSelectionData {
    public static final Companion Companion = new Companion();
    private static final SpawnSelectionData EMPTY = new SpawnSelectionData();

    private SpawnSelectionData() {}

    public static final class Companion {
        private Companion() {}

        public SpawnSelectionData getEMPTY() { return EMPTY; }
    }
}
