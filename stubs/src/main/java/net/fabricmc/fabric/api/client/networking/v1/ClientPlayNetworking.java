// Stand-in for Fabric API's ClientPlayNetworking: the local client's receivers, and sending to the server as its player.
package net.fabricmc.fabric.api.client.networking.v1;

import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_2960;
import net.minecraft.class_3222;
import net.minecraft.class_8710;

import java.util.HashMap;
import java.util.Map;

public final class ClientPlayNetworking {
    private static final Map<class_2960, PlayPayloadHandler<?>> RECEIVERS = new HashMap<>();
    private static class_3222 player;

    public static <T extends class_8710> boolean registerGlobalReceiver(class_8710.class_9154<T> type, PlayPayloadHandler<T> handler) {
        return RECEIVERS.putIfAbsent(type.comp_2242(), handler) == null;
    }

    public static void send(class_8710 payload) {
        if (player != null) ServerPlayNetworking.receive(player, payload);
    }

    /** The host connects the local client as this server player (null: disconnected). */
    public static void connect(class_3222 serverPlayer) {
        player = serverPlayer;
    }

    public static boolean isLocal(class_3222 serverPlayer) {
        return serverPlayer == player;
    }

    public static boolean receives(class_2960 type) {
        return RECEIVERS.containsKey(type);
    }

    /** A payload arrives at the local client. */
    @SuppressWarnings("unchecked")
    public static void deliver(class_8710 payload) {
        var handler = (PlayPayloadHandler<class_8710>) RECEIVERS.get(payload.method_56479().comp_2242());
        if (handler != null) handler.receive(payload, new Context() {});
    }

    public interface PlayPayloadHandler<T extends class_8710> {
        void receive(T payload, Context context);
    }

    public interface Context {
    }
}
