// Stand-in for JourneyMap's MapImage: an icon texture, its colour and size.
package journeymap.api.v2.client.model;

import net.minecraft.class_2960;

public class MapImage {
    private final class_2960 texture;
    private int color;
    private double width, height;

    public MapImage(class_2960 texture, int width, int height) {
        this.texture = texture;
        this.width = width;
        this.height = height;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public void setDisplayWidth(double width) {
        this.width = width;
    }

    public void setDisplayHeight(double height) {
        this.height = height;
    }

    /**
     * Empty here; in JourneyMap this sets the anchor point to half the display width and height.
     */
    public void centerAnchors() {
    }

    @Override
    public String toString() {
        return texture + String.format(" #%06x ", color) + width + "x" + height;
    }
}
