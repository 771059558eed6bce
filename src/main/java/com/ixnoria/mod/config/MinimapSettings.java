package com.ixnoria.mod.config;

/** The minimap section: automatic markers, which minimap mods get them, and whether they take the category colour. */
public record MinimapSettings(boolean enabled, boolean xaero, boolean voxelmap, boolean journeymap, boolean useBeamColor) {
}
