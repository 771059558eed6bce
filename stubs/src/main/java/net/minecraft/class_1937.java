// Stand-in for Minecraft's World (class_1937): a dimension with its time of day, weather and one biome over flat terrain.
package net.minecraft;

import java.util.Map;
import java.util.Set;

public abstract class class_1937 {
    private static final Map<String, Set<String>> BIOME_TAGS = Map.of(
            "minecraft:plains", Set.of("minecraft:is_overworld", "cobblemon:is_plains", "cobblemon:is_grassland"),
            "minecraft:forest", Set.of("minecraft:is_overworld", "minecraft:is_forest", "cobblemon:is_forest"),
            "minecraft:desert", Set.of("minecraft:is_overworld", "cobblemon:is_desert", "cobblemon:is_arid"),
            "minecraft:snowy_plains", Set.of("minecraft:is_overworld", "cobblemon:is_snowy", "cobblemon:is_plains"),
            "minecraft:nether_wastes", Set.of("minecraft:is_nether", "cobblemon:is_nether"),
            "minecraft:the_end", Set.of("minecraft:is_end", "cobblemon:is_end"));

    private final class_5321<class_1937> key;
    public long time;
    public boolean raining, thundering;
    public class_2960 biome;
    private class_6880<class_1959> holder;

    protected class_1937(class_2960 dimension, class_2960 biome) {
        this.key = class_5321.method_29179(class_7924.field_41223, dimension);
        this.biome = biome;
    }

    public class_5321<class_1937> method_27983() {
        return key;
    }

    public long method_8532() {
        return time;
    }

    public boolean method_8419() {
        return raining;
    }

    public boolean method_8546() {
        return thundering;
    }

    public class_6880<class_1959> method_23753(class_2338 pos) {
        // Every position gets the same biome, with tags taken from the fixed table above; in
        // Minecraft the biome comes from world generation and its tags from the biome registry.
        if (holder == null || !holder.key().method_29177().equals(biome)) holder = new class_6880<>(new class_1959(),
                class_5321.method_29179(class_7924.field_41236, biome), BIOME_TAGS.getOrDefault(biome.toString(), Set.of())
                .stream().map(class_2960::method_60654).collect(java.util.stream.Collectors.toUnmodifiableSet()));
        return holder;
    }

    public int method_22339(class_2338 pos) {
        return method_8311(pos) ? 15 : 0;
    }

    public boolean method_8311(class_2338 pos) {
        return pos.method_10264() > class_2818.GROUND;
    }

    public int method_30273() {
        return (int) (time / 24000L % 8L);
    }

    public int method_31607() {
        return class_2818.BOTTOM;
    }

    public int method_31600() {
        return class_2818.BOTTOM + 384;
    }

    public class_2680 method_8320(class_2338 pos) {
        return new class_2680(pos.method_10264() >= class_2818.BOTTOM && pos.method_10264() <= class_2818.GROUND);
    }

    public class_5455 method_30349() {
        return new class_5455();
    }
}
