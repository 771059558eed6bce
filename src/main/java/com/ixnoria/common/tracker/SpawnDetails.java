/*
 * Holds a spawned Pokémon's level, gender, nature, ability and slash-separated IV and EV strings,
 * normalized when built: null becomes empty, text is trimmed, gender, nature and ability are
 * lower-cased, and a negative level becomes 0.
 */
package com.ixnoria.common.tracker;

import java.util.Locale;

/** Level, gender, nature, ability and stat details of a spawned Pokémon. */
public record SpawnDetails(int level, String gender, String nature, String ability, String ivs, String evs) {
    public static final SpawnDetails EMPTY = new SpawnDetails(0, "", "", "", "", "");

    public SpawnDetails {
        level = Math.max(0, level);
        gender = clean(gender);
        nature = clean(nature);
        ability = clean(ability);
        ivs = ivs == null ? "" : ivs.trim();
        evs = evs == null ? "" : evs.trim();
    }

    private static String clean(String s) { return s == null ? "" : s.trim().toLowerCase(Locale.ROOT); }

    public boolean isEmpty() {
        // evs is not checked, so details that carry only EVs still count as empty.
        return level <= 0 && gender.isEmpty() && nature.isEmpty() && ability.isEmpty() && ivs.isEmpty();
    }

    public int ivTotal() { return sum(ivs); }
    /**
     * Counts IV parts of 31 or more and returns -1 when there are no IVs; 31/31/0/x counts 2 and
     * skips the part that cannot be parsed.
     */
    public int perfectIvs() {
        if (ivs.isEmpty()) return -1;
        int perfect = 0;
        for (String part : ivs.split("/")) try {
            if (Integer.parseInt(part.trim()) >= 31) perfect++;
        } catch (NumberFormatException ignored) {
        }
        return perfect;
    }
    /**
     * Adds the slash-separated parts that parse, so 31/20/x/5 totals 56; an empty string gives -1.
     */
    private static int sum(String slashed) {
        if (slashed.isEmpty()) return -1;
        int total = 0;
        for (String part : slashed.split("/")) try { total += Integer.parseInt(part.trim()); }
        catch (NumberFormatException ignored) { }
        return total;
    }
    public String genderSymbol() {
        // gender is already lower-cased, so only the exact words male and female get a symbol.
        return switch (gender) { case "male" -> "♂"; case "female" -> "♀"; default -> ""; };
    }
}
