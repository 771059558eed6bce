/*
 * Server-to-client payload announcing one newly tracked spawn for the client's markers. It carries
 * the entity UUID, which a later end packet uses to remove the marker, along with the species
 * name, the category colour, the shown coordinates and the dimension.
 */
package com.ixnoria.mod.net;

import com.ixnoria.mod.IxnoRia;

import java.util.UUID;

import net.minecraft.class_2540;
import net.minecraft.class_8710;
import net.minecraft.class_9139;

/** One tracked spawn for the client's markers: the entity, its name and category colour, where and in which dimension. */
public record S2C_TrackedSpawnPacket(UUID entityId, String name, int color, int x, int y, int z, String dimension)
        implements class_8710 {
    public static final class_8710.class_9154<S2C_TrackedSpawnPacket> TYPE = new class_8710.class_9154<>(IxnoRia.id("s2c_tracked_spawn"));
    /**
     * The field order is UUID, name, colour, x, y, z, dimension, and the reader must match it
     * exactly. Colour and coordinates are varints, so negative values still decode correctly.
     */
    public static final class_9139<class_2540, S2C_TrackedSpawnPacket> STREAM_CODEC = class_9139.method_56437(
            (buf, p) -> buf.method_10797(p.entityId()).method_10814(p.name()).method_10804(p.color()).method_10804(p.x())
                    .method_10804(p.y()).method_10804(p.z()).method_10814(p.dimension()),
            buf -> new S2C_TrackedSpawnPacket(buf.method_10790(), buf.method_19772(), buf.method_10816(), buf.method_10816(),
                    buf.method_10816(), buf.method_10816(), buf.method_19772()));

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return TYPE;
    }
}
