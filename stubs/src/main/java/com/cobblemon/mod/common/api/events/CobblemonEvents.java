// Stand-in for Cobblemon's CobblemonEvents: the events the mod hears and the console posts.
package com.cobblemon.mod.common.api.events;

import com.cobblemon.mod.common.api.events.battles.*;
import com.cobblemon.mod.common.api.events.pokeball.ThrownPokeballHitEvent;
import com.cobblemon.mod.common.api.events.pokemon.PokemonCapturedEvent;
import com.cobblemon.mod.common.api.reactive.EventObservable;

/**
 * Holds only these four events, where Cobblemon's CobblemonEvents has many more.
 */
public final class CobblemonEvents {
    public static final EventObservable<BattleStartedEvent.Pre> BATTLE_STARTED_PRE = new EventObservable<>();
    public static final EventObservable<ThrownPokeballHitEvent> THROWN_POKEBALL_HIT = new EventObservable<>();
    public static final EventObservable<PokemonCapturedEvent> POKEMON_CAPTURED = new EventObservable<>();
    public static final EventObservable<BattleFaintedEvent> BATTLE_FAINTED = new EventObservable<>();

    private CobblemonEvents() {}
}
