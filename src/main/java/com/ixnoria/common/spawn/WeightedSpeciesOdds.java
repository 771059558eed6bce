/*
 * Turns per-species spawn weights into probability shares, picks a species from them and reports
 * them as percentages. normalize drops unusable entries, divides by the largest weight, sums
 * repeated species and rescales so the shares total 1; aggregatePlayers pools several players'
 * lists through that same path. choose walks the sorted shares as cumulative ranges, and
 * percentages turns shares into basis points that add up to exactly 10,000.
 */
package com.ixnoria.common.spawn;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** Turns species weights into normalized shares, selections and percentages. */
public final class WeightedSpeciesOdds {
    public record Weight(String species, double weight) {}
    public record Share(String species, double share) {}
    /**
     * Basis points are hundredths of a percent, so 1234 reads as 12.34.
     */
    public record Percent(String species, int basisPoints) { public double percent() { return basisPoints / 100D; } }

    private WeightedSpeciesOdds() {}

    /** Scales weights by the strongest entry, merges duplicate species and returns shares sorted by size. */
    public static List<Share> normalize(List<Weight> entries) {
        double maximum = 0D;
        for (Weight entry : entries) if (usable(entry)) maximum = Math.max(maximum, entry.weight());
        // No usable entry leaves maximum at 0, which gives no shares.
        if (maximum == 0D) return List.of();
        // For example, a:4, b:2, a:2 has maximum 4, merges to a 1.5 and b 0.5, then becomes shares
        // a 0.75 and b 0.25.
        Map<String, Double> weights = new LinkedHashMap<>();
        for (Weight entry : entries) if (usable(entry))
            weights.merge(entry.species(), entry.weight() / maximum, Double::sum);
        return shares(weights);
    }

    public static List<Share> aggregatePlayers(List<? extends List<Weight>> players) {
        List<Weight> combined = new ArrayList<>();
        for (List<Weight> player : players) combined.addAll(player);
        return normalize(combined);
    }

    /** A deterministic cumulative-probability selection; null when there are no shares. */
    public static String choose(List<Share> shares, double roll) {
        // With shares a 0.75 and b 0.25, a roll of 0.74 picks a and a roll of 0.75 picks b.
        if (!Double.isFinite(roll) || roll < 0D || roll >= 1D)
            throw new IllegalArgumentException("roll must be between 0 inclusive and 1 exclusive");
        if (shares.isEmpty()) return null;
        double cumulative = 0D;
        for (Share share : shares) {
            cumulative += share.share();
            if (roll < cumulative) return share.species();
        }
        // Reached when the shares sum to no more than roll, which floating-point rounding can
        // cause; the last share then takes the roll.
        return shares.get(shares.size() - 1).species();
    }

    /** Exactly 100.00 after largest-remainder rounding. */
    public static List<Percent> percentages(List<Share> shares) {
        if (shares.isEmpty()) return List.of();
        double total = shares.stream().mapToDouble(Share::share).sum();
        int[] units = new int[shares.size()];
        List<Integer> remainders = new ArrayList<>();
        int assigned = 0;
        for (int i = 0; i < shares.size(); i++) {
            // Each share is floored to basis points of the total; three equal shares each get
            // 3333, which leaves 1 unit unassigned.
            units[i] = (int) Math.floor(shares.get(i).share() / total * 10_000D);
            assigned += units[i];
            remainders.add(i);
        }
        // Indices are ordered by fractional remainder, largest first, and the stable sort keeps
        // tied indices in list order, so the single leftover unit above goes to the first share.
        remainders.sort(Comparator.comparingDouble((Integer i) ->
                shares.get(i).share() / total * 10_000D - units[i]).reversed());
        // The modulo keeps the index in range if floating-point error leaves more units than
        // entries.
        for (int i = 0; i < 10_000 - assigned; i++) units[remainders.get(i % remainders.size())]++;
        List<Percent> result = new ArrayList<>();
        for (int i = 0; i < shares.size(); i++) result.add(new Percent(shares.get(i).species(), units[i]));
        return List.copyOf(result);
    }

    /**
     * Null entries, null or blank names, and zero, negative, NaN or infinite weights are ignored.
     */
    private static boolean usable(Weight entry) {
        return entry != null && entry.species() != null && !entry.species().isBlank()
                && Double.isFinite(entry.weight()) && entry.weight() > 0D;
    }

    private static List<Share> shares(Map<String, Double> weights) {
        double total = weights.values().stream().mapToDouble(Double::doubleValue).sum();
        if (total <= 0D) return List.of();
        List<Share> result = new ArrayList<>();
        weights.forEach((species, weight) -> result.add(new Share(species, weight / total)));
        // Equal shares are ordered by species name, so the order, and therefore what choose picks
        // for a roll, is deterministic.
        result.sort(Comparator.comparingDouble(Share::share).reversed().thenComparing(Share::species));
        return List.copyOf(result);
    }
}
