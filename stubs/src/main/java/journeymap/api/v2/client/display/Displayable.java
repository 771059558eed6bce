// Stand-in for JourneyMap's Displayable: what ClientAPI shows.
package journeymap.api.v2.client.display;

public abstract class Displayable {
}
