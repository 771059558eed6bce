/*
 * Keeps the client's minimap markers in step with the server's tracked spawns. On join it tells
 * the server which minimap mods are loaded. Server packets then add, replace or remove markers in
 * one insertion-ordered map keyed by entity id, and the map is handed to the minimap layer at the
 * end of every client tick. A disconnect clears the map, so one server's markers do not carry over
 * to the next.
 */
package com.ixnoria.fabric.client;

import com.ixnoria.mod.client.minimap.MinimapMarkers;
import com.ixnoria.mod.net.C2S_MinimapSupportPacket;
import com.ixnoria.mod.net.S2C_ClientSettingsPacket;
import com.ixnoria.mod.net.S2C_SpawnEndedPacket;
import com.ixnoria.mod.net.S2C_SyncHistoryPacket;
import com.ixnoria.mod.net.S2C_TrackedSpawnPacket;
import com.ixnoria.mod.platform.PlatformServices;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.UUID;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;

/** The client half: reports its minimap mods on join and keeps the minimap markers of the tracked spawns. */
public class IxnoRiaFabricClient implements ClientModInitializer {
    /**
     * Shared by every receiver and the tick handler; tracked-spawn packets put their marker at the
     * front, so live spawns run newest first.
     */
    private static final LinkedHashMap<UUID, MinimapMarkers.Marker> MARKERS = new LinkedHashMap<>();

    @Override
    public void onInitializeClient() {
        // Either of the two xaero mod ids sets the first of the three flags.
        ClientPlayConnectionEvents.JOIN.register((handler, sender, client) -> ClientPlayNetworking.send(new C2S_MinimapSupportPacket(
                PlatformServices.isModLoaded("xaerominimap") || PlatformServices.isModLoaded("xaerominimapfair"),
                PlatformServices.isModLoaded("voxelmap"), PlatformServices.isModLoaded("journeymap"))));
        ClientPlayConnectionEvents.DISCONNECT.register((handler, client) -> {
            MARKERS.clear();
            MinimapMarkers.disconnected();
        });
        // Passes a copy, so the minimap code gets a snapshot rather than the live map.
        ClientTickEvents.END_CLIENT_TICK.register(client -> MinimapMarkers.update(List.copyOf(MARKERS.values())));
        ClientPlayNetworking.registerGlobalReceiver(S2C_ClientSettingsPacket.TYPE, (p, context) -> {
            MinimapMarkers.configure(p.minimapEnabled(), p.xaero(), p.voxelmap(), p.journeymap(), p.useBeamColor());
            // Redraws at once with the new settings instead of waiting for the next tick.
            MinimapMarkers.update(List.copyOf(MARKERS.values()));
        });
        ClientPlayNetworking.registerGlobalReceiver(S2C_TrackedSpawnPacket.TYPE, (p, context) -> {
            // putFirst replaces an already-known entity's marker and moves it to the front, so a
            // repeated packet updates the position without a duplicate.
            MARKERS.putFirst(p.entityId(), new MinimapMarkers.Marker(p.entityId(), p.name(), p.color(), p.x(), p.y(), p.z(), p.dimension()));
            MinimapMarkers.update(List.copyOf(MARKERS.values()));
        });
        ClientPlayNetworking.registerGlobalReceiver(S2C_SyncHistoryPacket.TYPE, (p, context) -> {
            MARKERS.clear();
            // A history sync replaces every marker; only entries with an empty outcome, the spawns
            // not yet ended, get one, appended in the packet's order.
            p.entries().stream().filter(e -> e.outcome().isEmpty()).forEach(e -> MARKERS.put(e.entityId(),
                    new MinimapMarkers.Marker(e.entityId(), e.species(), e.color(), e.x(), e.y(), e.z(), e.dimension())));
            MinimapMarkers.update(List.copyOf(MARKERS.values()));
        });
        ClientPlayNetworking.registerGlobalReceiver(S2C_SpawnEndedPacket.TYPE, (p, context) -> {
            // Removes the marker from the map and from the minimap layer directly, so it goes
            // before the next tick's update.
            MARKERS.remove(p.entityId());
            MinimapMarkers.remove(p.entityId());
        });
    }
}
