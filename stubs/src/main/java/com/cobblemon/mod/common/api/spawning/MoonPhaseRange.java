// Stand-in for Cobblemon's MoonPhaseRange: moon phases 0-7 as a number, "a-b" or a name (full, new ...).
package com.cobblemon.mod.common.api.spawning;

import com.google.gson.annotations.JsonAdapter;

import java.util.Map;

@JsonAdapter(TimeRange.Json.class)
public class MoonPhaseRange extends TimeRange {
    private static final Map<String, String> NAMES = Map.of("full", "0", "waning_gibbous", "1", "third_quarter", "2",
            "waning_crescent", "3", "new", "4", "waxing_crescent", "5", "first_quarter", "6", "waxing_gibbous", "7");

    MoonPhaseRange(String text) { super(text, NAMES); }
}
