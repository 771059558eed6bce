// Stand-in for Minecraft's ChunkSection (class_2826): empty when it holds only air.
package net.minecraft;

public record class_2826(boolean method_38292) {
}
