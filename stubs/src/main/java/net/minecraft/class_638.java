// Stand-in for Minecraft's ClientWorld (class_638): the dimension the local client is in.
package net.minecraft;

public final class class_638 extends class_1937 {
    public class_638(class_2960 dimension, class_2960 biome) {
        super(dimension, biome);
    }
}
