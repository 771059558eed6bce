/*
 * Builds a chat report of legendary spawns for one player and sends it line by line. send reads a
 * LegendaryDex report and prints a header naming the dimension, biome, time of day and weather. If
 * spawn data is missing it stops with a warning. Otherwise it lists either the natural pool's
 * eligible entries or the director's candidates, chosen by the legendary category's spawn mode,
 * and then adds the next-attempt timer. Each list is capped at MAX_ROWS rows, followed by an '…
 * and N more' line. The helpers at the bottom turn namespaced ids into readable names.
 */
package com.ixnoria.mod.legendary;

import com.ixnoria.common.legendary.LegendaryRule;
import com.ixnoria.common.tracker.SpawnContext;
import com.ixnoria.common.tracker.SpawnSettings;
import com.ixnoria.common.tracker.TrackerCategory;
import com.ixnoria.common.util.Durations;
import com.ixnoria.mod.config.ConfigManager;
import com.ixnoria.mod.text.Msg;
import com.ixnoria.mod.tracker.SpawnEngine;

import java.util.List;
import java.util.Locale;
import java.util.UUID;

import net.minecraft.class_124;
import net.minecraft.class_2338;
import net.minecraft.class_2561;
import net.minecraft.class_2583;
import net.minecraft.class_3222;
import net.minecraft.class_5250;
import net.minecraft.class_5251;

/**
 * Chat report of the legendaries that can spawn at a player's position: what this
 * dimension/biome/weather holds, which ones this spot makes eligible, and when the next
 * attempt lands.
 */
public final class LegendaryReport {
    /**
     * Row cap for each list. With 23 entries, 20 rows print and the 21st pass prints '… and 3
     * more' instead; exactly 20 entries print no overflow line.
     */
    private static final int MAX_ROWS = 20;
    private static final int TITLE_COLOR = 0xFFFF3333;

    private LegendaryReport() {}

    /**
     * Build the report and send it to {@code player}. Lists the natural spawn pool entries when
     * there are any, otherwise the candidates of IxnoRia's own director.
     */
    public static void send(class_3222 player, ConfigManager config, SpawnEngine engine, long nowTicks) {
        // The report supplies the header context, whether the pool is available, the entries and
        // eligible list, and the biome, dimension and weather that sendOwnRules reuses.
        LegendaryDex.Report report = LegendaryDex.report(player);
        // The header is sent before the availability check, so it appears even when the report
        // stops right after it.
        player.method_43496(Msg.parse(Msg.prefix()).method_10852(class_2561.method_43470("Legendary spawns").method_27696(
                class_2583.field_24360.method_27703(class_5251.method_27717(TITLE_COLOR)).method_10982(true))).method_10852(
                class_2561.method_43470(" - " + context(report)).method_27692(class_124.field_1080)));

        if (!report.poolAvailable()) {
            // Nothing trustworthy to list or gate without the spawn data.
            player.method_43496(Msg.warn("Cobblemon's spawn data isn't available yet - try again in a moment."));
            // Returning here also skips the timer, so missing data shows only the header and this
            // warning.
            return;
        }

        TrackerCategory category = legendaryCategory(config);
        // True when the mode is ALWAYS, or when it is AUTO and the director does not cover this
        // category's tier. A null category, NEVER, AUTO with a covered tier, or any other mode
        // gives false, so the pool view is used unless the report is empty.
        boolean ownDirector = category != null
                && (category.spawn().mode() == SpawnSettings.Mode.ALWAYS
                || (category.spawn().mode() == SpawnSettings.Mode.AUTO
                && !LegendaryDirector.coversTier(LegendaryDirector.tierLabel(category))));

        if (report.empty() || ownDirector) {
            // No natural spawn data for this spot, or the server is running IxnoRia's own
            // director instead: list the configured pool this context would pick from.
            sendOwnRules(player, config, report, engine, category);
        } else {
            sendPoolEntries(player, report);
        }

        // Runs after either list; the player's UUID keys the cooldown lookup.
        sendTimer(player, config, engine, nowTicks, player.method_5667());
    }

