/*
 * Unit tests for the spawn helpers. SpawnAreaCoverage tiles the ring between a minimum and maximum
 * distance into square cells. VerticalSpawnSearch looks below before above for a usable Y.
 * SpawnRuleCandidates picks one offer by weight. WeightedSpeciesOdds turns weights into shares and
 * whole basis points. SpawnGroupConfig parses groups around a legendary default. SpeciesSpawnFiles
 * reads species files strictly, naming the file in every error.
 */
package com.ixnoria.common.spawn;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.OptionalInt;
import java.util.Set;

import static org.junit.jupiter.api.Assertions.*;

class SpawnRulesTest {
    @TempDir
    Path folder;

    @Test
    void coverageKeepsTheRingOnly() {
        List<SpawnAreaCoverage.Cell> cells = new ArrayList<>();
        // Centre 0,0, distances 48 and 64, 16-block cells aligned to multiples of 16.
        new SpawnAreaCoverage(0, 0, 48, 64, 16).forEach(cells::add);
        assertFalse(cells.isEmpty());
        assertFalse(cells.contains(new SpawnAreaCoverage.Cell(0, 0, 16)), "the centre is inside the minimum distance");
        assertTrue(cells.stream().allMatch(c -> c.x() % 16 == 0 && c.z() % 16 == 0 && c.size() == 16));
        SpawnAreaCoverage ring = new SpawnAreaCoverage(0, 0, 48, 64, 16);
        // Column 56 lies between 48 and 64; column 200 lies past the maximum.
        assertTrue(ring.allowsColumn(56, 0));
        assertFalse(ring.allowsColumn(200, 0));
        List<SpawnAreaCoverage.Cell> point = new ArrayList<>();
        // Zero distances with size 1 still yield the single centre cell.
        new SpawnAreaCoverage(5, 5, 0, 0, 1).forEach(point::add);
        assertEquals(1, point.size());
        // A minimum of 10 above a maximum of 5 is refused, as is a NaN centre.
        assertThrows(IllegalArgumentException.class, () -> new SpawnAreaCoverage(0, 0, 10, 5, 16));
        assertThrows(IllegalArgumentException.class, () -> new SpawnAreaCoverage(Double.NaN, 0, 0, 5, 16));
        // A 4-wide cell splits into four 2-wide quarters, x before z. Size 3 cannot split in half.
        assertEquals(List.of(new SpawnAreaCoverage.Cell(0, 0, 2), new SpawnAreaCoverage.Cell(2, 0, 2),
                new SpawnAreaCoverage.Cell(0, 2, 2), new SpawnAreaCoverage.Cell(2, 2, 2)), new SpawnAreaCoverage.Cell(0, 0, 4).split());
        assertThrows(IllegalStateException.class, () -> new SpawnAreaCoverage.Cell(0, 0, 3).split());
    }

    @Test
    void verticalSearchLooksBelowFirstWithinBounds() {
        // Starting from 64 within 5, 63 below is found before 65 above.
        assertEquals(OptionalInt.of(63), VerticalSpawnSearch.find(64, 5, 0, 100, y -> y == 63 || y == 65));
        // With nothing valid below, the search climbs to 66.
        assertEquals(OptionalInt.of(66), VerticalSpawnSearch.find(64, 5, 0, 100, y -> y == 66));
        // A lower bound of 63 keeps 62 out of reach.
        assertEquals(OptionalInt.empty(), VerticalSpawnSearch.find(64, 5, 63, 100, y -> y == 62));
        // 70 lies beyond a range of 1.
        assertEquals(OptionalInt.empty(), VerticalSpawnSearch.find(64, 1, 0, 100, y -> y == 70));
    }

    @Test
    void reservoirPicksByWeight() {
        SpawnRuleCandidates<String> candidates = new SpawnRuleCandidates<>();
        candidates.offer("a", 0, 0.1);
        // A zero-weight offer is dropped, so nothing is held.
        assertTrue(candidates.isEmpty());
        candidates.offer("a", 1, 0.9);
        candidates.offer("b", 1, 0.6);
        assertEquals("a", candidates.selected());
        candidates.offer("c", 2, 0.1);
        assertEquals("c", candidates.selected());
        // The count covers the three weighted offers. Their weights 1, 1 and 2 give a mean of 4/3.
        assertEquals(3, candidates.count());
        assertEquals(4 / 3.0, candidates.meanWeight(), 1e-9);
        // A roll of 1.0 is refused, so rolls must lie below 1.
        assertThrows(IllegalArgumentException.class, () -> candidates.offer("d", 1, 1.0));
    }

