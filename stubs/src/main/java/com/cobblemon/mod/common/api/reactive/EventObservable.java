// Stand-in for Cobblemon's EventObservable: post calls each subscriber, HIGHEST priority first.
package com.cobblemon.mod.common.api.reactive;

import com.cobblemon.mod.common.api.Priority;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import java.util.*;
import java.util.concurrent.CopyOnWriteArrayList;

public final class EventObservable<T> implements Observable<T> {
    private final List<Subscriber<T>> subscribers = new CopyOnWriteArrayList<>();

    public ObservableSubscription<T> subscribe(Priority priority, Function1<? super T, Unit> handler) {
        Subscriber<T> subscriber = new Subscriber<>(priority, handler);
        subscribers.add(subscriber);
        return new ObservableSubscription<>(() -> subscribers.remove(subscriber));
    }

    /**
     * Takes a single event and no follow-up callback, unlike Cobblemon's post, which takes several
     * events and a callback.
     */
    public void post(T event) {
        subscribers.stream().sorted(Comparator.comparing(Subscriber::priority)).forEach(s -> s.handler().invoke(event));
    }

    private record Subscriber<T>(Priority priority, Function1<? super T, Unit> handler) {}
}
