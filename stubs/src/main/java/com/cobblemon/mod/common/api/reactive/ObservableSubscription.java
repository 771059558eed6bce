// Stand-in for Cobblemon's ObservableSubscription: unsubscribe takes the handler off.
package com.cobblemon.mod.common.api.reactive;

public class ObservableSubscription<T> {
    private final Runnable unsubscribe;

    ObservableSubscription(Runnable unsubscribe) { this.unsubscribe = unsubscribe; }

    public void unsubscribe() { unsubscribe.run(); }
}
