/*
 * Links Cobblemon's capture and faint events and the entity add and remove hooks to the tracker.
 * onEntityAdd builds a snapshot and spawn context for each newly added wild Pokémon and tests it
 * against every configured category. For each match it stores a SpawnRecord, then announces it
 * through Discord, chat, title, action bar, sound and a client marker packet. end is reached from
 * a capture, a faint or a removal. It closes the Pokémon's records in the store, clears its boss
 * and protection state, posts the outcome and tells every reachable client to drop the marker.
 * Both paths share the announced set of Pokémon UUIDs, which stops a Pokémon from being recorded
 * twice while it is tracked.
 */
package com.ixnoria.mod.event;

import com.cobblemon.mod.common.api.Priority;
import com.cobblemon.mod.common.api.events.CobblemonEvents;
import com.cobblemon.mod.common.entity.pokemon.PokemonEntity;
import com.cobblemon.mod.common.pokemon.Pokemon;
import com.ixnoria.common.minimap.WaypointFormats;
import com.ixnoria.common.notify.NotificationPreference;
import com.ixnoria.common.tracker.PokemonSnapshot;
import com.ixnoria.common.tracker.SpawnContext;
import com.ixnoria.common.tracker.SpawnDetails;
import com.ixnoria.common.tracker.SpawnRecord;
import com.ixnoria.common.tracker.TrackerCategory;
import com.ixnoria.common.util.ChatLocationTemplate;
import com.ixnoria.common.util.Geometry;
import com.ixnoria.common.util.Obfuscation;
import com.ixnoria.mod.announce.DiscordWebhook;
import com.ixnoria.mod.announce.PlayerPrefs;
import com.ixnoria.mod.boss.WorldBossModule;
import com.ixnoria.mod.config.ConfigManager;
import com.ixnoria.mod.legendary.LegendaryDex;
import com.ixnoria.mod.net.C2S_MinimapSupportPacket;
import com.ixnoria.mod.net.PlatformNetworking;
import com.ixnoria.mod.net.S2C_SpawnEndedPacket;
import com.ixnoria.mod.net.S2C_TrackedSpawnPacket;
import com.ixnoria.mod.protection.SpawnProtectionModule;
import com.ixnoria.mod.text.Msg;
import com.ixnoria.mod.tracker.CommandHooks;
import com.ixnoria.mod.tracker.TrackerServer;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import kotlin.Unit;

import net.minecraft.class_1297;
import net.minecraft.class_2338;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3417;
import net.minecraft.class_3419;
import net.minecraft.class_5904;

/**
 * The Cobblemon-facing side of tracking: a wild Pokémon that loads is matched against the tracker categories,
 * recorded and announced; its capture, defeat or despawn ends the record and is told too.
 */
public final class CobblemonBridge {
    private CobblemonBridge() {}

    /**
     * Call this once at startup. Each handler returns Unit.INSTANCE because subscribe takes a
     * Kotlin function. A capture credits the capturing player's profile name.
     */
    public static void register() {
        CobblemonEvents.POKEMON_CAPTURED.subscribe(Priority.NORMAL, event -> {
            end(event.getPokemon(), "caught", event.getPlayer().method_7334().getName());
            return Unit.INSTANCE;
        });
        CobblemonEvents.BATTLE_FAINTED.subscribe(Priority.NORMAL, event -> {
            Pokemon pokemon = event.getKilled().getOriginalPokemon();
            // Only wild Pokémon end a record here. A faint credits the first player in the battle,
            // and a battle with no players is skipped so that getFirst is never called on an empty
            // list.
            if (pokemon != null && pokemon.isWild() && !event.getBattle().getPlayers().isEmpty())
                end(pokemon, "defeated", event.getBattle().getPlayers().getFirst().method_7334().getName());
            return Unit.INSTANCE;
        });
    }

