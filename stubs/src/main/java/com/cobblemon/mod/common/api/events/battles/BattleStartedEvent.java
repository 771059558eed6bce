// Stand-in for Cobblemon's BattleStartedEvent: Pre comes before a battle; cancelling it stops the battle.
package com.cobblemon.mod.common.api.events.battles;

import com.cobblemon.mod.common.api.battles.model.PokemonBattle;
import com.cobblemon.mod.common.api.events.Cancelable;

public interface BattleStartedEvent {
    final class Pre extends Cancelable implements BattleStartedEvent {
        private final PokemonBattle battle;

        public Pre(PokemonBattle battle) { this.battle = battle; }

        public PokemonBattle getBattle() { return battle; }
    }
}
