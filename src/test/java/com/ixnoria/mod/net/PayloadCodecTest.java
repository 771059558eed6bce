/*
 * Encodes one sample of each network payload with its STREAM_CODEC into a fresh buffer and decodes
 * it back, requiring the result to equal the input. The samples include negative coordinates, an
 * int with its top bit set (0xFFFF5555), a non-ASCII string, an empty string, a list and a map, so
 * each codec's read must take its fields in the same order and with the same sign handling as its
 * write.
 */
package com.ixnoria.mod.net;

import com.ixnoria.mod.config.MinimapSettings;

import org.junit.jupiter.api.Test;

import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

import static org.junit.jupiter.api.Assertions.assertEquals;

class PayloadCodecTest {
    /**
     * The equality check relies on each payload's equals, so a payload whose equals compares by
     * identity would fail here even with a correct codec.
     */
    private static <T extends class_8710> void roundTrip(class_9139<? super class_9129, T> codec, T payload) {
        class_9129 buf = new class_9129();
        codec.encode(buf, payload);
        assertEquals(payload, codec.decode(buf));
    }

    @Test
    void eachCodecDecodesWhatItEncodes() {
        // A negative low half checks that both longs of the UUID survive.
        UUID id = new UUID(1, -2);
        roundTrip(C2S_OpenTrackerPacket.STREAM_CODEC, new C2S_OpenTrackerPacket());
        roundTrip(C2S_AdminActionPacket.STREAM_CODEC, new C2S_AdminActionPacket("theme", "dark ✨"));
        roundTrip(C2S_MinimapSupportPacket.STREAM_CODEC, new C2S_MinimapSupportPacket(true, false, true));
        // Two entries differing in every field show that the list keeps its order and each entry's
        // fields stay apart.
        roundTrip(S2C_SyncHistoryPacket.STREAM_CODEC, new S2C_SyncHistoryPacket(List.of(
                new S2C_SyncHistoryPacket.Entry(id, "Mewtwo", "legendary", 0xFFFF5555, -40, 64, 40, "minecraft:overworld", ""),
                new S2C_SyncHistoryPacket.Entry(id, "Mew", "mythical", 0, 1, 2, 3, "minecraft:the_end", "caught"))));
        roundTrip(S2C_TrackedSpawnPacket.STREAM_CODEC, new S2C_TrackedSpawnPacket(id, "Mewtwo", 0xFFFF5555, -1, 64, 7, "minecraft:overworld"));
        roundTrip(S2C_SpawnEndedPacket.STREAM_CODEC, new S2C_SpawnEndedPacket(id));
        roundTrip(S2C_SetThemePacket.STREAM_CODEC, new S2C_SetThemePacket("default"));
        roundTrip(S2C_OpenAdminPacket.STREAM_CODEC, new S2C_OpenAdminPacket(Map.of("hunt", "true", "theme", "default")));
        roundTrip(S2C_ClientSettingsPacket.STREAM_CODEC, new S2C_ClientSettingsPacket(true, false, new MinimapSettings(true, false, true, false, true)));
    }
}
