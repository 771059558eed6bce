/*
 * Pins the exact text of Xaero and shared waypoints. Names and dimension ids are rewritten into
 * characters the formats accept. A name with nothing usable left becomes Pokemon, and a dimension
 * without a namespace is refused.
 */
package com.ixnoria.common.minimap;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

class WaypointFormatsTest {
    @Test
    void xaeroWaypoints() {
        assertEquals("xaero-waypoint:Mewtwo:Me:1:64:-3:12:false:0:Internal-overworld-waypoints",
                WaypointFormats.xaero("Mewtwo", 0xFFFF5555, 1, 64, -3, "minecraft:overworld"));
        assertEquals("xaero-waypoint:Ho^min^Oh:Ho:0:0:0:0:false:0:Internal-dim%my-mod$sky,,-waypoints",
                WaypointFormats.xaero("Ho-Oh", 0, 0, 0, 0, "my_mod:sky.."));
        assertTrue(WaypointFormats.xaero("[:]", 0xFFFFFF, 0, 0, 0, "minecraft:the_end").startsWith("xaero-waypoint:Pokemon:Po:"));
        assertThrows(IllegalArgumentException.class, () -> WaypointFormats.xaero("Mew", 0, 0, 0, 0, "sky"));
    }

    @Test
    void sharedWaypoints() {
        // The comma in the name becomes a space, which leaves two spaces before X.
        assertEquals("[name:Mr. Mime  X, x:1, y:2, z:3, dim:minecraft:overworld]",
                WaypointFormats.shared("Mr. Mime, X", 1, 2, 3, "minecraft:overworld"));
    }
}