    @Test
    void oddsNormalizeChooseAndRound() {
        List<WeightedSpeciesOdds.Share> shares = WeightedSpeciesOdds.normalize(List.of(
                new WeightedSpeciesOdds.Weight("a", 2), new WeightedSpeciesOdds.Weight("b", 1),
                new WeightedSpeciesOdds.Weight("a", 1), new WeightedSpeciesOdds.Weight(" ", 5),
                new WeightedSpeciesOdds.Weight("c", -1)));
        // The two a weights merge to 3, and the blank and negative entries are dropped. Out of a
        // total of 4, a gets 0.75 and b gets 0.25.
        assertEquals(List.of(new WeightedSpeciesOdds.Share("a", 0.75), new WeightedSpeciesOdds.Share("b", 0.25)), shares);
        // 0.7 falls inside a's 0.75, while 0.8 passes it into b. An empty list gives null, and a
        // roll of 1.0 is refused.
        assertEquals("a", WeightedSpeciesOdds.choose(shares, 0.7));
        assertEquals("b", WeightedSpeciesOdds.choose(shares, 0.8));
        assertNull(WeightedSpeciesOdds.choose(List.of(), 0.5));
        assertThrows(IllegalArgumentException.class, () -> WeightedSpeciesOdds.choose(shares, 1.0));
        // The weights of both players pool together, so x, y and z each get a third.
        List<WeightedSpeciesOdds.Share> thirds = WeightedSpeciesOdds.aggregatePlayers(List.of(
                List.of(new WeightedSpeciesOdds.Weight("x", 1)),
                List.of(new WeightedSpeciesOdds.Weight("y", 1), new WeightedSpeciesOdds.Weight("z", 1))));
        // 10000 basis points split three ways leave one over, which goes to the first share: 3334,
        // 3333, 3333.
        assertEquals(List.of(3334, 3333, 3333), WeightedSpeciesOdds.percentages(thirds).stream()
                .map(WeightedSpeciesOdds.Percent::basisPoints).toList());
    }

    @Test
    void spawnGroupsParseWithTheLegendaryDefault() {
        // No groups section yields only legendary with its defaults.
        assertEquals(Map.of("legendary", SpawnGroupSettings.legendaryDefaults()), SpawnGroupConfig.parse(null));
        Map<String, SpawnGroupSettings> groups = SpawnGroupConfig.parse(Map.of("Rare", Map.of("chance", 0.5)));
        // The id Rare is lower-cased, and enabled and the 72000-tick interval are filled in.
        // legendary is still added.
        assertEquals(new SpawnGroupSettings(true, 72000, 0.5), groups.get("rare"));
        assertTrue(groups.containsKey("legendary"));
        // A list instead of a map, an id with a space, a fractional interval and a chance of 2 are
        // each refused.
        assertThrows(IllegalArgumentException.class, () -> SpawnGroupConfig.parse(List.of()));
        assertThrows(IllegalArgumentException.class, () -> SpawnGroupConfig.parse(Map.of("bad id", Map.of())));
        assertThrows(IllegalArgumentException.class, () -> SpawnGroupConfig.parse(Map.of("r", Map.of("interval-ticks", 1.5))));
        assertThrows(IllegalArgumentException.class, () -> SpawnGroupConfig.parse(Map.of("r", Map.of("chance", 2))));
        // A roll succeeds only below the chance: 0.2 passes 0.3, while 0.3 itself fails.
        assertTrue(new SpawnGroupSettings(true, 1, 0.3).succeeds(0.2));
        assertFalse(new SpawnGroupSettings(true, 1, 0.3).succeeds(0.3));
    }

    /**
     * Writes the file, then returns the message of the IllegalArgumentException that read must
     * throw.
     */
    private String readError(String name, String json, Set<String> groups) throws IOException {
        Files.writeString(folder.resolve(name), json);
        return assertThrows(IllegalArgumentException.class, () -> SpeciesSpawnFiles.read(folder, groups)).getMessage();
    }

    @Test
    void speciesFilesAreStrict() throws IOException {
        // The mixed-case species and mode show that both are normalized.
        String entry = "{\"species\":\"Cobblemon:Mewtwo\",\"enabled\":true,\"mode\":\"Replace\",\"group\":\"legendary\",\"spawns\":[{\"id\":\"m\"}]}";
        Files.writeString(folder.resolve("a.json"), entry);
        // A non-JSON file sits beside it and is skipped.
        Files.writeString(folder.resolve("notes.txt"), "ignored");
        SpeciesSpawnDefinition read = SpeciesSpawnFiles.read(folder, Set.of("legendary")).getFirst();
        assertEquals("cobblemon:mewtwo", read.species());
        assertEquals(SpeciesSpawnMode.REPLACE, read.mode());
        // A second file for the same species is refused, with the offending file's name first.
        assertEquals("b.json: Duplicate species cobblemon:mewtwo", readError("b.json", entry, Set.of("legendary")));
        Files.delete(folder.resolve("b.json"));
        // With legendary missing from the known groups, a.json fails on its group.
        assertTrue(readError("a.json", entry, Set.of("rare")).startsWith("a.json: Unknown spawn group legendary"));
        // A repeated key is refused rather than one value silently winning.
        assertTrue(readError("a.json", "{\"species\":\"x\",\"species\":\"y\"}", Set.of()).contains("Duplicate JSON key species"));
        assertTrue(readError("a.json", entry.replace("[{\"id\":\"m\"}]", "[]"), Set.of("legendary")).contains("at least one"));
        assertTrue(readError("a.json", entry.replace("Replace", "merge"), Set.of("legendary")).contains("replace or append"));
        assertTrue(readError("a.json", entry.replace("Cobblemon:", ""), Set.of("legendary")).contains("namespaced"));
        // A top-level array is refused; the file must hold one object.
        assertTrue(readError("a.json", "[]", Set.of()).contains("Expected one JSON object"));
    }
}
