/*
 * Client-to-server packet carrying three flags for which minimap mods the client reports. The
 * codec writes and reads them as booleans in the order xaero, voxelmap, journeymap, so both
 * lambdas must change together.
 */
package com.ixnoria.mod.net;

import com.ixnoria.mod.IxnoRia;

import net.minecraft.class_2540;
import net.minecraft.class_8710;
import net.minecraft.class_9139;

public record C2S_MinimapSupportPacket(boolean xaero, boolean voxelmap, boolean journeymap)
        implements class_8710 {
    public static final class_8710.class_9154<C2S_MinimapSupportPacket> TYPE = new class_8710.class_9154<>(IxnoRia.id("c2s_minimap_support"));
    public static final class_9139<class_2540, C2S_MinimapSupportPacket> STREAM_CODEC = class_9139.method_56437(
            (buf, packet) -> {
                buf.method_52964(packet.xaero());
                buf.method_52964(packet.voxelmap());
                buf.method_52964(packet.journeymap());
            },
            buf -> new C2S_MinimapSupportPacket(buf.readBoolean(), buf.readBoolean(), buf.readBoolean()));

    public boolean any() {
        // True when at least one of the three flags is set.
        return xaero || voxelmap || journeymap;
    }

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return TYPE;
    }
}
