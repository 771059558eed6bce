// Stand-in for Cobblemon's Observable: handlers subscribe to it at a priority.
package com.cobblemon.mod.common.api.reactive;

import com.cobblemon.mod.common.api.Priority;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public interface Observable<T> {
    ObservableSubscription<T> subscribe(Priority priority, Function1<? super T, Unit> handler);
}
