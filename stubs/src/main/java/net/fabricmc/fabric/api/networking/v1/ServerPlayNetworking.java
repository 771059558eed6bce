// Stand-in for Fabric API's ServerPlayNetworking: payloads go through their codec; the player prints what arrives.
package net.fabricmc.fabric.api.networking.v1;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.class_2960;
import net.minecraft.class_3222;
import net.minecraft.class_8710;

import java.util.HashMap;
import java.util.Map;

public final class ServerPlayNetworking {
    private static final Map<class_2960, PlayPayloadHandler<?>> RECEIVERS = new HashMap<>();

    /**
     * Fabric sends the payload over the player's connection; this stub prints its fields to the
     * player instead.
     */
    public static void send(class_3222 player, class_8710 payload) {
        class_8710 received = PayloadTypeRegistry.transfer(PayloadTypeRegistry.playS2C(), payload);
        String fields = received.toString();
        player.receive("packet " + payload.method_56479().comp_2242().path() + " {" + fields.substring(fields.indexOf('[') + 1, fields.length() - 1) + "}");
        if (ClientPlayNetworking.isLocal(player)) ClientPlayNetworking.deliver(received);
    }

    /** A modded client declares the payloads it has receivers for (each modded player runs the same client mod). */
    public static boolean canSend(class_3222 player, class_8710.class_9154<?> type) {
        return player.modded && ClientPlayNetworking.receives(type.comp_2242());
    }

    public static <T extends class_8710> boolean registerGlobalReceiver(class_8710.class_9154<T> type, PlayPayloadHandler<T> handler) {
        return RECEIVERS.putIfAbsent(type.comp_2242(), handler) == null;
    }

    /** A payload a client sent: decoded, then handed to its receiver. */
    @SuppressWarnings("unchecked")
    public static void receive(class_3222 player, class_8710 payload) {
        var handler = (PlayPayloadHandler<class_8710>) RECEIVERS.get(payload.method_56479().comp_2242());
        class_8710 received = PayloadTypeRegistry.transfer(PayloadTypeRegistry.playC2S(), payload);
        if (handler != null) handler.receive(received, () -> player);
    }

    public interface PlayPayloadHandler<T extends class_8710> {
        void receive(T payload, Context context);
    }

    public interface Context {
        class_3222 player();
    }
}
