/*
 * Fabric entry point that wires the platform-neutral tracker code into Fabric. It installs a
 * platform bridge for the config directory and mod checks, and it hooks server start, stop and
 * tick, entity load and unload, player disconnect and command registration. It then installs a
 * network bridge, registers every payload type with its codec, and routes the three
 * client-to-server packets to TrackerServerHandler. Common init and the Fabric placeholders run
 * last.
 */
package com.ixnoria.fabric;

import com.ixnoria.fabric.placeholder.FabricPlaceholders;
import com.ixnoria.mod.IxnoRia;
import com.ixnoria.mod.command.IxnoRiaCommands;
import com.ixnoria.mod.event.CobblemonBridge;
import com.ixnoria.mod.net.C2S_AdminActionPacket;
import com.ixnoria.mod.net.C2S_MinimapSupportPacket;
import com.ixnoria.mod.net.C2S_OpenTrackerPacket;
import com.ixnoria.mod.net.INetworkBridge;
import com.ixnoria.mod.net.PlatformNetworking;
import com.ixnoria.mod.net.S2C_ClientSettingsPacket;
import com.ixnoria.mod.net.S2C_OpenAdminPacket;
import com.ixnoria.mod.net.S2C_SetThemePacket;
import com.ixnoria.mod.net.S2C_SpawnEndedPacket;
import com.ixnoria.mod.net.S2C_SyncHistoryPacket;
import com.ixnoria.mod.net.S2C_TrackedSpawnPacket;
import com.ixnoria.mod.net.TrackerServerHandler;
import com.ixnoria.mod.platform.PlatformServices;
import com.ixnoria.mod.tracker.TrackerServer;

import java.nio.file.Path;

import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerEntityEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_3222;
import net.minecraft.class_8710;

public class IxnoRiaFabric implements ModInitializer {
    @Override
    public void onInitialize() {
        // Installed before anything else in this method, so the common code initialised at the end
        // sees Fabric's config directory and its loaded-mod checks.
        PlatformServices.install(new PlatformServices.Bridge() {
            @Override
            public Path configDirectory() {
                return FabricLoader.getInstance().getConfigDir();
            }

            @Override
            public boolean isModLoaded(String id) {
                return FabricLoader.getInstance().isModLoaded(id);
            }
        });

        // Server lifecycle
        ServerLifecycleEvents.SERVER_STARTED.register(TrackerServer::start);
        ServerLifecycleEvents.SERVER_STOPPING.register(server -> TrackerServer.stop());
        // Each server tick reaches the tracker only through TrackerServer.ifRunning, which passes
        // it the server. The disconnect hook below uses the same route to call playerLeft with the
        // value of method_5667 on the handler's player.
        ServerTickEvents.END_SERVER_TICK.register(server -> TrackerServer.ifRunning(tracker -> tracker.tick(server)));

        // Cobblemon hooks (registered from the Cobblemon-facing bridge)
        ServerEntityEvents.ENTITY_LOAD.register(CobblemonBridge::onEntityAdd);
        ServerEntityEvents.ENTITY_UNLOAD.register(CobblemonBridge::onEntityRemove);

        // Player disconnect
        ServerPlayConnectionEvents.DISCONNECT
                .register((handler, server) -> TrackerServer.ifRunning(tracker -> tracker.playerLeft(handler.field_14140.method_5667())));

        // Commands
        CommandRegistrationCallback.EVENT.register((dispatcher, registryAccess, environment) -> {
            // The registry access and environment arguments are ignored, so the same command tree
            // is registered in every environment.
            IxnoRiaCommands.register(dispatcher);
        });

        // Network bridge + payload registration
        PlatformNetworking.setBridge(new INetworkBridge() {
            // Sends toward the server do nothing through this bridge; only sendToPlayer delivers
            // anything.
            @Override
            public void sendToServer(class_8710 payload) {
            }

            @Override
            public void sendToPlayer(class_3222 player, class_8710 payload) {
                ServerPlayNetworking.send(player, payload);
            }

            @Override
            public boolean canReach(class_3222 player) {
                // A player counts as reachable only if their client registered the history sync
                // payload type, so clients without it are skipped instead of being sent packets
                // they cannot read.
                return ServerPlayNetworking.canSend(player, S2C_SyncHistoryPacket.TYPE);
            }
        });

        // Fabric requires each payload type to be registered with its codec before a receiver for
        // it is added below. Client-to-server types go to playC2S and server-to-client types go to
        // playS2C.
        PayloadTypeRegistry.playC2S().register(C2S_OpenTrackerPacket.TYPE, C2S_OpenTrackerPacket.STREAM_CODEC);
        PayloadTypeRegistry.playC2S().register(C2S_AdminActionPacket.TYPE, C2S_AdminActionPacket.STREAM_CODEC);
        PayloadTypeRegistry.playC2S().register(C2S_MinimapSupportPacket.TYPE, C2S_MinimapSupportPacket.STREAM_CODEC);
        PayloadTypeRegistry.playS2C().register(S2C_SyncHistoryPacket.TYPE, S2C_SyncHistoryPacket.STREAM_CODEC);
        PayloadTypeRegistry.playS2C().register(S2C_TrackedSpawnPacket.TYPE, S2C_TrackedSpawnPacket.STREAM_CODEC);
        PayloadTypeRegistry.playS2C().register(S2C_SpawnEndedPacket.TYPE, S2C_SpawnEndedPacket.STREAM_CODEC);
        PayloadTypeRegistry.playS2C().register(S2C_SetThemePacket.TYPE, S2C_SetThemePacket.STREAM_CODEC);
        PayloadTypeRegistry.playS2C().register(S2C_OpenAdminPacket.TYPE, S2C_OpenAdminPacket.STREAM_CODEC);
        PayloadTypeRegistry.playS2C().register(S2C_ClientSettingsPacket.TYPE, S2C_ClientSettingsPacket.STREAM_CODEC);

        // Each receiver hands its work to execute on the player's field_13995 instead of calling
        // the handler inline. The open-tracker request ignores its payload and uses only the
        // sending player.
        ServerPlayNetworking.registerGlobalReceiver(C2S_OpenTrackerPacket.TYPE, (payload, context) -> {
            context.player().field_13995
                    .execute(() -> TrackerServerHandler.handleOpenTracker(context.player()));
        });
        // Admin actions forward only the payload's key and value, while the minimap receiver below
        // passes the whole payload.
        ServerPlayNetworking.registerGlobalReceiver(C2S_AdminActionPacket.TYPE, (payload, context) -> {
            context.player().field_13995
                    .execute(() -> TrackerServerHandler.handleAdminAction(context.player(), payload.key(), payload.value()));
        });
        ServerPlayNetworking.registerGlobalReceiver(C2S_MinimapSupportPacket.TYPE, (payload, context) -> {
            context.player().field_13995
                    .execute(() -> TrackerServerHandler.handleMinimapSupport(context.player(), payload));
        });

        // Init platform-agnostic common code
        IxnoRia.init();
        // Runs after the platform bridge, event hooks, network bridge and payload types are all in
        // place, and immediately after IxnoRia.init().
        FabricPlaceholders.init();
    }
}
