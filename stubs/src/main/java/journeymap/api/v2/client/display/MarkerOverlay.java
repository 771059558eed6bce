// Stand-in for JourneyMap's MarkerOverlay: an icon at a block with a label, in a dimension and on some map views.
package journeymap.api.v2.client.display;

import journeymap.api.v2.client.model.MapImage;
import journeymap.api.v2.client.model.TextProperties;
import net.minecraft.class_1937;
import net.minecraft.class_2338;
import net.minecraft.class_5321;

import java.util.Arrays;

public class MarkerOverlay extends Displayable {
    private final String modId;
    private final class_2338 pos;
    private final MapImage icon;
    private final TextProperties text = new TextProperties();
    private String label;
    private class_5321<class_1937> dimension;
    private Context.UI[] views = {};

    public MarkerOverlay(String modId, class_2338 pos, MapImage icon) {
        this.modId = modId;
        this.pos = pos;
        this.icon = icon;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public TextProperties getTextProperties() {
        return text;
    }

    public void setDimension(class_5321<class_1937> dimension) {
        this.dimension = dimension;
    }

    public void setActiveUIs(Context.UI... views) {
        this.views = views;
    }

    @Override
    public String toString() {
        return modId + ": " + label + " at " + pos.method_10263() + " " + pos.method_10264() + " " + pos.method_10260() + " in "
                + dimension.method_29177() + ", icon " + icon + ", on " + Arrays.toString(views);
    }
}
