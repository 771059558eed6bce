// Stand-in for Minecraft's WorldChunk (class_2818): a chunk of the flat world, solid up to y 63 and air above, without structures.
package net.minecraft;

import it.unimi.dsi.fastutil.longs.LongSet;

import java.util.Map;

public final class class_2818 {
    static final int BOTTOM = -64, GROUND = 63;
    private static final class_2826[] SECTIONS = new class_2826[24];

    static {
        for (int i = 0; i < SECTIONS.length; i++) SECTIONS[i] = new class_2826(BOTTOM + 16 * i > GROUND);
    }

    public int method_31602(int y) {
        return Math.floorDiv(y - BOTTOM, 16);
    }

    public class_2826[] method_12006() {
        return SECTIONS;
    }

    public Map<class_3195, LongSet> method_12179() {
        return Map.of();
    }

    public class_3449 method_12181(class_3195 structure) {
        return null;
    }
}