    public static void onEntityAdd(class_1297 entity, class_3218 world) {
        TrackerServer tracker = TrackerServer.get();
        if (tracker == null || !(entity instanceof PokemonEntity pokemonEntity)) return;
        Pokemon pokemon = pokemonEntity.getPokemon();
        // add returns false when the UUID is already in the set. A Pokémon whose entity is added
        // again while its record is still open is therefore not recorded or announced a second
        // time.
        if (!pokemon.isWild() || !tracker.announced().add(pokemon.getUuid())) return;
        ConfigManager config = tracker.config();
        class_2338 pos = entity.method_24515();
        String biome = LegendaryDex.biomeId(world, pos);
        String dimension = world.method_27983().method_29177().toString();
        PokemonSnapshot snapshot = new PokemonSnapshot(pokemon.getSpecies().getResourceIdentifier().toString(),
                pokemon.getSpecies().getName(), pokemon.getLevel(), pokemon.getShiny(), pokemon.getSpecies().getLabels(),
                pokemon.getAspects().contains("boss"));
        SpawnContext context = new SpawnContext(biome, dimension, world.method_8532(), world.method_8419(), world.method_8546(), pos.method_10264());
        // Traits are joined in a fixed order: boss, then shiny, then any matching labels with
        // underscores turned into hyphens. For example, a shiny ultra beast gives
        // "shiny,ultra-beast".
        List<String> traits = new ArrayList<>();
        if (snapshot.boss()) traits.add("boss");
        if (snapshot.shiny()) traits.add("shiny");
        snapshot.labels().forEach(label -> {
            if (List.of("legendary", "mythical", "ultra_beast").contains(label)) traits.add(label.replace('_', '-'));
        });
        boolean tracked = false;
        // A Pokémon can match several categories. Each match gets its own record, announcement and
        // command hook, and all of them share the same entity and Pokémon UUIDs.
        for (TrackerCategory category : config.registry().categories()) {
            if (!category.matcher().matches(snapshot, context)) continue;
            tracked = true;
            // The last argument is the outcome. It stays null while the spawn is open, and the
            // history packet later sends that null as an empty string.
            SpawnRecord record = new SpawnRecord(entity.method_5667(), pokemon.getUuid(), snapshot.speciesName(), category.id(),
                    biome, dimension, pos.method_10263(), pos.method_10264(), pos.method_10260(), snapshot.shiny(),
                    String.join(",", traits), new SpawnDetails(snapshot.level(), "", pokemon.getNature().getName().toString(),
                    pokemon.getAbility().getName(), "", ""), System.currentTimeMillis(), null);
            tracker.store().add(record);
            announce(tracker, category, record);
            CommandHooks.onSpawn(tracker.server(), category, record);
        }
        // A Pokémon that matched nothing is dropped from the announced set, so the set holds only
        // tracked Pokémon. WorldBossModule is still told about every wild Pokémon, matched or not.
        if (!tracked) tracker.announced().remove(pokemon.getUuid());
        WorldBossModule.onBossSpawn(snapshot, pokemon.getUuid(), entity.method_5667(), dimension, config.worldBoss());
    }

    /** ENTITY_UNLOAD: a wild Pokémon removed from the world, not just unloaded with its chunk, has despawned. */
    public static void onEntityRemove(class_1297 entity, class_3218 world) {
        // Only a removal reason that destroys the entity counts, so a chunk unload leaves the
        // record open. A KILLED removal is reported as defeated and any other destroying removal
        // as despawned, both with no credited player.
        if (entity instanceof PokemonEntity pokemon && entity.method_35052() != null && entity.method_35052().method_31486()
                && pokemon.getPokemon().isWild())
            end(pokemon.getPokemon(), entity.method_35052() == class_1297.class_5529.KILLED ? "defeated" : "despawned", null);
    }

