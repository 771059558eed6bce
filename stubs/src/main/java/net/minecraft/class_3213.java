// Stand-in for Minecraft's ServerBossBar (class_3213): keeps its subscribers and tells each when it is shown or hidden.
package net.minecraft;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.Set;

public class class_3213 extends class_1259 {
    private final Set<class_3222> players = new LinkedHashSet<>();

    public class_3213(class_2561 name, class_1260 color, class_1261 style) {
        super(name, color, style);
    }

    public void method_14088(class_3222 player) {
        if (players.add(player)) player.receive("bossbar: " + name.getString() + " (" + color + ", " + style + ", " + Math.round(percent * 100) + "%)");
    }

    public void method_14089(class_3222 player) {
        if (players.remove(player)) player.receive("bossbar removed: " + name.getString());
    }

    public void method_14094() {
        new ArrayList<>(players).forEach(this::method_14089);
    }

    public Collection<class_3222> method_14092() {
        // Returns the live, mutable set; Minecraft returns an unmodifiable view.
        return players;
    }
}
