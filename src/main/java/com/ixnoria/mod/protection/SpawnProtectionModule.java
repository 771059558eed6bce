/*
 * Gives a wild Pokémon a grace period during which only its anchor player may battle it or hit it
 * with a thrown ball. protect stores a Protection keyed by the Pokémon's UUID. The two Cobblemon
 * handlers that register subscribes look that record up and cancel the event for anyone else.
 * Expired records are pruned by protect, by tick and on lookup, and playerLeft drops records
 * anchored to a departing player. Blocked players are warned at most once per second.
 */
package com.ixnoria.mod.protection;

import com.cobblemon.mod.common.api.Priority;
import com.cobblemon.mod.common.api.battles.model.PokemonBattle;
import com.cobblemon.mod.common.api.battles.model.actor.BattleActor;
import com.cobblemon.mod.common.api.events.CobblemonEvents;
import com.cobblemon.mod.common.api.events.battles.BattleStartedEvent;
import com.cobblemon.mod.common.api.events.pokeball.ThrownPokeballHitEvent;
import com.cobblemon.mod.common.battles.pokemon.BattlePokemon;
import com.cobblemon.mod.common.pokemon.Pokemon;
import com.ixnoria.mod.IxnoRia;
import com.ixnoria.mod.config.ConfigManager;
import com.ixnoria.mod.config.SpawnProtectionSettings;
import com.ixnoria.mod.text.Msg;
import com.ixnoria.mod.tracker.TrackerServer;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import kotlin.Unit;

import net.minecraft.class_3222;

public final class SpawnProtectionModule {
    /**
     * Maps each Pokémon UUID to its protection and is shared by every handler and maintenance
     * method.
     */
    private static final Map<UUID, Protection> PROTECTIONS = new ConcurrentHashMap<>();
    /**
     * Maps each player UUID to the System.nanoTime of the last warning sent to them.
     */
    private static final Map<UUID, Long> LAST_NOTICE = new ConcurrentHashMap<>();
    private static boolean registered;

    private SpawnProtectionModule() {
    }

    public static synchronized void register() {
        // Keeps the handlers from being subscribed twice.
        if (registered)
            return;
        registered = true;
        // Both handlers subscribe at HIGH priority and return Unit.INSTANCE for the Kotlin event
        // API.
        CobblemonEvents.BATTLE_STARTED_PRE.subscribe(Priority.HIGH, event -> {
            onBattleStartedPre(event);
            return Unit.INSTANCE;
        });
        CobblemonEvents.THROWN_POKEBALL_HIT.subscribe(Priority.HIGH, event -> {
            onPokeballHit(event);
            return Unit.INSTANCE;
        });
    }

    public static void protect(UUID pokemonId, class_3222 anchorPlayer, SpawnProtectionSettings settings) {
        // Nothing is stored when protection is off, there is no anchor, or the grace period is
        // zero or negative.
        if (!settings.enabled() || anchorPlayer == null || settings.gracePeriodSeconds() <= 0) {
            return;
        }

        long now = System.currentTimeMillis();
        PROTECTIONS.entrySet().removeIf(entry -> entry.getValue().isExpired(now));

        // For example, a 30-second grace period expires 30000 ms after now.
        long expiresAt = now + settings.gracePeriodSeconds() * 1000L;
        // putIfAbsent keeps the first anchor, so a second call neither changes the owner nor
        // extends the expiry. Expired entries were pruned just above, so only a live protection
        // blocks the new one.
        Protection previous = PROTECTIONS.putIfAbsent(pokemonId, new Protection(
                anchorPlayer.method_5667(),
                anchorPlayer.method_7334().getName(),
                expiresAt));
        if (previous != null) {
            return;
        }

        IxnoRia.LOGGER.debug("Protected spawn {} for {} ({}s)", pokemonId, anchorPlayer.method_7334().getName(),
                settings.gracePeriodSeconds());
    }

    public static void clearProtection(UUID pokemonId) {
        PROTECTIONS.remove(pokemonId);
    }

    public static void clearAll() {
        PROTECTIONS.clear();
        LAST_NOTICE.clear();
    }

    public static void playerLeft(UUID id) {
        // Removes every protection anchored to this player, along with their last notice time.
        PROTECTIONS.entrySet().removeIf(entry -> entry.getValue().anchorUuid().equals(id));
        LAST_NOTICE.remove(id);
    }

