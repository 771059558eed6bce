// Stand-in for Minecraft's ChunkPos (class_1923): unpacks a packed chunk position.
package net.minecraft;

public final class class_1923 {
    public static int method_8325(long packed) {
        return (int) packed;
    }

    public static int method_8332(long packed) {
        return (int) (packed >>> 32);
    }
}
