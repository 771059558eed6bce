package com.ixnoria.common.util;

import java.util.Locale;

/**
 * Human-readable time and percentage formatting.
 */
public final class Durations {
    private Durations() {
    }

    /** A countdown such as "45s", "12m 30s" or "3h 15m" ("now" once elapsed). */
    public static String countdown(long seconds) {
        if (seconds <= 0)
            return "now";
        if (seconds < 60)
            return seconds + "s";
        if (seconds < 3600) {
            var m = seconds / 60;
            var s = seconds % 60;
            return s == 0 ? m + "m" : m + "m " + s + "s";
        }
        if (seconds < 86400) {
            var h = seconds / 3600;
            var m = (seconds % 3600) / 60;
            return m == 0 ? h + "h" : h + "h " + m + "m";
        }
        // Lower units are truncated, not rounded: 90061 seconds gives "1d 1h".
        var d = seconds / 86400;
        var h = (seconds % 86400) / 3600;
        return h == 0 ? d + "d" : d + "d " + h + "h";
    }

    /** A fraction as a percentage, with more decimals the smaller the value. */
    public static String percent(double fraction) {
        if (fraction <= 0)
            return "0%";
        // Locale.ROOT keeps a dot as the decimal separator. For example, 0.0123 gives "1.2%" and
        // 0.00005 gives "0.0050%".
        var pct = fraction * 100.0;
        if (pct >= 10)
            return Math.round(pct) + "%";
        if (pct >= 1)
            return String.format(Locale.ROOT, "%.1f%%", pct);
        if (pct >= 0.01)
            return String.format(Locale.ROOT, "%.2f%%", pct);
        return String.format(Locale.ROOT, "%.4f%%", pct);
    }
}
