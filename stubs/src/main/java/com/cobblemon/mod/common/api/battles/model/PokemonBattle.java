// Stand-in for Cobblemon's PokemonBattle: its actors and the players fighting in it.
package com.cobblemon.mod.common.api.battles.model;

import com.cobblemon.mod.common.api.battles.model.actor.BattleActor;
import net.minecraft.class_3222;

import java.util.List;

public record PokemonBattle(List<BattleActor> getActors, List<class_3222> getPlayers) {}
