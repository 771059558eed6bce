package com.ixnoria.mod.config;

/** The world-boss section: boss bars for boss spawns, their colour and style, and the range (0: the whole dimension). */
public record WorldBossSettings(boolean enabled, String bossBarColor, String bossBarStyle, int range) {
}
