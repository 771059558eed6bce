/*
 * Mirrors a desired set of per-entity markers into the waypoint objects of whichever minimap mod
 * is present, reaching that mod only through reflection. create picks one of three backends by
 * name. update compares the desired map with the tracked points and calls the backend's
 * createPoint and delete hooks. Any reflective, linkage or runtime failure during update clears
 * everything and disables the instance until reconfigure. Xaero and VoxelMap points are also kept
 * in static maps, which the static accessors xaeroColor and voxelWaypoints read.
 */
package com.ixnoria.mod.client.minimap;

import com.ixnoria.mod.IxnoRia;

import java.lang.reflect.Array;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TreeSet;
import java.util.UUID;

import net.minecraft.class_1937;
import net.minecraft.class_2338;
import net.minecraft.class_2960;
import net.minecraft.class_5321;

/** Drives optional minimap mods' waypoint APIs through reflection. */
abstract class NativeMarkers {
    /**
     * Keeps the marker snapshot used to detect changes next to the exact object the minimap mod
     * was given, so delete can hand back that same instance.
     */
    private record Point(MinimapMarkers.Marker marker, Object nativePoint) {}

    /**
     * Tracked points keyed by entity UUID; insertion order is kept, so clear removes them in
     * creation order.
     */
    private final String name; private final Map<UUID, Point> points = new LinkedHashMap<>();
    /**
     * Set by the first failure in update, which turns update into a no-op until reconfigure resets
     * it.
     */
    private boolean failed;

    NativeMarkers(String name) { this.name = name; } String name() { return name; }

    /**
     * Any name other than "Xaero" or "VoxelMap" selects the JourneyMap backend; each backend
     * constructor resolves its classes and members here, so a missing mod surfaces as a
     * ReflectiveOperationException such as ClassNotFoundException.
     */
    static NativeMarkers create(String name) throws ReflectiveOperationException {
        return switch (name) {
            case "Xaero" -> new Xaero();
            case "VoxelMap" -> new Voxel();
            default -> new Journey(); };
    }

    final void update(Map<UUID, MinimapMarkers.Marker> desired, class_5321<class_1937> dimension) {
        if (failed) return;
        try {
            // Iterates over a copy because remove mutates points during the loop.
            for (UUID id : new ArrayList<>(points.keySet()))
                if (!desired.containsKey(id)) remove(id);
            for (MinimapMarkers.Marker marker : desired.values()) {
                Point previous = points.get(marker.entityId());
                // An unchanged marker (by equals) is skipped; a changed one, e.g. an entity that
                // moved, fails equals and is deleted and recreated rather than edited in place.
                if (previous != null && previous.marker().equals(marker)) continue;
                if (previous != null) { delete(previous.nativePoint()); points.remove(marker.entityId()); }
                Object point = createPoint(marker, dimension);
                // A null result leaves the entity untracked, so the next update tries to create it
                // again.
                if (point != null) points.put(marker.entityId(), new Point(marker, point));
            }
        } catch (ReflectiveOperationException | LinkageError | RuntimeException e) {
            // clear runs first so points created before the error are withdrawn, each removal
            // swallowing its own errors; only the exception's simple class name is logged.
            clear(); failed = true;
            IxnoRia.LOGGER.warn("{} automatic minimap markers stopped: {}", name, e.getClass().getSimpleName());
        }
    }

    abstract Object createPoint(MinimapMarkers.Marker marker, class_5321<class_1937> dimension) throws ReflectiveOperationException;
    abstract void delete(Object point) throws ReflectiveOperationException;

    final void remove(UUID entityId) {
        // The entry leaves the map before delete runs, so a failing delete still forgets the
        // point; such errors are logged only at debug level.
        Point point = points.remove(entityId);
        if (point == null) return;
        try { delete(point.nativePoint()); }
        catch (ReflectiveOperationException | LinkageError | RuntimeException e)
        { IxnoRia.LOGGER.debug("Could not remove {} minimap marker", name, e); }
    }

    final void clear() {
        for (UUID id : new ArrayList<>(points.keySet())) remove(id);
    }

