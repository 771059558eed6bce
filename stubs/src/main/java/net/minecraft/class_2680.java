// Stand-in for Minecraft's BlockState (class_2680): the flat world has only solid ground and air.
package net.minecraft;

public record class_2680(boolean method_51367) {
    public boolean method_26215() {
        return !method_51367;
    }
}
