package com.ixnoria.mod.config;

/** The spawn-protection section: how long a spawn belongs to the player it spawned for, and whether others are told. */
public record SpawnProtectionSettings(boolean enabled, int gracePeriodSeconds, boolean notifyOthers) {
}
