/*
 * Picks one candidate in a single pass, each with probability equal to its weight over the total
 * weight; null candidates and invalid weights are skipped.
 */
package com.ixnoria.common.spawn;

/**
 * Weighted reservoir selection; weights are scaled relative to the largest
 * weight seen so far, which keeps the running total small.
 */
public final class SpawnRuleCandidates<T> {
    private T selected;
    private long count;
    private double maximum;
    private double scaledTotal;
    private double mean;

    public void offer(T candidate, double weight, double roll) {
        if (!Double.isFinite(roll) || roll < 0.0 || roll >= 1.0)
            throw new IllegalArgumentException("roll must be in [0, 1)");
        if (candidate == null || !Double.isFinite(weight) || weight <= 0.0) return;
        // Rescaling keeps the ratios: offering weights 1 then 3 leaves a total of 1/3 + 1, and the
        // second candidate wins when roll is below 0.75.
        if (weight > maximum) {
            scaledTotal *= maximum / weight;
            maximum = weight;
        }
        double scaled = weight / maximum;
        scaledTotal += scaled;
        // The first accepted candidate is always selected, because its scaled weight and the total
        // are both 1.
        if (roll * scaledTotal < scaled) selected = candidate;
        ++count;
        mean += (weight - mean) / count;
    }

    public boolean isEmpty() {
        return count == 0;
    }

    public T selected() {
        return selected;
    }

    public long count() {
        return count;
    }

    public double meanWeight() {
        return mean;
    }
}
