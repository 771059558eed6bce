/*
 * Server-to-client payload listing the admin settings as key/value strings. The server builds them
 * by flattening config.yml and sends them again after every change. The client shows them in the
 * order they are received.
 */
package com.ixnoria.mod.net;

import com.ixnoria.mod.IxnoRia;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.class_2540;
import net.minecraft.class_8710;
import net.minecraft.class_9139;

/** Opens the admin screen with the editable settings, key to value. */
public record S2C_OpenAdminPacket(Map<String, String> settings) implements class_8710 {
    public static final class_8710.class_9154<S2C_OpenAdminPacket> TYPE = new class_8710.class_9154<>(IxnoRia.id("s2c_open_admin"));
    public static final class_9139<class_2540, S2C_OpenAdminPacket> STREAM_CODEC = class_9139.method_56437(
            (buf, packet) -> {
                // A varint count is written first, followed by each key and value as a pair of
                // strings. The reader loops that many times into a LinkedHashMap, which keeps the
                // server's order. For example, two settings encode as the count 2 followed by four
                // strings.
                buf.method_10804(packet.settings().size());
                packet.settings().forEach((key, value) -> buf.method_10814(key).method_10814(value));
            },
            buf -> {
                Map<String, String> settings = new LinkedHashMap<>();
                for (int i = buf.method_10816(); i > 0; i--) settings.put(buf.method_19772(), buf.method_19772());
                return new S2C_OpenAdminPacket(settings);
            });

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return TYPE;
    }
}
