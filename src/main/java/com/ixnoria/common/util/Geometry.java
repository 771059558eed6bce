package com.ixnoria.common.util;

/**
 * Angle math kept free of any Minecraft or render types.
 *
 * Minecraft uses the convention that yaw 0 faces +Z (south) and yaw -90 faces
 * +X (east), so a bearing can be expressed as atan2(-dx, dz).
 */
public final class Geometry {
    private Geometry() {
    }

    /** Horizontal (x/z plane) distance between two points, ignoring height. */
    public static double horizontalDistance(double dx, double dz) {
        return Math.sqrt(dx * dx + dz * dz);
    }

    /** World bearing in degrees, 0 = south (+Z), 90 = west (-X). */
    public static double bearingDegrees(double dx, double dz) {
        // For example, dx = -1, dz = 0 gives atan2(1, 0) = 90, which is west.
        return Math.toDegrees(Math.atan2(-dx, dz));
    }

    /**
     * Signed angle in [-180, 180) between where the player faces and the object,
     * so 0 means dead ahead and +90 means directly to the right.
     */
    public static double relativeAngle(double dx, double dz, float cameraYaw) {
        return normalize180(bearingDegrees(dx, dz) - cameraYaw);
    }

    /** Wraps an angle into the range [-180, 180). */
    public static double normalize180(double degrees) {
        // Java % keeps the dividend's sign, hence the adjustment: -190 gives -10, then 350, then
        // 170. Exactly 180 comes out as -180.
        var a = (degrees + 180.0) % 360.0;
        if (a < 0)
            a += 360.0;
        return a - 180.0;
    }
}
