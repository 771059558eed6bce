package com.ixnoria.mod.net;

import net.minecraft.class_3222;
import net.minecraft.class_8710;

/** The part of the mod that differs between loaders. */
public interface INetworkBridge {
    /**
     * Client-to-server direction; the other two methods cover sending to a player.
     */
    void sendToServer(class_8710 packet);

    /** Whether packets can be sent to this player. */
    boolean canReach(class_3222 player);

    void sendToPlayer(class_3222 player, class_8710 packet);
}