    private static void announce(TrackerServer tracker, TrackerCategory category, SpawnRecord record) {
        ConfigManager config = tracker.config();
        // The x and z sent to Discord, chat and markers go through the helper with the
        // exactCoordinates setting. y is always sent as recorded, and the stored record keeps the
        // exact values.
        int x = Obfuscation.maybeObfuscate(record.x(), config.exactCoordinates());
        int z = Obfuscation.maybeObfuscate(record.z(), config.exactCoordinates());
        DiscordWebhook.post(category.discordWebhook(), category.discordTemplate(), record, x, record.y(), z,
                config.discord(), category.color());
        // Each online player is checked against their own preference for this category. narrow
        // turns the category's radius into the radius that applies to that player.
        for (class_3222 player : tracker.server().method_3760().players) {
            NotificationPreference pref = PlayerPrefs.get(player.method_5667(), category.id());
            if (!receives(player, pref.enabled(), pref.narrow(category.radius()), record)) continue;
            C2S_MinimapSupportPacket minimap = tracker.minimaps().get(player.method_5667());
            // The waypoint text follows the minimap the player reported. Xaero's format comes
            // first, then the shared format for any other supported minimap, and otherwise plain
            // "x, y, z". A player who never reported minimap support gets the plain form.
            String waypoint = minimap != null && minimap.xaero()
                    ? WaypointFormats.xaero(record.species(), category.color(), x, record.y(), z, record.world())
                    : minimap != null && minimap.any() ? WaypointFormats.shared(record.species(), x, record.y(), z, record.world())
                    : x + ", " + record.y() + ", " + z;
            // Each channel needs both the player's toggle and a non-blank template, so an empty
            // template turns that channel off for every player.
            if (pref.chat() && !category.message().isBlank())
                player.method_43496(Msg.parse(fill(category.message(), config, record, x, z, waypoint)));
            if (pref.title() && !category.title().isBlank())
                player.field_13987.method_14364(new class_5904(Msg.parse(fill(category.title(), config, record, x, z, waypoint))));
            if (pref.actionbar() && !category.actionbar().isBlank())
                player.method_7353(Msg.parse(fill(category.actionbar(), config, record, x, z, waypoint)), true);
            if (category.sound() && !pref.muteSound()) player.method_17356(class_3417.field_14709, class_3419.field_15248, 1f, 1f);
            // Clients without the mod's network channel still get the text, but no marker packet.
            if (PlatformNetworking.canReach(player)) PlatformNetworking.sendToPlayer(player, new S2C_TrackedSpawnPacket(
                    record.entityId(), record.species(), category.color(), x, record.y(), z, record.world()));
        }
    }

    /** Whether the player is told: the category is on for them and, within a radius, they are near in the same dimension. */
    private static boolean receives(class_3222 player, boolean enabled, int radius, SpawnRecord record) {
        if (!enabled) return false;
        // A radius of zero or less means no distance limit, even across dimensions. Otherwise the
        // player must be in the record's dimension and within radius blocks horizontally. That
        // distance is measured to the exact stored x and z, not to the adjusted ones.
        if (radius <= 0) return true;
        class_2338 pos = player.method_24515();
        return player.method_51469().method_27983().method_29177().toString().equals(record.world())
                && Geometry.horizontalDistance(pos.method_10263() - record.x(), pos.method_10260() - record.z()) <= radius;
    }

    private static String fill(String template, ConfigManager config, SpawnRecord record, int x, int z, String waypoint) {
        // The template goes through prepare with the showLocation flag before the placeholders are
        // replaced. %x% and %z% receive the adjusted coordinates passed in, not the record's exact
        // ones.
        return ChatLocationTemplate.prepare(template, config.showLocation()).replace("%species%", record.species())
                .replace("%category%", record.category()).replace("%biome%", DiscordWebhook.pretty(record.biome()))
                .replace("%world%", DiscordWebhook.pretty(record.world())).replace("%waypoint%", waypoint)
                .replace("%x%", Integer.toString(x)).replace("%y%", Integer.toString(record.y())).replace("%z%", Integer.toString(z));
    }

    private static void end(Pokemon pokemon, String outcome, String by) {
        TrackerServer tracker = TrackerServer.get();
        if (tracker == null) return;
        UUID id = pokemon.getUuid();
        // The announced set, the boss state and the protection state are cleared before the empty
        // check, so they are released even when no record was open for this UUID.
        List<SpawnRecord> ended = tracker.store().end(id, outcome);
        tracker.announced().remove(id);
        WorldBossModule.onBossEnded(id);
        SpawnProtectionModule.clearProtection(id);
        if (ended.isEmpty()) return;
        for (SpawnRecord record : ended) {
            TrackerCategory category = tracker.config().registry().category(record.category());
            // A category removed from the config since the spawn was recorded is skipped for
            // Discord and catch commands. The end packet is still sent for it.
            if (category == null) continue;
            DiscordWebhook.postOutcome(category.discordWebhook(), record, outcome, by, tracker.config().discord(), category.color());
            if (outcome.equals("caught")) CommandHooks.onCatch(tracker.server(), category, record, by);
        }
        // All records for one Pokémon share its entity UUID, so a single packet carrying the first
        // record's id is enough to remove the marker.
        for (class_3222 player : tracker.server().method_3760().players)
            if (PlatformNetworking.canReach(player)) PlatformNetworking.sendToPlayer(player, new S2C_SpawnEndedPacket(ended.getFirst().entityId()));
    }
}
