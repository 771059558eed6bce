// Stand-in for Minecraft's ClientPlayerEntity (class_746): present while the local client is in a world.
package net.minecraft;

public final class class_746 {
}
