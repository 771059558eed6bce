package com.ixnoria.common.tracker;

/**
 * A predicate over a spawned Pokémon and its spawn context. A functional
 * interface so predicates compose with {@link #and}, {@link #or} and
 * {@link #negate}.
 *
 * <p>{@link #ANY} and {@link #NONE} are the two shared sentinels.</p>
 */
@FunctionalInterface
public interface SpecMatcher {

    boolean matches(PokemonSnapshot spawn, SpawnContext context);

    /** Convenience for the context-free case. */
    default boolean matches(PokemonSnapshot spawn) {
        // Predicates that read biome or dimension see empty strings here.
        return matches(spawn, SpawnContext.EMPTY);
    }

    /** Matches every spawn. */
    SpecMatcher ANY = (spawn, context) -> true;

    /** Matches no spawn. */
    SpecMatcher NONE = (spawn, context) -> false;

    /**
     * Each combinator wraps a new lambda, and ANY or NONE are not simplified away.
     */
    default SpecMatcher and(SpecMatcher other) {
        // This short-circuits: other is not evaluated when this matcher fails. In or, other is
        // skipped when this matcher matches.
        return (spawn, context) -> matches(spawn, context) && other.matches(spawn, context);
    }

    default SpecMatcher or(SpecMatcher other) {
        return (spawn, context) -> matches(spawn, context) || other.matches(spawn, context);
    }

    default SpecMatcher negate() {
        return (spawn, context) -> !matches(spawn, context);
    }
}
