// Stand-in for JourneyMap's ClientAPI: the overlays shown.
package journeymap.api.client.impl;

import journeymap.api.v2.client.display.Displayable;

import java.util.ArrayList;
import java.util.List;

public final class ClientAPI {
    public static final ClientAPI INSTANCE = new ClientAPI();
    public final List<Displayable> shown = new ArrayList<>();

    public void show(Displayable displayable) {
        shown.add(displayable);
    }

    public void remove(Displayable displayable) {
        shown.remove(displayable);
    }
}
