package com.ixnoria.mod.legendary;

import com.cobblemon.mod.common.api.spawning.CobblemonSpawnPools;
import com.cobblemon.mod.common.api.spawning.detail.SpawnDetail;
import com.cobblemon.mod.common.pokemon.Species;
import com.ixnoria.common.legendary.LegendaryRule;
import com.ixnoria.common.tracker.SpawnContext;
import com.ixnoria.common.tracker.TrackerCategory;
import com.ixnoria.mod.IxnoRia;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.Set;

import net.minecraft.class_1959;
import net.minecraft.class_2960;
import net.minecraft.class_6862;
import net.minecraft.class_6880;
import net.minecraft.class_7924;

/**
 * Picks which configured legendary rule fits the current spot, and tells which legendary tiers the
 * pack's world spawn pool actually carries.
 */
public final class LegendaryDirector {

    private LegendaryDirector() {}

    private static final long POOL_CACHE_MS = 15_000L;
    private static volatile long poolScannedAt;
    /**
     * Holds only lower-cased tier labels, with "ultrabeast" stored as "ultra_beast".
     */
    private static volatile Set<String> poolLabels = Set.of();

    public static void invalidate() {
        poolScannedAt = 0L;
        poolLabels = Set.of();
    }

    /**
     * Whether the pack's world spawn pool carries any species labelled at this tier. The labels are
     * read from each species in the pool. Cached briefly; false when the pool can't be read.
     */
    public static boolean coversTier(String label) {
        if (label == null) {
            return false;
        }
        // The match is exact and case-sensitive, so callers must pass a lower-case label in the
        // "ultra_beast" form, as tierLabel returns.
        return labelsInPool().contains(label);
    }

    /**
     * Maps a tracked {@link TrackerCategory} to the species-tier label its spec asks for
     * ("legendary", "mythical" or "ultra_beast"), or null when the spec names none of them or
     * negates any of them.
     */
    public static String tierLabel(TrackerCategory category) {
        String spec = category.spec() == null ? "" : category.spec().toLowerCase(Locale.ROOT);
        // A negated member ("!islegendary") is not a single tier.
        if (spec.contains("!islegendary") || spec.contains("!ismythical") || spec.contains("!isultrabeast")) {
            return null;
        }
        // When a spec names several tiers, legendary wins over mythical, and mythical over
        // ultra_beast.
        if (spec.contains("islegendary")) {
            return "legendary";
        }
        if (spec.contains("ismythical")) {
            return "mythical";
        }
        if (spec.contains("isultrabeast")) {
            return "ultra_beast";
        }
        return null;
    }

    private static Set<String> labelsInPool() {
        long now = System.currentTimeMillis();
        // Only age decides reuse here; the pool size is not compared.
        if (now - poolScannedAt < POOL_CACHE_MS) {
            return poolLabels;
        }
        // The timestamp is set before scanning, so calls during a scan, or within 15 s of a failed
        // one, get the previous or empty set.
        poolScannedAt = now;
        Set<String> found = new HashSet<>();
        try {
            for (SpawnDetail detail : CobblemonSpawnPools.INSTANCE.getWORLD_SPAWN_POOL().getDetails()) {
                for (Species species : SpawnSpecies.of(detail)) {
                    for (String label : species.getLabels()) {
                        String l = label.toLowerCase(Locale.ROOT);
                        if (l.equals("legendary") || l.equals("mythical")
                                || l.equals("ultra_beast") || l.equals("ultrabeast")) {
                            found.add(l.equals("ultrabeast") ? "ultra_beast" : l);
                        }
                    }
                }
            }
        } catch (Throwable t) {
            // Can't read the pool: claim no coverage.
            IxnoRia.LOGGER.debug("Couldn't scan Cobblemon's spawn pool for tier coverage", t);
            // A failed scan is cached as empty for the full interval.
            poolLabels = Set.of();
            return poolLabels;
        }
        poolLabels = Set.copyOf(found);
        return poolLabels;
    }

    /** A rule that fits here and its share of the fitting rules' total weight. */
    public record Candidate(LegendaryRule rule, double share) {}

    /**
     * Every rule that fits here with its share of the total weight, largest share first. When
     * {@code allowed} is not empty, only rules whose species id it contains are considered. Empty when
     * none fits or the total weight is not positive. Never null.
     */
    public static List<Candidate> fitting(class_6880<class_1959> biomeHolder,
                                          SpawnContext context,
                                          List<LegendaryRule> rules,
                                          Collection<String> allowed) {
        List<LegendaryRule> matched = new ArrayList<>();
        double total = 0.0D;
        for (LegendaryRule rule : rules) {
            // allowed must not be null; an empty collection means no filter.
            if (!allowed.isEmpty() && !allowed.contains(rule.speciesId())) {
                continue;
            }
            Set<String> tags = resolveTags(biomeHolder, rule);
            if (rule.matches(context.biome(), tags, context.dimension(), context.day(),
                    context.raining(), context.thundering(), context.y())) {
                matched.add(rule);
                total += rule.weight();
            }
        }
        // Weights are summed as given, so a total of zero or less returns no candidates.
        if (matched.isEmpty() || total <= 0.0D) {
            return List.of();
        }
        List<Candidate> out = new ArrayList<>(matched.size());
        for (LegendaryRule rule : matched) {
            out.add(new Candidate(rule, rule.weight() / total));
        }
        // List.sort is stable, so rules with equal shares keep their configured order.
        out.sort((a, b) -> Double.compare(b.share(), a.share()));
        return out;
    }

    /**
     * Draws one species from {@link #fitting} at random, weighted by share. Null when nothing fits.
     */
    public static String pickSpecies(class_6880<class_1959> biomeHolder,
                                     SpawnContext context,
                                     List<LegendaryRule> rules,
                                     Collection<String> allowed,
                                     Random random) {
        List<Candidate> fitting = fitting(biomeHolder, context, rules, allowed);
        if (fitting.isEmpty()) {
            return null;
        }
        // Shares are subtracted in order until the roll is used up. Example: shares 0.5, 0.3 and
        // 0.2 with roll 0.75 leave 0.25, then −0.05, so the second rule is picked.
        double roll = random.nextDouble();
        for (Candidate candidate : fitting) {
            roll -= candidate.share();
            if (roll <= 0.0D) {
                return candidate.rule().speciesId();
            }
        }
        // This is reached only when rounding leaves the shares summing just under the roll; the
        // last candidate takes the remainder.
        return fitting.get(fitting.size() - 1).rule().speciesId();
    }

    /**
     * The rule's tag entries that the biome carries. A rule without tag entries, or no biome, yields
     * none.
     */
    private static Set<String> resolveTags(class_6880<class_1959> holder, LegendaryRule rule) {
        List<String> tagEntries = rule.tagEntries();
        if (tagEntries.isEmpty() || holder == null) {
            return Set.of();
        }
        Set<String> out = new HashSet<>();
        for (String entry : tagEntries) {
            try {
                // The first character of each entry is dropped before parsing, but the set returns
                // the entry as written. An empty entry throws here and just doesn't match.
                class_2960 id = class_2960.method_60654(entry.substring(1));
                if (holder.method_40220(class_6862.method_40092(class_7924.field_41236, id))) {
                    out.add(entry);
                }
            } catch (Throwable ignored) {
                // A malformed tag id simply fails to match.
            }
        }
        return out;
    }
}