    /** Drops all current markers and allows a previously failed integration to retry. */
    final void reconfigure() { clear(); failed = false; }

    /**
     * Identity keys because waypoint objects are matched by reference, not equals; the map is
     * static and shared by every Xaero instance.
     */
    private static final Map<Object, Integer> XAERO_COLORS = new IdentityHashMap<>();

    /**
     * Returns the original color for any waypoint this code did not create.
     */
    static int xaeroColor(Object waypoint, int original) { return XAERO_COLORS.getOrDefault(waypoint, original); }

    private static final class Xaero extends NativeMarkers {
        private final Constructor<?> constructor; private final Method temporary; private final Method getCustom;
        /**
         * custom is the map last returned by getCustomWaypoints; sequence only increments, so each
         * created point gets a fresh key.
         */
        private Map<Object, Object> custom; private int sequence;

        Xaero() throws ReflectiveOperationException {
            super("Xaero"); Class<?> type = Class.forName("xaero.common.minimap.waypoints.Waypoint");
            constructor = type.getConstructor(int.class, int.class, int.class, String.class, String.class, int.class);
            temporary = type.getMethod("setTemporary", boolean.class);
            Class<?> manager = Class.forName("xaero.common.minimap.waypoints.WaypointsManager");
            getCustom = manager.getMethod("getCustomWaypoints", String.class);
        }

        @Override Object createPoint(MinimapMarkers.Marker marker, class_5321<class_1937> dimension) throws ReflectiveOperationException {
            // Static call (null receiver) fetched again on every createPoint, so the latest map is
            // used.
            custom = (Map<Object, Object>) getCustom.invoke(null, "ixnoria");
            Object point = constructor.newInstance(marker.x(), marker.y(), marker.z(), marker.name(), "◆", 15);
            // Masking keeps only the low 24 RGB bits, e.g. 0x80FF0000 becomes 0xFF0000.
            temporary.invoke(point, true); XAERO_COLORS.put(point, marker.color() & 0xffffff);
            custom.put(++sequence, point); return point;
        }

        @Override void delete(Object point) {
            // Removes by identity from the last fetched map; before any point is created custom is
            // null and only the color entry is dropped.
            if (custom != null) custom.values().removeIf(value -> value == point);
            XAERO_COLORS.remove(point);
        }
    }

    private static final class Voxel extends NativeMarkers {
        private final Constructor<?> constructor; private final Method setX; private final Method setZ;

        Voxel() throws ReflectiveOperationException {
            super("VoxelMap"); Class<?> waypoint = Class.forName("com.mamiyaotaru.voxelmap.util.Waypoint");
            constructor = waypoint.getConstructor(String.class, int.class, int.class, int.class, boolean.class,
                    float.class, float.class, float.class, String.class, String.class, TreeSet.class);
            setX = waypoint.getMethod("setX", int.class); setZ = waypoint.getMethod("setZ", int.class);
        }

        @Override Object createPoint(MinimapMarkers.Marker marker, class_5321<class_1937> dimension) throws ReflectiveOperationException {
            int color = marker.color();
            // Splits the packed RGB into 0–1 floats, e.g. 0xFF8000 gives 1.0, 128/255 ≈ 0.502 and
            // 0.0.
            Object point = constructor.newInstance(marker.name(), 0, 0, marker.y(), true,
                    ((color >> 16) & 255) / 255F, ((color >> 8) & 255) / 255F, (color & 255) / 255F,
                    "", "", new TreeSet<>());
            // The constructor receives 0 for x and z; the real coordinates are applied through the
            // setters afterwards.
            setX.invoke(point, marker.x()); setZ.invoke(point, marker.z());
            // Keyed by entity id, so a new point for the same entity replaces its entry.
            VOXEL_POINTS.put(marker.entityId(), point); return point;
        }

        /**
         * Removal is by identity, since the stored values are the exact objects createPoint
         * returned.
         */
        @Override void delete(Object point) { VOXEL_POINTS.values().removeIf(value -> value == point); }
    }

