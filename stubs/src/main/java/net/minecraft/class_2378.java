// Stand-in for Minecraft's Registry (class_2378): hands out entries for values; the stand-in world registers none.
package net.minecraft;

import java.util.Set;

public final class class_2378<T> {
    public class_6880<T> method_47983(T value) {
        return new class_6880<>(value, null, Set.of());
    }
}
