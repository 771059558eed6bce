// Stand-in for Minecraft's Structure (class_3195): the flat stand-in world generates none.
package net.minecraft;

public abstract class class_3195 {
}
