// Stand-in for JourneyMap's TextProperties: where an overlay's label sits.
package journeymap.api.v2.client.model;

public class TextProperties {
    public int offsetY;

    public void setOffsetY(int offsetY) {
        this.offsetY = offsetY;
    }
}