    private static void sendPoolEntries(class_3222 player, LegendaryDex.Report report) {
        List<LegendaryDex.Entry> eligible = report.eligible();
        // Entries that exist for this context but fail the position check; 7 entries with 2
        // eligible gives 5.
        int blocked = report.entries().size() - eligible.size();
        // An empty list prints these notes but does not return, so the loop is skipped and the
        // blocked count can still follow.
        if (eligible.isEmpty()) {
            player.method_43496(class_2561.method_43470(" No natural legendary entry matches your exact position in this check.")
                    .method_27692(class_124.field_1080));
            player.method_43496(class_2561.method_43470(
                    " Nearby spawn positions can have different biome, height or light. /spawnlegendary previews a separate forced director attempt.")
                    .method_27692(class_124.field_1063));
        }
        int shown = 0;
        for (LegendaryDex.Entry e : eligible) {
            // shown is compared before it is incremented, so exactly MAX_ROWS rows print before
            // the overflow line.
            if (shown++ >= MAX_ROWS) {
                player.method_43496(class_2561.method_43470("   … and " + (eligible.size() - MAX_ROWS) + " more")
                        .method_27692(class_124.field_1063));
                break;
            }
            class_5250 line = class_2561.method_43470(" ✔ ").method_27692(class_124.field_1060);
            line.method_10852(class_2561.method_43470(e.speciesName()).method_27696(
                    class_2583.field_24360.method_27703(class_5251.method_27717(0xFFFFD700))));
            // A chance of zero or less leaves out the per-attempt text, and only the bucket is
            // shown.
            String chance = e.chance() > 0 ? " · ~" + Durations.percent(e.chance()) + " per attempt" : "";
            line.method_10852(class_2561.method_43470(" " + e.bucket() + chance).method_27692(class_124.field_1080));
            if (e.partiallyChecked()) {
                line.method_10852(class_2561.method_43470(" (some conditions unchecked)").method_27692(class_124.field_1063));
            }
            player.method_43496(line);
        }
        // Printed even when nothing is eligible, after the two notes above.
        if (blocked > 0) {
            player.method_43496(class_2561.method_43470(" " + blocked
                    + " other legendaries need a different biome, time or weather.").method_27692(class_124.field_1063));
        }
    }

    /**
     * The heading is printed first, so each early return below leaves the heading plus one warning
     * or note.
     */
    private static void sendOwnRules(class_3222 player, ConfigManager config,
                                     LegendaryDex.Report report, SpawnEngine engine, TrackerCategory category) {
        // Lists the director's candidate pool for this position, with each one's share of the pick.
        player.method_43496(class_2561.method_43470(" IxnoRia director candidates at your position:")
                .method_27692(class_124.field_1054));
        // Also reached when the report is merely empty and no legendary category is configured.
        if (category == null) {
            player.method_43496(Msg.warn("No legendary tracker category is configured."));
            return;
        }
        // The pool comes from the engine for this category; an empty pool ends the section before
        // any rule check.
        List<String> pool = engine.candidatePool(category);
        if (pool.isEmpty()) {
            player.method_43496(Msg.warn("The configured legendary species pool is empty."));
            return;
        }
        // Flat pools split the pick evenly and ignore the rules file. Rows are cut to MAX_ROWS,
        // and the remainder is counted only when the pool is strictly larger.
        if (!SpawnEngine.usesContextRules(config, category.spawn(), pool)) {
            // With 4 species, each row shows Durations.percent(0.25).
            double share = 1.0 / pool.size();
            for (String species : pool.stream().limit(MAX_ROWS).toList()) {
                player.method_43496(class_2561.method_43470(" ✔ " + pretty(species) + " " + Durations.percent(share)
                        + " of the pick").method_27692(class_124.field_1080));
            }
            if (pool.size() > MAX_ROWS) {
                player.method_43496(Msg.info("… and " + (pool.size() - MAX_ROWS) + " more"));
            }
            player.method_43496(Msg.info(
                    "This category uses a flat species pool; contextual rules do not constrain its pick."));
            return;
        }
        // Only reached when contextual rules apply to this pool.
        List<LegendaryRule> rules = config.legendaryRules();
        if (rules.isEmpty()) {
            // An empty rules file means an empty pool.
            player.method_43496(class_2561.method_43470(
                    " No rules in legendaries.yml either, so nothing will spawn.").method_27692(class_124.field_1061));
            return;
        }
        class_2338 pos = player.method_24515();
        // Built from the report's biome, dimension and weather, plus values read from the player's
        // level and block position, so matching uses the same context as the header.
        SpawnContext context = new SpawnContext(report.biome(), report.dimension(),
                player.method_51469().method_8532(), report.raining(), report.thundering(), pos.method_10264());
        // Given the biome at the player's position, the context, the rules and the pool, fitting
        // returns the matching candidates, each with its share of the pick.
        List<LegendaryDirector.Candidate> fitting = LegendaryDirector.fitting(player.method_51469().method_23753(pos), context, rules, pool);
        if (fitting.isEmpty()) {
            player.method_43496(class_2561.method_43470(
                    " No director rule matches your exact position. Nearby spawn positions may match different biome or height conditions.")
                    .method_27692(class_124.field_1080));
            return;
        }
        int shown = 0;
        for (LegendaryDirector.Candidate candidate : fitting) {
            // Same overflow rule as the pool list.
            if (shown++ >= MAX_ROWS) {
                player.method_43496(class_2561.method_43470("   … and " + (fitting.size() - MAX_ROWS) + " more")
                        .method_27692(class_124.field_1063));
                break;
            }
            player.method_43496(class_2561.method_43470(" ✔ ").method_27692(class_124.field_1060)
                    .method_10852(class_2561.method_43470(pretty(candidate.rule().speciesId())).method_27696(
                            class_2583.field_24360.method_27703(class_5251.method_27717(0xFFFFD700))))
                    .method_10852(class_2561.method_43470(" " + Durations.percent(candidate.share()) + " of the pick"
                            + " · " + candidate.rule().describe()).method_27692(class_124.field_1080))
            );
        }
        // Counts distinct pooled species that have rules but no fitting candidate. Rules for a, a,
        // b and c, with pool {a, b} and only a fitting, give 1: c is not pooled, and the repeated
        // a counts once.
        int blocked = (int) rules.stream().map(LegendaryRule::speciesId).filter(pool::contains).distinct()
                .filter(id -> fitting.stream().noneMatch(c -> c.rule().speciesId().equals(id))).count();
        if (blocked > 0) {
            player.method_43496(class_2561.method_43470(" " + blocked
                    + " other legendaries need a different biome, time or weather.").method_27692(class_124.field_1063));
        }
    }

