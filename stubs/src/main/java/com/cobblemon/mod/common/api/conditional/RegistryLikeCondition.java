// Stand-in for Cobblemon's RegistryLikeCondition: an entry fits by id ("ns:path") or tag ("#ns:path").
package com.cobblemon.mod.common.api.conditional;

import com.google.gson.TypeAdapter;
import com.google.gson.annotations.JsonAdapter;
import com.google.gson.stream.*;
import net.minecraft.*;

import java.io.IOException;

@JsonAdapter(IdOrTag.Json.class)
public interface RegistryLikeCondition<T> {
    boolean fits(class_6880<T> holder);
}

record IdOrTag<T>(boolean tag, class_2960 id) implements RegistryLikeCondition<T> {
    @SuppressWarnings({"unchecked", "rawtypes"})
    public boolean fits(class_6880<T> holder) {
        class_5321 registry = holder.comp_349() instanceof class_3195 ? class_7924.field_41246 : class_7924.field_41236;
        return tag ? holder.method_40220(class_6862.method_40092(registry, id)) : holder.method_40226(id);
    }

    static final class Json extends TypeAdapter<IdOrTag<?>> {
        public void write(JsonWriter out, IdOrTag<?> c) throws IOException { out.value((c.tag ? "#" : "") + c.id); }

        public IdOrTag<?> read(JsonReader in) throws IOException {
            String text = in.nextString();
            return new IdOrTag<>(text.startsWith("#"), class_2960.method_60654(text.replaceFirst("^#", "")));
        }
    }
}
