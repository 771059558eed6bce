package com.ixnoria.mod.command;

import net.minecraft.class_3222;

/** Permission checks; without a permission mod a node falls back to the player's operator level. */
public final class Permissions {
    private Permissions() {}

    public static boolean check(class_3222 player, String node, int level) {
        return player.method_5687(level);
    }
}
