// Stand-in for Minecraft's DynamicRegistryManager (class_5455).
package net.minecraft;

public final class class_5455 {
    public <E> class_2378<E> method_30530(class_5321<? extends class_2378<? extends E>> key) {
        return new class_2378<>();
    }
}
