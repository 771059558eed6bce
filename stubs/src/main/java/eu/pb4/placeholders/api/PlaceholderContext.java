// Stand-in for Placeholder API's PlaceholderContext: the server a placeholder is parsed for.
package eu.pb4.placeholders.api;

import net.minecraft.server.MinecraftServer;

public record PlaceholderContext(MinecraftServer server) {
    public static PlaceholderContext of(MinecraftServer server) {
        return new PlaceholderContext(server);
    }
}
