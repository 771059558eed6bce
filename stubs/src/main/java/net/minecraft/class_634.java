// Stand-in for Minecraft's ClientPlayNetworkHandler (class_634): the local client's connection.
package net.minecraft;

public final class class_634 {
}
