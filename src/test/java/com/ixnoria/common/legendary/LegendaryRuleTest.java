/*
 * Checks that LegendaryRule normalizes its fields and describes where it applies. The species id
 * is trimmed and namespaced, weight 0 becomes 1.0, a known time is lower-cased and an unknown one
 * becomes any. It then walks matches through each condition. A biome matches by id or by tag, and
 * the dimension is compared ignoring case. A null dimension, the wrong flags, or a Y above the 60
 * to 80 range are each refused.
 */
package com.ixnoria.common.legendary;

import org.junit.jupiter.api.Test;

import java.util.Set;

import static org.junit.jupiter.api.Assertions.*;

class LegendaryRuleTest {
    @Test
    void normalizesItsFields() {
        LegendaryRule rule = new LegendaryRule(" Mewtwo ", 0, null, null, "Night", null, null, null, null);
        assertEquals("cobblemon:mewtwo", rule.speciesId());
        assertEquals(1.0, rule.weight());
        assertEquals("night", rule.time());
        assertEquals("any", new LegendaryRule("x:y", 2, null, null, "dusk", null, null, null, null).time());
        // With no conditions the rule describes itself as anywhere, and a lone end dimension as
        // the end.
        assertEquals("anywhere", new LegendaryRule("x:y", 2, null, null, null, null, null, null, null).describe());
        assertEquals("the end", new LegendaryRule("x:y", 2, null, Set.of("minecraft:the_end"), null, null, null, null, null).describe());
    }

    @Test
    void matchesEachCondition() {
        LegendaryRule rule = new LegendaryRule("mewtwo", 1, Set.of("minecraft:plains", "#cobblemon:is_forest"),
                Set.of("minecraft:overworld"), "night", true, null, 60, 80);
        assertTrue(rule.matches("minecraft:plains", Set.of(), "minecraft:overworld", false, true, false, 70));
        // Y 60 sits on the lower bound and matches, so that bound is inclusive. The third flag is
        // true here and the rule still matches.
        assertTrue(rule.matches("minecraft:birch", Set.of("#cobblemon:is_forest"), "MINECRAFT:OVERWORLD", false, true, true, 60));
        assertFalse(rule.matches("minecraft:desert", Set.of(), "minecraft:overworld", false, true, false, 70));
        assertFalse(rule.matches("minecraft:plains", Set.of(), "minecraft:the_nether", false, true, false, 70));
        assertFalse(rule.matches("minecraft:plains", Set.of(), null, false, true, false, 70));
        assertFalse(rule.matches("minecraft:plains", Set.of(), "minecraft:overworld", true, true, false, 70));
        assertFalse(rule.matches("minecraft:plains", Set.of(), "minecraft:overworld", false, false, false, 70));
        // 81 is one past the upper bound of 80.
        assertFalse(rule.matches("minecraft:plains", Set.of(), "minecraft:overworld", false, true, false, 81));
        // Only the #-prefixed biome entry is returned as a tag.
        assertEquals(java.util.List.of("#cobblemon:is_forest"), rule.tagEntries());
        assertTrue(rule.describe().endsWith("night, rain, Y 60-80"), rule.describe());
    }
}
