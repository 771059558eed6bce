/*
 * Decides whether a spawn detail matches a position, and what weight it gets there, with structure
 * conditions judged only against structures that contain the position. Both matches and weight
 * first ask constrained whether any condition, anticondition, composite part or weight multiplier
 * names structures. If none does, the detail is checked directly. Otherwise evaluate narrows the
 * position's structure cache, runs the check, and restores the cache's four sets in a finally
 * block, so the narrowing lasts for one evaluation only.
 */
package com.ixnoria.mod.spawning;

import com.cobblemon.mod.common.api.spawning.condition.CompositeSpawningCondition;
import com.cobblemon.mod.common.api.spawning.condition.SpawningCondition;
import com.cobblemon.mod.common.api.spawning.detail.SpawnDetail;
import com.cobblemon.mod.common.api.spawning.multiplier.WeightMultiplier;
import com.cobblemon.mod.common.api.spawning.position.SpawnablePosition;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Supplier;

import net.minecraft.class_2338;
import net.minecraft.class_2960;
import net.minecraft.class_3195;
import net.minecraft.class_5138;
import net.minecraft.class_6862;
import net.minecraft.class_6880;

/**
 * Evaluates structure-constrained Cobblemon spawn details against only the structures that actually
 * contain the candidate position, rather than every structure cached for its chunk.
 */
final class NativeStructureRules {
    private NativeStructureRules() {}

    static boolean matches(SpawnDetail detail, SpawnablePosition position) {
        return constrained(detail) ? evaluate(position, () -> detail.isSatisfiedBy(position)) : detail.isSatisfiedBy(position);
    }

    /**
     * Yields zero when the detail is not satisfied and the position's weight for it otherwise. The
     * constrained branch wraps the same ternary in evaluate, using 0D so the supplier's type is
     * Double.
     */
    static double weight(SpawnDetail detail, SpawnablePosition position) {
        if (!constrained(detail)) {
            return detail.isSatisfiedBy(position) ? position.getWeight(detail) : 0;
        }
        return evaluate(position, () -> detail.isSatisfiedBy(position) ? position.getWeight(detail) : 0D);
    }

    /**
     * Scans the same places that conditions collects from and returns true at the first condition
     * with a non-null, non-empty structure list. A detail with no composite condition and no
     * multipliers can only be constrained by its own conditions or anticonditions.
     */
    static boolean constrained(SpawnDetail detail) {
        if (hasStructures(detail.getConditions()) || hasStructures(detail.getAnticonditions())) return true;

        CompositeSpawningCondition composite = detail.getCompositeCondition();
        if (composite != null &&
                (hasStructures(composite.getConditions()) || hasStructures(composite.getAnticonditions()))) return true;

        for (WeightMultiplier multiplier : detail.getWeightMultipliers()) {
            if (hasStructures(multiplier.getConditions()) || hasStructures(multiplier.getAnticonditions())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Flattens conditions and anticonditions from the detail, from its composite condition when
     * there is one, and from each weight multiplier, in that order. Duplicates are kept, and the
     * returned list is unmodifiable.
     */
    static List<SpawningCondition<?>> conditions(SpawnDetail detail) {
        List<SpawningCondition<?>> result = new ArrayList<>(detail.getConditions());
        result.addAll(detail.getAnticonditions());

        CompositeSpawningCondition composite = detail.getCompositeCondition();
        if (composite != null) {
            result.addAll(composite.getConditions());
            result.addAll(composite.getAnticonditions());
        }

        for (WeightMultiplier multiplier : detail.getWeightMultipliers()) {
            result.addAll(multiplier.getConditions());
            result.addAll(multiplier.getAnticonditions());
        }
        return List.copyOf(result);
    }

    /**
     * A null structure list counts the same as an empty one, so only conditions that name at least
     * one structure make a detail constrained.
     */
    private static boolean hasStructures(List<? extends SpawningCondition<?>> conditions) {
        for (SpawningCondition<?> condition : conditions) {
            if (condition.getStructures() != null && !condition.getStructures().isEmpty()) return true;
        }
        return false;
    }

    /**
     * Generic so that one narrowing routine serves both the boolean match and the double weight.
     */
    private static <T> T evaluate(SpawnablePosition position, Supplier<T> evaluation) {
        class_2338 anchor = position.getPosition();
        class_5138 structures = position.getWorld().method_27056();
        SpawnablePosition.StructureChunkCache cache = position.getStructureCache(anchor);
        // Loads the chunk's structures into the cache on first use so that the filter below works
        // on a filled set.
        if (!cache.getLoadedStructures()) {
            cache.loadStructures(structures, anchor);
        }

        // Cached structures in this chunk that don't actually contain the candidate position.
        List<class_6880<class_3195>> outsideStructures = cache.getStructures().stream()
                .filter(entry -> !structures.method_28388(anchor, entry.comp_349()).method_16657()).toList();
        // When every cached structure contains the position, the cache already fits, so the check
        // runs as is and nothing is copied or restored.
        if (outsideStructures.isEmpty()) return evaluation.get();

        // Copies are taken before any change. The cache belongs to the position and later checks
        // reuse it, so the finally block must restore it from these copies.
        Set<class_6880<class_3195>> originalStructures = new HashSet<>(cache.getStructures());
        Set<class_2960> originalIdentifiers = new HashSet<>(cache.getFoundIdentifiers());
        Set<class_6862<class_3195>> originalFoundTags = new HashSet<>(cache.getFoundTags());
        Set<class_6862<class_3195>> originalMissingTags = new HashSet<>(cache.getMissingTags());
        try {
            cache.getStructures().removeAll(outsideStructures);
            // Rebuilds the found identifiers from the remaining structures only, skipping entries
            // without a key. For example, with a cached village and mineshaft where only the
            // village holds the position, only the village's identifier stays found.
            cache.getFoundIdentifiers().clear();
            cache.getStructures().forEach(entry -> entry.method_40230()
                    .ifPresent(key -> cache.getFoundIdentifiers().add(key.method_29177())));
            // Cached tag lookups were made against the full structure set, so drop them for this evaluation.
            cache.getFoundTags().clear();
            cache.getMissingTags().clear();
            return evaluation.get();
        } finally {
            // Runs even if the evaluation throws. It refills each set in place, because the code
            // above changed the very sets that the cache getters return.
            cache.getStructures().clear();
            cache.getStructures().addAll(originalStructures);
            cache.getFoundIdentifiers().clear();
            cache.getFoundIdentifiers().addAll(originalIdentifiers);
            cache.getFoundTags().clear();
            cache.getFoundTags().addAll(originalFoundTags);
            cache.getMissingTags().clear();
            cache.getMissingTags().addAll(originalMissingTags);
        }
    }
}
