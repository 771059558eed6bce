// Stand-in for Xaero's Minimap Waypoint: a point with a name, symbol and palette colour.
package xaero.common.minimap.waypoints;

public class Waypoint {
    private final int x, y, z, color;
    private final String name, symbol;
    private boolean temporary;

    public Waypoint(int x, int y, int z, String name, String symbol, int color) {
        this.x = x;
        this.y = y;
        this.z = z;
        this.name = name;
        this.symbol = symbol;
        this.color = color;
    }

    public void setTemporary(boolean temporary) {
        this.temporary = temporary;
    }

    @Override
    public String toString() {
        return name + " " + symbol + " at " + x + " " + y + " " + z + ", colour " + color + (temporary ? ", temporary" : "");
    }
}
