/*
 * Client-to-server payload carrying one setting change as a key and its new value. The codec
 * writes the two strings in that order and reads them back in the same order, so the order must
 * not change on only one side.
 */
package com.ixnoria.mod.net;

import com.ixnoria.mod.IxnoRia;

import net.minecraft.class_2540;
import net.minecraft.class_8710;
import net.minecraft.class_9139;

/** An operator sets one of the settings the admin screen lists. */
public record C2S_AdminActionPacket(String key, String value) implements class_8710 {
    public static final class_8710.class_9154<C2S_AdminActionPacket> TYPE = new class_8710.class_9154<>(IxnoRia.id("c2s_admin_action"));
    public static final class_9139<class_2540, C2S_AdminActionPacket> STREAM_CODEC = class_9139.method_56437(
            (buf, packet) -> buf.method_10814(packet.key()).method_10814(packet.value()),
            buf -> new C2S_AdminActionPacket(buf.method_19772(), buf.method_19772()));

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return TYPE;
    }
}
