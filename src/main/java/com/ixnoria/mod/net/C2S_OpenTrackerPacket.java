/*
 * Empty client-to-server request. Its codec writes no bytes and reads back a new instance, so only
 * the payload type identifies it. The server answers with the theme and the spawn history.
 */
package com.ixnoria.mod.net;

import com.ixnoria.mod.IxnoRia;

import net.minecraft.class_2540;
import net.minecraft.class_8710;
import net.minecraft.class_9139;

/** The client opened its tracker screen and wants the theme and the history. */
public record C2S_OpenTrackerPacket() implements class_8710 {
    public static final class_8710.class_9154<C2S_OpenTrackerPacket> TYPE = new class_8710.class_9154<>(IxnoRia.id("c2s_open_tracker"));
    public static final class_9139<class_2540, C2S_OpenTrackerPacket> STREAM_CODEC =
            class_9139.method_56437((buf, packet) -> {}, buf -> new C2S_OpenTrackerPacket());

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return TYPE;
    }
}
