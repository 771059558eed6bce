// Stand-in for JourneyMap's Context: the map views an overlay shows on.
package journeymap.api.v2.client.display;

public interface Context {
    enum UI { Any, Fullscreen, Minimap, Webmap }
}
