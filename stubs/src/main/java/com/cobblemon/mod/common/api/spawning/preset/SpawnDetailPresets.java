// Stand-in for Cobblemon's SpawnDetailPresets: named entry fragments from standin/cobblemon/presets.json.
package com.cobblemon.mod.common.api.spawning.preset;

import com.google.gson.*;

import java.io.InputStreamReader;
import java.util.*;

public final class SpawnDetailPresets {
    public static final SpawnDetailPresets INSTANCE = new SpawnDetailPresets();
    private final Map<String, JsonObject> presets = new LinkedHashMap<>();

    /**
     * Loads one classpath file once, while Cobblemon reads presets from data packs on each reload.
     */
    private SpawnDetailPresets() {
        var in = new InputStreamReader(getClass().getClassLoader().getResourceAsStream("standin/cobblemon/presets.json"));
        JsonParser.parseReader(in).getAsJsonObject().asMap().forEach((name, preset) -> presets.put(name, preset.getAsJsonObject()));
    }

    public Map<String, JsonObject> getPresets() { return presets; }
}
