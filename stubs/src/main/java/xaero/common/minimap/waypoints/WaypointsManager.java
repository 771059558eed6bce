// Stand-in for Xaero's Minimap WaypointsManager: the custom waypoint sets other mods fill.
package xaero.common.minimap.waypoints;

import java.util.LinkedHashMap;
import java.util.Map;

public class WaypointsManager {
    private static final Map<String, Map<Object, Object>> CUSTOM = new LinkedHashMap<>();

    public static Map<Object, Object> getCustomWaypoints(String set) {
        return CUSTOM.computeIfAbsent(set, s -> new LinkedHashMap<>());
    }
}
