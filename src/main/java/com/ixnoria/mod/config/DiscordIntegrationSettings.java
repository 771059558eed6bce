package com.ixnoria.mod.config;

/** The discord section: posting at all, rich embeds, and which outcomes are posted. */
public record DiscordIntegrationSettings(boolean enabled, boolean richEmbeds, boolean postCaptures,
                                         boolean postDefeats, boolean postDespawns) {
}
