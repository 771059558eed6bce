/*
 * Runs spawn entries through Cobblemon's spawn loader and the mod's NativeSpawnSchema and
 * NativeSpawnScan. The schema test builds variants of SpeciesSpawnTest.ENTRY by string replacement
 * and expects validation to refuse a presets value that is not an array, a condition key Cobblemon
 * does not read, and a parsed detail that does not belong to the JSON it is checked against. The
 * scan test puts one player in a fresh overworld, runs a scan to the end and checks which
 * conditions leave any placement choices.
 */
package com.ixnoria.mod.spawning;

import com.cobblemon.mod.common.api.spawning.SpawnLoader;
import com.cobblemon.mod.common.api.spawning.SpawnSet;
import com.cobblemon.mod.common.api.spawning.detail.PokemonSpawnDetail;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.ixnoria.SpeciesSpawnTest;

import org.junit.jupiter.api.Test;

import java.util.List;
import java.util.Random;

import net.minecraft.class_2960;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_5321;
import net.minecraft.class_7924;
import net.minecraft.server.MinecraftServer;

import static org.junit.jupiter.api.Assertions.*;

class NativeSpawnRulesTest {
    private static JsonObject entry(String json) {
        return JsonParser.parseString(json).getAsJsonObject();
    }

    /**
     * Wraps the entry in a spawn set's spawns array so the loader reads it as it would a file
     * entry, then takes the only detail.
     */
    private static PokemonSpawnDetail parse(JsonObject entry) {
        JsonObject set = new JsonObject();
        set.add("spawns", JsonParser.parseString("[" + entry + "]"));
        return (PokemonSpawnDetail) SpawnLoader.INSTANCE.getGson().fromJson(set, SpawnSet.class).getSpawns().getFirst();
    }

    @Test
    void theSchemaRefusesWhatCobblemonDrops() {
        // Adds a presets array just before the context key, giving an entry that both checks
        // accept.
        JsonObject good = entry(SpeciesSpawnTest.ENTRY.replace("\"context\"", "\"presets\":[\"natural\"],\"context\""));
        NativeSpawnSchema.validatePresets(good);
        NativeSpawnSchema.validate(good, parse(good));
        // The same preset as a bare string rather than an array, which validatePresets refuses.
        JsonObject unknownPreset = entry(SpeciesSpawnTest.ENTRY.replace("\"context\"", "\"presets\":\"natural\",\"context\""));
        assertThrows(IllegalArgumentException.class, () -> NativeSpawnSchema.validatePresets(unknownPreset));
        // minSkylight is inserted beside biomes in the condition, and the error message must end
        // by naming that key.
        JsonObject nested = entry(SpeciesSpawnTest.ENTRY.replace("\"biomes\"", "\"minSkylight\":4,\"biomes\""));
        assertTrue(assertThrows(IllegalArgumentException.class, () -> NativeSpawnSchema.validate(nested, parse(nested)))
                .getMessage().endsWith("condition: Cobblemon does not read 'minSkylight'"));
        // The JSON of good is checked against a detail parsed from an entry whose ixnoria-mewtwo
        // text became other, and validate refuses the pair.
        JsonObject other = entry(SpeciesSpawnTest.ENTRY.replace("ixnoria-mewtwo", "other"));
        assertThrows(IllegalArgumentException.class, () -> NativeSpawnSchema.validate(good, parse(other)));
    }

    /**
     * Builds a server with one player at height y in the overworld, swaps the plains biome
     * condition for the given one and scans a single mewtwo rule with Random seeded 1, so results
     * repeat between runs.
     */
    private static List<NativeSpawnScan.PlayerChoices> scan(String condition, int y) {
        MinecraftServer server = new MinecraftServer(System.out);
        class_3218 world = server.method_3847(class_5321.method_29179(class_7924.field_41223, class_2960.method_60654("minecraft:overworld")));
        class_3222 player = new class_3222(server, "Ash", 0, true);
        player.y = y;
        server.method_3760().players.add(player);
        world.add(player);
        PokemonSpawnDetail detail = parse(entry(SpeciesSpawnTest.ENTRY.replace("\"biomes\":[\"minecraft:plains\"]", condition)));
        NativeSpawnScan scan = new NativeSpawnScan(server, "legendary", List.of(new NativeSpawnScan.Rule("cobblemon:mewtwo", detail)), new Random(1), 0);
        // Long.MAX_VALUE as the budget lets the scan finish in one call; it must then be done with
        // its anchors still valid.
        scan.advance(Long.MAX_VALUE);
        assertTrue(scan.done() && scan.anchorsValid());
        return scan.results();
    }

    @Test
    void scansPruneWhatCannotMatch() {
        // A plains rule with the player at y 64 gives a choice placed at y 64 whose weight covers
        // the whole area, above 1000.
        List<NativeSpawnScan.PlayerChoices> found = scan("\"biomes\":[\"minecraft:plains\"]", 64);
        NativeSpawnScan.Choice choice = found.getFirst().choices().getFirst();
        assertEquals(64, choice.placement().position().getPosition().method_10264());
        assertTrue(choice.weight() > 1000, "a weight for the whole area");
        // Each of these three conditions removes every choice: rain the world does not have, a
        // player at 200 with no floor nearby, and minY 100 above the area.
        assertTrue(scan("\"isRaining\":true", 64).isEmpty(), "the world's weather rules it out");
        assertTrue(scan("\"biomes\":[\"minecraft:plains\"]", 200).isEmpty(), "no floor near the player");
        assertTrue(scan("\"minY\":100", 64).isEmpty(), "the area is below the rule");
    }
}
