/*
 * Sends entity markers to minimap mods detected at runtime, each wrapped in a NativeMarkers
 * provider. update keeps markers in the client's current dimension, caps them, and gives each
 * provider either that set or an empty map according to its toggle. configure sets those toggles,
 * and disconnected resets everything so providers are detected again on the next update. Static
 * fields hold this state between calls.
 */
package com.ixnoria.mod.client.minimap;

import com.ixnoria.mod.IxnoRia;
import com.ixnoria.mod.platform.PlatformServices;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.class_310;

public final class MinimapMarkers {

    public record Marker(UUID entityId, String name, int color, int x, int y, int z, String dimension) {
        /**
         * Returns the same marker with color -1, used when beam colour is turned off.
         */
        Marker neutral() {
            return new Marker(entityId, name, -1, x, y, z, dimension);
        }
    }

    private static final List<NativeMarkers> providers = new ArrayList<>();
    private static boolean initialized;
    private static boolean enabled = true;
    private static boolean xaero = true;
    private static boolean voxel = true;
    private static boolean journey = true;
    private static boolean beamColor = true;
    /**
     * Holds the last dimension markers were pushed for; null forces a clear on the next update.
     */
    private static String dimension;

    private MinimapMarkers() {}

    public static void configure(boolean active, boolean allowXaero, boolean allowVoxel, boolean allowJourney,
                                 boolean useBeamColor) {
        enabled = active;
        xaero = allowXaero;
        voxel = allowVoxel;
        journey = allowJourney;
        beamColor = useBeamColor;
        for (NativeMarkers provider : providers) {
            provider.reconfigure();
        }
        // Resetting makes the next update clear every provider before it pushes markers under the
        // new settings.
        dimension = null;
    }

    public static void update(List<Marker> markers) {
        class_310 client = class_310.method_1551();
        // If markers are disabled or the client has no world or player, all providers are cleared.
        if (!enabled || client.field_1687 == null || client.field_1724 == null) {
            clear();
            return;
        }
        // Providers are detected on the first update after start or after disconnected.
        if (!initialized) {
            initialized = true;
            add("Xaero", "xaerominimap", "xaerominimapfair");
            add("VoxelMap", "voxelmap");
            add("JourneyMap", "journeymap");
        }
        String current = client.field_1687.method_27983().method_29177().toString();
        // A dimension change clears the old markers before the new ones are sent.
        if (!current.equals(dimension)) {
            clear();
            dimension = current;
        }
        Map<UUID, Marker> desired = new LinkedHashMap<>();
        for (Marker marker : markers) {
            // Only markers in the current dimension are kept, up to 64 distinct entity ids; a
            // repeated id replaces the earlier value but keeps its place in order.
            if (current.equals(marker.dimension()) && desired.size() < 64) {
                desired.put(marker.entityId(), beamColor ? marker : marker.neutral());
            }
        }
        for (NativeMarkers provider : providers) {
            // Providers are only created under these three names, so the default branch covers
            // JourneyMap.
            boolean allowed = switch (provider.name()) {
                case "Xaero" -> xaero;
                case "VoxelMap" -> voxel;
                default -> journey;
            };
            // A provider that is switched off receives an empty map instead of being skipped.
            provider.update(allowed ? desired : Map.of(), client.field_1687.method_27983());
        }
    }

    /**
     * Mod ids are checked in order, and the first loaded one creates a single provider and stops,
     * so both Xaero ids loaded still give one provider. If creation fails, the warning is logged
     * and no later id is tried.
     */
    private static void add(String name, String... modIds) {
        for (String id : modIds) {
            if (PlatformServices.isModLoaded(id)) {
                try {
                    providers.add(NativeMarkers.create(name));
                } catch (ReflectiveOperationException | LinkageError e) {
                    IxnoRia.LOGGER.warn("{} automatic minimap markers are unavailable: {}",
                            name, e.getClass().getSimpleName());
                }
                return;
            }
        }
    }

    public static void remove(UUID entityId) {
        for (NativeMarkers provider : providers) {
            provider.remove(entityId);
        }
    }

    public static void clear() {
        for (NativeMarkers provider : providers) {
            provider.clear();
        }
        dimension = null;
    }

    public static void disconnected() {
        // Restores the default toggles and drops the providers, so the next update detects the
        // installed mods again.
        clear();
        providers.clear();
        initialized = false;
        enabled = true;
        xaero = true;
        voxel = true;
        journey = true;
        beamColor = true;
    }

    public static int xaeroColor(Object waypoint, int original) {
        return NativeMarkers.xaeroColor(waypoint, original);
    }

    public static ArrayList<?> voxelWaypoints(ArrayList<?> existing) {
        return NativeMarkers.voxelWaypoints(existing);
    }
}
