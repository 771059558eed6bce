/*
 * Builds text waypoints for a species at block coordinates, in two formats. Both formats strip
 * separator characters from the name. xaero also truncates the name, takes its initials, maps the
 * dimension to a destination key, escapes its fields and turns the ARGB color into the index of
 * the nearest palette entry.
 */
package com.ixnoria.common.minimap;

/** Waypoint text formats for minimap mods. */
public final class WaypointFormats {
    /**
     * Sixteen RGB entries; the waypoint carries the index of the nearest entry, not the color
     * itself.
     */
    private static final int[] XAERO_PALETTE = {
            0x000000, 0x0000AA, 0x00AA00, 0x00AAAA,
            0xAA0000, 0xAA00AA, 0xFFAA00, 0xAAAAAA,
            0x555555, 0x5555FF, 0x55FF55, 0x55FFFF,
            0xFF5555, 0xFF55FF, 0xFFFF55, 0xFFFFFF
    };

    private WaypointFormats() {
    }

    public static String xaero(String species, int color, int x, int y, int z, String dimension) {
        String sanitized = sanitize(species);
        if (sanitized.isEmpty()) sanitized = "Pokemon";
        // The name is cut to 32 characters, and the initials are its first one or two characters.
        String name = sanitized.substring(0, Math.min(32, sanitized.length()));
        String initials = name.substring(0, Math.min(2, name.length()));
        String destination = switch (dimension) {
            case "minecraft:overworld" -> "overworld";
            case "minecraft:the_nether" -> "the_nether";
            case "minecraft:the_end" -> "the_end";
            default -> {
                // The limit of 2 keeps later colons in the path. Slashes become "%" and trailing
                // dots become the same number of commas: "mod:deep/dark." yields
                // "dim%mod$deep%dark,". An id without a colon throws.
                String[] id = dimension.split(":", 2);
                if (id.length != 2) throw new IllegalArgumentException("Dimension must be namespaced: " + dimension);
                String path = id[1].replace('/', '%');
                int last = path.length();
                while (last > 0 && path.charAt(last - 1) == '.') last--;
                yield "dim%" + id[0] + "$" + path.substring(0, last) + ",".repeat(path.length() - last);
            }
        };
        return "xaero-waypoint:" + escape(name) + ":" + escape(initials) + ":" + x + ":" + y + ":" + z + ":"
                + nearestXaeroColor(color) + ":false:0:Internal-" + escape(destination) + "-waypoints";
    }

    public static String shared(String species, int x, int y, int z, String dimension) {
        return "[name:" + sanitize(species) + ", x:" + x + ", y:" + y + ", z:" + z + ", dim:" + dimension + "]";
    }

    private static String sanitize(String value) {
        if (value == null) return "";
        StringBuilder result = new StringBuilder(value.length());
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            result.append(c == ':' || c == ',' || c == '[' || c == ']' || c == '§' || c < 0x20 ? ' ' : c);
        }
        return result.toString().trim();
    }

    /**
     * Hyphens are escaped before underscores become hyphens, so the new hyphens are not escaped
     * again: "mr_mime-x" becomes "mr-mime^min^x".
     */
    private static String escape(String value) {
        return value.replace("-", "^min^").replace("_", "-").replace("*", "^ast^");
    }

    /**
     * Picks the palette entry with the smallest squared RGB distance and ignores the alpha byte;
     * ties keep the lower index because the comparison is strict.
     */
    private static int nearestXaeroColor(int argb) {
        int best = 0;
        long nearest = Long.MAX_VALUE;
        for (int i = 0; i < XAERO_PALETTE.length; i++) {
            int candidate = XAERO_PALETTE[i];
            int r = ((argb >>> 16) & 0xFF) - ((candidate >>> 16) & 0xFF);
            int g = ((argb >>> 8) & 0xFF) - ((candidate >>> 8) & 0xFF);
            int b = (argb & 0xFF) - (candidate & 0xFF);
            long distance = (long) r * r + (long) g * g + (long) b * b;
            if (distance < nearest) { nearest = distance; best = i; }
        }
        return best;
    }
}
