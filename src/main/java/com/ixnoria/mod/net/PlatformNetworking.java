/*
 * Static holder for the loader-specific bridge. setBridge must be called before sendToPlayer or
 * sendToServer, because both call the bridge with no null check. canReach alone returns false
 * while no bridge is set.
 */
package com.ixnoria.mod.net;

import net.minecraft.class_3222;
import net.minecraft.class_8710;

/** Sends payloads through the loader's network bridge. */
public final class PlatformNetworking {
    private static INetworkBridge bridge;

    private PlatformNetworking() {}

    public static void setBridge(INetworkBridge value) {
        bridge = value;
    }

    public static void sendToPlayer(class_3222 player, class_8710 payload) {
        bridge.sendToPlayer(player, payload);
    }

    public static boolean canReach(class_3222 player) {
        return bridge != null && bridge.canReach(player);
    }

    public static void sendToServer(class_8710 payload) {
        bridge.sendToServer(payload);
    }
}