    /** The first category whose id mentions "legend" or whose tier is legendary. */
    private static TrackerCategory legendaryCategory(ConfigManager config) {
        // Registry order decides between several matches. null sends sendOwnRules to its warning
        // and makes ownDirector false.
        return config.registry().categories().stream()
                .filter(c -> c.id().toLowerCase(Locale.ROOT).contains("legend")
                        || "legendary".equals(LegendaryDirector.tierLabel(c)))
                .findFirst().orElse(null);
    }

    /**
     * Reports on the first category that passes the same test as legendaryCategory; with no match
     * it prints nothing.
     */
    private static void sendTimer(class_3222 player, ConfigManager config, SpawnEngine engine,
                                  long nowTicks, UUID playerId) {
        for (TrackerCategory c : config.registry().categories()) {
            // The legendary tracker is recognised by its spec (isLegendary) or, failing that,
            // by an id containing "legend". A tracker matching neither is skipped.
            if (!"legendary".equals(LegendaryDirector.tierLabel(c))
                    && !c.id().toLowerCase(Locale.ROOT).contains("legend")) {
                continue;
            }
            SpawnSettings spawn = c.spawn();
            // A disabled spawner ends the report before any timing is queried.
            if (!spawn.enabled()) {
                player.method_43496(class_2561.method_43470(
                        " IxnoRia's own legendary spawner is off (trackers." + c.id()
                                + ".spawn.enabled)").method_27692(class_124.field_1063));
                return;
            }
            // A negative value means the engine is not scheduling attempts; zero or more is shown
            // as a countdown.
            int ticks = engine.ticksUntilAttempt(c);
            if (ticks < 0) {
                // Standing down either because the mode is 'never' or because Cobblemon's own
                // spawn data is running instead.
                String why = spawn.mode() == SpawnSettings.Mode.NEVER
                        ? "spawn.mode is 'never'"
                        : "Cobblemon's own data is in charge";
                player.method_43496(class_2561.method_43470(" IxnoRia's spawner is standing down - " + why)
                        .method_27692(class_124.field_1063));
                return;
            }
            long cd = engine.playerCooldownRemaining(c, playerId, nowTicks);
            // Ticks are divided by 20 to give seconds, so 1200 ticks count down from 60 seconds.
            class_5250 line = class_2561.method_43470(" Next attempt: ").method_27692(class_124.field_1080)
                    .method_10852(class_2561.method_43470(Durations.countdown(ticks / 20L)).method_27692(class_124.field_1068))
                    .method_10852(class_2561.method_43470(" · chance " + Durations.percent(spawn.chance()))
                            .method_27692(class_124.field_1080));
            if (cd > 0) {
                // Integer division rounds down, so 39 remaining ticks show as 1 second.
                line.method_10852(class_2561.method_43470(" · you're on cooldown for " + Durations.countdown(cd / 20))
                        .method_27692(class_124.field_1063));
            }
            player.method_43496(line);
            // Only the first matching category is reported.
            return;
        }
    }

    /**
     * Produces text such as 'overworld, plains, night, rain' for the ids minecraft:overworld and
     * minecraft:plains.
     */
    private static String context(LegendaryDex.Report r) {
        return shortId(r.dimension()) + ", " + shortId(r.biome()) + ", "
                + (r.day() ? "day" : "night") + weather(r);
    }

    private static String weather(LegendaryDex.Report r) {
        // Thunder is checked first, so a thundering report never reads as plain rain.
        if (r.thundering()) return ", thunderstorm";
        return r.raining() ? ", rain" : ", clear";
    }

    private static String shortId(String id) {
        if (id == null || id.isEmpty()) return "?";
        // Drops everything up to the first colon and turns underscores into spaces, so
        // 'minecraft:dark_forest' becomes 'dark forest'; null or empty gives '?'.
        String s = id.contains(":") ? id.substring(id.indexOf(':') + 1) : id;
        return s.replace('_', ' ');
    }

    private static String pretty(String speciesId) {
        String s = shortId(speciesId);
        // Capitalises only the first letter, so 'abc:snow_bird' gives 'Snow bird'. An id that ends
        // in a colon yields an empty string, which is returned as it is.
        return s.isEmpty() ? s : Character.toUpperCase(s.charAt(0)) + s.substring(1);
    }
}
