// Stand-in for DataFixerUpper's Either: a left or a right value; map applies the matching function.
package com.mojang.datafixers.util;

import java.util.function.Function;

public abstract class Either<L, R> {
    private Either() {}

    public abstract <C> C map(Function<? super L, ? extends C> left, Function<? super R, ? extends C> right);

    public static <L, R> Either<L, R> left(L value) {
        // These anonymous classes have no value equality or readable toString, unlike
        // DataFixerUpper's Left and Right.
        return new Either<>() {
            public <C> C map(Function<? super L, ? extends C> left, Function<? super R, ? extends C> right) { return left.apply(value); }
        };
    }

    public static <L, R> Either<L, R> right(R value) {
        return new Either<>() {
            public <C> C map(Function<? super L, ? extends C> left, Function<? super R, ? extends C> right) { return right.apply(value); }
        };
    }
}
