// Stand-in for Cobblemon's TimeRange: ticks of the day as "a-b" or a name (day, night, dawn ...).
package com.cobblemon.mod.common.api.spawning;

import com.google.gson.*;
import com.google.gson.annotations.JsonAdapter;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.*;

import java.util.Map;

@JsonAdapter(TimeRange.Json.class)
public class TimeRange {
    private static final Map<String, String> NAMES = Map.of("day", "0-11999", "night", "12000-23999", "noon", "5000-6999",
            "midnight", "17000-18999", "dawn", "22000-23999", "dusk", "12000-13999");
    final String text;
    private final int from, to;

    TimeRange(String text, Map<String, String> names) {
        this.text = text;
        String[] range = names.getOrDefault(text, text).split("-", 2);
        try {
            from = Integer.parseInt(range[0]);
            to = Integer.parseInt(range[range.length - 1]);
        } catch (NumberFormatException e) {
            throw new JsonParseException("Bad range: " + text);
        }
    }

    public boolean contains(int value) { return value >= from && value <= to; }

    // A moon phase given as a number is written back as one.
    static final class Json implements TypeAdapterFactory {
        @SuppressWarnings("unchecked")
        public <T> TypeAdapter<T> create(Gson gson, TypeToken<T> type) {
            boolean moon = type.getRawType() == MoonPhaseRange.class;
            return (TypeAdapter<T>) new TypeAdapter<TimeRange>() {
                public void write(JsonWriter out, TimeRange r) throws java.io.IOException {
                    if (moon && r.text.matches("\\d+")) out.value(Integer.parseInt(r.text));
                    else out.value(r.text);
                }

                public TimeRange read(JsonReader in) throws java.io.IOException {
                    return moon ? new MoonPhaseRange(in.nextString()) : new TimeRange(in.nextString(), NAMES);
                }
            };
        }
    }
}
