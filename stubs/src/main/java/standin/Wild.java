// Stand-in for Cobblemon's in-game actions the console plays: wild Pokémon spawn, battle, get caught, faint, despawn.
package standin;

import com.cobblemon.mod.common.api.battles.model.PokemonBattle;
import com.cobblemon.mod.common.api.battles.model.actor.BattleActor;
import com.cobblemon.mod.common.api.events.CobblemonEvents;
import com.cobblemon.mod.common.api.events.battles.*;
import com.cobblemon.mod.common.api.events.pokeball.ThrownPokeballHitEvent;
import com.cobblemon.mod.common.api.events.pokemon.PokemonCapturedEvent;
import com.cobblemon.mod.common.api.pokemon.PokemonProperties;
import com.cobblemon.mod.common.battles.pokemon.BattlePokemon;
import com.cobblemon.mod.common.entity.pokeball.EmptyPokeBallEntity;
import com.cobblemon.mod.common.entity.pokemon.PokemonEntity;
import com.cobblemon.mod.common.pokemon.Species;
import net.minecraft.*;
import net.minecraft.server.MinecraftServer;

import java.util.List;

public final class Wild {
    private Wild() {}

    public static PokemonEntity spawn(class_3218 world, String properties, double x, double y, double z) {
        PokemonEntity wild = PokemonProperties.parse(properties).createEntity(world);
        wild.x = x;
        wild.y = y;
        wild.z = z;
        world.add(wild);
        return wild;
    }

    public static PokemonEntity find(MinecraftServer server, String species) { // by name or id
        for (class_3218 world : server.method_3738())
            for (class_1297 entity : world.entities())
                if (entity instanceof PokemonEntity wild && wild.getPokemon().isWild()) {
                    Species of = wild.getPokemon().getSpecies();
                    if (of.getName().equalsIgnoreCase(species) || of.getResourceIdentifier().toString().equalsIgnoreCase(species)) return wild;
                }
        throw new IllegalArgumentException("no wild " + species + " loaded");
    }

    public static boolean battle(class_3222 player, PokemonEntity wild) { return start(player, wild, new BattlePokemon(wild.getPokemon())) != null; }

    public static void defeat(class_3222 player, PokemonEntity wild) {
        BattlePokemon foe = new BattlePokemon(wild.getPokemon());
        PokemonBattle battle = start(player, wild, foe);
        if (battle == null) return;
        CobblemonEvents.BATTLE_FAINTED.post(new BattleFaintedEvent(battle, foe));
        remove(player.field_13995, wild, class_1297.class_5529.KILLED, name(wild) + " fainted");
    }

    public static void capture(class_3222 player, PokemonEntity wild) {
        ThrownPokeballHitEvent hit = new ThrownPokeballHitEvent(new EmptyPokeBallEntity(player), wild);
        CobblemonEvents.THROWN_POKEBALL_HIT.post(hit);
        String who = player.method_7334().getName();
        if (hit.isCanceled()) {
            say(player.field_13995, who + "'s Poké Ball missed " + name(wild));
            return;
        }
        // Capture always succeeds here once the hit event is not cancelled; in Cobblemon the ball
        // can still fail its shake checks.
        wild.getPokemon().setOriginalTrainer(player.method_5667());
        CobblemonEvents.POKEMON_CAPTURED.post(new PokemonCapturedEvent(wild.getPokemon(), player));
        remove(player.field_13995, wild, class_1297.class_5529.DISCARDED, who + " caught " + name(wild));
    }

    public static void despawn(PokemonEntity wild) {
        remove(((class_3218) wild.method_37908()).method_8503(), wild, class_1297.class_5529.DISCARDED, name(wild) + " despawned");
    }

    private static PokemonBattle start(class_3222 player, PokemonEntity wild, BattlePokemon foe) {
        // The player's actor fields no Pokémon here; in Cobblemon each actor sends out Pokémon
        // from its party.
        List<BattleActor> actors = List.of(new BattleActor(List.of()) {}, new BattleActor(List.of(foe)) {});
        BattleStartedEvent.Pre event = new BattleStartedEvent.Pre(new PokemonBattle(actors, List.of(player)));
        CobblemonEvents.BATTLE_STARTED_PRE.post(event);
        String who = player.method_7334().getName();
        say(player.field_13995, event.isCanceled() ? who + "'s battle with " + name(wild) + " was cancelled" : who + " battles " + name(wild));
        return event.isCanceled() ? null : event.getBattle();
    }

    private static void remove(MinecraftServer server, PokemonEntity wild, class_1297.class_5529 reason, String outcome) {
        ((class_3218) wild.method_37908()).remove(wild, reason);
        say(server, outcome);
    }

    private static String name(PokemonEntity wild) { return wild.getPokemon().getSpecies().getName(); }

    private static void say(MinecraftServer server, String line) { server.out.println("[host] " + line); }
}
