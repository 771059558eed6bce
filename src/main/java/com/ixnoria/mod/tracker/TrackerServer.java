/*
 * Holds the single running server side in a static field: start builds it from a freshly loaded
 * config, stop tears down the static modules it drives, and other code reaches it through get or
 * ifRunning. Each server tick runs the species spawner, the category spawner, the world boss and
 * spawn protection, and every 20 ticks it saves changed player preferences and refreshes the
 * placeholders. reload swaps in a new config only once the species engine accepts it, then resends
 * client settings to players whose clients reported minimap support.
 */
package com.ixnoria.mod.tracker;

import com.ixnoria.common.tracker.TrackerStore;
import com.ixnoria.mod.IxnoRia;
import com.ixnoria.mod.announce.DiscordWebhook;
import com.ixnoria.mod.announce.PlayerPrefs;
import com.ixnoria.mod.boss.WorldBossModule;
import com.ixnoria.mod.config.ConfigManager;
import com.ixnoria.mod.net.C2S_MinimapSupportPacket;
import com.ixnoria.mod.net.PlatformNetworking;
import com.ixnoria.mod.net.S2C_ClientSettingsPacket;
import com.ixnoria.mod.placeholder.PlaceholderValues;
import com.ixnoria.mod.placeholder.TabPlaceholders;
import com.ixnoria.mod.protection.SpawnProtectionModule;
import com.ixnoria.mod.spawning.SpeciesSpawnEngine;

import java.io.IOException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.function.Consumer;

import net.minecraft.class_3222;
import net.minecraft.server.MinecraftServer;

/** The running server side: the config, the spawn history, the spawners and the modules they drive. */
public final class TrackerServer {
    /**
     * Volatile so a thread calling get or ifRunning sees the latest start or stop; null before a
     * start, after stop and after a failed start.
     */
    private static volatile TrackerServer running;

    private final MinecraftServer server;
    private final TrackerStore store = new TrackerStore();
    private final SpeciesSpawnEngine speciesEngine;
    private final SpawnEngine spawnEngine;
    private final Map<UUID, C2S_MinimapSupportPacket> minimaps = new HashMap<>();
    private final Set<UUID> announced = new HashSet<>();
    private ConfigManager config;
    /**
     * Counts this instance's ticks from zero; it only spaces the every-20-ticks work and starts
     * over with each new instance.
     */
    private long ticks;

    private TrackerServer(MinecraftServer server, ConfigManager config) {
        this.server = server;
        this.config = config;
        speciesEngine = new SpeciesSpawnEngine(server);
        speciesEngine.reload(config.spawnGroups(), config.speciesSpawns());
        // SpawnEngine is handed the same species engine so it can skip species and categories that
        // engine has taken over.
        spawnEngine = new SpawnEngine(server, speciesEngine);
        PlayerPrefs.load();
        DiscordWebhook.start();
        TabPlaceholders.register(config);
        PlaceholderValues.refresh(config, store, speciesEngine);
    }

    public static void start(MinecraftServer server) {
        // Stopping any earlier instance first keeps two instances from driving the static modules
        // at once.
        stop();
        try {
            running = new TrackerServer(server, ConfigManager.load(false));
        } catch (IOException | RuntimeException e) {
            IxnoRia.LOGGER.error("CobbleTracker is not running: {}", e.getMessage(), e);
        }
    }

    public static void stop() {
        TrackerServer tracker = running;
        if (tracker == null) return;
        // Cleared before the teardown, so get and ifRunning stop returning this instance while its
        // modules are being cleared.
        running = null;
        tracker.speciesEngine.close();
        PlayerPrefs.save();
        PlayerPrefs.clear();
        DiscordWebhook.stop();
        WorldBossModule.clearAll();
        SpawnProtectionModule.clearAll();
        PlaceholderValues.clear();
        TabPlaceholders.clear();
        IxnoRia.LOGGER.info("Stopped; player preferences saved to {}", PlayerPrefs.file());
    }

    public static void ifRunning(Consumer<TrackerServer> action) {
        TrackerServer tracker = running;
        // Reads the field once, so a stop on another thread between the check and the call cannot
        // hand action a null.
        if (tracker != null) action.accept(tracker);
    }

    public static TrackerServer get() {
        return running;
    }

    public void tick(MinecraftServer server) {
        ticks++;
        speciesEngine.tick();
        spawnEngine.tick(config);
        WorldBossModule.tick(server, config.worldBoss());
        SpawnProtectionModule.tick(config.spawnProtection());
        // Every 20th tick, e.g. ticks 20, 40 and 60; at Minecraft's 20 ticks per second that is
        // once a second.
        if (ticks % 20 == 0) {
            PlayerPrefs.saveIfDirty();
            PlaceholderValues.refresh(config, store, speciesEngine);
            TabPlaceholders.register(config);
        }
    }

    public void playerLeft(UUID id) {
        // Per-player state is dropped here; announced keeps its entries, since it is keyed by
        // Pokémon rather than by player.
        speciesEngine.playerLeft(id);
        SpawnProtectionModule.playerLeft(id);
        minimaps.remove(id);
    }

    /** Loads the config folder again and hands it on; returns why not, keeping the previous config, when it fails. */
    public String reload() {
        ConfigManager fresh;
        try {
            fresh = ConfigManager.load(true);
        } catch (IOException | RuntimeException e) {
            IxnoRia.LOGGER.error("Reload failed, the previous config stays in force: {}", e.getMessage());
            return e.getMessage();
        }
        // A rejection returns before config is replaced, so tick and the spawners keep using the
        // previous config.
        if (!speciesEngine.reload(fresh.spawnGroups(), fresh.speciesSpawns()))
            return "The species spawn settings were rejected; see the server log.";
        config = fresh;
        TabPlaceholders.register(fresh);
        PlaceholderValues.refresh(fresh, store, speciesEngine);
        // Only players with an entry in minimaps, that is whose client sent minimap support, are
        // sent the new settings.
        for (class_3222 player : server.method_3760().players)
            if (minimaps.containsKey(player.method_5667()))
                PlatformNetworking.sendToPlayer(player, new S2C_ClientSettingsPacket(fresh.hunt(), fresh.resetBeams(), fresh.minimap()));
        return null;
    }

    public MinecraftServer server() {
        return server;
    }

    public ConfigManager config() {
        return config;
    }

    public TrackerStore store() {
        return store;
    }

    public SpawnEngine spawnEngine() {
        return spawnEngine;
    }

    public SpeciesSpawnEngine speciesEngine() {
        return speciesEngine;
    }

    /** The minimap mods each player's client reported. */
    public Map<UUID, C2S_MinimapSupportPacket> minimaps() {
        // The live map, not a copy; entries leave it in playerLeft.
        return minimaps;
    }

    /** The Pokémon already announced, so one that loads again with its chunk is not announced twice. */
    public Set<UUID> announced() {
        // The live set, kept for the life of this instance and emptied only by a new start
        // building a fresh one.
        return announced;
    }
}