    /**
     * Static, so it is shared by every Voxel instance and read by voxelWaypoints.
     */
    private static final Map<UUID, Object> VOXEL_POINTS = new LinkedHashMap<>();

    /**
     * With no points the same list is returned; otherwise a copy with ours appended, so the passed
     * list is left unmodified.
     */
    static ArrayList<?> voxelWaypoints(ArrayList<?> existing) {
        if (VOXEL_POINTS.isEmpty()) return existing;
        ArrayList<Object> result = new ArrayList<>(existing); result.addAll(VOXEL_POINTS.values());
        return result;
    }

    private static final class Journey extends NativeMarkers {
        private final Object api; private final Constructor<?> image; private final Constructor<?> marker;
        private final Method color; private final Method iconWidth; private final Method iconHeight; private final Method centerIcon;
        private final Method label; private final Method textProperties; private final Method labelOffset;
        private final Method setDimension; private final Method active; private final Object minimapUis; private final Method show; private final Method remove;

        /**
         * Resolves the API singleton and every member up front, so a missing JourneyMap surfaces
         * in create rather than in update.
         */
        Journey() throws ReflectiveOperationException {
            super("JourneyMap");
            Class<?> clientApi = Class.forName("journeymap.api.client.impl.ClientAPI");
            api = clientApi.getField("INSTANCE").get(null);
            Class<?> imageType = Class.forName("journeymap.api.v2.client.model.MapImage");
            Class<?> markerType = Class.forName("journeymap.api.v2.client.display.MarkerOverlay");
            Class<?> display = Class.forName("journeymap.api.v2.client.display.Displayable");
            Class<?> ui = Class.forName("journeymap.api.v2.client.display.Context$UI");
            image = imageType.getConstructor(class_2960.class, int.class, int.class);
            marker = markerType.getConstructor(String.class, class_2338.class, imageType);
            color = imageType.getMethod("setColor", int.class); iconWidth = imageType.getMethod("setDisplayWidth", double.class);
            iconHeight = imageType.getMethod("setDisplayHeight", double.class); centerIcon = imageType.getMethod("centerAnchors");
            label = markerType.getMethod("setLabel", String.class); textProperties = markerType.getMethod("getTextProperties");
            labelOffset = textProperties.getReturnType().getMethod("setOffsetY", int.class); setDimension = markerType.getMethod("setDimension", class_5321.class);
            // Builds a one-element Context.UI array holding Minimap; setActiveUIs is looked up by
            // that array's class and later given this array, restricting each overlay to the
            // minimap.
            minimapUis = Array.newInstance(ui, 1);
            Array.set(minimapUis, 0, ui.getField("Minimap").get(null));
            active = markerType.getMethod("setActiveUIs", minimapUis.getClass());
            show = clientApi.getMethod("show", display); remove = clientApi.getMethod("remove", display);
        }

        @Override Object createPoint(MinimapMarkers.Marker point, class_5321<class_1937> dimension) throws ReflectiveOperationException {
            class_2960 texture = class_2960.method_60655("journeymap", "textures/waypoint/icon/00_markers/jwi01circle_full.png");
            // A 16×16 image drawn at an 8×8 display size with centered anchors, tinted with the
            // marker's RGB without alpha.
            Object icon = image.newInstance(texture, 16, 16); color.invoke(icon, point.color() & 0xffffff);
            iconWidth.invoke(icon, 8D); iconHeight.invoke(icon, 8D); centerIcon.invoke(icon);
            Object overlay = marker.newInstance("ixnoria", new class_2338(point.x(), point.y(), point.z()), icon);
            label.invoke(overlay, point.name()); labelOffset.invoke(textProperties.invoke(overlay), 12);
            // show registers the overlay with the API; delete later passes the same object to
            // remove.
            setDimension.invoke(overlay, dimension); active.invoke(overlay, minimapUis); show.invoke(api, overlay);
            return overlay;
        }

        @Override void delete(Object point) throws ReflectiveOperationException { remove.invoke(api, point); }
    }
}
