/*
 * Server-to-client payload carrying a list of history entries for the tracker screen. Each entry
 * holds the spawn's entity id, species, category, colour, shown coordinates, dimension and
 * outcome. The server has already filtered the list, sorted it and adjusted its coordinates; the
 * client only decodes it.
 */
package com.ixnoria.mod.net;

import com.ixnoria.mod.IxnoRia;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.class_2540;
import net.minecraft.class_8710;
import net.minecraft.class_9139;

/**
 * The spawn history the player may see, newest first, coordinates as chat shows them, with what the client's markers
 * need; outcome is empty while the spawn is still out there.
 */
public record S2C_SyncHistoryPacket(List<Entry> entries) implements class_8710 {
    /**
     * The colour belongs to the entry's category, because records store only the category id. x
     * and z are already adjusted for display, while y is exact.
     */
    public record Entry(UUID entityId, String species, String category, int color, int x, int y, int z, String dimension,
                        String outcome) {}

    public static final class_8710.class_9154<S2C_SyncHistoryPacket> TYPE = new class_8710.class_9154<>(IxnoRia.id("s2c_sync_history"));
    public static final class_9139<class_2540, S2C_SyncHistoryPacket> STREAM_CODEC = class_9139.method_56437(
            (buf, packet) -> {
                // The list is written as a varint count followed by the fields of each entry. The
                // reader must consume them in exactly the writer's order: UUID, species, category,
                // then colour, x, y and z as varints, then dimension and outcome. Any new field
                // has to be added to both lambdas together. Negative coordinates still round-trip
                // through the varints, each taking five bytes.
                buf.method_10804(packet.entries().size());
                for (Entry e : packet.entries())
                    buf.method_10797(e.entityId()).method_10814(e.species()).method_10814(e.category()).method_10804(e.color())
                            .method_10804(e.x()).method_10804(e.y()).method_10804(e.z()).method_10814(e.dimension())
                            .method_10814(e.outcome());
            },
            buf -> {
                List<Entry> entries = new ArrayList<>();
                for (int i = buf.method_10816(); i > 0; i--)
                    entries.add(new Entry(buf.method_10790(), buf.method_19772(), buf.method_19772(), buf.method_10816(),
                            buf.method_10816(), buf.method_10816(), buf.method_10816(), buf.method_19772(), buf.method_19772()));
                return new S2C_SyncHistoryPacket(entries);
            });

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return TYPE;
    }
}