    public static void tick(SpawnProtectionSettings settings) {
        // Turning the feature off drops all protections and notice times on the next tick.
        if (!settings.enabled()) {
            clearAll();
            return;
        }
        long now = System.currentTimeMillis();
        PROTECTIONS.entrySet().removeIf(entry -> entry.getValue().isExpired(now));
    }

    private static void notifyBlocked(class_3222 player, Protection protection, long now) {
        // The rate limit uses nanoTime, separate from the wall-clock now used for expiry.
        long time = System.nanoTime();
        Long previous = LAST_NOTICE.get(player.method_5667());
        // Suppresses a second warning to the same player within one second.
        if (previous != null && time - previous < 1_000_000_000L) {
            return;
        }
        LAST_NOTICE.put(player.method_5667(), time);
        player.method_43496(Msg.warn("This Pok\u00e9mon is protected for " +
                protection.anchorName() + " (" + protection.secondsRemaining(now) + "s left)!"));
    }

    private static void onBattleStartedPre(BattleStartedEvent.Pre event) {
        try {
            TrackerServer tracker = TrackerServer.get();
            if (tracker == null)
                return;
            ConfigManager config = tracker.config();
            if (config == null)
                return;
            SpawnProtectionSettings settings = config.spawnProtection();
            // Skips the scan when protection is off or nothing is protected.
            if (!settings.enabled() || PROTECTIONS.isEmpty())
                return;

            PokemonBattle battle = event.getBattle();
            if (battle == null)
                return;

            long now = System.currentTimeMillis();
            for (BattleActor actor : battle.getActors()) {
                for (BattlePokemon bp : actor.getPokemonList()) {
                    Pokemon original = bp.getOriginalPokemon();
                    // Only wild Pokémon are checked.
                    if (original == null || !original.isWild())
                        continue;

                    Protection protection = PROTECTIONS.get(original.getUuid());
                    if (protection == null)
                        continue;

                    // An expired record found here is removed on the spot.
                    if (protection.isExpired(now)) {
                        PROTECTIONS.remove(original.getUuid());
                        continue;
                    }

                    // The battle is cancelled at the first participating player other than the
                    // anchor, and only that player is warned. A battle whose only players are the
                    // anchor goes ahead.
                    for (class_3222 player : battle.getPlayers()) {
                        if (player.method_5667().equals(protection.anchorUuid()))
                            continue;

                        event.cancel();
                        if (settings.notifyOthers()) {
                            notifyBlocked(player, protection, now);
                        }
                        return;
                    }
                }
            }
        } catch (Throwable t) {
            // Any error is logged here instead of propagating out of the event handler.
            IxnoRia.LOGGER.error("Error evaluating spawn protection", t);
        }
    }

    private static void onPokeballHit(ThrownPokeballHitEvent event) {
        TrackerServer tracker = TrackerServer.get();
        if (tracker == null || !tracker.config().spawnProtection().enabled())
            return;
        // Only hits where method_24921 on the ball returns a class_3222 are checked.
        if (!(event.getPokeBall().method_24921() instanceof class_3222 player))
            return;

        UUID pokemonId = event.getPokemon().getPokemon().getUuid();

        Protection protection = PROTECTIONS.get(pokemonId);
        if (protection == null)
            return;

        long now = System.currentTimeMillis();
        if (protection.isExpired(now)) {
            PROTECTIONS.remove(pokemonId);
            return;
        }

        // The anchor's own throw passes, and any other player's throw is cancelled.
        if (!player.method_5667().equals(protection.anchorUuid())) {
            event.cancel();
            if (tracker.config().spawnProtection().notifyOthers()) {
                notifyBlocked(player, protection, now);
            }
        }
    }

    private record Protection(UUID anchorUuid, String anchorName, long expiresAtMs) {
        boolean isExpired(long now) {
            // A protection counts as expired from its exact expiry millisecond onward.
            return now >= expiresAtMs;
        }

        long secondsRemaining(long now) {
            // Rounds up to whole seconds and never goes below zero, so 1500 ms left gives 2 and 1
            // ms gives 1.
            return Math.max(0, (expiresAtMs - now + 999) / 1000);
        }
    }
}
