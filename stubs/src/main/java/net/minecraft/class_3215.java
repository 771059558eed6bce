// Stand-in for Minecraft's ServerChunkManager (class_3215): the chunks within view distance of a player are loaded.
package net.minecraft;

public final class class_3215 {
    static final int VIEW = 8;
    private static final class_2818 FLAT = new class_2818();
    private final class_3218 world;

    class_3215(class_3218 world) {
        this.world = world;
    }

    public class_2818 method_21730(int chunkX, int chunkZ) {
        return loaded(chunkX, chunkZ) ? FLAT : null;
    }

    boolean loaded(int chunkX, int chunkZ) {
        for (class_3222 player : world.method_18456()) {
            class_2338 pos = player.method_24515();
            if (Math.abs((pos.method_10263() >> 4) - chunkX) <= VIEW && Math.abs((pos.method_10260() >> 4) - chunkZ) <= VIEW) return true;
        }
        return false;
    }
}
