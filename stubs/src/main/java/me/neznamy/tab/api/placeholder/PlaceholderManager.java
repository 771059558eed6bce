// Stand-in for TAB's PlaceholderManager: registered server placeholders, and the placeholders TAB's texts have asked for.
package me.neznamy.tab.api.placeholder;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Supplier;

public final class PlaceholderManager {
    private final Map<String, ServerPlaceholder> placeholders = new HashMap<>();
    private final Map<String, Integer> usage = new LinkedHashMap<>();

    public ServerPlaceholder registerServerPlaceholder(String identifier, int refresh, Supplier<Object> supplier) {
        ServerPlaceholder placeholder = new ServerPlaceholder(identifier, refresh, supplier);
        placeholders.put(identifier, placeholder);
        return placeholder;
    }

    public void unregisterPlaceholder(String identifier) {
        placeholders.remove(identifier);
    }

    public ServerPlaceholder getPlaceholder(String identifier) {
        return placeholders.get(identifier);
    }

    public Map<String, Integer> getPlaceholderUsage() {
        return usage;
    }

    /** What TAB shows for a placeholder in its texts: its value, or the identifier as written while nothing serves it. */
    public String request(String identifier) {
        usage.merge(identifier, 1, Integer::sum);
        ServerPlaceholder placeholder = placeholders.get(identifier);
        return placeholder == null ? identifier : String.valueOf(placeholder.supplier().get());
    }
}
