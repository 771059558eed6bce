// Stand-in for Minecraft's Biome (class_1959): only ever used through its registry entry.
package net.minecraft;

public final class class_1959 {
}
