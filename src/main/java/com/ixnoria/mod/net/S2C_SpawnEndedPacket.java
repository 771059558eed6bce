/*
 * Server-to-client packet carrying one entity UUID, written and read with the buffer's UUID
 * methods, naming the spawn that has ended.
 */
package com.ixnoria.mod.net;

import com.ixnoria.mod.IxnoRia;

import java.util.UUID;

import net.minecraft.class_2540;
import net.minecraft.class_8710;
import net.minecraft.class_9139;

/** Tells the client that the spawn with this entity id has ended. */
public record S2C_SpawnEndedPacket(UUID entityId) implements class_8710 {

    public static final class_8710.class_9154<S2C_SpawnEndedPacket> TYPE = new class_8710.class_9154<>(IxnoRia.id("s2c_spawn_ended"));

    /**
     * The UUID is the packet's whole payload, so the writer and reader must stay paired.
     */
    public static final class_9139<class_2540, S2C_SpawnEndedPacket> STREAM_CODEC =
            class_9139.method_56437(
                    (buf, pkt) -> buf.method_10797(pkt.entityId()),
                    buf -> new S2C_SpawnEndedPacket(buf.method_10790())
            );

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return TYPE;
    }
}
