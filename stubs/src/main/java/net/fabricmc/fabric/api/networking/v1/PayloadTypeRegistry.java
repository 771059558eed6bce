// Stand-in for Fabric API's PayloadTypeRegistry: the codec of each payload type, per direction.
package net.fabricmc.fabric.api.networking.v1;

import net.minecraft.class_2540;
import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

import java.util.HashMap;
import java.util.Map;

public final class PayloadTypeRegistry<B extends class_2540> {
    private static final PayloadTypeRegistry<class_9129> C2S = new PayloadTypeRegistry<>(), S2C = new PayloadTypeRegistry<>();
    private final Map<class_2960, class_9139<? super B, ?>> codecs = new HashMap<>();

    public static PayloadTypeRegistry<class_9129> playC2S() {
        return C2S;
    }

    public static PayloadTypeRegistry<class_9129> playS2C() {
        return S2C;
    }

    public <T extends class_8710> void register(class_8710.class_9154<T> id, class_9139<? super B, T> codec) {
        // A second codec for the same id replaces the first here; Fabric's registry throws
        // IllegalArgumentException on a duplicate registration.
        codecs.put(id.comp_2242(), codec);
    }

    /** Encodes the payload into a buffer and decodes what the other side reads from it. */
    @SuppressWarnings("unchecked")
    public static class_8710 transfer(PayloadTypeRegistry<class_9129> direction, class_8710 payload) {
        var codec = (class_9139<class_9129, class_8710>) direction.codecs.get(payload.method_56479().comp_2242());
        if (codec == null) throw new IllegalArgumentException("Unregistered payload " + payload.method_56479().comp_2242());
        class_9129 buf = new class_9129();
        codec.encode(buf, payload);
        return codec.decode(buf);
    }
}
