// Stand-in for VoxelMap's Waypoint: a point with a name and an RGB colour.
package com.mamiyaotaru.voxelmap.util;

import java.util.TreeSet;

public class Waypoint {
    private final String name;
    private final int y;
    private final float red, green, blue;
    private int x, z;

    public Waypoint(String name, int x, int z, int y, boolean enabled, float red, float green, float blue, String world,
                    String dimension, TreeSet<?> dimensions) {
        // Ignores enabled, which VoxelMap's Waypoint stores.
        this.name = name;
        this.x = x;
        this.z = z;
        this.y = y;
        this.red = red;
        this.green = green;
        this.blue = blue;
    }

    public void setX(int x) {
        this.x = x;
    }

    public void setZ(int z) {
        this.z = z;
    }

    @Override
    public String toString() {
        return name + " at " + x + " " + y + " " + z + ", colour " + String.format("#%02x%02x%02x",
                Math.round(red * 255), Math.round(green * 255), Math.round(blue * 255));
    }
}
