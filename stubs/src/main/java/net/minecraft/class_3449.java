// Stand-in for Minecraft's StructureStart (class_3449): the flat stand-in world's starts have no pieces.
package net.minecraft;

public final class class_3449 {
    static final class_3449 EMPTY = new class_3449();

    /**
     * Always false, where a real start answers true once it has pieces.
     */
    public boolean method_16657() {
        return false;
    }

    public class_3341 method_14969() {
        return new class_3341(0, 0, 0, 0, 0, 0);
    }
}
