// Stand-in for TAB's TabAPI: the placeholder manager.
package me.neznamy.tab.api;

import me.neznamy.tab.api.placeholder.PlaceholderManager;

public final class TabAPI {
    private static final TabAPI INSTANCE = new TabAPI();
    private final PlaceholderManager placeholders = new PlaceholderManager();

    public static TabAPI getInstance() {
        return INSTANCE;
    }

    public PlaceholderManager getPlaceholderManager() {
        return placeholders;
    }
}
