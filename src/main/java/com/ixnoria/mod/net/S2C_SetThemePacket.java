/*
 * Server-to-client payload naming the tracker screens' theme as a single string, with no other
 * fields in its codec. The server sends it whenever a client opens its tracker screen.
 */
package com.ixnoria.mod.net;

import com.ixnoria.mod.IxnoRia;

import net.minecraft.class_2540;
import net.minecraft.class_8710;
import net.minecraft.class_9139;

/** The tracker screens' theme, as the config names it. */
public record S2C_SetThemePacket(String theme) implements class_8710 {
    public static final class_8710.class_9154<S2C_SetThemePacket> TYPE = new class_8710.class_9154<>(IxnoRia.id("s2c_set_theme"));
    public static final class_9139<class_2540, S2C_SetThemePacket> STREAM_CODEC =
            class_9139.method_56437((buf, packet) -> buf.method_10814(packet.theme()), buf -> new S2C_SetThemePacket(buf.method_19772()));

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return TYPE;
    }
}
