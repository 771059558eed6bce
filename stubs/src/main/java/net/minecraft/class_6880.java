// Stand-in for Minecraft's RegistryEntry (class_6880): a value with its optional key and the tags it is in.
package net.minecraft;

import java.util.Optional;
import java.util.Set;

public record class_6880<T>(T comp_349, class_5321<T> key, Set<class_2960> tags) {
    public Optional<class_5321<T>> method_40230() {
        return Optional.ofNullable(key);
    }

    /**
     * This compares the tag id only and ignores the tag's registry.
     */
    public boolean method_40220(class_6862<T> tag) {
        return tags.contains(tag.id());
    }

    public boolean method_40226(class_2960 id) {
        return key != null && key.method_29177().equals(id);
    }
}
