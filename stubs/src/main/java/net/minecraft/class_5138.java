// Stand-in for Minecraft's StructureAccessor (class_5138): no structure contains any position of the flat world.
package net.minecraft;

public final class class_5138 {
    /**
     * Both arguments are ignored, so the empty start comes back for every position.
     */
    public class_3449 method_28388(class_2338 pos, class_3195 structure) {
        return class_3449.EMPTY;
    }
}
