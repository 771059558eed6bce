/*
 * Server-to-client packet carrying seven booleans of client settings. STREAM_CODEC writes them in
 * declaration order and reads them back by position in the same order.
 */
package com.ixnoria.mod.net;

import com.ixnoria.mod.IxnoRia;
import com.ixnoria.mod.config.MinimapSettings;

import net.minecraft.class_2540;
import net.minecraft.class_8710;
import net.minecraft.class_9139;

/**
 * Server settings for the client: hunt mode, resetting beams, and the minimap options
 * (which minimap mods to use and whether to use the beam colour).
 */
public record S2C_ClientSettingsPacket(boolean huntEnabled,
                                       boolean resetBeams,
                                       boolean minimapEnabled,
                                       boolean xaero,
                                       boolean voxelmap,
                                       boolean journeymap,
                                       boolean useBeamColor) implements class_8710 {

    /**
     * Both sides must register the same id for the packet to be recognised.
     */
    public static final class_8710.class_9154<S2C_ClientSettingsPacket> TYPE = new class_8710.class_9154<>(IxnoRia.id("s2c_client_settings_v3"));

    /**
     * Reads are positional, so reordering or adding a field needs the same change in the writer,
     * the reader and the canonical constructor. A mismatch silently shifts values between flags.
     */
    public static final class_9139<class_2540, S2C_ClientSettingsPacket> STREAM_CODEC = class_9139.method_56437(
            (buf, p) -> {
                buf.method_52964(p.huntEnabled());
                buf.method_52964(p.resetBeams());
                buf.method_52964(p.minimapEnabled());
                buf.method_52964(p.xaero());
                buf.method_52964(p.voxelmap());
                buf.method_52964(p.journeymap());
                buf.method_52964(p.useBeamColor());
            },
            buf -> new S2C_ClientSettingsPacket(buf.readBoolean(), buf.readBoolean(), buf.readBoolean(),
                    buf.readBoolean(), buf.readBoolean(), buf.readBoolean(), buf.readBoolean()));

    /** Config-backed convenience constructor. */
    public S2C_ClientSettingsPacket(boolean huntEnabled, boolean resetBeams, MinimapSettings minimap) {
        // Copies the five minimap fields in the order the canonical constructor expects; minimap
        // must not be null, since it is dereferenced.
        this(huntEnabled, resetBeams, minimap.enabled(), minimap.xaero(), minimap.voxelmap(),
                minimap.journeymap(), minimap.useBeamColor());
    }

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return TYPE;
    }
}
